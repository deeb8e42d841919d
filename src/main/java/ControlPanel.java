/*
 * Builds and drives the tool's main window: a status area for state, program, event count and
 * trace file, a running graph, play and pause buttons, a speed slider, a graph-interval choice and
 * the File, View, Setup and Help menus. The constructor lays out the widgets and routes every menu
 * item and button through one SymAction, which ignores events until finishInit has loaded saved
 * options into the event database, preloaded the last run or replay and set m_initComplete. The
 * program model reports progress through updateNow, which feeds the counters, the graph and state
 * changes. setState turns m_state into label text and enabled controls, and the run, replay,
 * attach, pause and terminate paths all pass through it.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.io.File;

import jclass.bwt.JCLabel;

/**
 *
 * Main control window: program state, event graph, playback controls and menus.
 *
 */
public class ControlPanel extends FrameView implements ViewInterface,
	VCRInterface, ItemListener {
    /**
     * Set at the end of construction and returned by getInstance; a second construction reports an
     * error but still replaces it.
     */
    private static ControlPanel m_instance;          // Single ControlPanel instance (singleton pattern)
    private EventDB m_eventDB;
    private ProgramModel m_programModel; // representation of a real running program in the context of the VT model
    private ViewHandler m_viewHandler;
    private VTHelp m_vtHelp = VTHelp.getInstance();
    private AlarmDialog m_alarmDialog;
    private Useage m_useage;
    /**
     * Read in updateNow when the program ends: while false, the summary view opens automatically,
     * so a user-initiated terminate does not pop it up.
     */
    private boolean m_userTerminated;           // true if the user hit the Terminate menu item
    /**
     * Set at the end of finishInit. Until then SymAction drops every event and window closing
     * skips saving state.
     */
    private boolean m_initComplete = false; // wait until window is ready before saving position
    private GlobalState m_globalState;
    private JCLabel m_timeCounter;
    private RunningGraph m_runningGraph;
    /**
     * Copied from data.m_eventNum in updateNow and shown in the Events label; miAttach_Action
     * resets it to 0.
     */
    private long m_numEvents;                         // number of events currently read
    /**
     * Filled from the summary array in gatherSystemInfo; when nonzero, debugMenu_Action shows the
     * DebugSetUid message before opening the debugger.
     */
    private long m_systemFlags;    // information about the system
    private TipOfTheDay m_TOTD;
    /**
     * Set by showAtomResultsLater while a Run dialog is open; miRun_Action and
     * playButton_actionPerformed reset it before the dialog and check it afterwards.
     */
    boolean m_showAtomResults = false;               // Should we show the results of an Atom instrumentation?
    String m_atomCommand, m_image;              // for instrumentation
    String m_argv[], m_envp[];                   // only used if showAtomResults==true
    /**
     * One of the STATE_ constants; apart from the constructor's first assignment it is written
     * only by setState.
     */
    private int m_state;
    private RunDialog m_runDialog;
    private AttachDialog m_attachDialog;
    private ReplayDialog m_replayDialog;
    private SummaryView m_summary;
    private CleanupDialog m_cleanupDialog;
    /**
     * Prefixes for logFileLabel: the reading text is used for replays, the writing text for live
     * runs that log to a file.
     */
    private static final String m_readLabel   = "Reading File:";
    private static final String m_writeLabel  = "Writing File:";

//  Possible state of VT
    public static final int STATE_NONE = 1;
    /**
     * These values are only compared for equality, so their order carries no meaning; m_runType
     * reuses STATE_REPLAYING and STATE_RUN_PROGRAM as run types.
     */
    public static final int STATE_REPLAYING = 2;
    public static final int STATE_RUN_PROGRAM = 3;
    public static final int STATE_PAUSED_REPLAY = 7;
    public static final int STATE_PAUSED_RUN = 4;
    public static final int STATE_EOF = 5;
    public static final int STATE_TERMINATED = 6;

    //  Possible type of run
    private int m_runType = STATE_NONE;            // type of run
    /**
     * True after a replay has been preloaded from saved state or has finished. The next play press
     * then restarts through the ReplayDialog instead of resuming the model.
     */
    private boolean m_firstLoadReplay;               // is this the first time the program is being replayed
    /**
     * True after a program has been preloaded or has finished. Play then starts a fresh run
     * through the RunDialog, and in STATE_PAUSED_RUN the Debug and Terminate items stay disabled.
     */
    private boolean m_firstLoadRun;                  // is this the first time the program is being run
    private boolean m_isExiting;                     // are we leaving

    /**
     * Both dialogs are created on first request by getLogFileDialog and getProgramFileDialog and
     * then reused.
     */
    private VTUnixDirectoryDialog m_logOpenFileDialog,m_programFileDialog;
    private ObjectBrowser m_browser;

    /**
     * Its getState value decides in updateNow whether a rule notification opens the file, resumes
     * logging or stops it.
     */
    private LogFile m_logfile;
    /**
     * updateNow looks objects up here by id and type when an event asks for an object to be named.
     */
    private VTDatabase m_vtb;                     // database of all active objects

    java.awt.Panel programPanel;
    java.awt.Label StateLabel;

    java.awt.Label State;
    java.awt.Label programLabel;
    java.awt.Label programNameLabel;
    java.awt.Label EventsLabel;
    JCLabel Events;
    java.awt.Label logFileLabel;
    java.awt.Label logfileNameLabel;
    java.awt.Label timeLabel;
    java.awt.Panel buttonPanel;
    VTImageButton playButton;
    VTImageButton stopButton;
    java.awt.Panel sliderPanel;
    java.awt.Label slowLabel;

    symantec.itools.awt.HorizontalSlider speedSlider;
    java.awt.Label fastLabel;
    java.awt.Panel intervalPanel;
    java.awt.Label label1;
    java.awt.Choice choice1;
    java.awt.Panel borderPanel2;
    java.awt.MenuBar mainMenuBar;
    java.awt.Menu menu1;
    java.awt.MenuItem miRun;
    java.awt.MenuItem miAttach;
    java.awt.MenuItem miReplay;
    java.awt.MenuItem miTerminate;
    java.awt.MenuItem miDebug;
    java.awt.MenuItem miCleanup;
    java.awt.MenuItem miExit;
    java.awt.Menu View;
    java.awt.MenuItem objectBrowserMenu;
    java.awt.MenuItem miEventWindow;
    java.awt.MenuItem MonitorMenu;
    java.awt.MenuItem summaryView;
    java.awt.Menu menu6;
    java.awt.MenuItem miRuleSetup;
    java.awt.MenuItem miSourceDir;
    java.awt.MenuItem statMenu;
    java.awt.MenuItem miOptions;
    java.awt.Menu helpMenu;
    java.awt.MenuItem miIntro;
    java.awt.MenuItem miBasicTasks;
    java.awt.MenuItem miGettingStarted;
    java.awt.MenuItem miControlPanel;
    java.awt.MenuItem miGlossary;
    java.awt.MenuItem miTOTD;
    java.awt.MenuItem miAbout;


    /**
     * Builds all widgets, menus and listeners, binds the shared singletons and leaves the window
     * in STATE_NONE. Saved options are not loaded here; finishInit must follow.
     */
    public ControlPanel() {
	this.setLayout (new java.awt.GridBagLayout ());
	setVisible (false);
	programPanel = new java.awt.Panel ();
	java.awt.GridBagLayout gb = new java.awt.GridBagLayout ();

	programPanel.setLayout (gb);
	// programPanel occupies row 0 of the frame's GridBagLayout; inside it a divider spans row 0
	// and the labels fill rows 1 and 2 across columns 0 to 3.
	programPanel.setBounds (insets ().left + 25, insets ().top, 665, 46);
	java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints ();

	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.fill = java.awt.GridBagConstraints.BOTH;
	gbc.insets = new java.awt.Insets (0, 0, 0, 0);
	((java.awt.GridBagLayout) getLayout ()).setConstraints (programPanel, gbc);
	this.add (programPanel);


	VTLine divider = new VTLine ();

	java.awt.GridBagConstraints gbc1 = new java.awt.GridBagConstraints ();

	gbc1.gridx = 0;
	gbc1.gridy = 0;
	// A width of 5 lets the divider stretch across all four label columns below it.
	gbc1.gridwidth = 5;
	gbc1.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gbc1.insets = new java.awt.Insets (0, 0, 0, 0);
	gb.setConstraints (divider, gbc1);
	programPanel.add (divider);

	StateLabel = new java.awt.Label ("State:");

	gbc = new java.awt.GridBagConstraints ();
	{

	    gbc.gridx = 0;
	    gbc.gridy = 1;

	}
	{

	    gbc.fill = java.awt.GridBagConstraints.NONE;
	    gbc.anchor = java.awt.GridBagConstraints.WEST;
	    gbc.insets = new java.awt.Insets (0, 25, 0, 0);

	}
	gb.setConstraints (StateLabel, gbc);
		programPanel.add (StateLabel);
	State = new java.awt.Label (" ");

	gbc = new java.awt.GridBagConstraints ();
		{

	    gbc.gridx = 1;
	    gbc.gridy = 1;
	    // Weights give the value columns the spare width: 0.3 for the state and event values, 1.0
	    // for the program and file names.
	    gbc.weightx  = 0.3;

		}
		{
	    gbc.anchor = java.awt.GridBagConstraints.WEST;
		   gbc.fill = java.awt.GridBagConstraints.BOTH;
	    gbc.insets = new java.awt.Insets (0, 0, 0, 0);
		}
		gb.setConstraints (State, gbc);
		programPanel.add (State);
	programLabel = new java.awt.Label ("Program:");
	gbc = new java.awt.GridBagConstraints ();
		{

	    gbc.gridx = 2;
	    gbc.gridy = 1;
			gbc.weighty  = 1.0;
		}
		{
	    gbc.anchor = java.awt.GridBagConstraints.WEST;
	    gbc.fill = java.awt.GridBagConstraints.BOTH;
	    gbc.insets = new java.awt.Insets (0, 0, 0, 0);
		}
		gb.setConstraints (programLabel, gbc);
		programPanel.add (programLabel);
		// The run of spaces gives the label a wide preferred size before any program name is
		// known.
		programNameLabel = new java.awt.Label ("                                   ");
		gbc = new java.awt.GridBagConstraints ();
		{

	    gbc.gridx = 3;
	    gbc.gridy = 1;
			gbc.weightx  = 1.0;
			gbc.weighty  = 1.0;
			gbc.fill = java.awt.GridBagConstraints.BOTH;
		}
		{

	    gbc.insets = new java.awt.Insets (0, 0, 0, 0);
		}
		gb.setConstraints (programNameLabel, gbc);
		programPanel.add (programNameLabel);
	EventsLabel = new java.awt.Label ("Events:");
	gbc = new java.awt.GridBagConstraints ();
		{

	    gbc.gridx = 0;
	    gbc.gridy = 2;

		}
		{

	    gbc.anchor = java.awt.GridBagConstraints.WEST;
	    gbc.fill = java.awt.GridBagConstraints.NONE;
	    gbc.insets = new java.awt.Insets (0, 25, 0, 0);
		}
		gb.setConstraints (EventsLabel, gbc);
		programPanel.add (EventsLabel);
	Events = new JCLabel ("   ");
	Events.setBounds (55, 23, 109, 23);
	gbc = new java.awt.GridBagConstraints ();
	{
	    gbc.gridx = 1;
	    gbc.gridy = 2;
	    gbc.weightx  = 0.3;

	    gbc.anchor = java.awt.GridBagConstraints.WEST;
	    gbc.fill = java.awt.GridBagConstraints.BOTH;
	    gbc.insets = new java.awt.Insets (0, 0, 0, 0);
	}
	gb.setConstraints (Events, gbc);
	programPanel.add (Events);
	// Starts as the reading prefix; setWritingFile and setState swap it for the writing prefix
	// during live runs.
	logFileLabel = new java.awt.Label ("Reading File:");
	gbc = new java.awt.GridBagConstraints ();
		{

	    gbc.gridx = 2;
	    gbc.gridy = 2;
			gbc.weighty  = 1.0;
		}
		{
						gbc.fill = java.awt.GridBagConstraints.BOTH;
	    gbc.insets = new java.awt.Insets (0, 0, 0, 0);
		}
		gb.setConstraints (logFileLabel, gbc);
		programPanel.add (logFileLabel);
		logfileNameLabel = new java.awt.Label ("             ");
		gbc = new java.awt.GridBagConstraints ();
		{

	    gbc.gridx = 3;
	    gbc.gridy = 2;
			gbc.weightx  = 1.0;
			gbc.weighty  = 1.0;
			gbc.fill = java.awt.GridBagConstraints.BOTH;
		}
		{

	    gbc.insets = new java.awt.Insets (0, 5, 0, 0);
		}
		gb.setConstraints (logfileNameLabel, gbc);
		programPanel.add (logfileNameLabel);

	// The graph sits in frame row 2 with weight 1.0 in both directions, so it takes all extra
	// space when the window is resized.
	m_runningGraph = new RunningGraph ();
	java.awt.GridBagConstraints gbc2 = new java.awt.GridBagConstraints ();
	gbc2.gridx = 0;
	gbc2.gridy = 2;
	gbc2.weightx  = 1.0;
	gbc2.weighty  = 1.0;
	gbc2.fill = java.awt.GridBagConstraints.BOTH;
	gbc2.insets = new java.awt.Insets (0, 10, 0, 10);
	((java.awt.GridBagLayout) getLayout ()).setConstraints (m_runningGraph, gbc2);
	this.add (m_runningGraph);


	buttonPanel = new java.awt.Panel ();
	// Centered flow with 35-pixel gaps holds the time counter, play, pause, speed slider and
	// interval picker in one row.
	buttonPanel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.CENTER, 35, 0));
	gbc = new java.awt.GridBagConstraints ();
	{
	    gbc.gridx = 0;
	    gbc.gridy = 3;

	    gbc.anchor = java.awt.GridBagConstraints.WEST;
	    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
	    gbc.insets = new java.awt.Insets (0, 0, 0, 0);
	}
	((java.awt.GridBagLayout) getLayout ()).setConstraints (buttonPanel, gbc);
	this.add (buttonPanel);
	borderPanel2 = new java.awt.Panel ();
	borderPanel2.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.CENTER, 0, 5));
	borderPanel2.setBounds (10, 7, 100, 52);
	buttonPanel.add (borderPanel2);

	timeLabel = new java.awt.Label ("Time:");
	borderPanel2.add (timeLabel);
	// The run of spaces sets the starting text length that updateNow compares against to decide
	// whether the counter needs a new layout.
	m_timeCounter = new JCLabel ("        ");
	m_timeCounter.setPreferredSize (60, 40);
	borderPanel2.add (m_timeCounter);

	playButton = new VTImageButton ();
	buttonPanel.add (playButton);

	stopButton = new VTImageButton ();
	buttonPanel.add (stopButton);

	sliderPanel = new java.awt.Panel ();
	sliderPanel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.CENTER, 0, 5));
	sliderPanel.setBounds (226, 7, 161, 50);
	buttonPanel.add (sliderPanel);

	slowLabel = new java.awt.Label ("slow", java.awt.Label.RIGHT);
		slowLabel.setBounds (0, 13, 40, 23);
	sliderPanel.add (slowLabel);
	speedSlider = new  symantec.itools.awt.HorizontalSlider();
	try {
		speedSlider.setShowBorder (false);
	} catch (java.beans.PropertyVetoException e) {}
	try {
		// Initial slider value; finishInit replaces it with 10 and sends that speed to the program
		// model.
		speedSlider.setValue (5);
	} catch (java.beans.PropertyVetoException e) {}
	speedSlider.setBounds (40, 5, 87, 40);
	sliderPanel.add (speedSlider);
	fastLabel = new java.awt.Label ("fast");
	fastLabel.setBounds (127, 13, 34, 23);
	sliderPanel.add (fastLabel);

	intervalPanel = new java.awt.Panel ();
	intervalPanel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.CENTER, 5, 0));
	intervalPanel.setBounds (392, 21, 178, 23);
	buttonPanel.add (intervalPanel);

	label1 = new java.awt.Label ("graph interval", java.awt.Label.RIGHT);
		label1.setBounds (5, 0, 88, 23);
	intervalPanel.add (label1);

	choice1 = new java.awt.Choice ();
	// The item order must match the index cases in getGraphInterval: OFF is 0, 0.01 sec is 1 and
	// so on up to 10 sec at 4.
	choice1.addItem ("OFF");
	choice1.addItem ("0.01 sec");
	choice1.addItem ("0.1 sec");
	choice1.addItem ("1 sec");
	choice1.addItem ("10 sec");
	try {
		// Index 3 is "1 sec", which getGraphInterval turns into 1000000.
		choice1.select (3);
	} catch (IllegalArgumentException e) {}
	choice1.setBounds (98, 1, 75, 21);
	// The panel itself handles the choice, so itemStateChanged pushes each new interval to the
	// graph and the model.
	choice1.addItemListener (this);
	intervalPanel.add (choice1);
	setTitle ("Visual Threads");
	mainMenuBar = new java.awt.MenuBar ();
	menu1 = new java.awt.Menu ("File");
	miRun = new java.awt.MenuItem ("Run...");
	menu1.add (miRun);
	miAttach = new java.awt.MenuItem ("Attach...");
	menu1.add (miAttach);
	miReplay = new java.awt.MenuItem ("Play Trace File...");
	menu1.add (miReplay);
	menu1.addSeparator ();
	miTerminate = new java.awt.MenuItem ("Terminate Program");
	menu1.add (miTerminate);
	miDebug = new java.awt.MenuItem ("Debug Program");
	menu1.add (miDebug);
	menu1.addSeparator ();
	miCleanup = new java.awt.MenuItem ("Cleanup Files...");
	menu1.add (miCleanup);
	miExit = new java.awt.MenuItem ("Exit");
	menu1.add (miExit);
	mainMenuBar.add (menu1);
	View = new java.awt.Menu ("View");
	objectBrowserMenu = new java.awt.MenuItem ("Object Browser");
	View.add (objectBrowserMenu);
	miEventWindow = new java.awt.MenuItem ("Events");
	View.add (miEventWindow);
	MonitorMenu = new java.awt.MenuItem ("Monitor");
	View.add (MonitorMenu);
	summaryView = new java.awt.MenuItem ("Summary");
	View.add (summaryView);
	mainMenuBar.add (View);
	menu6 = new java.awt.Menu ("Setup");
	miRuleSetup = new java.awt.MenuItem ("Rules...");
	menu6.add (miRuleSetup);
	miSourceDir = new java.awt.MenuItem ("Source Directories...");
	menu6.add (miSourceDir);
	statMenu = new java.awt.MenuItem ("Statistics...");
	menu6.add (statMenu);
	miOptions = new java.awt.MenuItem ("Options...");
	menu6.add (miOptions);
	mainMenuBar.add (menu6);
	helpMenu = new java.awt.Menu ("Help");
	mainMenuBar.setHelpMenu (helpMenu);
	miIntro = new java.awt.MenuItem ("Contents, Index, and Find");
	helpMenu.add (miIntro);
	miGettingStarted = new java.awt.MenuItem ("Getting Started");
	helpMenu.add (miGettingStarted);
	miControlPanel = new java.awt.MenuItem ("Control Panel");
	helpMenu.add (miControlPanel);
	miBasicTasks = new java.awt.MenuItem ("Basic Tasks");
	helpMenu.add (miBasicTasks);
	miGlossary = new java.awt.MenuItem ("Glossary and Concepts");
	helpMenu.add (miGlossary);
	miTOTD = new java.awt.MenuItem ("Tip of the Day");
	helpMenu.add (miTOTD);
	miAbout = new java.awt.MenuItem ("About Visual Threads");
	helpMenu.add (miAbout);
	mainMenuBar.add (helpMenu);
	setMenuBar (mainMenuBar);
	// SymWindow forwards only closing events that come from this frame to
	// ControlPanel_WindowClosing.
	SymWindow aSymWindow = new SymWindow (this);

	this.addWindowListener (aSymWindow);
	// One SymAction instance serves every menu item, both buttons and the slider; it dispatches on
	// the event source.
	SymAction lSymAction = new SymAction ();

	miAbout.addActionListener (lSymAction);
	miBasicTasks.addActionListener (lSymAction);
	miGettingStarted.addActionListener (lSymAction);
	miControlPanel.addActionListener (lSymAction);
	miGlossary.addActionListener (lSymAction);
	miTOTD.addActionListener (lSymAction);
	miIntro.addActionListener (lSymAction);
	miCleanup.addActionListener (lSymAction);
	miExit.addActionListener (lSymAction);
	miRun.addActionListener (lSymAction);
	miAttach.addActionListener (lSymAction);
	miReplay.addActionListener (lSymAction);
	miRuleSetup.addActionListener (lSymAction);
	miEventWindow.addActionListener (lSymAction);
	playButton.addActionListener (lSymAction);
	stopButton.addActionListener (lSymAction);
	speedSlider.addActionListener (lSymAction);
	SymItem lSymItem = new SymItem ();

	miOptions.addActionListener (lSymAction);
	miSourceDir.addActionListener (lSymAction);
	objectBrowserMenu.addActionListener (lSymAction);
	MonitorMenu.addActionListener (lSymAction);
	summaryView.addActionListener (lSymAction);
	miTerminate.addActionListener (lSymAction);
	miDebug.addActionListener (lSymAction);
	statMenu.addActionListener (lSymAction);

	m_viewHandler = ViewHandler.getInstance ();
	m_programModel = ProgramModel.getInstance ();

	m_state = STATE_NONE;
	m_globalState = GlobalState.getInstance ();

	// The check runs before the assignment below, so a second instance is reported and then still
	// becomes the one getInstance returns.
	if (m_instance != null)
	    ErrorDialog.show (this, "Programming Error: ControlPanel created multiple times.");

	m_instance = this;
	m_vtb = new VTDatabase ();              // holds information about objects

	// pack further down recomputes the size from the components' preferred sizes.
	setSize (10, 10);

	// create and initialize the log file dialog
	m_logfile = new LogFile ();
	// The LogFile must exist before setState runs, because the running branch of setState asks it
	// for its name.
	new LogDialog (this);



	// Sets each button's image and tooltip text.
	Util.initImageButton (playButton, 22, "Start/Continue analysis");
	Util.initImageButton (stopButton, 23, "Pause analysis");

	m_numEvents = 0;               // initialize the event counter

