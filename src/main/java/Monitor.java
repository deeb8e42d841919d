/*
 * Shows, in a frame, the objects of one kind (thread, mutex, condition variable or read-write
 * lock) whose chosen statistic compares with a typed value by a chosen operator. The object,
 * statistic and comparison choices write pending *Temp fields in itemStateChanged. Those are
 * copied into the live fields, the column labels are rebuilt, and updateNow calls updateTable,
 * which queries m_edb.ObjectGetAllByStatistic into m_values, sizes the table and clears its cells.
 * Cells are then filled row by row through the table's cell value events in updateTableRow, which
 * resolves objects through m_vtdb and is gated by m_updateTable. Header clicks fill every row and
 * sort; cell clicks open attribute windows or a popup menu.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectStatistics;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.table.JCCellPosition;
import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;
import jclass.util.JCString;

/**
 * A view listing the objects of one type whose statistic value matches
 * a chosen comparison.
 */
public class Monitor extends FrameView
    implements ViewInterface, JCSelectListener, ItemListener, JCCellValueListener {

    /**
     * Queried by updateTable for matching objects, for the statistic names of a type, and told the
     * statistic options when the statistic choice changes.
     */
    protected EventDB               m_edb;              // database mgr
    /**
     * Resolves sequence numbers from m_values and their relationships into BaseData objects for
     * the Name and third columns.
     */
    protected VTDatabase            m_vtdb;             // database mgr
    /**
     * Result of the last query; table row i is filled from m_values[i], so the row count always
     * comes from its length.
     */
    protected ObjectStatistics      m_values[];         // values
    /**
     * Live object type code, set from the object choice: 20 Thread, 18 Mutex, 19 Cond Variable, 22
     * Read-Write Lock.
     */
    protected int                   m_type;             // thread, mutex, cvar or rwlock
    /**
     * Pending type chosen in the object choice; like every *Temp field it is copied into its live
     * field by updateNow and itemStateChanged.
     */
    protected int                   m_typeTemp;
    /**
     * Statistic names of the current type, as returned by ObjectGetStatisticNames; m_statIndex
     * selects one for the query and the second column label.
     */
    String                          m_statNames[];
    String                          m_statNamesTemp[];
    /**
     * Length of the last fetched name list; 0 makes updateTable skip the query and leaves the
     * second column label out.
     */
    private int                     m_numStats;
    private int                     m_numStatsTemp;
    protected int                   m_statIndex;        // index into m_statNames
    protected int                   m_statIndexTemp;
    /**
     * Comparison code passed to the query; the comparison choice maps ">" to 3, ">=" to 4, "<" to
     * 2, "<=" to 5 and "==" to 1.
     */
    protected byte                  m_operator;         // > = < >= <=
    protected byte                  m_operatorTemp;

    private VTHelp m_vtHelp = VTHelp.getInstance();

    /**
     * Object, statistic and comparison selectors; itemStateChanged tells them apart by comparing
     * the event source with these fields.
     */
    Choice                  m_objectCombo;
    Choice                  m_statCombo;
    Choice                  m_operCombo;
    /**
     * Value typed by the user; its trimmed text is the right-hand side of the comparison in each
     * query.
     */
    TextField               m_text;

    /**
     * Frame size before insets; addNotify later grows the frame by its insets.
     */
    int                     m_width;
    int                     m_height;
    /**
     * Replaced by createCenterTable; m_popup is rebuilt with it so the menu stays bound to the
     * current table.
     */
    ResizeableJCTable       m_table;
    VTBorderPanel           m_centerPanel;
    ObjectPopup             m_popup;
    /**
     * Starts false, so the first header click sorts with direction argument 1, and each click
     * after that flips it.
     */
    boolean                 m_sortAscending;

    // Cell value events are ignored while the table information is being
    // updated.
    boolean                 m_updateTable;

    /**
     * Set once addNotify has grown the frame by its insets, so a later addNotify call does not
     * grow it again.
     */
    boolean fComponentsAdjusted = false;
    VTBorderPanel buttonPanel;
    Button helpButton;
    Button newButton;
    Button dismissButton;

    /**
     * Create a view of objects that have statistical values matching some cretiera.
     */
    public Monitor(int type)
    {
        // default to threads compared with ">="
        m_type = m_typeTemp = 20;
        // Defaults give a thread view using ">=", which matches index 1 selected in the comparison
        // choice.
        m_statIndex = m_statIndexTemp = 0;
        m_operator = m_operatorTemp = 4;
        m_updateTable = true;

        // A type of 0 keeps the thread default; the New View button relies on this by passing 0.
        if(type != 0) {
            m_type = type;
            m_typeTemp = type;
        }

        ColorDatabase   cdb = ColorDatabase.getInstance();
        ProgramModel model = ProgramModel.getInstance();
        m_edb = model.getEventDB();
        m_vtdb = VTDatabase.getInstance();
        m_table = null;

        setLayout(new BorderLayout(0, 0));
        setVisible(false);
        m_width = 775;
        m_height = 325;
        setSize(m_width, m_height);

        // create panel for statistic criteria

        VTBorderPanel.NestedBorderPanel hpad =
            VTBorderPanel.createNestedBorderPanel(null, 10, 5, 1, VTBorderPanel.INSET);
        Container hpadc = hpad.getNestedPanel();
        GridBagLayout               gbLayout;
        GridBagConstraints          gbConstraint;

        add(hpad, "North");
        gbLayout = new GridBagLayout();
        hpadc.setLayout(gbLayout);

        // create type panel

        gbConstraint = new GridBagConstraints();
        // Cleared before createStatPanel, whose populateStatPanel sets it to the number of names
        // found for m_type.
        m_numStatsTemp = 0;

        Panel typePanel = createObjectPanel();
        gbConstraint.gridx = 0;
        gbConstraint.gridy = 0;
        gbLayout.setConstraints(typePanel, gbConstraint);
        hpadc.add(typePanel);

        // create statistic panel

        Panel statPanel = createStatPanel(m_type);
        gbConstraint.gridx = 1;
        gbConstraint.gridy = 0;
        gbLayout.setConstraints(statPanel, gbConstraint);
        hpadc.add(statPanel);

        // create operator panel

        Panel operPanel = createOperPanel();
        gbConstraint.gridx = 2;
        gbConstraint.gridy = 0;
        gbLayout.setConstraints(operPanel, gbConstraint);
        hpadc.add(operPanel);

        // create value panel

        Panel valuePanel = createValuePanel();
        gbConstraint.gridx = 3;
        gbConstraint.gridy = 0;
        gbLayout.setConstraints(valuePanel, gbConstraint);
        hpadc.add(valuePanel);

        // update statistics panel

        m_statIndex = m_statIndexTemp;
        // Adopts the names and count populateStatPanel left in the pending fields;
        // createCenterTable reads them for the statistic column label.
        m_statNames = m_statNamesTemp;
        m_numStats = m_numStatsTemp;

        // create table panel

        m_centerPanel = new VTBorderPanel(5, 1);
        m_centerPanel.setLayout(new BorderLayout(0, 0));
        add("Center", m_centerPanel);

        // create button panel

        {
            buttonPanel = new VTBorderPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 40, 5));
            add("South", buttonPanel);
            dismissButton = new Button();
            dismissButton.setActionCommand("button");
            dismissButton.setLabel("Dismiss");
            buttonPanel.add(dismissButton);
            newButton = new Button();
            newButton.setActionCommand("new");
            newButton.setLabel("New View");
            buttonPanel.add(newButton);
            helpButton = new Button();
            helpButton.setActionCommand("button");
            helpButton.setLabel("Help");
            buttonPanel.add(helpButton);
        }

        setBackground(cdb.getBackground());
        setForeground(cdb.getForeground());
        setFont(Util.getDefaultFont());

        setTitle("Monitor");
        // Must follow the copy above and precede updateNow, which does nothing while m_table is
        // still null.
        createCenterTable();

        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);

        SymAction symAction = new SymAction();
        newButton.addActionListener(symAction);
        dismissButton.addActionListener(symAction);
        // Pressing Enter in the value field reruns the query through SymAction.
        m_text.addActionListener(symAction);
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VTHelp.getInstance().display(540L);
            }
        });

        // Registration is paired with the unregister call in shutdown.
        ViewHandler.getInstance().register(this);

        // Runs the first query with the default value "0", so the view opens populated.
        updateNow(0,null,ProgramModel.EVENT_M_NONE);
    }


    /**
     * Applies the color database's table background, label and foreground colors to a table;
     * createTable calls it for each new table.
     */
    void setTableColors(ResizeableJCTable t) {
        t.setBackground(-998,-998,ColorDatabase.getInstance().getTableBackground());
        t.setBackground(-1, -998, ColorDatabase.getInstance().getTableLabel());
        t.setForeground(-998,-998,ColorDatabase.getInstance().getTableForeground());
        t.setSelectedBackground(null);
        t.setSelectedForeground(null);
    }


    public void updateNow(int what, EventData data, int param) {
        m_statIndex = m_statIndexTemp;
        m_operator = m_operatorTemp;
        m_type = m_typeTemp;
        m_numStats = m_numStatsTemp;
        m_statNames = m_statNamesTemp;

        Debug.out.println("Monitor: updateNow called");
        if(m_table==null) return;
        updateTable();
    }

    public void reset() {
        m_values = null;
        updateTable();
    }

    public void refresh() { updateTable(); }

    /**
     * Removes any previous table from the center panel before adding the new one, then validates
     * so the layout picks it up.
     */
    void createCenterTable() {
        if (m_table != null)
            m_centerPanel.remove(m_table);
        m_table = createTable();
        m_centerPanel.add("Center", m_table);
        m_centerPanel.invalidate();
        m_table.invalidate();
        m_centerPanel.validate();
        m_popup = new ObjectPopup(m_table, true, false, false);
    }

    /**
     * Create the table that monitor uses to display its statistical data.
     */
    ResizeableJCTable createTable() {

            // Builds the label list with the same rules itemStateChanged uses: Name, the chosen
            // statistic when one exists, then a third label by type ("State" for threads,
            // "Waiters" for condition variables, "Held by" otherwise), then Time.
            ResizeableJCTable   t = new ResizeableJCTable();
            Vector  columns = new Vector();

            columns.addElement("Name");
            if (m_numStats != 0) {
                columns.addElement(m_statNames[m_statIndex]);
            }
            if (m_type == 20)
                columns.addElement("State");
            else if (m_type == 19)
                columns.addElement("Waiters");
            else
                columns.addElement("Held by");
            columns.addElement("Time");
            t.setNumColumns(4);
            t.setColumnLabels(columns);
            setTableColors(t);
            t.setBorderSides(-998,-998,8);
            t.setHorizSBDisplay(2);
            t.setTraversable(-998,-998,false);
            t.setTrackCursor(false);
            t.setVertSBDisplay(0);
            t.setEditable(-998,-998,false);
            t.setAllowCellResize(2);
            // Starts sorted on the statistic column with direction argument 1, the same value the
            // first header click uses.
            t.sortByColumn(1, null, 1);
            t.setDoubleBuffer(true);

            // set column sizes

            int col = 0;
            // Widths for Name, statistic, state/waiters and Time, in that order: 100, 80, 100 and
            // 40 pixels.
            t.setPixelWidth(col++,100);
            t.setPixelWidth(col++,80);
            t.setPixelWidth(col++,100);
            t.setPixelWidth(col++,40);
            t.setSelectionPolicy(1);
            // Selection events drive attribute windows, popups and sorting; cell value events
            // drive lazy row filling.
            t.addSelectListener(this);
            t.addCellValueListener(this);

            return t;
    }


    /**
     * Populates the table with statistical values from all objects of
     * the given type.
     */
    void updateTable() {
        // With no statistics for the type there is no name to query, so the existing rows are left
        // as they are; row filling and repainting, which itemStateChanged turned off, resume.
        if (m_numStats == 0) {
            m_updateTable = true;
            m_table.setRepaint(true);
            return;
        }

        // Stops when the index is past the name count rather than querying with it.
        if (m_statIndex > m_numStats)
            return;

        // Bit 1 includes system events and bit 2 deleted objects, so both saved options set give
        // flags 3.
        int flags = 0;
        // get flags for systemevents and deleted objects

        GlobalState gstate = GlobalState.getInstance();
	if (gstate.m_savedState.getBooleanProperty("ShowSystemEvents", false))
            flags = 1;
	if (gstate.m_savedState.getBooleanProperty("ShowDeletedObjects", false))
	    flags |= 2;

	try {
	    m_values = m_edb.ObjectGetAllByStatistic(
		      m_type, m_statNames[m_statIndex],
		      m_operator, m_text.getText().trim(), flags);
	} catch (BadValueException ex) {
            // A value the database rejects empties the result, so the table shows no rows instead
            // of stale ones.
            m_values = new ObjectStatistics[0];
            m_table.setNumRows(0);
	}

        m_table.setRepaint(false);
        // Rows are only sized and cleared here; each cell is filled later when the table asks for
        // it through cellValue.
        m_table.setNumRows(m_values.length);
        m_table.clearCells();
        // Filling is re-enabled before repainting, so the cells requested by the repaint are
        // filled.
        m_updateTable = true;
        m_table.setRepaint(true);
    }

    /*
     * Get the named object from the database, or null if the given index
     * is greater than the number of values per statistic.
     */
    BaseData getObject(int index) {
        // Also covers a null object store, returning null for a row with no matching result.
        if (index >= m_values.length)
            return null;

        ObjectStatistics stat = m_values[index];
        BaseData obj = null;
        try {
            // The object is looked up under the view's current type, so a row resolves only while
            // m_type matches the query that filled m_values.
            obj = m_vtdb.getObject(stat.m_seqNum, m_type);
        } catch (NoSuchObjectException ex) {
            obj = null;
        }
        return obj;
    }

    /** Returns the object stored as user data in the given cell. */
    BaseData getObject(ResizeableJCTable t, int row, int col) {
        // Reads what updateTableRow stored: the object in column 0 and the awaited object, or
        // null, in column 2.
        return (BaseData)t.getUserdata(row, col);
    }

    //-----------------------------------------------------------
    // cell value event handling code
    public void cellValue(JCValueEvent ev) {
        // Each cell request refills the whole row of that cell.
        updateTableRow(ev.getRow());
    }

    /**
     * Fills one row from m_values[i]: the object name, the scaled statistic, and then either the
     * first wait relationship with its time or the object's plain state.
     */
    void updateTableRow(int i) {
        Relationship relations[];

        // itemStateChanged turns this off while the choices and columns change; updateTable turns
        // it back on.
        if (!m_updateTable)
            return;

        //
        // Update the row based on the Monitor's settings (m_type).

        BaseData obj = getObject(i);

        // First update cells that are common to every row.

        if (i >= m_values.length)
            return;

        // Stores the object with its cell so a click on the Name column can open its attribute
        // window.
        m_table.setUserdata(i, 0, obj);
        m_table.setCell(i, 0, obj.bestName());

        Attribute thisValue = m_values[i].m_attr;
        if(thisValue!=null) {
          switch(thisValue.m_type) {
          // Datatype of the statistic column is set once, when row 0 is filled; type -6 divides by
          // 100000, so m_long 250000 shows as 2.5.
          case -6:
            if(i==0)
              m_table.setDatatype(-998,1,2);
            m_table.setCell(i,1,new Double((double)thisValue.m_long/100000.0));
            break;
          // Type -5 divides by 100, so m_long 250 also shows as 2.5.
          case -5:
            if(i==0)
              m_table.setDatatype(-998,1,2);
            m_table.setCell(i,1,new Double((double)thisValue.m_long/100.0));
            break;
          // Types 4 and 5 are shown as whole Long values; any other type shows the attribute's
          // string.
          case 4:
          case 5:
            if(i==0)
              m_table.setDatatype(-998,1,4);
            m_table.setCell(i,1,
                            new Long(thisValue.m_long));
            break;
          default:
            if(i==0)
              m_table.setDatatype(-998,1,5);
            m_table.setCell(i,1,thisValue.m_string);
            break;
          }
        }

        boolean monitorWaits = false;

        // Second update the state column and time.

        relations = m_values[i].m_relations;

        if ( relations != null && relations.length > 0 ) {

          BaseData waiting = null;
          // Scans the relationships in order and uses only the first that isWaitRelationship
          // accepts; the break ends the scan there.
          for ( int j = 0 ; j < relations.length ; j++ ) {
            String name;
            Color col;

            try {
              waiting = m_vtdb.getObject(relations[j].m_seqNum,
                                          relations[j].m_type);
              name = waiting.name();
              col = waiting.color();
            } catch (NoSuchObjectException ex) {
              waiting = null;
              name = "Unknown Object";
              col = null;
                                                  // a missing kernel object is special-cased here
              if(relations[j].m_type == -8) {
                name = "Kernel";
                name = m_values[i].m_state;
              }
            }

                                // Setup the time.
            String timeStr = Util.formatTime(
                        relations[j].m_time,
                        1);

                                // Setup the thread state column according to
                                // the monitor type and relationship type.

            if(isWaitRelationship(relations[j].m_relationType)) {

              JCString relationDesc = new JCString();

              if (m_type == 20)
                relationDesc.add("Blocked on ");
              // A condition-variable row whose relationship count, of any kind, is not 1 shows
              // "Multiple ..." and a blank time rather than one waiter; its column 2 user data is
              // left unchanged.
              if (obj.type() == 19 && relations.length != 1) {
                relationDesc.add("Multiple ...");
                m_table.setCell(i, 2, relationDesc);
                m_table.setCell(i, 3, "");
              } else {
                // The object's color, when known, is added before its name so the name shows in
                // that color.
                if (col != null)
                  relationDesc.add(col);
                relationDesc.add(name);
                // Stores the awaited object so a click on column 2 opens its attribute window.
                m_table.setUserdata(i , 2, waiting);
                m_table.setCell(i, 2, relationDesc);
                m_table.setCell(i, 3, timeStr);
              }
              monitorWaits = true;
              break;
            } // is wait relationship
          } // for each relationship
        } // if relationships exist

        // With no wait relationship the row shows the object's state and a blank time, and column
        // 2 user data is cleared so clicking it does nothing.
        if (!monitorWaits) {
          m_table.setCell(i, 2, m_values[i].m_state);
          m_table.setCell(i, 3, "");
          m_table.setUserdata(i, 2, null);
        }

    }

    /**
     * Decides by the view's type: threads wait through relationship type 8, condition variables
     * through 1, and mutexes and read-write locks through 2 or 4.
     */
    boolean isWaitRelationship(int type) {

      if (m_type == 20) {
	if (type == 8)
	  return true;
      } else if (m_type == 19) {
	if (type == 1)
	  return true;
      } else {
	if ( ( type == 2 ) ||
	     ( type == 4 ) )
	  return true;
      }

      return false;
    }

    /** Create the object component. */

    private Panel createObjectPanel () {
       Panel panel;
       Label label;

       panel = new Panel();
       panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
       label = new Label("Object:", Label.RIGHT);
       panel.add(label);

       m_objectCombo = new Choice();
       m_objectCombo.addItem("Thread");
       m_objectCombo.addItem("Mutex");
       m_objectCombo.addItem("Cond Variable");
       m_objectCombo.addItem("Read-Write Lock");
       m_objectCombo.addItemListener(this);
       try {
	 // Index 0 is Thread, matching the default m_type of 20.
	 m_objectCombo.select(0);
       } catch ( IllegalArgumentException ex ) {
       }
       panel.add(m_objectCombo);

       return panel;
    }

    /** Handles selection changes in the object, statistic and comparison choices. */

    public void itemStateChanged(ItemEvent event) {

      // A Choice selection also sends a DESELECTED event; only the SELECTED one is handled, so one
      // change does the work once.
      if (event.getStateChange() == ItemEvent.DESELECTED)
	return;

      // Row filling and repainting stay off until updateTable turns them back on after the new
      // query.
      m_updateTable = false;
      m_table.setRepaint(false);

      Choice source = (Choice) event.getSource();
      int choice = source.getSelectedIndex();


      if ( source == m_objectCombo ) {
          switch (choice) {
          case 0:
            m_typeTemp = 20;
            break;
          case 1:
            m_typeTemp = 18;
            break;
          case 2:
            m_typeTemp = 19;
            break;
          case 3:
            m_typeTemp = 22;
            break;
          }
        // A new object type resets the statistic to the first name before the list is refilled,
        // which may move it to the last name.
        m_statIndexTemp = 0;
        populateStatPanel(m_typeTemp);

      }

      else if ( source == m_statCombo ) {
        m_statIndexTemp = choice;
	try {
	  // Tells the database which statistic is now chosen for the pending type; a failure is
	  // reported through MessageHandler, and the selection is still kept.
	  m_edb.ObjectSetStatisticOptions(
           m_typeTemp, m_statNamesTemp[m_statIndexTemp],
	   1 );
	} catch (VTException ex) {
          MessageHandler.getInstance().handleMessage(this,
            new Message(0,ex),
            null, -1L);

        }
      }

      else if ( source == m_operCombo ) {
        switch (choice) {
        case 0:
          m_operatorTemp = 3;
          break;
        case 1:
          m_operatorTemp = 4;
          break;
        case 2:
          m_operatorTemp = 2;
          break;
        case 3:
          m_operatorTemp = 5;
          break;
        case 4:
          m_operatorTemp = 1;
          break;
        }
      }

      // Makes the pending choices live, which updateNow also does, so the labels below match what
      // updateTable will query.
      m_statIndex = m_statIndexTemp;
      m_operator = m_operatorTemp;
      m_type = m_typeTemp;
      m_numStats = m_numStatsTemp;
      m_statNames = m_statNamesTemp;

      Vector  columns = new Vector();
      columns.addElement("Name");
      if (m_numStats != 0) {
        columns.addElement(m_statNames[m_statIndex]);
      }
      if (m_type == 20)
        columns.addElement("State");
      else if (m_type == 19)
        columns.addElement("Waiters");
      else
        columns.addElement("Held by");
      columns.addElement("Time");
      // Relabels the existing table instead of building a new one; the statistic label changes
      // with the chosen name.
      m_table.setColumnLabels(columns);
      // Reruns the query, which refills the rows and turns filling and repainting back on.
      updateNow(0,null,ProgramModel.EVENT_M_NONE);
    }

    /** Fills the statistic choice with the statistic names of the given object type. */

    private void populateStatPanel(int type) {
      String stats[] = null;

      // Old items are counted first, so they can be removed from the front once the new names are
      // appended after them.
      int oldStatsSize = m_statCombo.getItemCount();

      try {
	stats = m_edb.ObjectGetStatisticNames(type, 2);
      } catch ( BadValueException ex ) {
      }

      // Update statistic options.

      m_numStatsTemp = stats.length;

      // With no names, the choice keeps its old items and m_statNamesTemp its old array, and the
      // zero count makes updateTable skip the query.
      if (m_numStatsTemp==0)
	return;

      int i;
      // New names are added before the old ones are removed, so the choice is never empty during
      // the swap.
      for ( i = 0 ; i < stats.length ; i++ ) {
	m_statCombo.addItem(stats[i]);
      }
      for (int j=0; j<oldStatsSize; j++) {
	m_statCombo.remove(0);
      }
      // With more than one name the last one is chosen, for example index 2 of three; with one
      // name the index stays as the caller set it.
      if (i>1) {	
  	try {
	  m_statCombo.select(stats[i-1]);
          m_statIndexTemp = i-1;
        } catch ( IllegalArgumentException ex ) {
	}
      }
      m_statNamesTemp = stats;
      // Once the choice sits in a panel, it takes the panel's font so the new items match the
      // other controls.
      if (m_statCombo.getParent()!=null) {
          m_statCombo.setFont(m_statCombo.getParent().getFont());
      }
    }

    /** Create the statistic component.  */

    private Panel createStatPanel(int type) {
      Panel       panel;
      Label       label;

      panel = new Panel(new FlowLayout(FlowLayout.CENTER, 5, 0));
      label = new Label("Statistic:", Label.RIGHT);
      panel.add(label);
      m_statCombo = new Choice();
      m_statCombo.addItemListener(this);
      populateStatPanel(type);
      m_statCombo.add("Number of trylock failures");
      panel.add(m_statCombo);
      // Add the above to get the size right, then remove it
      m_statCombo.remove("Number of trylock failures");
      return panel;
    }


    /** Create the operator component. */

    private Panel createOperPanel() {

      Panel panel;
      Label label;

      panel = new Panel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
      label = new Label("Comparison:", Label.RIGHT);
      panel.add(label);

      m_operCombo = new Choice();
      m_operCombo.addItem(">");
      m_operCombo.addItem(">=");
      m_operCombo.addItem("<");
      m_operCombo.addItem("<=");
      m_operCombo.addItem("==");
      m_operCombo.addItemListener(this);
      panel.add(m_operCombo);
      try {
	m_operCombo.select(1); // select ">="
      } catch ( IllegalArgumentException ex ) {
      }

      return panel;
    }

    /** Create the value component. */

    private Panel createValuePanel () {
       Panel       panel;
       Label       label;

       panel = new Panel();
       panel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
       label = new Label("Value:", Label.RIGHT);
       panel.add(label);
       m_text = new TextField("0", 6);
       m_text.setBackground(ColorDatabase.getInstance().getTextBackground());
       m_text.setForeground(ColorDatabase.getInstance().getTextForeground());

       panel.add(m_text);

       return panel;
    }

    public void show() {
        super.show();
    }
    //-----------------------------------------------------------
    // event handling code

    public void selectBegin(JCSelectEvent ev) {

        // Row -1 is a header click; rows are filled lazily, so every empty row is filled first so
        // that sorting compares real values.
        if (ev.getRow() == -1 && ev.getEvent().clickCount < 2) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // ensure that all rows have values filled in
            for (int i = m_table.getNumRows() - 1; i>=0; i--)
            {
                if (m_table.getCell(i, 0) == null) {
                    updateTableRow(i);
                }
            }
            if (m_sortAscending) {
                m_table.sortByColumn(ev.getColumn(), null, 0);
                m_sortAscending = false;
            } else {
                m_table.sortByColumn(ev.getColumn(), null, 1);
                m_sortAscending = true;
            }
            setCursor(Cursor.getDefaultCursor());
        }

        // Events with state change 2 stop here, after any sort; the cell actions below run for the
        // others.
        if (ev.getStateChange() == 2)
	    return;
        ResizeableJCTable t = (ResizeableJCTable)ev.getSource();
	Event e = ev.getEvent();
	JCCellPosition pos = t.eventToCell(e);
	if(pos==null) return;
	int row = pos.row;
	int col = pos.column;
	// Clicks below the last row are ignored.
	if (pos.row >= t.getNumRows())
	    return;

	// determine clicking button, we are only interested in the right button
	// for popup menus
	if (e.modifiers ==  Event.META_MASK) {
	    // Uses the user data of the clicked cell, so the popup appears only over columns 0 and 2,
	    // where updateTableRow stores objects.
	    BaseData obj = getObject(m_table,row,col);
	    if (obj!=null)
		m_popup.show(m_table, e.x,  e.y,   obj);
	    return;
	}


        /*
         * Thread column
         */
        if (col == 0 && ev.getStateChange() != 2) {
            BaseData obj = (BaseData)m_table.getUserdata(row, 0);
            if (obj != null) {
                // Reuses the object's open attribute window if there is one, and creates it
                // otherwise.
                FrameView dbox = obj.getAttributeWindow();
                if (dbox == null)
                    dbox = obj.createAttributeWindow();
                dbox.setVisible(true);
            }
        }

        // Column 2 opens the awaited object recorded by updateTableRow; rows showing a plain state
        // have none.
        if (col == 2 && ev.getStateChange() != 2) {
            BaseData obj = (BaseData)m_table.getUserdata(row, 2);
            if (obj != null) {
                FrameView dbox = obj.getAttributeWindow();
                if (dbox == null)
                    dbox = obj.createAttributeWindow();
                dbox.setVisible(true);
            }
        }
    }

    public void selectEnd(JCSelectEvent ev){}

    public void addNotify() {
	// Size is read before super.addNotify because the insets are only known once the peer exists;
	// the frame then grows by them.
	Dimension d = getSize();
	super.addNotify();
	if(fComponentsAdjusted)
	    return;
	// Adjust size of frame according to the insets
	setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
	Component components[] = this.getComponents();
	// Shifts each child down and right by the insets so none sits under the frame decorations.
	for(int i = 0; i < components.length; i++) {
	    Point p = components[i].getLocation();
	    p.translate(this.insets().left, this.insets().top);
	    components[i].setLocation(p);
	}
	fComponentsAdjusted = true;
    }

    /**
     * Holds the monitor it was made for and shuts it down only when that window is closing.
     */
    static class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
	    Object object = event.getSource();
	    if (object == monitor)
	        monitor.FrameView1_WindowClosing(event);
        }

	SymWindow(Monitor adaptee) {
            monitor = adaptee;
	}
	private Monitor monitor;
    }

    void FrameView1_WindowClosing(WindowEvent event) {
        shutdown();
    }

    /**
     * Sends the New View and Dismiss button events and Enter in the value field to their handlers;
     * Help has its own listener.
     */
    class SymAction implements ActionListener {
	public void actionPerformed(ActionEvent event) {
	    Object object = event.getSource();
	    if (object == newButton)
		newButton_Action(event);
	    else if (object == dismissButton)
		cancelButton_Action(event);
	    else if (object == m_text)
		updateNow(0, null, ProgramModel.EVENT_M_NONE);
	}
    }

    void cancelButton_Action(ActionEvent event) {
        shutdown();
    }

    void newButton_Action(ActionEvent event) {
        // Opens a new, independent monitor with the default thread type.
        FrameView dbox = new Monitor(0);
	dbox.setVisible(true);
    }

    /**
     * Undoes the ViewHandler registration made in the constructor, leaves ProgramModel, and
     * releases the frame.
     */
    public void shutdown() {
        Debug.out.println("Monitor shutdown");
        ViewHandler.getInstance().unregister(this);
        ProgramModel.getInstance().unregister(this);
        this.dispose();
    }
}
