import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Value;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.table.JCCellRange;

// ================================================
// class functionBrowser

public class functionBrowser extends Dialog
{
    // ----------------------------------------------
    // member attributes

    // The table that is showing the functions
    private ResizeableJCTable m_table;

    // The choices and combo boxes
    private Choice        libChooser;
    private VTComboBox nameFilter;
    private VTComboBox fileFilter;

    // The function selected by the user
    private BaseData      m_selected;

    // What panel called this one?
    private TemplateArgPanelProgRef caller;

    // The access to the database
    protected EventDB m_edb; 

    // Create the various components
    VTBorderPanel borderPanel1;
    Panel buttonPanel;
    Panel choicePanel1;
    Panel choicePanel2;
    Panel choicePanel3;
    Button okButton;
    Button cancelButton;
    Button helpButton;


    // --------------------------------------------------
    // Method:  functionBrowser
    // Class:   functionBrowser
    // Purpose: Constructor
    // --------------------------------------------------
    public functionBrowser(
            Frame dParentFrame,
            boolean modal,
	    TemplateArgPanelProgRef panel)
    {
	super(dParentFrame, modal);
	caller = panel; // Save the caller

        // Create the manager
	GridBagLayout gridBag = new GridBagLayout();
        setLayout(gridBag);

        // Create the grid constraints and insets
        GridBagConstraints gridConstraints;
        // The 50-pixel right inset keeps the labels apart from the controls in column 1.
        Insets labelInset = new Insets(10, 10, 0, 50);
        Insets controlInset = new Insets(10, 10, 0, 10);

        // Add in the text labels and comboboxes
        gridConstraints = new GridBagConstraints();
	gridConstraints.gridx = 0; gridConstraints.gridy = 0;
	gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = labelInset;
	Label libLabel = new Label("Library to search in");
	gridBag.setConstraints(libLabel, gridConstraints);
	add(libLabel);

        gridConstraints = new GridBagConstraints();
	gridConstraints.gridx = 1; gridConstraints.gridy = 0;
	gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = controlInset;
	libChooser = new Choice();
	gridBag.setConstraints(libChooser, gridConstraints);
	add(libChooser);

        gridConstraints = new GridBagConstraints();
	gridConstraints.gridx = 0; gridConstraints.gridy = 1;
	gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = labelInset;
	Label nameLabel = new Label("Show functions that match");
	gridBag.setConstraints(nameLabel, gridConstraints);
	add(nameLabel);

        gridConstraints = new GridBagConstraints();
	gridConstraints.gridx = 1; gridConstraints.gridy = 1;
	gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = controlInset;
	nameFilter = new VTComboBox("*", 20);
	gridBag.setConstraints(nameFilter, gridConstraints);
	add(nameFilter);

        gridConstraints = new GridBagConstraints();
	gridConstraints.gridx = 0; gridConstraints.gridy = 2;
	gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = labelInset;
	Label fileLabel = new Label("In files that match");
	gridBag.setConstraints(fileLabel, gridConstraints);
	add(fileLabel);

        gridConstraints = new GridBagConstraints();
	gridConstraints.gridx = 1; gridConstraints.gridy = 2;
	gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = controlInset;
	fileFilter = new VTComboBox("*", 20);
	gridBag.setConstraints(fileFilter, gridConstraints);
	add(fileFilter);

	borderPanel1 = new VTBorderPanel();
	borderPanel1.setLayout(new BorderLayout(0,0));

	gridConstraints = new GridBagConstraints();
	gridConstraints.gridx = 0; gridConstraints.gridy = 3;
	gridConstraints.weightx = 1.0; gridConstraints.weighty = 1.0;
	gridConstraints.fill = GridBagConstraints.BOTH;
	gridConstraints.anchor = GridBagConstraints.CENTER;
	gridConstraints.insets = new Insets(10, 10, 10, 10);
	// The extra 100 pixels of internal height give the table a usable minimum. Its weights of 1.0
	// make it take all extra space when the dialog is resized.
	gridConstraints.ipadx = 20; gridConstraints.ipady = 100;
	// The table and the button row both span both grid columns.
	gridConstraints.gridwidth = 2;
	gridBag.setConstraints(borderPanel1, gridConstraints);
	add(borderPanel1);

	gridConstraints = new GridBagConstraints();
	gridConstraints.gridx = 0; gridConstraints.gridy = 4;
	gridConstraints.anchor = GridBagConstraints.CENTER;
	gridConstraints.insets = new Insets(10, 10, 10, 10);
	gridConstraints.gridwidth = 2;
	buttonPanel = new Panel();
	gridBag.setConstraints(buttonPanel, gridConstraints);
	add(buttonPanel);

	// Save other setup information and fill in content
	try {
		ProgramModel progModel = ProgramModel.getInstance();
		EventDB edb = progModel.getEventDB();

		// Look up the available libraries
		String[] items = edb.SymbolFind(25, "*", "*", "*");

		// List every library except the thread and system ones
		for(int i=0; i < items.length; i++)
                {
			// Don't list the thread library
			if ((items[i].equals("libpthread.so")) ||
			    (items[i].equals("libpthreaddebug.so")) ||
			    (items[i].equals("libmach.so")) ||
			    (items[i].equals("libpthreadevent_vt.so")))
				continue;
		
			// Libraries are listed in the order the lookup returns them. A Choice selects the
			// first item added, so the first table fill searches that library.
			libChooser.add(items[i]);
                }
	} catch (BadValueException excp) {
		// No library to choose; the rest of the dialog is built all the same.
	}
		    
        // One row of three equal cells, so the three buttons share the same width with 20-pixel
        // gaps.
        buttonPanel.setLayout(new GridLayout(1, 3, 20, 0));
	okButton = new Button("OK");
	buttonPanel.add(okButton);
	cancelButton = new Button("Cancel");
	buttonPanel.add(cancelButton);
	helpButton = new Button("Help");
	buttonPanel.add(helpButton);

        // Set the title.
        setTitle("Function Select Browser");

        // Register the actions
        addWindowListener(new WindowHandler(this));

        ActionHandler aHandler = new ActionHandler();
        ItemHandler iHandler = new ItemHandler();

        okButton.addActionListener(aHandler);
        cancelButton.addActionListener(aHandler);
        helpButton.addActionListener(aHandler);
	libChooser.addItemListener(iHandler);
	nameFilter.addActionListener(aHandler);
	fileFilter.addActionListener(aHandler);

	// Get access to the event database
	ProgramModel progModel = ProgramModel.getInstance();
	// m_edb must be set before updateTable() runs at the end of the constructor.
	m_edb = progModel.getEventDB();

	// By default, assume an empty selection
	m_selected = null;

        // Create the table
	m_table = new ResizeableJCTable();
	// The table is configured before it is placed in the panel; setupTable clears it to zero rows,
	// and the ten rows set next give pack() a starting height before updateTable sizes it to the
	// real results.
	setupTable();
	borderPanel1.add("Center", m_table);

	m_table.setNumRows(10);

	// Set the size
	pack();

	// Fill in the table
	updateTable();
    } 