/// Forground & Background of the program
	java.awt.Color background = ColorDatabase.getInstance ().getBackground ();

	setBackground (background);
	setForeground (ColorDatabase.getInstance ().getForeground ());
	logFileLabel.setText (m_readLabel);

	setFont (Util.getDefaultFont ());

	StateLabel.setFont (Util.getBoldFont ());
	programLabel.setFont (Util.getBoldFont ());

	EventsLabel.setFont (Util.getBoldFont ());
	logFileLabel.setFont (Util.getBoldFont ());
	timeLabel.setFont (Util.getBoldFont ());

	Events.setAlignment (3);
	Events.setDoubleBuffer (true);
	m_timeCounter.setAlignment (3);
	m_timeCounter.setDoubleBuffer (true);

	menu1.setFont (Util.getDefaultFont ());
	miRun.setFont (Util.getDefaultFont ());
	miAttach.setFont (Util.getDefaultFont ());
	miReplay.setFont (Util.getDefaultFont ());
	miDebug.setFont (Util.getDefaultFont ());
	miTerminate.setFont (Util.getDefaultFont ());
	miCleanup.setFont (Util.getDefaultFont ());
	miExit.setFont (Util.getDefaultFont ());
	View.setFont (Util.getDefaultFont ());
	miEventWindow.setFont (Util.getDefaultFont ());
	MonitorMenu.setFont (Util.getDefaultFont ());
	objectBrowserMenu.setFont (Util.getDefaultFont ());
	summaryView.setFont (Util.getDefaultFont ());
	menu6.setFont (Util.getDefaultFont ());
	miOptions.setFont (Util.getDefaultFont ());
	miRuleSetup.setFont (Util.getDefaultFont ());
	miSourceDir.setFont (Util.getDefaultFont ());
	statMenu.setFont (Util.getDefaultFont ());
	helpMenu.setFont (Util.getDefaultFont ());
	miIntro.setFont (Util.getDefaultFont ());
	miAbout.setFont (Util.getDefaultFont ());
	miBasicTasks.setFont (Util.getDefaultFont ());

	miGettingStarted.setFont (Util.getDefaultFont ());
	miControlPanel.setFont (Util.getDefaultFont ());
	miGlossary.setFont (Util.getDefaultFont ());
	miTOTD.setFont (Util.getDefaultFont ());

	// Sizes the frame to fit the laid-out widgets before placing it at 150,150; the location is
	// later used as the reference for other windows in show.
	pack ();
	setLocation (150, 150);

