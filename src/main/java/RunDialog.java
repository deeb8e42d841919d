/*
 * Collects the program path, arguments, working directory, environment variables and the
 * synchronization and trace-file choices, then starts the program through the event database and
 * program model. The constructor builds a GridBag layout and fills the fields from the DET adapter
 * or from saved global state. show() reloads several fields and snapshots them. Run, either the
 * button or Enter in any combo box, goes through runButton_Action, which saves the choices, checks
 * rules and the log file, and then either opens the instrumentation dialog or runs the program
 * directly. Cancel and window closing restore the snapshot, and the shared flags m_hideRunBox and
 * m_actionStarted block re-entry and decide whether the dialog hides.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

//***************************************************************************
// RunDialog
//***************************************************************************
public class RunDialog extends AbstractRunDialog
{
	//
	// Instance of this dialog
	//

	static RunDialog		m_instance;

	/**
	 * Set true while a run is under way, and left true when a run ends with the dialog to be
	 * hidden; runButton_Action refuses to start while it is true, and show() and runCurrentProgram
	 * clear it first. Its value at the end of a run decides whether the finally block hides the
	 * dialog.
	 */
	boolean					m_hideRunBox = true;
	/**
	 * While true, SymAction drops every button and Enter event, so a second click cannot start an
	 * overlapping action; the Help button has its own listener and is not gated by this flag.
	 */
	boolean					m_actionStarted	= false;
	/**
	 * Instrumentation command passed to the instrumentation dialog; it is set to empty at the
	 * start of each run, then filled from the event database's previous or default
	 * instrumentation.
	 */
	String					m_atomCommand;

	/**
	 * Event database used by a run to set the working directory, window position, synch events and
	 * instrumentation, and to supply the fallback working directory.
	 */
	EventDB					m_eventDB;

	/**
	 * Snapshot taken by rememberInitialState each time the dialog is shown; resetInitialState
	 * writes these values back into the controls when the user cancels.
	 */
	String					pmProgInit;
	String					progInit;
	String					argsInit;
	String					wdInit;
	String					logFileInit;
	boolean					synchInit;
	boolean					logInit;

	Label					programLabel;
	VTComboBox				programComboBox;
	Button					programDotsButton;
	Label					argsLabel;
	VTComboBox				argsComboBox;
	Label					wdLabel;
	VTComboBox				wdComboBox;
	Button					wdDotsButton;
	Checkbox				synchCheckbox;
	Checkbox				logCheckbox;
	Label					logLabel;
	Button					logDotsButton;
	Panel					buttonPanel;
	Button					runButton;
	Button					ruleButton;
	Button					cancelButton;
	Button					helpButton;
	EnvVarPanel				envPanel;

    /**
     * Working-directory chooser, created on the first click of its "..." button and reused after
     * that.
     */
    private VTUnixDirectoryDialog m_filechooser;

	//***************************************************************************

	void RunDialog_WindowClosing(WindowEvent event)
	{
		// Closing the window acts exactly like Cancel, so environment edits that fail to commit
		// keep the window open.
		CancelButton_Action(null);
	}

	//***************************************************************************

	public RunDialog(Frame parent)
	{
		super(parent);
		// The most recently constructed dialog becomes the one returned by getInstance.
		m_instance     = this;

		//{{INIT_CONTROLS
		setLayout(new GridBagLayout());
		// Each control gets a GridBagConstraints below, and the GridBagLayout places it once
		// pack() lays out the dialog, replacing these setBounds values. Column 0 holds labels,
		// columns 1-2 the combo boxes and column 3 the "..." buttons.
		programLabel = new Label("Program");
		programLabel.setBounds(10, 122, 62, 23);

        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbc1.anchor = GridBagConstraints.WEST;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.insets = new Insets(10, 10, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(programLabel, gbc1);
		add(programLabel);

		programComboBox = new VTComboBox();
		programComboBox.setBounds(88, 122, 207, 23);
		
		GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 1;
        gbc2.gridy = 0;
        gbc2.gridwidth = 2;
        // weightx 1.0 lets the combo box take extra width when the dialog widens, while labels and
        // buttons keep their preferred size.
        gbc2.weightx = 1.0 ;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.insets = new Insets(10, 0, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(programComboBox, gbc2);
		add(programComboBox);

		programDotsButton = new Button();
		programDotsButton.setLabel("...");
		programDotsButton.setBounds(305, 122, 23, 23);

		GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.gridx = 3;
        gbc3.gridy = 0;
        gbc3.fill = GridBagConstraints.NONE;
        gbc3.insets = new Insets(10, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(programDotsButton, gbc3);
		add(programDotsButton);

		argsLabel = new Label("Arguments");
		argsLabel.setBounds(10, 155, 74, 23);

        GridBagConstraints gbc4 = new GridBagConstraints();
        gbc4.gridx = 0;
        gbc4.gridy = 1;
        gbc4.anchor = GridBagConstraints.WEST;
        gbc4.fill = GridBagConstraints.NONE;
        gbc4.insets = new Insets(10, 10, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(argsLabel, gbc4);
		add(argsLabel);

		argsComboBox = new VTComboBox();
		argsComboBox.setBounds(88, 155, 207, 23);
		
		GridBagConstraints gbc5 = new GridBagConstraints();
        gbc5.gridx = 1;
        gbc5.gridy = 1;
        gbc5.gridwidth = 2;
        gbc5.weightx = 1.0 ;
        gbc5.fill = GridBagConstraints.HORIZONTAL;
        gbc5.insets = new Insets(10, 0, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(argsComboBox, gbc5);
		add(argsComboBox);

		wdLabel = new Label("Working Dir");
		wdLabel.setBounds(10, 188, 78, 23);

		GridBagConstraints gbc6 = new GridBagConstraints();
        gbc6.gridx = 0;
        gbc6.gridy = 2;
        gbc6.anchor = GridBagConstraints.WEST;
        gbc6.fill = GridBagConstraints.NONE;
        gbc6.insets = new Insets(10, 10, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(wdLabel, gbc6);
		add(wdLabel);

		wdComboBox = new VTComboBox();
		wdComboBox.setBounds(88, 188, 207, 23);
		
        GridBagConstraints gbc7 = new GridBagConstraints();
        // The working-directory box sits in column 2 with width 1, while the program and argument
        // boxes span columns 1 and 2.
        gbc7.gridx = 2;
        gbc7.gridy = 2;
        gbc7.weightx = 1.0 ;
        gbc7.fill = GridBagConstraints.HORIZONTAL;
        gbc7.insets = new Insets(10, 0, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(wdComboBox, gbc7);
		add(wdComboBox);

		wdDotsButton = new Button();
		wdDotsButton.setLabel("...");
		wdDotsButton.setBounds(305, 188, 23, 23);

        GridBagConstraints gbc8 = new GridBagConstraints();
        gbc8.gridx = 3;
        gbc8.gridy = 2;
        gbc8.fill = GridBagConstraints.NONE;
        gbc8.insets = new Insets(10, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(wdDotsButton, gbc8);
		add(wdDotsButton);

		// Row 3 is left empty. The environment label and panel start at row 4, and the panel spans
		// rows 4-5 and five columns.
		Label envLabel = new Label("Environment");
		
        GridBagConstraints gbc9 = new GridBagConstraints();
        gbc9.gridx = 0;
        gbc9.gridy = 4;
        gbc9.gridwidth = 1;
        gbc9.gridheight = 1;
        gbc9.fill = GridBagConstraints.NONE;
        gbc9.insets = new Insets(10, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(envLabel, gbc9);
        add(envLabel);

		envPanel = new EnvVarPanel();

        GridBagConstraints gbc10 = new GridBagConstraints();
        gbc10.gridx = 1;
        gbc10.gridy = 4;
        gbc10.gridwidth = 5;
        gbc10.gridheight = 2;
        // This is the only control with a vertical weight, so the environment panel gets all extra
        // height when the dialog grows.
        gbc10.weighty = 0.25 ;
        gbc10.fill = GridBagConstraints.BOTH;
        gbc10.insets = new Insets(10, 0, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(envPanel, gbc10);
		add(envPanel);

		synchCheckbox = new Checkbox("Synchronize tool with application");
		synchCheckbox.setBounds(10, 221, 207, 23);

        GridBagConstraints gbc11 = new GridBagConstraints();
        gbc11.gridx = 0;
        gbc11.gridy = 6;
        gbc11.gridwidth = 4;
        gbc11.weightx = 1.0;
        gbc11.anchor = GridBagConstraints.WEST;
        gbc11.fill = GridBagConstraints.NONE;
        gbc11.insets = new Insets(10, 10, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(synchCheckbox, gbc11);
		add(synchCheckbox);
		// Checked by default here, but show() overwrites it from the saved "IsSynched" property
		// each time the dialog appears.
		synchCheckbox.setState(true);

		logCheckbox = new Checkbox("Record a trace file");
		logCheckbox.setBounds(10, 254, 129, 23);

        GridBagConstraints gbc12 = new GridBagConstraints();
        gbc12.gridx = 0;
        gbc12.gridy = 7;
        gbc12.gridwidth = 4;
        gbc12.anchor = GridBagConstraints.WEST;
        gbc12.fill = GridBagConstraints.NONE;
        gbc12.insets = new Insets(10, 10, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(logCheckbox, gbc12);
		add(logCheckbox);

		logLabel = new Label("Trace File");
		logLabel.setBounds(10, 282, 68, 23);

        GridBagConstraints gbc13 = new GridBagConstraints();
        gbc13.gridx = 0;
        gbc13.gridy = 8;
        gbc13.anchor = GridBagConstraints.WEST;
        gbc13.fill = GridBagConstraints.NONE;
        gbc13.insets = new Insets(5, 10, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(logLabel, gbc13);
		add(logLabel);

		logComboBox = new VTComboBox();
		logComboBox.setBounds(88, 282, 207, 23);

        GridBagConstraints gbc14 = new GridBagConstraints();
        gbc14.gridx = 1;
        gbc14.gridy = 8;
        gbc14.gridwidth = 2;
        gbc14.weightx = 1.0 ;
        gbc14.fill = GridBagConstraints.HORIZONTAL;
        gbc14.insets = new Insets(5, 0, 0, 0);
        ((GridBagLayout)getLayout()).setConstraints(logComboBox, gbc14);
		add(logComboBox);

		logDotsButton = new Button();
		logDotsButton.setLabel("...");
		logDotsButton.setBounds(305, 282, 23, 23);

        GridBagConstraints gbc15 = new GridBagConstraints();
        gbc15.gridx = 3;
        gbc15.gridy = 8;
        gbc15.fill = GridBagConstraints.NONE;
        gbc15.insets = new Insets(5, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(logDotsButton, gbc15);
		add(logDotsButton);

		buttonPanel = new Panel();
		// One row of four equal cells with 30-pixel gaps holds Run, Edit Rules..., Cancel and Help
		// in that order.
		buttonPanel.setLayout(new GridLayout(1,4,30,0));
		buttonPanel.setBounds(10, 315, 318, 23);

        GridBagConstraints gbc16 = new GridBagConstraints();
        gbc16.gridx = 0;
        gbc16.gridy = 9;
        gbc16.gridwidth = 4;
        gbc16.fill = GridBagConstraints.HORIZONTAL;
        gbc16.insets = new Insets(25, 10, 10, 10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, gbc16);
		add(buttonPanel);

		runButton = new Button();
		runButton.setActionCommand("button");
		runButton.setLabel("Run");
		runButton.setBounds(0, 0, 318, 23);
		buttonPanel.add(runButton);
		ruleButton = new Button();
		ruleButton.setLabel("Edit Rules...");
		ruleButton.setBounds(0, 0, 0, 0);
		buttonPanel.add(ruleButton);
		cancelButton = new Button();
		cancelButton.setActionCommand("button");
		cancelButton.setLabel("Cancel");
		cancelButton.setBounds(116, 0, 86, 23);
		buttonPanel.add(cancelButton);
		helpButton = new Button();
		helpButton.setActionCommand("button");
		helpButton.setLabel("Help");
		helpButton.setBounds(232, 0, 86, 23);
		buttonPanel.add(helpButton);

		// A non-null remote host from the program model is shown in the title, so the user sees
		// where the program will run.
		String remoteHost = ProgramModel.getInstance().getRemoteHost();
		if (remoteHost != null) {
			setTitle("Run Program  -- Remote Host: " + remoteHost);			
		} else {
			setTitle("Run Program");
		    
		}

		//}}

		addWindowListener(new SymWindow(this));

		//{{REGISTER_LISTENERS
		SymAction lSymAction = new SymAction();
		// Every button except Help, and Enter in each of the four combo boxes, goes to one
		// SymAction, which dispatches by event source.
		cancelButton.addActionListener(lSymAction);
		programDotsButton.addActionListener(lSymAction);
		wdDotsButton.addActionListener(lSymAction);
		logDotsButton.addActionListener(lSymAction);
		runButton.addActionListener(lSymAction);
		ruleButton.addActionListener(lSymAction);
		programComboBox.addActionListener(lSymAction);
		argsComboBox.addActionListener(lSymAction);
		wdComboBox.addActionListener(lSymAction);
		logComboBox.addActionListener(lSymAction);
		SymComponent aSymComponent = new SymComponent(this);
		this.addComponentListener(aSymComponent);
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				VTHelp.getInstance().display(500L);
			}
			});

		m_eventDB = ProgramModel.getEventDB();

		// These keys match the ones runButton_Action writes after a run: "RunFile", "RunArgs" and
		// "RunWD".
		programComboBox.setPropertyMgr("RunFile", GlobalState.getInstance());
		argsComboBox.setPropertyMgr("RunArgs", GlobalState.getInstance());
		wdComboBox.setPropertyMgr("RunWD",GlobalState.getInstance());

		// When attached to a DET file, its executable, arguments and working directory take
		// precedence. Otherwise the last saved values are used, and an empty saved program falls
		// back to the event database's working directory, which the program chooser then starts
		// from.
		if (m_DETAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED) {
			// Get PrgName, Args and WD from DET file, if available.
			String exec = m_DETAdapter.getExecutable();
			programComboBox.setText(exec);
			
			String args = m_DETAdapter.getArgs();
			argsComboBox.setText(args);
			
			String dir  = m_DETAdapter.getWorkingDir();
			wdComboBox.setText(dir);
		} else {
			programComboBox.setText(GlobalState.getInstance().m_savedState.getProperty("RunFile"));
			if (programComboBox.getText().length() == 0) {
				programComboBox.setText(m_eventDB.getWorkingDirectory());
			}
			argsComboBox.setText(GlobalState.getInstance().m_savedState.getProperty("RunArgs"));
			wdComboBox.setText(GlobalState.getInstance().m_savedState.getProperty("RunWD"));
		}
		
	    // The trace checkbox starts checked only when the log file reports state 3; any nonzero
	    // state also fills the trace-file box with the log file's name, as long as that name is
	    // not empty.
	    if(LogFile.m_instance.getState() == 3)
	        logCheckbox.setState(true);
	    else
	        logCheckbox.setState(false);
	        
		if(LogFile.m_instance.getState() != 0) {
			String logName = LogFile.m_instance.getFilename();
			if (logName.length() > 0) {	
				logComboBox.setText(logName);
			}
		}
		
		// pack() sizes the dialog from the preferred sizes and the constraints set above.
		this.pack();
	}
	
	/**
	 * Returns the most recently constructed dialog, or null if none has been built yet.
	 */
	public static RunDialog getInstance() {
		return m_instance;
	}

	/**
	 *  Override of the Component class for the Wait cursor.
	 */
	public void addNotify() {  
		// The parent shows the wait cursor while the native peer is created, then goes back to the
		// default cursor.
		Container c = getParent();
		c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		super.addNotify();
		c.setCursor(Cursor.getDefaultCursor());
	}
	
    public void show()
    {
	    FrameView.autoPosition(this);

        // Each showing clears both flags, so Run and the other buttons work again after an earlier
        // run or cancel left them set.
        m_hideRunBox = false;
        m_actionStarted	= false;
	    
		// The synch checkbox, program selection and environment rows are reloaded before the
		// snapshot, so Cancel goes back to what was shown, not to the constructor's values.
		synchCheckbox.setState(GlobalState.getInstance().m_savedState.getBooleanProperty("IsSynched", false));
		programComboBox.setSelected();
		envPanel.readProperties();
		
		rememberInitialState();
        super.show();
    }
    
	//***************************************************************************

	void CancelButton_Action(ActionEvent event)
	{
		// If the environment panel cannot commit its edits, the dialog stays open and nothing is
		// reset.
		if( !envPanel.commitEdits() )
		    return;
		    
		// The flag stays true after cancel until show() clears it, so events arriving while the
		// dialog hides are ignored.
		m_actionStarted	= true;
		Useage.getInstance().clearInUse(0);
		resetInitialState();
		setVisible(false);
	}

	//***************************************************************************
	
	protected void rememberInitialState() {
		super.rememberInitialState();
		
		pmProgInit = m_pm.getProgramFile();
		progInit = programComboBox.getText();
		argsInit = argsComboBox.getText();
		wdInit = wdComboBox.getText();
		logFileInit = logComboBox.getText();
		logInit = logCheckbox.getState();
		synchInit = synchCheckbox.getState();
	}

	//***************************************************************************
	
	protected void resetInitialState() {
		// The superclass gets the program text as currently typed, before the fields are rolled
		// back to the snapshot.
		super.resetInitialState(programComboBox.getText());

		programComboBox.setText(progInit);
		argsComboBox.setText(argsInit);
		wdComboBox.setText(wdInit);
		logComboBox.setText(logFileInit);
		synchCheckbox.setState(synchInit);
		logCheckbox.setState(logInit);
	}

    //***************************************************************************

	void programDotsButton_Action(ActionEvent event)
	{
		// The chooser starts from the typed program path or, when that is blank, from the working
		// directory; a null result leaves both fields unchanged.
		VTUnixDirectoryDialog progFileDialog = m_cp.getProgramFileDialog();
	    FrameView.autoPosition(progFileDialog, this);
		String initPath = programComboBox.getText().trim();
		
		if (initPath.length() == 0) {
			initPath = wdComboBox.getText().trim();
		}
		
		String path = progFileDialog.displayDialog("Program to Run", initPath, "*");

		if (path != null) {
			programComboBox.setText(path);
			// A chosen program also fills an empty working-directory box with the chooser's
			// directory, but never replaces one already typed.
			if (wdComboBox.getText().length() == 0) {
				wdComboBox.setText(progFileDialog.getDirectory());
			}
		}
	}

	//***************************************************************************

	void wdDotsButton_Action(ActionEvent event)
	{	    
	    // Walks up the parent chain to the first Frame, which owns the chooser; if no Frame is
	    // found, the chooser gets a null owner.
	    if(m_filechooser == null) {
	        Component c = this;	
	        Frame frame = null;
		    
		    while(null != c) {
	            if(!(c instanceof Frame))
		            c = c.getParent();
		        else {
		            frame = (Frame) c;
		            break;
		        }
		    }
            m_filechooser = new VTUnixDirectoryDialog("Working Directory",frame,true,VTUnixDirectoryDialog.DIRS_ONLY);
        }
		
		// Opens at the directory currently typed; a null result keeps the old text.
		String dir = m_filechooser.displayDialog(wdComboBox.getText(), "*");

		if (dir != null) {
			wdComboBox.setText(dir);
		}
	}

	//***************************************************************************

	void logDotsButton_Action(ActionEvent event)
	{	    
	    // Without a trace-file name, the program path seeds the chooser, which filters for "*.trc"
	    // files.
	    String initPath = logComboBox.getText().trim();
		
		if ( initPath.length() == 0 )
			initPath = programComboBox.getText().trim();

		// Put up file dialog
		VTUnixDirectoryDialog logFileDialog = m_cp.getLogFileDialog();
	    FrameView.autoPosition(logFileDialog, this);
		
		String fileName = logFileDialog.displayDialog("Log File", initPath, "*.trc");

		if ( fileName != null )
		{
			logComboBox.setText(fileName);
		}
	}

	//***************************************************************************

	boolean runCurrentProgram() {
		// Runs without the user pressing Run: the synch choice is reloaded from saved state, and
		// m_hideRunBox is cleared so the guard in runButton_Action lets the run through.
		synchCheckbox.setState(GlobalState.getInstance().m_savedState.getBooleanProperty("IsSynched", false));
		m_hideRunBox = false;
		return runButton_Action(null);
	}
	
	//***************************************************************************

	boolean runButton_Action(ActionEvent event)
	{
	    // Returns false without starting if environment edits fail to commit or if m_hideRunBox is
	    // already set.
	    if( !envPanel.commitEdits() )
		    return false;
		
		if( m_hideRunBox )
			return false;

		// From here on, each early return puts both flags back to false so the dialog stays
		// usable.
		m_hideRunBox = true;
		m_actionStarted	= true;
		m_atomCommand = "";

		boolean returnValue = true;

		// The working directory name may be relative
		String workingDirName = new String(wdComboBox.getText().trim());
		wdComboBox.saveState();

		// A blank working directory means the event database's current one, and that value is also
		// what gets saved as "RunWD".
		if (workingDirName.length() == 0) {
			workingDirName = m_eventDB.getWorkingDirectory();
		}
		try {
			m_eventDB.ProcessSetWorkingDir(workingDirName);
		}

		catch (FileNotFoundException e) {
			// A directory that cannot be found and a protected directory give different messages,
			// and both stop the run before the program name is resolved.
			MessageHandler.getInstance().handleMessage(this, new Message(0, "UnknownWD", workingDirName), e, 1500L);
			m_actionStarted	= false;
			m_hideRunBox = false;
			return false;
		}
		
		catch(com.dec.vt.lib.SecurityException se) { 
		    MessageHandler.getInstance().handleMessage(this, new Message(0, "ProtectedDir", workingDirName), se, -1L);
			m_actionStarted	= false;
			m_hideRunBox = false;
		    return false;
		}

        // setProgram() prefixes a relative program name with the working directory
		String programName = setProgram();
        if (programName == null) {
            m_actionStarted	= false;
            m_hideRunBox = false;
            return false;
        }
		programComboBox.saveState();

        // Split the arguments on whitespace, keeping quoted groups together
        int argsState = 0;
		String argsString = new String(argsComboBox.getText());
        argsComboBox.saveState();
		StringTokenizer argsTokenizer = new StringTokenizer(argsString);
		// The array has one slot more than the token count, and quoted groups use fewer slots, so
		// trailing entries stay null. For -v "a b" it has 4 slots and entries 2 and 3 are null.
		String[] arguments = new String[argsTokenizer.countTokens() + 1];
		String quotedArg = null;

        int numArgs = 0;
        while(argsTokenizer.hasMoreTokens()) {
            String tok = argsTokenizer.nextToken();
            if(argsState == 0) {
                char ch = tok.charAt(0);
                if(ch == '"') {
                    argsState = 2;
                    quotedArg = "";
                } else if(tok.charAt(0) == '\'') {
                    argsState = 1;
                    quotedArg = "";
                }
            }

            if(argsState == 0) {
                arguments[numArgs++] = tok;
            } else {
                boolean bDone = false;
                if(argsState == 2) {
                    if(tok.charAt(tok.length() - 1) == '"') {
                        quotedArg += tok;
                        argsState = 0;
                        bDone = true;
                    }
                } else if(tok.charAt(tok.length() - 1) == '\'') {
                    quotedArg += tok;
                    argsState = 0;
                    bDone = true;
                }

                if(bDone) {
                    arguments[numArgs++] = quotedArg;
                    quotedArg = "";
                } else
                    quotedArg += (tok + " ");
            }
        }

		Useage.getInstance().clearInUse(0);

		// Program, arguments and working directory are saved before the rule and log checks, so
		// they are kept even if the user cancels at the rule prompt or the log check fails.
		GlobalState gs = GlobalState.getInstance();
		String prop;
		prop = programName; if(prop == null) prop = "";
		gs.m_savedState.put("RunFile", prop);
		gs = GlobalState.getInstance();
		prop = argsString; if(prop == null) prop = "";
		gs.m_savedState.put("RunArgs", prop);
		gs = GlobalState.getInstance();
		prop = workingDirName; if(prop == null) prop = "";
		gs.m_savedState.put("RunWD", prop);
		envPanel.writeProperties();

		// The window position is placed 100 pixels right of and below the main window.
		java.awt.Point p = m_cp.getLocation();
		m_eventDB.ProcessSetWindow(p.x + 100, p.y + 100);

		// The array holds the panel's variables followed by three fixed entries. With 2 panel
		// variables it has 5 slots: indices 0-1 from the panel and 2-4 for XAPPLRESDIR, JAVA_HOME
		// and CLASSPATH.
		String[] envvars = new String[envPanel.getCount()+3];
        int numEnvVars = envvars.length - 3;

        for(int i = 0; i < numEnvVars; ++i)
            envvars[i] = envPanel.getVarAt(i);

        // These values come from Java system properties, not the process environment, and
        // CLASSPATH is read from the CLIENT_CLASSPATH property. A missing property gives an empty
        // assignment such as "JAVA_HOME=".
        String XAPPLRESDIR = System.getProperty("XAPPLRESDIR");
        if(XAPPLRESDIR == null)
            XAPPLRESDIR = "";

        String JAVAHOME = System.getProperty("JAVA_HOME");
        if(JAVAHOME == null)
            JAVAHOME = "";

        String CLASSPATH = System.getProperty("CLIENT_CLASSPATH");
        if(CLASSPATH == null)
            CLASSPATH = "";

        envvars[numEnvVars] = "XAPPLRESDIR=" + XAPPLRESDIR;
        envvars[numEnvVars + 1] = "JAVA_HOME=" + JAVAHOME;
        envvars[numEnvVars + 2] = "CLASSPATH=" + CLASSPATH;

		try {
			gs = GlobalState.getInstance();

			// Synch events are enabled with mask 0xFFFF when the box is checked and 0 otherwise. A
			// VTException is reported, but the run continues.
			m_eventDB.ProcessEnableSynchEvents(synchCheckbox.getState() ? 0xFFFF : 0);

			gs.m_savedState.put("IsSynched", synchCheckbox.getState());
		}

		catch (VTException e)
		{	MessageHandler.getInstance().handleMessage(this, new Message(0, "NoOptions"), e, -1L);
			m_actionStarted	= false;
		}

		int validityResponse = 0;
        // A nonzero count of rules that fail validation asks whether to run anyway: 1 gives "One
        // rule fails...", 3 gives "3 rules fail...". Only button 0, "Run Now", lets the run
        // continue.
        int numBad = RuleSetupDialog.getInstance().validateRulesByTable();
		if (numBad != 0)
        {
            String countString = null;
            if (numBad == 1)
            	countString = "One rule fails validation against this program:";
            else
            {
	            countString = Integer.toString(numBad);
            	countString += " rules fail validation against this program:";
            }
            String[] items = new String[3];
            items[0] = countString;
            items[1] = programName;
            items[2] = "Edit rules before running if you want to see violations.";
            String[] buttons = new String[2];
            buttons[0] = "Run Now";
            buttons[1] = "Cancel";
            validityResponse = Util.showQuestionDialog(this, "Invalid Rules", 
                                        Util.getImage(28), items,
                                        buttons, 0, 99L);	
            if(validityResponse != 0) {
                m_actionStarted	= false;
                m_hideRunBox = false;
                return false;
            }
        }
            
        LogDialog ld = LogDialog.m_instance;
        String logFileName = logComboBox.getText().trim();
		boolean newLogCheck = logCheckbox.getState();
        // When the rules need a trace file, an empty trace-file name stops the run.
        if (RuleSetupDialog.getInstance().needLogFile()) {
            if ((null == logFileName) || (logFileName.length() < 1)) {
        		MessageHandler.getInstance().handleMessage(this, new Message(0, "NeedLogForRule"), null, -1L);
	    		m_actionStarted = false;
	    		m_hideRunBox = false;
                return false;
            }
        }
        
        // With the checkbox unchecked, the named file is only verified; with it checked, the file
        // is opened and logging is turned on. A failure in either case stops the run with the
        // dialog open.
        if(!newLogCheck) {
            if(!ld.setAndVerifyFile(logFileName)) {
        	    m_actionStarted = false;
        	    m_hideRunBox = false;
                return false;
	        }
        } else {
            if(!ld.setAndOpenFile(logFileName)) {
        	    m_actionStarted = false;
        	    m_hideRunBox = false;
                return false;
	        }
	        LogFile.m_instance.setLogging(true);
	    }
	    //end of log file inits

		try
		{
			// A program that needs instrumentation goes through AtomInstDialog, reusing the
			// previous instrumentation command when there is one, and that dialog's result decides
			// whether this dialog hides. Otherwise the program model starts the program directly
			// under a wait cursor.
			if ( m_eventDB.ProcessNeedsInstrumentation() )
			{
				boolean alreadyInstrumented = false;
				if ( m_eventDB.ProcessAlreadyInstrumented() )
				{
					m_atomCommand = m_eventDB.ProcessGetPreviousInstrumentation();
					alreadyInstrumented = true;
				}
				else
				{
					m_atomCommand = m_eventDB.ProcessGetDefaultInstrumentation();
				}
				AtomInstDialog instDialog = new AtomInstDialog( (Frame)this.getParent(), this, true,	alreadyInstrumented, m_atomCommand, programName, workingDirName, arguments, envvars );
				m_hideRunBox = instDialog.displayDialog();
			}
			else
			{
				// Put up the watch cursor.
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// m_pm.runProgram runs before m_cp.runProgram, so if the first call throws, the
				// second is skipped.
				m_pm.runProgram(this, programName, arguments, envvars);
				m_cp.runProgram();

				this.setCursor(Cursor.getDefaultCursor());
			}

		}
		catch (BadValueException e)
		{	Message message = new Message(0, "InternalError", "RunDialog.runButton_Action()", "Image not set.");
			MessageHandler.getInstance().handleMessage(this, message, e, -1L);
			returnValue = false;
			this.setCursor(Cursor.getDefaultCursor());
			m_hideRunBox = false;
		}

		catch (ProcessException e) {	
			MessageHandler.getInstance().handleMessage(this, new Message(0, "CannotRun", programName ), e, 1501L);
			returnValue = false;
			this.setCursor(Cursor.getDefaultCursor());
			m_hideRunBox = false;
		}

		catch (FileNotFoundException fe) {
			MessageHandler.getInstance().handleMessage(this,
			new Message(0, "CannotRun", programName),fe, 1501L);
			returnValue = false;
			this.setCursor(Cursor.getDefaultCursor());
			m_hideRunBox = false;
		}
		
		finally {
	        // Hides the dialog whenever the run left m_hideRunBox true, including after the
	        // instrumentation dialog returned true.
	        if (m_hideRunBox)
	        	setVisible(false);
	    }
		// Reached on success and after a caught exception, which re-enables SymAction; the early
		// returns reset the flag themselves.
		m_actionStarted	= false;
		return returnValue;
	}

	//***************************************************************************
	
	void EnterHit(ActionEvent event)
	{
		// Pressing Enter in any of the four combo boxes runs the program exactly as the Run button
		// does.
		runButton_Action(event);
	}

	//***************************************************************************

	void RunDialog_ComponentShown(ComponentEvent event)
	{
		// The program field gets focus each time the dialog appears.
		programComboBox.requestFocus();
	}

    //***************************************************************************

	public String setProgram() {
		// A relative program name is joined to the trimmed working directory with the platform
		// separator, so bin/app with /home/u becomes /home/u/bin/app on Unix. An absolute name or
		// a blank working directory leaves the name as typed. The superclass's result, possibly
		// null, is returned unchanged.
		String program = new String(programComboBox.getText().trim());
		if (!(new File(program)).isAbsolute()) {
			String wd = new String(wdComboBox.getText().trim());
			if(wd.length() > 0)	{
				program = wd + File.separator + program;
			}
		}
		return super.setProgram(program);
	}
	
	//***************************************************************************

	static class SymWindow extends WindowAdapter
	{
		private RunDialog runDialog;
		public void windowClosing(WindowEvent event)
		{
			// Only closing events from its own dialog are forwarded.
			Object object = event.getSource();
			if (object == runDialog)
				runDialog.RunDialog_WindowClosing(event);
		}
		SymWindow(RunDialog adaptee)
		{
			runDialog      = adaptee;
		}
	}
	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Every source is ignored while an action is in progress, including Enter in the combo
			// boxes.
			if( m_actionStarted )
				return;

			Object object = event.getSource();
			if (object == RunDialog.this.cancelButton)
				CancelButton_Action(event);
			else if (object == RunDialog.this.programDotsButton)
				programDotsButton_Action(event);
			else if (object == RunDialog.this.wdDotsButton)
				wdDotsButton_Action(event);
			else if (object == RunDialog.this.logDotsButton)
				logDotsButton_Action(event);
			else if (object == RunDialog.this.runButton)
				RunDialog.this.runButton_Action(event);
			else if (object == RunDialog.this.ruleButton)
				ruleButton_Action(event);
			else if (object == RunDialog.this.programComboBox)
				EnterHit(event);
			else if (object == RunDialog.this.argsComboBox)
				EnterHit(event);
			else if (object == RunDialog.this.wdComboBox)
				EnterHit(event);
			else if (object == RunDialog.this.logComboBox)
				EnterHit(event);
		}
	}

	static class SymComponent extends ComponentAdapter
	{
		private RunDialog runDialog;
		public void componentShown(ComponentEvent event)
		{
			Object object = event.getSource();
			// Only shown events from its own dialog are forwarded.
			if (object == runDialog)
				runDialog.RunDialog_ComponentShown(event);
		}
		SymComponent(RunDialog adaptee)
		{
			runDialog      = adaptee;
		}
	}
}