    // --------------------------------------------------
    // Method:  getSelectedObject
    // Class:   functionBrowser
    // Purpose: Which object was selected by the user?
    // --------------------------------------------------
    public BaseData getSelectedObject()
    {
	// Null until OK is pressed with a row selected.
	return m_selected;
    }

    // --------------------------------------------------
    // Method:  setupTable
    // Class:   functionBrowser
    // Purpose: Setup the table initially.
    // --------------------------------------------------
    private void setupTable()
    {
	// Remove all rows to lay the table out anew.
	m_table.setNumRows(0);
        m_table.setLayout(null);

	// Add the vectors
	Vector labels = new Vector(1);
	labels.addElement("Name");
	m_table.setNumColumns(1);

	// Set the labels
	m_table.setColumnLabels(labels);

	// Set the default's for a table view (-998 addresses all rows/columns, -1 the label row)
        m_table.setBackground(-998, -998, ColorDatabase.getInstance().getTableBackground());
        m_table.setBackground(-1, -998, ColorDatabase.getInstance().getTableLabel());
        m_table.setForeground(-998, -998, ColorDatabase.getInstance().getTableForeground());
        m_table.setSelectedForeground(ColorDatabase.getInstance().getTableForeground());
        m_table.setSelectedBackground(ColorDatabase.getInstance().getTableHighLight());
        m_table.setBorderSides(-998, -998, 
                                   8);
        m_table.setHorizSBDisplay (2);
	m_table.setVertSBDisplay (0);
	m_table.setEditable         (-998, -998, 
                                         false);
	m_table.setAllowCellResize (2);
        m_table.setPixelWidth      (0, 100);
        m_table.setPixelWidth      (1, 40);
        m_table.setPixelWidth      (2, 100);	
	m_table.setSelectionPolicy(1);
    }