///Register with view handler

	m_viewHandler.register (this);

	m_firstLoadReplay = false;
	m_firstLoadRun = false;
	// RunType is written on window closing; when it is missing, -1 matches no state, so finishInit
	// preloads nothing.
	m_runType = m_globalState.m_savedState.getIntProperty ("RunType", -1);
	m_userTerminated = false;           // reset the user-terminated flag
	m_isExiting = false;

	m_useage = new Useage ();           // utility to help us keep only one dialog of each type open at a time
	// Clears every status label and disables play, pause, Terminate and Debug until something is
	// loaded.
	setState (STATE_NONE);

	// create and display the Tip of the Day
	m_TOTD = new TipOfTheDay (this);
	// Defers the Tip of the Day until this frame becomes visible.
	m_TOTD.displayWhenVisible (this);

    }


    /**
     * Second construction stage, called once the window is up: loads messages, speed and update
     * interval, pushes saved event options and statistics into the event database, then preloads
     * the last run or replay and enables the menus. It must run before any other method touches
     * m_eventDB.
     */
    public void finishInit () {
	// load the messages
	new MessageHandler (m_instance.getLocale ());

	// A missing UpdateInterval yields -1, which reaches setUpdateTime as -1000.
	int defaultUpdateTime = m_globalState.m_savedState.getIntProperty ("UpdateInterval", -1);

	// Speed 10 is paired with the interval picked in the choice, 1000000 for the default "1 sec",
	// and the slider is moved to the same value so the control agrees with the model.
	m_programModel.setSpeed (10, getGraphInterval ());
	try {
	    speedSlider.setValue (10);
	} catch (PropertyVetoException e) {}

	m_programModel.setUpdateTime (defaultUpdateTime * 1000);		// delay between loops

	// Later methods reach the event database through this field, so anything that uses it must run
	// after this line.
	m_eventDB = ProgramModel.getEventDB ();

	// increase the event cache size if the user has entered a larger size
	int tmpInt = m_globalState.m_savedState.getIntProperty ("EventCacheSize", -1);
	// Only sizes above 1000 are passed on; smaller or missing values leave the database's own
	// cache size unchanged.
	if (tmpInt > 1000)
	    m_eventDB.SetCacheSize (tmpInt);
	// start with all event classes, then drop the ones that are turned off
	tmpInt = 65535;
	// Starting from 65535, each option that is off clears one bit. With all four off the mask is
	// 65535 - 64 - 32 - 4 - 4096 = 61339.
	if (!m_globalState.m_savedState.getBooleanProperty ("DoesTSE", false))
	    tmpInt &= ~0x40;
	if (!m_globalState.m_savedState.getBooleanProperty ("DoesOnce", false))
	    tmpInt &= ~0x20;
	if (!m_globalState.m_savedState.getBooleanProperty ("DoesKey", false))
	    tmpInt &= ~4;
	if (!m_globalState.m_savedState.getBooleanProperty ("DoesLibc", false))
	    tmpInt &= ~0x1000;

	try {
	    // The three calls share one try, so a failure in any of them skips the remaining settings
	    // and reports NoOptions once.
	    m_eventDB.ProcessEnableEvents (tmpInt);
	    // set the number of call levels VT collects
	    tmpInt = GlobalState.getInstance ().m_savedState.getIntProperty ("CallDepth", -1);
	    // A missing CallDepth falls back to 1 collected call level.
	    if (tmpInt == -1)
		tmpInt = 1;
	    m_eventDB.ProcessSetCollectedCalls (tmpInt);
	    // See if there is a setting for how much disk space should be used
	    tmpInt = m_globalState.m_savedState.getIntProperty ("DiskSpace", -1);
	    // A missing DiskSpace falls back to 4 before it is passed to ProcessSetDiskBufferSize.
	    if (tmpInt == -1)
		tmpInt = 4;
	    m_eventDB.ProcessSetDiskBufferSize (tmpInt);
	} catch (VTException e) {
	    MessageHandler.getInstance ().handleMessage (this,
							 new Message (0,
								      "NoOptions"), e, -1);
	}

	loadStatSettings ();

	// trap the case when the Debugger (DET) started VT
	if (DETAdapter.getInstance ().getDETMode () == DETAdapter.DETMODE_ATTACHED)
	    m_runType = ControlPanel.STATE_RUN_PROGRAM;
	// RuleSetupDialog is constructed here, before a run or replay can start; later code in this
	// class reaches it only through RuleSetupDialog.getInstance.
	new RuleSetupDialog (this);

	// Preloads whatever kind of session was active at the last exit, or a run when the debugger
	// attached VT; only the two matching run types load anything.
	if (m_runType == ControlPanel.STATE_REPLAYING)
	    loadForReplay ();
	else if (m_runType == ControlPanel.STATE_RUN_PROGRAM)
	    loadForRun ();

	// Creates the Run and Replay dialogs in the background at low priority so the first menu use
	// does not wait for them.
	new AutoLoader (this).start ();

	// Set the default Cursor
	m_initComplete = true;
	// Undoes show: restores the normal cursor in place of the wait cursor and re-enables the four
	// menus show disabled.
	setCursor (Cursor.getDefaultCursor ());
	menu1.setEnabled (true);
	View.setEnabled (true);
	menu6.setEnabled (true);
	helpMenu.setEnabled (true);

    }


    public int getState () {
	return m_state;
    }


    /**
     * Returns the State label's text: empty for STATE_NONE, or Playing, Running, Paused, Completed
     * or Terminated.
     */
    public String getStateString () {
	return State.getText ();
    }

///does the program have a valid replay or run
    public boolean isReadyToReplayOrRun () {
	// True while a preloaded or finished session is waiting for play to start it again.
	if (m_firstLoadReplay || m_firstLoadRun)
	    return true;
	return false;
    }



    /**
     * STATE_REPLAYING or STATE_RUN_PROGRAM once a session has been chosen; before that it may be
     * -1 or STATE_NONE.
     */
    public int getRunType () {
	return m_runType;
    }
//set the name in the bottom label of the file we are writing

    public void setWritingFile (String writingFileName) {
	// Shows the file name and switches the prefix to the writing text.
	logfileNameLabel.setText (writingFileName);
	logFileLabel.setText (m_writeLabel);
    }


    public void setWritingFileEnable (boolean enabled) {
	logfileNameLabel.setEnabled (enabled);
	logFileLabel.setEnabled (enabled);
    }




    public boolean isNotRunning () {
	// A session counts as running when it is live or paused mid-run. For example, STATE_PAUSED_RUN
	// with m_firstLoadRun set returns true, because the program was only preloaded.
	if (!(m_state == STATE_RUN_PROGRAM || (m_state == STATE_PAUSED_RUN && !m_firstLoadRun)))
	    return true;
	return false;
    }



    /**
     * Opens the saved ReplayFile in the event database and moves to STATE_PAUSED_REPLAY so play
     * can start it. With no saved file, or on any VTException other than LogFileException, it
     * returns and leaves the state unchanged.
     */
    public void loadForReplay () {
	// load log file name and image name for the program to display so the playButton will work

	String defaultReplayFile = m_globalState.m_savedState.getProperty ("ReplayFile");

	if (defaultReplayFile == null) {
	    return;
	}

	try {
	    // A LogFileException is ignored and the labels are still updated; any other VTException
	    // aborts the preload.
	    m_eventDB.FileOpen (defaultReplayFile);
	}
	catch (LogFileException e) {}
	catch (VTException e) {
	    return;
	}

	// Update control panel
	logfileNameLabel.setText (defaultReplayFile);
	logFileLabel.setText (m_readLabel);
	m_firstLoadReplay = true;
	// The paused-replay state enables play, and m_firstLoadReplay routes that press through the
	// ReplayDialog.
	setState (STATE_PAUSED_REPLAY);
    }


    /**
     * Sets the saved or debugger-supplied program image in the event database and moves to
     * STATE_PAUSED_RUN with m_firstLoadRun set, so play starts it through the RunDialog.
     */
    public void loadForRun () {
	// load log file name and image name for the program to display so the playButton will work

	String defaultRunImage = m_globalState.m_savedState.getProperty ("RunFile");

	// When the debugger attached VT, its executable replaces the saved image, and the saved
	// LogFile further down is ignored.
	if (DETAdapter.getInstance ().getDETMode () == DETAdapter.DETMODE_ATTACHED)
	    defaultRunImage = DETAdapter.getInstance ().getExecutable ();    // set image to DET value

	if (defaultRunImage == null || defaultRunImage.equals (""))
	    return;

	try {
	    // A NoSymbolException still counts as loaded; any other VTException leaves the panel
	    // untouched.
	    m_eventDB.ProcessSetImage (defaultRunImage);
	} catch (NoSymbolException e) {
	} catch (VTException e) {
	    return;
	}

	String defaultLogFile = m_globalState.m_savedState.getProperty ("LogFile");

	if (DETAdapter.getInstance ().getDETMode () == DETAdapter.DETMODE_ATTACHED)
	    defaultLogFile = null;

	// Without a saved log file the LogFile keeps whatever name it already had.
	if (defaultLogFile != null)
	    m_logfile.setFilename (defaultLogFile);

	// Update control panel
	programNameLabel.setText (defaultRunImage);
	logFileLabel.setText (m_writeLabel);
	m_firstLoadRun = true;

	setState (STATE_PAUSED_RUN);
    }