    // --------------------------------------------------
    // Method:  updateTable
    // Class:   functionBrowser
    // Purpose: Update the table to match the current filter
    // --------------------------------------------------
    private void updateTable()
    {
	// Erase the old results
	m_table.clearCells();
	m_table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	m_table.setRepaint(false);

	// BadValueException is swallowed here so that repainting and the default cursor are always
	// restored; a failed lookup leaves the table cleared.
	try {
		// The filter texts are passed exactly as typed. Choice.getSelectedItem() returns null when
		// the library list is empty, and that null is passed on as is.
		String[] items = m_edb.SymbolFind(6, nameFilter.getText(), libChooser.getSelectedItem(), fileFilter.getText());

		m_table.setNumRows(items.length);
		for(int i=0; i < items.length; i++)
		    m_table.setCell(i, 0, items[i]);
	} catch (BadValueException excp) {
	}
	
	// Repaint
	m_table.setRepaint(true);
	m_table.setCursor(Cursor.getDefaultCursor());
    }

    // --------------------------------------------------
    // Method:  functionBrowser
    // Class:   functionBrowser
    // Purpose: Constructor
    // --------------------------------------------------
    public functionBrowser(Frame dParentFrame, boolean modal)
    {
	// Without a caller panel, OK only records the selection and updates no library panel.
	this(dParentFrame, modal, null);
    }

    // --------------------------------------------------
    // Method:  show
    // Class:   functionBrowser
    // Purpose: Autopositions the frame and shows it.
    // --------------------------------------------------
    public synchronized void show()
    {
	FrameView.autoPosition(this);
	// The dialog is positioned before it becomes visible, so it never appears at its old spot
	// first. For a modal dialog this call blocks until OK or Cancel hides it.
	super.show();
    }

    // --------------------------------------------------
    // Method:  Dialog1_WindowClosing
    // Class:   functionBrowser
    // Purpose: Event handler for the Window closing event
    // --------------------------------------------------
    void Dialog1_WindowClosing(WindowEvent windowEvent)
    {
    	// Closing the window behaves exactly like Cancel.
    	cancelButton_Action(null);
    }
    