//Apply the saved settings of every defined statistic to the event database

    private void loadStatSettings () {
	// Applies saved settings for every statistic the database reports. Spaces in a name become
	// underscores to form the property keys, so a statistic named "A B" is read from "A_B" and
	// "A_B_INTRVL".
	String names[];
	try {
	    names = m_eventDB.ObjectGetStatisticNames (0, 0);

	} catch (BadValueException e) {
	    names = null;
	}
	// A BadValueException and an empty list both end the method without changing anything.
	if (names == null || names.length == 0) {
	    Debug.out.println ("names.length == 0");
	    return;
	}

	for (int i = 0; i < names.length; i++) {
	    try {
		String name = names[i].replace (' ', '_');
		Debug.out.println ("Checking " + name);
		String shouldCalc = m_globalState.m_savedState.getProperty (name);

		if (shouldCalc != null) {           // see if the statistic is in savedstate
		    // Any saved value starting with "true" turns the statistic on (option 1); any other
		    // saved value turns it off (option 0).
		    if (shouldCalc.startsWith ("true"))
			m_eventDB.ObjectSetStatisticOptions (0, names[i], 1);
		    else
			m_eventDB.ObjectSetStatisticOptions (0, names[i], 0);
		}
		int intr = m_globalState.m_savedState.getIntProperty (name + "_INTRVL", -1);
		// -1 means no saved interval, so the database keeps its own.
		if (intr != -1) {
		    Debug.out.println ("Found Interval");
		    m_eventDB.ObjectSetStatisticInterval (names[i], intr);
		}
	    } catch (VTException e) {
		// A failure for one statistic is reported and the loop goes on with the next name.
		MessageHandler.getInstance ().handleMessage (this, new Message (0, e),
							     null, -1);
	    }

	}
    }


    /**
     * Receives each progress report from the program model. End-of-file or termination moves the
     * panel to its end state and returns early; otherwise, when data is present, it updates the
     * event count, reacts to rule violations and notification bits, and refreshes the time counter
     * and graph.
     */
    public void updateNow (int notifyFlag, EventData data, int runControlFlag) {
	// EOF and process termination share this branch; when both bits are set, EOF wins and the
	// state becomes STATE_EOF.
	if ((runControlFlag & (ProgramModel.EVENT_M_EOF | ProgramModel.EVENT_M_PROCESS_TERMINATED)) != 0) {
	    Debug.out.println ("End of File");
	    // While the window is closing, the end event caused by terminating the program is ignored.
	    if (m_isExiting)
		return;             // just exit
	    if ((runControlFlag & ProgramModel.EVENT_M_EOF) != 0)
		setState (STATE_EOF);
	    else if ((runControlFlag & ProgramModel.EVENT_M_PROCESS_TERMINATED) != 0)
		setState (STATE_TERMINATED);
	    // data may be null at the end, in which case the event count keeps its last value.
	    if (data != null) {
		m_numEvents = data.m_eventNum;
		m_runningGraph.updateNow (data, true);        // this forces an update
	    }
	    Events.setText (Long.toString (m_numEvents));

	    // Opens, or reuses, the summary unless the end came from the Terminate menu item.
	    if (m_userTerminated == false) {
		if (m_summary == null)
		    m_summary = new SummaryView (this);
		m_summary.setVisible (true);
	    }

///Program has finished

	    if (m_runType == STATE_REPLAYING)
		m_firstLoadReplay = true;
	    else
		m_firstLoadRun = true;
	    // The first-load flag set above makes the next play press start a fresh replay or run
	    // through its dialog instead of resuming the model.
	    return;
	}

	// Without event data only a pause report forces a graph redraw; every other report is dropped
	// before the code below, which reads data.
	if (data == null) {
	    if ((runControlFlag & ProgramModel.EVENT_M_PAUSING) != 0)
		m_runningGraph.updateNow (data, true);        // this forces an update
	    return;
	}

	Events.setText (Long.toString (data.m_eventNum));
	m_numEvents = data.m_eventNum;

	if (data.m_violatedRule != 0) {
	    // m_violatedRule is used as an index into the rule list, with 0 meaning no rule was
	    // violated.
	    Rule violatedRule = (Rule) RuleSetupDialog.getInstance ().getRules ().elementAt (data.m_violatedRule);
	    if (violatedRule == null) {
		Debug.out.println ("ControlPanel:updateNow cannot find a rule defintion which matches m_violatedRule.");
		return;
	    }

	    // The low notify bits pick one action: bit 1 raises an alarm and stops the model, bit 2
	    // starts logging, bit 4 stops it. Bits 2 and 4 are ignored during a replay.
	    if ((notifyFlag & 1) != 0) {
		m_alarmDialog = new AlarmDialog (this, false, data, violatedRule);
		m_alarmDialog.show ();
		m_programModel.stop ();
	    } else if ((notifyFlag & 2) != 0) {
// if we are already replaying, do nothing
		if (m_state != STATE_REPLAYING && m_state != STATE_PAUSED_REPLAY) {
		    // LogFile states 1 and 2 open the file before logging starts; state 4 only turns
		    // logging back on.
		    switch (m_logfile.getState ()) {
		    case 1:
		    case 2:

			try {
			    m_logfile.openFile ();
			    m_logfile.setLogging (true);
			    setWritingFile (m_logfile.getFilename ());
			    setWritingFileEnable (true);
			} catch (VTException e) {
			    MessageHandler.getInstance ().handleMessage (this, new Message (0, e), null, -1);
			}
			break;
		    case 4:
			setWritingFileEnable (true);
			m_logfile.setLogging (true);
			break;
		    default:
			break;
		    };
		}
	    } else if ((notifyFlag & 4) != 0) {
	// if we are already replaying, do nothing
		if (m_state != STATE_REPLAYING && m_state != STATE_PAUSED_REPLAY) {
		    switch (m_logfile.getState ()) {
		    // Only LogFile state 3 is turned off here; other states are left as they are.
		    case 3:
			setWritingFileEnable (false);
			m_logfile.setLogging (false);
			break;
		    default:
			break;
		    };
		}

	    }
	}

	// Each of these bits is tested on its own, so one event can trigger several of the actions
	// below.
	if (notifyFlag != 0) {
	    String argString;

	    if ((notifyFlag & 0x10) != 0) {
		try {
		    argString = m_eventDB.EventGetStringArg (data, 2);
		    programNameLabel.setText (argString);
		    // Stored in the model so a later switch between run and replay can still show this
		    // program name.
		    m_programModel.setProgramFile (argString);     // used if we switch RUN/REPLAY

		    // A null image name is saved as an empty string.
		    m_globalState.m_savedState.put ("ImageName", (argString == null) ? "" : argString);
		    Debug.out.println ("Image name " + argString);
		} catch (Exception e) {                            // should never happen
		}
		// Runs after the image name arrives, so the CPU count and system flags come from the
		// program now being traced.
		gatherSystemInfo ();
	    }
	    if ((notifyFlag & 0x40) != 0)
		MessageHandler.getInstance ().handleMessage (this, new Message (1, "OutOfMemory"),
							     null, -1);
	    if ((notifyFlag & 0x20) != 0)
		MessageHandler.getInstance ().handleMessage (this, new Message (1, "TimeMapAlert"),
							     null, -1);
	    if ((notifyFlag & 0x80) != 0) {                      // name an object
		// Only objects already in the database are named; an unknown id and type pair is skipped.
		BaseData displayObject = m_vtb.lookupObject (data.m_object, data.m_objectType);

		if (displayObject != null)
		    try {
			displayObject.setName (m_eventDB.EventGetStringArg (data, 2));
		    } catch (VTException e) {
			MessageHandler.getInstance ().handleMessage (this, new Message (0, e),
								     null, -1);
		    }
	    }
	    if ((notifyFlag & 8) != 0) {
		ImageMissingDialog imageMissing = new ImageMissingDialog (this, true);

		// Falls back to an empty name if reading the argument fails, so the dialog can still be
		// shown.
		argString = "";
		try {
		    argString = m_eventDB.EventGetStringArg (data, 1);
		    Debug.out.println ("Image not found " + argString);
		} catch (Exception e) {
		}
		imageMissing.setImageName (argString);
		imageMissing.show ();
		// Puts the model's program file back in the label after the missing-image dialog.
		programNameLabel.setText (m_programModel.getProgramFile ());     // used if we switch RUN/REPLAY
	    }
	}

	String currTime = Util.formatTime (data.m_time, 4);
	// The counter is laid out again only when the text grows. For example, going from 8 characters
	// to 9 invalidates and validates it, while same-length or shorter text reuses the old layout.
	int labelLength = m_timeCounter.getText ().length ();       // relayout only if the new text is longer

	m_timeCounter.setText (currTime);
	if (currTime.length () > labelLength) {
	    m_timeCounter.invalidate ();
	    m_timeCounter.validate ();
	}

	// The pausing bit tells the graph to force a redraw even if its interval has not elapsed.
	m_runningGraph.updateNow (data, (runControlFlag & ProgramModel.EVENT_M_PAUSING) != 0);

    }



    /**
     * Forgets the alarm dialog so setStarted and terminateProgram no longer call remove on it.
     */
    public void clearAlarmDialog () {
	m_alarmDialog = null;
    }


    public void updateSummaryView () {
	if (m_summary != null)
	    m_summary.update_Action (null);
    }


    /**
     * The next summary request or program end then builds a new SummaryView.
     */
    public void clearSummaryView () {
	m_summary = null;
    }

///Reset the state to STATE_NONE.

    public void reset () {
	// Returns to the empty state and clears the graph and both first-load flags, so play stays
	// disabled until something new is loaded.
	setState (STATE_NONE);
	m_runningGraph.reset ();
	m_firstLoadReplay = false;
	m_firstLoadRun = false;
    }


    public Window getWindowComponent () {
	return this;
    }


    public long getNumEvents () {
	return m_numEvents;
    }

    /**
     * A live run that was actually started is terminated first, whereas a preloaded one is simply
     * replaced. The flags are then reset so updateNow treats the new run as fresh.
     */
    public void runProgram () {
	if (m_state == STATE_RUN_PROGRAM && !m_firstLoadRun)
	    terminateProgram ();

	m_userTerminated = false;           // reset the user-terminated flag
	m_firstLoadRun = false;
	m_firstLoadReplay = false;
	m_runType = STATE_RUN_PROGRAM;

	setState (STATE_RUN_PROGRAM);
	m_programModel.go ();
    }

    /**
     * Only a live running program is terminated before the replay starts; a paused run is left as
     * it is.
     */
    public void replay () {
	if (m_state == STATE_RUN_PROGRAM)
	    terminateProgram ();

	m_userTerminated = false;           // reset the user-terminated flag
	m_firstLoadRun = false;
	m_firstLoadReplay = false;
	m_runType = STATE_REPLAYING;

	setState (STATE_REPLAYING);
	m_programModel.go ();
    }



// Set the current state of the Control Panel depending on previous state and current play run
// status

    public void setStarted () {
	// Removes any open alarm, then moves a paused state to its active one; other states are left
	// as they are. The summary is refreshed either way.
	if (m_alarmDialog != null) {
	    m_alarmDialog.remove ();
	}
	if (m_state == STATE_PAUSED_RUN)
	    setState (STATE_RUN_PROGRAM);
	else if (m_state == STATE_PAUSED_REPLAY)
	    setState (STATE_REPLAYING);
	if (m_summary != null)
	    m_summary.updateNow (0, null, ProgramModel.EVENT_M_NONE);
    }

// Set the current state of the Control Panel depending on previous state and current play run
// status

    public void setStopped () {
	// The reverse of setStarted: an active run or replay becomes paused, and any other state is
	// left as it is.
	if (m_state == STATE_RUN_PROGRAM)
	    setState (STATE_PAUSED_RUN);
	else if (m_state == STATE_REPLAYING)
	    setState (STATE_PAUSED_REPLAY);
	if (m_summary != null)
	    m_summary.updateNow (0, null, ProgramModel.EVENT_M_NONE);
    }

// Disable the stop button and enable the play button

    public void setInvalid () {
	// Leaves the state, labels and menus unchanged, unlike setState.
	stopButton.setEnabled (false);
	playButton.setEnabled (true);
    }


    /**
     * Follows the same steps as runProgram but terminates any running program, whether or not it
     * was preloaded.
     */
    public void attachProgram () {
	if (m_state == STATE_RUN_PROGRAM)
	    terminateProgram ();

	m_userTerminated = false;           // reset the user-terminated flag
	m_firstLoadRun = false;
	m_firstLoadReplay = false;
	m_runType = STATE_RUN_PROGRAM;

	setState (STATE_RUN_PROGRAM);
	m_programModel.go ();
    }

/// Sets the state of the ControlPanel and enables/disables buttons depending on current state

    public void setState (int state) {
	// oldState is needed only by the EOF branch, to keep showing Terminated when EOF follows a
	// termination. The current event window, if any, is switched to match the new state.
	int oldState = m_state;
	m_state = state;
	EventWindow temp = m_viewHandler.getCurrentEventWindow ();

/// { NONE }

	if (m_state == STATE_NONE) {
	    State.setText ("");
	    Events.setText ("");
	    programNameLabel.setText ("");
	    logfileNameLabel.setText ("");
/// There are no events/State/Files
	    miTerminate.setEnabled (false);             // this menu item makes no sense if there is no program loaded
	    miDebug.setEnabled (false);                 // likewise, this menu item does not make sense with no program
	    stopButton.setEnabled (false);
	    playButton.setEnabled (false);

	    if (temp != null)
		temp.setInvalid ();
	}

/// { REPLAY }

	else if (m_state == STATE_REPLAYING) {
	    State.setText ("Playing");
	    // The model's log and program names are shown on replay because the replay's trace file
	    // replaces whatever was displayed before.
	    logfileNameLabel.setText (m_programModel.getLogFile ());
	    logFileLabel.setText (m_readLabel);
	    programNameLabel.setText (m_programModel.getProgramFile ());
	    speedSlider.setEnabled (true);                     // enables speed slider if disabled
	    fastLabel.setEnabled (true);
	    slowLabel.setEnabled (true);
	    stopButton.setEnabled (true);                      // enables stop button if disabled
	    playButton.setEnabled (false);                     // disables playButton button so it cannot be pressed
	    miRun.setEnabled (false);
	    miAttach.setEnabled (false);
	    miTerminate.setEnabled (false);                     // this is not the right way to terminate a log file
	    miReplay.setEnabled (false);
	    miDebug.setEnabled (false);                         // can't debug a log file

	    if (temp != null)
		temp.setStarted ();
	}

/// { RUN }

	else if (m_state == STATE_RUN_PROGRAM) {
	    State.setText ("Running");
	    // The log file name is shown only while the file is open; otherwise the label keeps its
	    // previous text.
	    if (m_logfile.isOpen ())
		logfileNameLabel.setText (m_logfile.getFilename ());
	    programNameLabel.setText (m_programModel.getProgramFile ());
	    logFileLabel.setText (m_writeLabel);

	    speedSlider.setEnabled (true);                     // enables speed slider if disabled
	    fastLabel.setEnabled (true);
	    slowLabel.setEnabled (true);
	    stopButton.setEnabled (true);                      // enables stop button if disabled
	    playButton.setEnabled (false);                     // disables playButton button so it cannot be pressed
	    miRun.setEnabled (false);
	    miAttach.setEnabled (false);
	    miReplay.setEnabled (false);
	    miTerminate.setEnabled (true);
	    miDebug.setEnabled (true);
	    if (temp != null)
		temp.setStarted ();
	}



/// { REPLAY_PAUSED}

	else if (m_state == STATE_PAUSED_REPLAY) {
	    State.setText ("Paused");
	    stopButton.setEnabled (false);
	    playButton.setEnabled (true);
	    miRun.setEnabled (true);
	    miAttach.setEnabled (true);
	    miReplay.setEnabled (true);
	    miTerminate.setEnabled (false);             // this is not the right way to terminate a log file
	    miDebug.setEnabled (false);                 // can't debug a log file
	    if (temp != null)
		temp.setStopped ();
	}

/// { RUN_PAUSED}

	else if (m_state == STATE_PAUSED_RUN) {
	    State.setText ("Paused");
	    stopButton.setEnabled (false);
	    playButton.setEnabled (true);
	    miRun.setEnabled (true);
	    miAttach.setEnabled (true);
	    miReplay.setEnabled (true);

	    // While m_firstLoadRun is set, the program was only preloaded or has finished, so Debug
	    // and Terminate stay disabled.
	    if (!m_firstLoadRun) {
		miDebug.setEnabled (true);              // if the run option has been selected, debugging should be possible
		miTerminate.setEnabled (true);          // Update the menu item
	    } else {
		miDebug.setEnabled (false);
		miTerminate.setEnabled (false);
	    }
	    if (temp != null)
		temp.setStopped ();
	}

	else if (m_state == STATE_EOF) {
	    // For example, TERMINATED followed by EOF still reads Terminated, while RUN_PROGRAM
	    // followed by EOF reads Completed.
	    if (oldState != STATE_TERMINATED)
		State.setText ("Completed");                    // set the message box to tell the user it is finished
	    else
		State.setText ("Terminated");
	    stopButton.setEnabled (false);
	    playButton.setEnabled (false);
	    miRun.setEnabled (true);
	    miAttach.setEnabled (true);
	    miTerminate.setEnabled (false);
	    miReplay.setEnabled (true);
	    miDebug.setEnabled (false);
	    // Both end states clear rule suppressions so the next session starts with every rule
	    // active.
	    RuleSetupDialog.getInstance ().resetSuppressedRules ();
	    if (temp != null)
		temp.setInvalid ();
	} else if (m_state == STATE_TERMINATED) {
	    State.setText ("Terminated");                    // set the message box to tell the user it is finished

	    stopButton.setEnabled (false);
	    // Unlike EOF, a terminated session keeps play enabled so it can be started again.
	    playButton.setEnabled (true);
	    miRun.setEnabled (true);
	    miAttach.setEnabled (true);
	    miTerminate.setEnabled (false);
	    miReplay.setEnabled (true);
	    miDebug.setEnabled (false);
	    RuleSetupDialog.getInstance ().resetSuppressedRules ();
	    if (temp != null)
		temp.setInvalid ();
	}
    }                                                   // end setState()


    public static ControlPanel getInstance () {
	return m_instance;
    }


    /**
     * Disables the four menus and shows the wait cursor; finishInit restores both once the saved
     * settings are loaded.
     */
    public void show () {
	menu1.setEnabled (false);               // disable menu until init
	View.setEnabled (false);
	menu6.setEnabled (false);
	helpMenu.setEnabled (false);

	super.show ();              // show main window
	setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

	// set Location Reference for default placement of other windows
	setLocationReference (this);

    }


    /**
     * Handles both the window close box and the Exit item. When init has finished, it saves the
     * run type and log file, terminates any live or paused run, and saves the state and rules. It
     * then always stops help and the VT server before exiting the JVM.
     */
    void ControlPanel_WindowClosing (java.awt.event.WindowEvent e) {
	// Set first so the end-of-process report caused by the terminate below returns early in
	// updateNow.
	m_isExiting = true;     // tell everyone else to just exit

	if (m_initComplete) {
	    // size without the insets
	    java.awt.Rectangle r = getBounds ();

	    r.width -= getInsets ().left + getInsets ().right;
	    r.height -= getInsets ().top + getInsets ().bottom;

	    m_globalState.m_savedState.put ("RunType", Integer.toString (m_runType));
	    String sTmp = m_logfile.getFilename ();
	    if (sTmp != null)
		m_globalState.m_savedState.put ("LogFile", sTmp == null ? "" : sTmp);
	    // Terminating here happens after RunType is saved, so the restart still preloads a run.
	    if (m_state == STATE_RUN_PROGRAM || m_state == STATE_PAUSED_RUN)
		terminateProgram ();
	    m_globalState.m_savedState.saveState ();
	    RuleSetupDialog.getInstance ().saveDefaultRuleFile ();		// save the current Rule File

	}
	// clean up
	VTHelp.getInstance ().shutDown ();             // stop the help engine

	try {
	    // Any failure is ignored because there may be no server process.
	    m_eventDB.VTServerExit ();
	}
	catch (Exception e2) {}             // there might be no current process


	// if we are attached, wait for the VT Server to exit
	if (DETAdapter.getInstance ().getDETMode () == DETAdapter.DETMODE_ATTACHED) {
	    // if DET stopped the VT Server, keep asking it to exit until that fails
	    if (!DETAdapter.getInstance ().getStoppedByDET ())
		while (!DETAdapter.getInstance ().vtServerExited ()) {
		    try {
			// When the debugger did not stop the server, this polls every 500 ms until the server
			// reports it has exited.
			Thread.sleep (500);
		    } catch (Exception e1) {}
		}
	    else
		while (true) {
		    try {
			// When the debugger stopped the server, the exit request is repeated until it throws,
			// which shows the server is gone.
			m_eventDB.VTServerExit ();
			// an exception ends the loop
		    } catch (Exception e3) {
			break;
		    }
		}
	    DETAdapter.getInstance ().closeToolkit ();
	}

	setVisible (false);
	dispose ();
	System.exit (0);

    }                                                           // end ControlPanel_WindowClosing

    /**
     * Turns the choice index into the interval value. Each value is the label's seconds times
     * 1000000, so "0.01 sec" gives 10000; an index outside 0 to 4 falls back to 100000.
     */
    private int getGraphInterval () {
	switch (choice1.getSelectedIndex ()) {
	case 0:
	    return 0;               // off
	case 1:
	    return 10000;
	case 2:
	    return 100000;
	case 3:
	    return 1000000;
	case 4:
	    return 10000000;
	};
	return 100000;              // 0.1 default
    }

    public void itemStateChanged (java.awt.event.ItemEvent event) {
	// Only the SELECTED half of a change is acted on, so each new pick is sent to the graph and
	// the model once.
	if (event.getStateChange () == java.awt.event.ItemEvent.DESELECTED)
	    return;

	int newInterval = getGraphInterval ();

	m_runningGraph.setInterval (newInterval);
	// The current slider speed is sent with the new interval, because setSpeed takes both values
	// together.
	m_programModel.setSpeed (speedSlider.getValue (), newInterval);         // send new update information to analysis thread
    }