    // --------------------------------------------------
    // Method:  okButton_Action
    // Class:   functionBrowser
    // Purpose: Event handler for the okButton_Action event
    // --------------------------------------------------
    void okButton_Action(ActionEvent actionEvent)
    {
	// A selection has been made.  Determine what object is
	// going to be passed back to the parent and hide this dialog.
	Vector selected = m_table.getSelectedCells();

	// With no row selected, OK still closes the dialog and getSelectedObject() then returns null.
	if (selected.size() == 0)
	{
	    m_selected = null;
	} else {
	    // The one at index '0' is the single selection
	    JCCellRange cr = (JCCellRange)selected.elementAt(0);
	    
	    // Get the entry in column 0.
	    String selDataName = (String)m_table.getCell
		(cr.start_row, 0);

	    // Only the name goes into the result; the chosen library reaches the caller through
	    // libPanel, not through BaseData.
	    m_selected = new BaseData();
	    m_selected.setName(selDataName);

	    // Also update the panel if one was specified by the caller.
	    if (caller != null)
	    {
		// The caller's library panel changes only when a row was selected and a caller was given,
		// so Cancel, closing the window or an empty OK leave it untouched.
		caller.libPanel.setValue
		    (new Value(libChooser.getSelectedItem()));
	    }
	}

        // Close up the dialog
        setVisible(false);
    }

    // --------------------------------------------------
    // Method:  cancelButton_Action
    // Class:   functionBrowser
    // Purpose: Event handler for the cancelButton_Action event
    // --------------------------------------------------
    void cancelButton_Action(ActionEvent actionEvent)
    {
        // m_selected is not reset here, so after Cancel getSelectedObject() still returns whatever
        // an earlier OK set, or null if OK never ran.
        setVisible(false);
    }
    
    // --------------------------------------------------
    // Method:  helpButton_Action
    // Class:   functionBrowser
    // Purpose: Event handler for the helpButton_Action event
    // --------------------------------------------------
    void helpButton_Action(ActionEvent actionEvent)
    {
	VTHelp.getInstance().display(80L);
    }

    // --------------------------------------------------
    // Method:  libChooser_Action
    // Class:   functionBrowser
    // Purpose: Event handler for the libChooser_Action event
    // --------------------------------------------------
    void libChooser_Action(ItemEvent itemEvent)
    {
        updateTable();
    }

    // --------------------------------------------------
    // Method:  filter_Action
    // Class:   functionBrowser
    // Purpose: Event handler for the filter_Action event
    // --------------------------------------------------
    void filter_Action(ActionEvent actionEvent)
    {
	updateTable();
    }

    // ================================================
    // class WindowHandler

    static class WindowHandler extends WindowAdapter
    {
        /**
         * A static nested class has no implicit link to the dialog, so the dialog is passed in and
         * kept here.
         */
        private functionBrowser outer = null;

        // --------------------------------------------------
        // Method:  windowClosing
        // Class:   WindowHandler
        // Purpose: Forward the closing of this dialog to its handler
        // --------------------------------------------------
        public void windowClosing(WindowEvent event)
        {
            // Only the close event of the dialog this handler was built for is forwarded.
            if (event.getSource() == outer)
            {
                outer.Dialog1_WindowClosing(event);
            }
        }

        // -------------------------------------------------
        // Construtor for window handler
        // -------------------------------------------------
        WindowHandler(functionBrowser p)
        {
            outer = p;
        }
    }

    // ================================================
    // class ActionHandler
   
    class ActionHandler implements ActionListener
    {
        // A single listener shared by all the components.
        public void actionPerformed(ActionEvent event)
        {
            // Sources are matched by identity. Both filter boxes lead to the same refresh, and
            // events from any other source are ignored.
            Object object = event.getSource();

	    // For each of the components, call the appropriate action
            if (object == okButton)
            {
                okButton_Action(event);
            } else if (object == cancelButton)
            {
                cancelButton_Action(event);
            } else if (object == helpButton)
            {
                helpButton_Action(event);
            } else if (object == nameFilter)
            {
                filter_Action(event);
            } else if (object == fileFilter)
            {
                filter_Action(event);
            }
        }
    }

    // ================================================
    // class ItemHandler
   
    class ItemHandler implements ItemListener
    {
        // A single listener shared by all the item components.
        public void itemStateChanged(ItemEvent event)
        {
	    // Only the library Choice is registered with this listener, so other sources are ignored.
	    if (event.getSource() == libChooser)
		libChooser_Action(event);
        }
    }

}