//  DISPLAY THE ABOUT... DIALOG

    void miAbout_Action (java.awt.event.ActionEvent event) {
	AboutDialog aboutText = new AboutDialog (this, true);
	aboutText.show ();
    }


    void intro_Action (ActionEvent e) {
	// Each help menu item opens its own topic number in the shared help engine.
	m_vtHelp.display (0L);
    }


    void miBasicTasks_Action (ActionEvent event) {
	m_vtHelp.display (3L);
    }


    void miGettingStarted_Action (ActionEvent event) {
	m_vtHelp.display (1L);
    }


    void miControlPanel_Action (ActionEvent event) {
	m_vtHelp.display (76L);
    }


    void miGlossary_Action (ActionEvent event) {
	m_vtHelp.display (24L);
    }


    void miTOTD_Action (ActionEvent event) {
	m_TOTD.display ();
    }


    void miExit_Action (ActionEvent event) {
	// Only a running program triggers the confirmation; a paused run exits without asking but is
	// still terminated in ControlPanel_WindowClosing.
	if (m_state == STATE_RUN_PROGRAM) {
	    YesNoDialog exitAnyway = new YesNoDialog (this, "Really Exit?",
						      null, "Exiting will terminate your program. Exit anyway?",
						      null, null, null, null, 19L);

	    exitAnyway.setVisible (true);
	    boolean yes = exitAnyway.getAnswer ();
	    exitAnyway.dispose ();
	    if (!yes)
		return;
	}
	ControlPanel_WindowClosing (null);
    }


    void miCleanup_Action (ActionEvent event) {
	if (m_cleanupDialog == null)
	    m_cleanupDialog = new CleanupDialog (this);
	m_cleanupDialog.show ();
    }


    void miRun_Action (java.awt.event.ActionEvent event) {

	// Useage slot 0 stands for the Run dialog; while it is in use, the menu item does nothing.
	if (m_useage.inUse (0))
	    return;
	m_useage.setInUse (0);
	m_showAtomResults = false;              // the default unless changed by the RunDialog
	if (m_runDialog == null)
	    m_runDialog = new RunDialog (this);
	// While this dialog is open, the RunDialog may call showAtomResultsLater; the flag is checked
	// only after the dialog closes.
	m_runDialog.show ();
	////// This line does not run until the user hits OK or cancel
	if (m_showAtomResults) {
	    showAtomResultsNow ();
	}
    }


    void miAttach_Action (java.awt.event.ActionEvent event) {
	// The counter is cleared before the slot check, so even a refused second attach request zeroes
	// it.
	m_numEvents = 0;
	if (m_useage.inUse (2))
	    return;


	m_useage.setInUse (2);
	if (m_attachDialog == null)
	    m_attachDialog = new AttachDialog (this);
	m_attachDialog.show ();
    }


    void miReplay_Action (java.awt.event.ActionEvent event) {
	if (m_useage.inUse (1))
	    return;
	m_useage.setInUse (1);
	// The dialog may already exist if AutoLoader or the play button created it.
	if (m_replayDialog == null) {
	    m_replayDialog = new ReplayDialog (this);
	}
	m_replayDialog.show ();
    }


    void miRuleSetup_Action (java.awt.event.ActionEvent event) {
	if (m_useage.inUse (4))
	    return;
	// Slot 4 guards the rule dialog, so a second request is ignored while it is marked in use.
	m_useage.setInUse (4);
	RuleSetupDialog.getInstance ().show ();
    }


    void miEventWindow_Action (java.awt.event.ActionEvent event) {
	FrameView window = m_viewHandler.getCurrentEventWindow ();

	if (window == null) {
	    // Creates a window only when the view handler has no current event window.
	    window = new EventWindow (); //only allow one event window for now
	}
	window.setVisible (true);
    }


    void playButton_actionPerformed (java.awt.event.ActionEvent event) {
	// Three paths: a finished or preloaded replay restarts through the ReplayDialog's existing
	// settings, a finished or preloaded run restarts through the RunDialog, and anything else
	// resumes the model.
	if (m_firstLoadReplay) {
	    if (m_replayDialog == null) {
		m_replayDialog = new ReplayDialog (this);
	    }
	    m_firstLoadReplay = false;
	    m_replayDialog.replayButton_Action (null);       // use the existing information in the ReplayDialog
	} else if (m_firstLoadRun) {
	    playButton.setEnabled (false);
	    m_firstLoadRun = false;
	    m_showAtomResults = false;              // the default unless changed by the RunDialog
	    if (m_runDialog == null)
		m_runDialog = new RunDialog (this);

	    // The instrumentation results appear only if the run actually started and the RunDialog
	    // asked for them.
	    if (m_runDialog.runCurrentProgram () && m_showAtomResults)
		showAtomResultsNow ();
	} else {
	    m_programModel.go ();
	}
    }


    void stopButton_actionPerformed (java.awt.event.ActionEvent event) {
	m_programModel.stop ();
    }


    void speedSlider_actionPerformed (java.awt.event.ActionEvent event) {
	// Sends the speed together with the interval currently chosen in the picker.
	int speed = speedSlider.getValue ();
	m_programModel.setSpeed (speed, getGraphInterval ());
    }


    void miOptions_Action (java.awt.event.ActionEvent event) {
	if (m_useage.inUse (3))
	    return;
	m_useage.setInUse (3);
	new OptionsDialog (this).show ();
    }


    void miSourceDir_Action (java.awt.event.ActionEvent event) {
	SourceDirList.getInstance ().showDialog (this);
    }


    void objectBrowser_Action (java.awt.event.ActionEvent event) {
	// The browser is created once and then reused.
	if (m_browser == null)
	    m_browser = new ObjectBrowser ("Object Browser");
	m_browser.setVisible (true);
    }


    public void shutdown () {}


    void Monitor_Action (java.awt.event.ActionEvent event) {
	// Each request opens a separate Monitor window.
	Monitor monitor = new Monitor (0);

	monitor.setVisible (true);
    }

    /**
     * Splits a path into directory and file only when it names an existing file. For example, an
     * existing "/a/b/c.log" gives directory "/a/b" and file "c.log", while "/a/b" or a missing
     * file keeps the whole path as the directory and an empty file name.
     */
    public static void initFileBrowser (java.awt.FileDialog fileBrowser, String fullPath) {
// parse the full path into a directory and a file for java.awt.FileDialog
// fullPath must not be null

	String dir = fullPath;
	String file = "";

	File temp = new File (fullPath);
	if (temp.isFile ()) {
	    dir = temp.getParent ();
	    file = temp.getName ();
	}
	fileBrowser.setDirectory (dir);
	fileBrowser.setFile (file);
    }


    public void Summary_Action (java.awt.event.ActionEvent event) {
	if (m_summary == null)
	    m_summary = new SummaryView (this);
	m_summary.setVisible (true);
    }


    void terminate_Action (java.awt.event.ActionEvent event) {
	// Flagged before terminating so that updateNow does not pop up the summary for this end.
	m_userTerminated = true;
	terminateProgram ();
    }


    /**
     * A communication failure is reported, but the alarm is still removed and the state still
     * becomes STATE_TERMINATED.
     */
    public void terminateProgram () {
	try {
	    m_programModel.terminateProgram ();
	} catch (ProcessException e) {
	    MessageHandler.getInstance ().handleMessage (this, new Message (0, "ProcessCommError"), e, -1);

	}
	if (m_alarmDialog != null) {
	    m_alarmDialog.remove ();
	}

	setState (STATE_TERMINATED);
    }


    void debugMenu_Action (java.awt.event.ActionEvent event) {

	if (m_systemFlags != 0)
	    MessageHandler.getInstance ().handleMessage (this, new Message (1, "DebugSetUid"), null, 1530);

	java.awt.Point loc = getLocation ();

	// Places the debugger window 100 pixels right of and below the control panel.
	m_eventDB.ProcessSetWindow (loc.x + 100, loc.y + 100);              // new location relative to the tool window

	try {
	    int debugFlag = m_globalState.m_savedState.getIntProperty ("DebugGUIFlag", -1);

	    // A missing DebugGUIFlag is -1, and -1 | 1 is still -1, so that value is passed as it is.
	    debugFlag |= 1;

	    m_eventDB.ProcessDisplayDebug (debugFlag);

	} catch (ProcessException e) {
	    MessageHandler.getInstance ().handleMessage (this, new Message (0, "DebugFailed"), e, -1);
	}
    }


// read the number of active CPUs and the system flags

    private void gatherSystemInfo () {
	// A failed query leaves the CPU count and m_systemFlags unchanged; otherwise element 12 gives
	// the active CPUs and element 13 the system flags.
	long summary[] = null;
	try {
	    summary = m_eventDB.SummaryGet (32, 0);
	} catch (VTException e) {
	    return;
	}
	m_runningGraph.setActiveCPUs ((int) summary[12]);
	m_systemFlags = summary[13];
    }

///Remember the instrumentation so its results dialog is shown after the Run dialog closes

    void showAtomResultsLater (String szExePath, String argv[], String envp[], String szAtomCommand) {
	// Only records the request; showAtomResultsNow uses these values once the Run dialog has
	// closed.
	m_showAtomResults = true;
	m_atomCommand = szAtomCommand;
	m_image = szExePath;
	m_argv = argv;
	m_envp = envp;
    }


    /**
     * The dialog's run method works on its own thread while show displays it. setThread comes
     * before start so the dialog already holds its thread when run begins.
     */
    private void showAtomResultsNow () {
	InstResultsDialog dialog = new InstResultsDialog (this, true, m_image, m_argv, m_envp, m_atomCommand);

	Thread dialogChild = new Thread (dialog, "AtomInst Results");       // note object implements "run"

	dialog.setThread (dialogChild);
	dialogChild.start ();                   // begin execution of the run method in the dialog
	dialog.show ();
    }


    void statMenu_Action (java.awt.event.ActionEvent event) {
	new StatDialog (this, true).show ();
    }


    public VTUnixDirectoryDialog getLogFileDialog () {
	// Created on first use and reused afterwards, so the dialog stays in the last directory the
	// user picked.
	if (m_logOpenFileDialog == null)
	    m_logOpenFileDialog = new VTUnixDirectoryDialog ("Trace File", this, true,
							     VTUnixDirectoryDialog.FILES_AND_DIRS);
	return m_logOpenFileDialog;
    }


    public VTUnixDirectoryDialog getProgramFileDialog () {
	if (m_programFileDialog == null)
	    m_programFileDialog = new VTUnixDirectoryDialog ("Program to run", this, true,
							     VTUnixDirectoryDialog.FILES_AND_DIRS);
	return m_programFileDialog;
    }



    /**
     * Static, with an explicit back reference, so that only closing events from this frame reach
     * the shutdown path.
     */
    static class SymWindow extends java.awt.event.WindowAdapter {
	private ControlPanel adaptee;

	public void windowClosing (java.awt.event.WindowEvent event) {
	    Object source = event.getSource ();

	    if (source == adaptee) {
		adaptee.ControlPanel_WindowClosing (event);
	    }
	}


	SymWindow (ControlPanel adaptee) {
	    this.adaptee = adaptee;
	}
    }

    /**
     * Compares the source with each control in turn and calls the first match; a source that is
     * not listed is ignored.
     */
    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed (java.awt.event.ActionEvent event) {
	    // do nothing until window is completely up
	    if (!m_initComplete)
		return;
	    Object source = event.getSource ();
	    if (source == miAbout)
		miAbout_Action (event);
	    else if (source == miExit)
		miExit_Action (event);
	    else if (source == miCleanup)
		miCleanup_Action (event);
	    else if (source == miRun)
		miRun_Action (event);
	    else if (source == miAttach)
		miAttach_Action (event);
	    else if (source == miReplay)
		miReplay_Action (event);
	    else if (source == miRuleSetup)
		miRuleSetup_Action (event);
	    else if (source == miEventWindow)
		miEventWindow_Action (event);
	    else if (source == playButton)
		playButton_actionPerformed (event);
	    else if (source == stopButton)
		stopButton_actionPerformed (event);
	    else if (source == speedSlider)
		speedSlider_actionPerformed (event);
	    else if (source == miOptions)
		miOptions_Action (event);
	    else if (source == miSourceDir)
		miSourceDir_Action (event);
	    else if (source == objectBrowserMenu)
		objectBrowser_Action (event);
	    else if (source == MonitorMenu)
		Monitor_Action (event);
	    else if (source == summaryView)
		Summary_Action (event);
	    else if (source == miTerminate)
		terminate_Action (event);
	    else if (source == miIntro)
		intro_Action (event);
	    else if (source == miDebug)
		debugMenu_Action (event);
	    else if (source == statMenu)
		statMenu_Action (event);
	    else if (source == miBasicTasks)
		miBasicTasks_Action (event);
	    else if (source == miGettingStarted)
		miGettingStarted_Action (event);
	    else if (source == miControlPanel)
		miControlPanel_Action (event);
	    else if (source == miGlossary)
		miGlossary_Action (event);
	    else if (source == miTOTD)
		miTOTD_Action (event);
	}
    }


    class SymItem implements java.awt.event.ItemListener {
	public void itemStateChanged (java.awt.event.ItemEvent event) {
	    event.getSource ();
	}
    }


    /**
     * Background thread that finishInit starts to build the Run and Replay dialogs early. It
     * writes directly into the owner's fields, which the menu handlers also fill lazily when they
     * find them null.
     */
    static class AutoLoader extends Thread {
	private ControlPanel owner;


	public AutoLoader (ControlPanel owner) {
	    this.owner = owner;
	    setName ("VT Class Auto-Loader");
	    setPriority (Thread.MIN_PRIORITY);
	}


	public void run () {
	    if (owner.m_runDialog == null)
		owner.m_runDialog = new RunDialog (owner);
	    Debug.out.println ("RunDialog loaded");
	    // Gives other threads a turn between building the two dialogs.
	    yield ();
	    if (owner.m_replayDialog == null)
		owner.m_replayDialog = new ReplayDialog (owner);
	    Debug.out.println ("ReplayDialog loaded");
	}
    }
}
