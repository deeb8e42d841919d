/*
 * Builds a modal two-tab Options dialog, fills its controls from saved properties, the program
 * model and the trace-file singleton, and writes changed values back when OK is pressed. The
 * constructor lays out controls in nested GridBagLayout panels, registers listeners, then reads
 * the current settings. show refreshes the trace-file controls each time the dialog opens and
 * locks them in several control-panel states. OK goes through SymAction to OKButton_Action, which
 * saves the update interval and display flags, then calls loggingOptions; only if that succeeds
 * does it apply synchronization, the event mask, call depth and disk buffering, passing each
 * change to the event database when one exists.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;

/**
 * Modal because the constructor passes true to Dialog; settings are read once in the constructor,
 * and show re-reads only the trace-file state.
 */
public class OptionsDialog extends Dialog{
    /**
     * Captured from the singletons in the constructor and shared by the OK and show paths instead
     * of being fetched again.
     */
    private ProgramModel m_programModel;
    private GlobalState m_globalState;
    /**
     * Supplies the open state and filename for the trace controls in the constructor and show, and
     * is closed or reconfigured by loggingOptions.
     */
    private LogFile m_logfile;

    /**
     * Builds every control first, then wires listeners, then loads values, so the setState and
     * select calls at the end run against controls that already exist.
     */
    public OptionsDialog(Frame parent)
    {
	super(parent, true);
	setLayout(new GridBagLayout());
	setVisible(false);
	// This starting size is later enlarged by the window insets in addNotify, so it acts as the
	// size of the area inside the frame border.
	setSize(420,440);
	ButtonPanel = new java.awt.Panel();
	ButtonPanel.setLayout(new GridLayout(1,3,30,10));
	ButtonPanel.setBounds(20,384,380,23);
	GridBagConstraints gbc1 = new GridBagConstraints();
	gbc1.gridx = 0;
	gbc1.gridy = 1;
	gbc1.weightx = 1.0;
	gbc1.fill = GridBagConstraints.HORIZONTAL;
	gbc1.insets = new Insets(10,20,10,20);
	// Internal padding widens the size GridBagLayout asks for the button row by 103 pixels beyond
	// the buttons' own preferred width.
	gbc1.ipadx = 103;
	((GridBagLayout)getLayout()).setConstraints(ButtonPanel, gbc1);
	add(ButtonPanel);
	OKButton = new java.awt.Button();
	OKButton.setActionCommand("button");
	OKButton.setLabel("OK");
	OKButton.setBounds(0,0,106,23);
	ButtonPanel.add(OKButton);
	CancelButton = new java.awt.Button();
	CancelButton.setActionCommand("button");
	CancelButton.setLabel("Cancel");
	CancelButton.setBounds(136,0,106,23);
	ButtonPanel.add(CancelButton);
	HelpButton = new java.awt.Button();
	HelpButton.setActionCommand("button");
	HelpButton.setLabel("Help");
	HelpButton.setBounds(272,0,106,23);
	ButtonPanel.add(HelpButton);
	tabManager = new jclass.bwt.JCTabManager();
	tabManager.setInsets(new java.awt.Insets(0,0,0,0));
	// The newline-separated string yields two tab labels, General and Data Collection, which pair
	// in order with generalPanel and dataPanel as they are added below.
	tabManager.setTabLabels(jclass.util.JCUtilConverter.toStringList("General\nData Collection", '\n'));
	tabManager.setBounds(10,10,400,364);
	GridBagConstraints gbc2 = new GridBagConstraints();
	gbc2.gridx = 0;
	gbc2.gridy = 0;
	gbc2.weightx = 1.0;
	gbc2.weighty = 1.0;
	gbc2.fill = GridBagConstraints.BOTH;
	gbc2.insets = new Insets(10,10,0,10);
	// Negative internal padding shrinks the size GridBagLayout requests for the tab manager by 33
	// by 126 pixels, while fill BOTH and the weights still let it grow with the dialog.
	gbc2.ipadx = -33;
	gbc2.ipady = -126;
	((GridBagLayout)getLayout()).setConstraints(tabManager, gbc2);
	add(tabManager);
	generalPanel = new VTBorderPanel(10,5);
	GridBagLayout generalLayout;
	generalLayout = new GridBagLayout();
	generalPanel.setLayout(generalLayout);
	generalPanel.setBounds(1,1,398,360);
	tabManager.add(generalPanel);
	DebugPanel = new symantec.itools.awt.RadioButtonGroupPanel();
	try{
	// Each bean setter on this panel may throw PropertyVetoException; a veto is ignored and the
	// panel keeps its default for that property.
	DebugPanel.setSelectedRadioButtonIndex(0);
	}
	catch(java.beans.PropertyVetoException e){}

	try{
	DebugPanel.setLabel("Debugger Interface");
	}
	catch(java.beans.PropertyVetoException e){}

	try{
	DebugPanel.setIPadSides(25);
	}
	catch(java.beans.PropertyVetoException e){}

	try{
	DebugPanel.setAlignStyle(0);
	}
	catch(java.beans.PropertyVetoException e){}

	DebugPanel.setLayout(new GridLayout(1,2,0,0));
	GridBagConstraints gbc3 = new GridBagConstraints();
	gbc3.gridx = 0;
	gbc3.gridy = 5;
	gbc3.anchor=GridBagConstraints.NORTHWEST;
	gbc3.weighty = 1.0;
	gbc3.weightx = 1.0;
	gbc3.fill = GridBagConstraints.HORIZONTAL;
	gbc3.insets = new Insets(10,10,0,10);
	generalLayout.setConstraints(DebugPanel, gbc3);
	generalPanel.add(DebugPanel);
	DebugCLButton = new java.awt.Checkbox("Command line");
	DebugCLButton.setBounds(0,0,147,42);
	DebugPanel.add(DebugCLButton);
	// Command line starts checked; the DebugGUIFlag test near the end of the constructor may
	// switch the selection to Graphical.
	DebugCLButton.setState(true);
	DebugGUIButton = new java.awt.Checkbox("Graphical");
	DebugGUIButton.setBounds(147,0,147,42);
	DebugPanel.add(DebugGUIButton);
	DynamicUpdatePanel = new java.awt.Panel();
	GridBagLayout dynamicUpdateLayout;
	dynamicUpdateLayout = new GridBagLayout();
	DynamicUpdatePanel.setLayout(dynamicUpdateLayout);
	GridBagConstraints gbc4 = new GridBagConstraints();
	gbc4.gridx = 0;
	gbc4.gridy = 3;
	gbc4.anchor = GridBagConstraints.WEST;
	gbc4.fill = GridBagConstraints.NONE;
	gbc4.insets = new Insets(10,10,0,0);
	generalLayout.setConstraints(DynamicUpdatePanel, gbc4);
	// The general tab stacks its rows by gridy: synchronization 0, internal objects 1, deleted
	// objects 2, update interval 3, debugger interface 5.
	generalPanel.add(DynamicUpdatePanel);

	label1 = new java.awt.Label("Update dynamic windows every");
	label1.setBounds(0,0,186,23);

	GridBagConstraints gbc5 = new GridBagConstraints();
	gbc5.gridx = 0;
	gbc5.gridy = 0;
	gbc5.weighty = 1.0;
	gbc5.fill = GridBagConstraints.NONE;
	gbc5.insets = new Insets(0,0,0,0);
	dynamicUpdateLayout.setConstraints(label1, gbc5);
	DynamicUpdatePanel.add(label1);
	DynamicIntervalChoice = new java.awt.Choice();
	// Items are whole seconds; OKButton_Action parses the selected text as an integer and
	// multiplies by 1000, so every item must stay a plain number.
	DynamicIntervalChoice.addItem("1");
	DynamicIntervalChoice.addItem("2");
	DynamicIntervalChoice.addItem("3");
	DynamicIntervalChoice.addItem("4");
	DynamicIntervalChoice.addItem("5");
	DynamicIntervalChoice.addItem("10");
	DynamicIntervalChoice.addItem("15");
	DynamicIntervalChoice.addItem("30");
	try{
	DynamicIntervalChoice.select(0);
	}
	catch(java.lang.IllegalArgumentException e){}
	DynamicIntervalChoice.setBounds(186,1,49,21);

	GridBagConstraints gbc6 = new GridBagConstraints();
	gbc6.fill = GridBagConstraints.NONE;
	gbc6.insets = new Insets(0,0,0,0);
	dynamicUpdateLayout.setConstraints(DynamicIntervalChoice, gbc6);
	DynamicUpdatePanel.add(DynamicIntervalChoice);

	IntervalLabel2 = new java.awt.Label("second(s).");
	IntervalLabel2.setBounds(243,0,73,23);

	GridBagConstraints gbc7 = new GridBagConstraints();
	gbc7.fill = GridBagConstraints.NONE;
	gbc7.insets = new Insets(0,8,0,0);
	dynamicUpdateLayout.setConstraints(IntervalLabel2, gbc7);
	DynamicUpdatePanel.add(IntervalLabel2);
	DeletedObjectsBox = new java.awt.Checkbox("Show deleted objects");
	GridBagConstraints gbc8 = new GridBagConstraints();
	gbc8.gridx = 0;
	gbc8.gridy = 2;
	gbc8.anchor = GridBagConstraints.WEST;
	gbc8.fill = GridBagConstraints.NONE;
	gbc8.insets = new Insets(5,10,0,0);
	generalLayout.setConstraints(DeletedObjectsBox, gbc8);
	generalPanel.add(DeletedObjectsBox);
	SystemEventsCheckbox = new java.awt.Checkbox("Display internal DECthread objects");
	GridBagConstraints gbc9 = new GridBagConstraints();
	gbc9.gridx = 0;
	gbc9.gridy = 1;
	gbc9.anchor = GridBagConstraints.WEST;
	gbc9.fill = GridBagConstraints.NONE;
	gbc9.insets = new Insets(5,10,0,0);
	generalLayout.setConstraints(SystemEventsCheckbox, gbc9);
	generalPanel.add(SystemEventsCheckbox);
	SynchCheckbox = new java.awt.Checkbox("Synchronize the tool with the application");
	GridBagConstraints gbc10 = new GridBagConstraints();
	gbc10.gridx = 0;
	gbc10.gridy = 0;
	gbc10.anchor = GridBagConstraints.WEST;
	gbc10.fill = GridBagConstraints.NONE;
	gbc10.insets = new Insets(10,10,0,0);
	generalLayout.setConstraints(SynchCheckbox, gbc10);
	generalPanel.add(SynchCheckbox);
	dataPanel = new VTBorderPanel(10,5);
	GridBagLayout dataLayout;
	dataLayout = new GridBagLayout();
	dataPanel.setLayout(dataLayout);
	// Starts hidden, unlike generalPanel.
	dataPanel.setVisible(false);
	dataPanel.setBounds(1,1,398,360);
	tabManager.add(dataPanel);
	TSECheckbox = new java.awt.Checkbox("Collect thread scheduling events");
	TSECheckbox.setBounds(10,6,209,23);
	GridBagConstraints gbc11 = new GridBagConstraints();
	gbc11.gridx = 0;
	gbc11.gridy = 0;
	gbc11.weighty = 1.0;
	gbc11.anchor = GridBagConstraints.WEST;
	gbc11.fill = GridBagConstraints.NONE;
	gbc11.insets = new Insets(0,10,0,0);
	dataLayout.setConstraints(TSECheckbox, gbc11);
	// The data tab stacks its rows by gridy: thread scheduling 0, key 1, once 2, library 3, call
	// stack 4, disk buffer 5, trace file 6.
	dataPanel.add(TSECheckbox);
	CallStackPanel = new java.awt.Panel();
	GridBagLayout callStackLayout;
	callStackLayout = new GridBagLayout();
	CallStackPanel.setLayout(callStackLayout);
	CallStackPanel.setBounds(10,130,251,26);
	GridBagConstraints gbc12 = new GridBagConstraints();
	gbc12.gridx = 0;
	gbc12.gridy = 4;
	gbc12.weightx = 1.0;
	gbc12.weighty = 1.0;
	gbc12.anchor = GridBagConstraints.WEST;
	gbc12.fill = GridBagConstraints.NONE;
	gbc12.insets = new Insets(0,10,0,0);
	dataLayout.setConstraints(CallStackPanel, gbc12);
	dataPanel.add(CallStackPanel);

	DisplayLabel = new java.awt.Label("Show");
	DisplayLabel.setBounds(0,1,45,23);

	GridBagConstraints gbc13 = new GridBagConstraints();
	gbc13.gridx = 0;
	gbc13.gridy = 0;
	gbc13.weighty = 1.0;
	gbc13.anchor = GridBagConstraints.WEST;
	gbc13.fill = GridBagConstraints.NONE;
	gbc13.insets = new Insets(0,0,0,0);
	callStackLayout.setConstraints(DisplayLabel, gbc13);
	CallStackPanel.add(DisplayLabel);
	CallStackChoice = new java.awt.Choice();
	// Items must stay plain integers because the selection is parsed with new Integer and sent as
	// the collected call depth; the saved CallDepth is selected by its text form.
	CallStackChoice.addItem("0");
	CallStackChoice.addItem("1");
	CallStackChoice.addItem("4");
	CallStackChoice.addItem("8");
	CallStackChoice.addItem("10");
	CallStackChoice.addItem("16");
	CallStackChoice.addItem("20");
	CallStackChoice.addItem("32");
	CallStackChoice.addItem("64");
	CallStackChoice.addItem("128");
	try{
	CallStackChoice.select(0);
	}
	catch(java.lang.IllegalArgumentException e){}

	CallStackChoice.setBounds(50,5,49,21);

	GridBagConstraints gbc14 = new GridBagConstraints();
	gbc14.gridx = 1;
	gbc14.gridy = 0;
	gbc14.anchor = GridBagConstraints.WEST;
	gbc14.fill = GridBagConstraints.NONE;
	gbc14.insets = new Insets(5,5,0,0);
	callStackLayout.setConstraints(CallStackChoice, gbc14);
	CallStackPanel.add(CallStackChoice);

	LevelsLabel = new java.awt.Label("level(s) of the call stack.");
	LevelsLabel.setBounds(107,1,144,23);

	GridBagConstraints gbc15 = new GridBagConstraints();
	gbc15.gridx = 2;
	gbc15.gridy = 0;
	gbc15.anchor = GridBagConstraints.WEST;
	gbc15.fill = GridBagConstraints.NONE;
	gbc15.insets = new Insets(0,8,0,0);
	callStackLayout.setConstraints(LevelsLabel, gbc15);
	CallStackPanel.add(LevelsLabel);
	keyCheckbox = new java.awt.Checkbox("Collect Key Events");
	keyCheckbox.setBounds(10,37,131,23);
	GridBagConstraints gbc16 = new GridBagConstraints();
	gbc16.gridx = 0;
	gbc16.gridy = 1;
	gbc16.weighty = 1.0;
	gbc16.anchor = GridBagConstraints.WEST;
	gbc16.fill = GridBagConstraints.NONE;
	gbc16.insets = new Insets(0,10,0,0);
	dataLayout.setConstraints(keyCheckbox, gbc16);
	dataPanel.add(keyCheckbox);
	onceCheckbox = new java.awt.Checkbox("Collect Once Events");
	onceCheckbox.setBounds(10,68,140,23);
	GridBagConstraints gbc17 = new GridBagConstraints();
	gbc17.gridx = 0;
	gbc17.gridy = 2;
	gbc17.weighty = 1.0;
	gbc17.anchor = GridBagConstraints.WEST;
	gbc17.fill = GridBagConstraints.NONE;
	gbc17.insets = new Insets(0,10,0,0);
	dataLayout.setConstraints(onceCheckbox, gbc17);
	dataPanel.add(onceCheckbox);
	// Holds the trace-file checkbox with the filename row beneath it; the loggingOptions and show
	// paths read and lock these four controls together.
	logPanel = new VTBorderPanel(10,VTBorderPanel.PLAIN);
	GridBagLayout logLayout;
	logLayout = new GridBagLayout();
	logPanel.setLayout(logLayout);
	logPanel.setBounds(0,191,369,112);
	GridBagConstraints gbc18 = new GridBagConstraints();
	gbc18.gridx = 0;
	gbc18.gridy = 6;
	gbc18.weighty = 1.0;
	gbc18.fill = GridBagConstraints.BOTH;
	gbc18.insets = new Insets(0,0,0,0);
	dataLayout.setConstraints(logPanel, gbc18);
	dataPanel.add(logPanel);
	LogCheckbox = new java.awt.Checkbox("Record events in a trace file");
	LogCheckbox.setBounds(10,12,181,23);
	GridBagConstraints gbc19 = new GridBagConstraints();
	gbc19.gridx = 0;
	gbc19.gridy = 5;
	gbc19.weighty = 1.0;
	gbc19.anchor = GridBagConstraints.WEST;
	gbc19.fill = GridBagConstraints.NONE;
	gbc19.insets = new Insets(5,10,0,0);
	logLayout.setConstraints(LogCheckbox, gbc19);
	logPanel.add(LogCheckbox);

	LogFilePanel = new java.awt.Panel();
	GridBagLayout logFileLayout;
	logFileLayout = new GridBagLayout();
	LogFilePanel.setLayout(logFileLayout);

	LogFilePanel.setBounds(30,55,318,60);

	GridBagConstraints gbc20 = new GridBagConstraints();
	gbc20.gridx = 0;
	gbc20.gridy = 6;
	gbc20.weightx = 1.0;
	gbc20.weighty = 1.0;
	gbc20.anchor = GridBagConstraints.WEST;
	gbc20.fill = GridBagConstraints.HORIZONTAL;
	gbc20.insets = new Insets(5,30,0,0);
	logLayout.setConstraints(LogFilePanel, gbc20);
	logPanel.add(LogFilePanel);

	LogFileLabel = new java.awt.Label("Trace file");
	LogFileLabel.setBounds(0,0,64,23);

	GridBagConstraints gbc21 = new GridBagConstraints();
	gbc21.weighty = 1.0;
	gbc21.fill = GridBagConstraints.NONE;
	gbc21.insets = new Insets(0,0,0,0);
	logFileLayout.setConstraints(LogFileLabel, gbc21);
	LogFilePanel.add(LogFileLabel);
	LogFileTextField = new VTComboBox();
	LogFileTextField.setBounds(64,0,221,23);

	GridBagConstraints gbc22 = new GridBagConstraints();
	gbc22.weightx = 1.0;
	gbc22.fill = GridBagConstraints.HORIZONTAL;
	gbc22.insets = new Insets(0,0,0,0);
	logFileLayout.setConstraints(LogFileTextField, gbc22);
	LogFilePanel.add(LogFileTextField);
	LogFileDotsButton = new java.awt.Button();
	LogFileDotsButton.setActionCommand("button");
	LogFileDotsButton.setLabel("...");
	LogFileDotsButton.setBounds(290,0,23,23);

	GridBagConstraints gbc23 = new GridBagConstraints();
	gbc23.fill = GridBagConstraints.NONE;
	gbc23.insets = new Insets(0,5,0,5);
	logFileLayout.setConstraints(LogFileDotsButton, gbc23);
	LogFilePanel.add(LogFileDotsButton);
	diskBufferPanel = new java.awt.Panel();
	GridBagLayout diskBufferLayout;
	diskBufferLayout = new GridBagLayout();
	diskBufferPanel.setLayout(diskBufferLayout);
	diskBufferPanel.setBounds(10,164,276,23);
	GridBagConstraints gbc24 = new GridBagConstraints();
	gbc24.gridx = 0;
	gbc24.gridy = 5;
	gbc24.weightx = 1.0;
	gbc24.weighty = 1.0;
	gbc24.anchor = GridBagConstraints.WEST;
	gbc24.fill = GridBagConstraints.NONE;
	gbc24.insets = new Insets(0,10,0,0);
	dataLayout.setConstraints(diskBufferPanel, gbc24);
	dataPanel.add(diskBufferPanel);

	diskSpaceLabel = new java.awt.Label("Disk space used for event buffering");
	diskSpaceLabel.setBounds(0,0,207,23);

	GridBagConstraints gbc25 = new GridBagConstraints();
	gbc25.gridx = 0;
	gbc25.gridy = 0;
	gbc25.weighty = 1.0;
	gbc25.anchor = GridBagConstraints.WEST;
	gbc25.fill = GridBagConstraints.NONE;
	gbc25.insets = new Insets(0,0,0,0);
	diskBufferLayout.setConstraints(diskSpaceLabel, gbc25);
	diskBufferPanel.add(diskSpaceLabel);
	diskSpaceChoice = new java.awt.Choice();
	// OKButton_Action depends on this text format: None means 0, other items are a number, a space
	// and a unit, and the lone GB item is turned into 1024 so all values are in MB.
	diskSpaceChoice.addItem("None");
	diskSpaceChoice.addItem("4 MB");
	diskSpaceChoice.addItem("8 MB");
	diskSpaceChoice.addItem("16 MB");
	diskSpaceChoice.addItem("32 MB");
	diskSpaceChoice.addItem("64 MB");
	diskSpaceChoice.addItem("128 MB");
	diskSpaceChoice.addItem("256 MB");
	diskSpaceChoice.addItem("512 MB");
	diskSpaceChoice.addItem("1 GB");
	try{
	diskSpaceChoice.select(0);
	}
	catch(java.lang.IllegalArgumentException e){}

	diskSpaceChoice.setBounds(207,1,69,21);

	GridBagConstraints gbc26 = new GridBagConstraints();
	gbc26.gridx = 1;
	gbc26.gridy = 0;
	gbc26.anchor = GridBagConstraints.WEST;
	gbc26.fill = GridBagConstraints.NONE;
	gbc26.insets = new Insets(0,0,0,0);
	diskBufferLayout.setConstraints(diskSpaceChoice, gbc26);
	diskBufferPanel.add(diskSpaceChoice);
	libCheckbox = new java.awt.Checkbox("Collect events for all system runtime library internals");
	libCheckbox.setBounds(10,99,315,23);
	GridBagConstraints gbc27 = new GridBagConstraints();
	gbc27.gridx = 0;
	gbc27.gridy = 3;
	gbc27.weighty = 1.0;
	gbc27.anchor = GridBagConstraints.WEST;
	gbc27.fill = GridBagConstraints.NONE;
	gbc27.insets = new Insets(0,10,0,0);
	dataLayout.setConstraints(libCheckbox, gbc27);
	dataPanel.add(libCheckbox);
	setTitle("Options");
	// Closing the window and the three buttons that share lSymAction all route to the _Action
	// methods below; Help has its own anonymous listener.
	addWindowListener(new SymWindow(this));
	SymAction	lSymAction = new SymAction();
	LogFileDotsButton.addActionListener(lSymAction);
	CancelButton.addActionListener(lSymAction);
	OKButton.addActionListener(lSymAction);

	HelpButton.addActionListener(new java.awt.event.ActionListener()
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			// Opens the help system at a fixed topic number for this dialog.
			VTHelp.getInstance().display(552L);
		}
	    });

	m_programModel = ProgramModel.getInstance();
	m_globalState = GlobalState.getInstance();
	// Missing properties default to false, so a fresh configuration shows every checkbox
	// unchecked.
	SynchCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("IsSynched",false));
	TSECheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesTSE", false));
	onceCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesOnce", false));
	keyCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesKey", false));
	libCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesLibc", false));
	SystemEventsCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("ShowSystemEvents", false));
	DeletedObjectsBox.setState(m_globalState.m_savedState.getBooleanProperty("ShowDeletedObjects", false));
	// Any value other than 0, including the -1 returned when the property is missing, selects
	// Graphical; OKButton_Action only ever saves 4 or 0.
	if(m_globalState.m_savedState.getIntProperty("DebugGUIFlag",-1) != 0){
	    DebugGUIButton.setState(true);
	}
	else{
	    DebugCLButton.setState(true);
	}
	m_logfile = LogFile.m_instance;
	// An open file (states 3 and 4) counts as logging here. State 0 means there is no filename to show.
	if (m_logfile.isOpen())
	{
	    LogCheckbox.setState(true);
	}
	else
	{
	    LogCheckbox.setState(false);
	}
        if (m_logfile.getState() != 0)
	{
	    LogFileTextField.setText(m_logfile.getFilename());
	}
	// A missing CallDepth gives -1, whose text "-1" is not an item, so select finds no match and
	// the first item stays selected.
	int     curValue = m_globalState.m_savedState.getIntProperty("CallDepth", -1);
	CallStackChoice.select(new Integer(curValue).toString());
	// Maps the saved size in MB to the item index, e.g. 64 selects index 5 ("64 MB"); any unlisted
	// value, including a missing -1, leaves the index 0 (None) chosen earlier.
	switch(m_globalState.m_savedState.getIntProperty("DiskSpace", -1)){
	    case 0:
		diskSpaceChoice.select(0);
		break;
	    case 4:
		diskSpaceChoice.select(1);
		break;
	    case 8:
		diskSpaceChoice.select(2);
		break;
	    case 16:
		diskSpaceChoice.select(3);
		break;
	    case 32:
		diskSpaceChoice.select(4);
		break;
	    case 64:
		diskSpaceChoice.select(5);
		break;
	    case 128:
		diskSpaceChoice.select(6);
		break;
	    case 256:
		diskSpaceChoice.select(7);
		break;
	    case 512:
		diskSpaceChoice.select(8);
		break;
	    case 1024:
		diskSpaceChoice.select(9);
		break;
	    default:
		break;
	}
	// The model keeps milliseconds, so 5000 becomes "5"; a value that is not a listed item, such
	// as 7000, leaves the earlier selection.
	DynamicIntervalChoice.select(new Integer(m_programModel.getUpdateTime()/1000).toString());
    }

    /**
     * Set after the first inset adjustment so a later addNotify, e.g. after the peer is recreated,
     * does not grow the dialog or shift its children twice.
     */
    boolean fComponentsAdjusted = false;

    /**
     * Records the size before the peer exists, because insets are only known once super.addNotify
     * has run.
     */
    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();
	/* show a wait cursor while the peer is created */
	getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Creates the native peer; the wait cursor on the parent is reset right after, whether or
        // not the adjustment below runs.
        super.addNotify();

	getParent().setCursor(Cursor.getDefaultCursor()); /* reset the cursor */

        if (fComponentsAdjusted)
            return;

        // Adjust components according to the insets
        setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }
    /**
     * Builds the same dialog as the one-argument constructor and replaces the "Options" title it
     * sets.
     */
    public OptionsDialog(Frame parent, String title)
    {
	this(parent);
	setTitle(title);
    }
    /**
     * Runs on every display; it re-reads the trace-file state because logging can be started or
     * stopped elsewhere between openings.
     */
    public void show()
    {
	FrameView.autoPosition(this, getParent());
	// As in the constructor, an open file counts as logging.
	if(m_logfile.isOpen())
	    LogCheckbox.setState(true);
	else
	    LogCheckbox.setState(false);
	if (m_logfile.getState() != 0)
	    LogFileTextField.setText(m_logfile.getFilename());
	// In the listed control-panel states the trace checkbox, label, filename field and browse
	// button are disabled; loggingOptions then ignores a disabled checkbox when no file is open.
	int state = ControlPanel.getInstance().getState();
	if ((state == ControlPanel.STATE_REPLAYING) ||
	    (state == ControlPanel.STATE_NONE) ||
	    (state == ControlPanel.STATE_EOF) ||
	    (state == ControlPanel.STATE_TERMINATED) ||
	    (state == ControlPanel.STATE_RUN_PROGRAM) ||
	    (state == ControlPanel.STATE_PAUSED_REPLAY)) {
	    LogCheckbox.setEnabled(false);
	    LogFileTextField.setEnabled(false);
	    LogFileLabel.setEnabled(false);
	    LogFileDotsButton.setEnabled(false);
	}
	// For this modal dialog the call returns only after the dialog is hidden, so all refreshing
	// must come before it.
	super.show();
    }
    java.awt.Panel ButtonPanel;
    java.awt.Button OKButton;
    java.awt.Button CancelButton;
    java.awt.Button HelpButton;
    jclass.bwt.JCTabManager tabManager;
    VTBorderPanel generalPanel;
    symantec.itools.awt.RadioButtonGroupPanel DebugPanel;
    java.awt.Checkbox DebugCLButton;
    java.awt.Checkbox DebugGUIButton;
    java.awt.Panel DynamicUpdatePanel;
    java.awt.Label label1;
    java.awt.Choice DynamicIntervalChoice;
    java.awt.Label IntervalLabel2;
    java.awt.Checkbox DeletedObjectsBox;
    java.awt.Checkbox SystemEventsCheckbox;
    java.awt.Checkbox SynchCheckbox;
    VTBorderPanel dataPanel;
    java.awt.Checkbox TSECheckbox;
    java.awt.Panel CallStackPanel;
    java.awt.Label DisplayLabel;
    java.awt.Choice CallStackChoice;
    java.awt.Label LevelsLabel;
    java.awt.Checkbox keyCheckbox;
    java.awt.Checkbox onceCheckbox;
    VTBorderPanel logPanel;
    java.awt.Checkbox LogCheckbox;
    java.awt.Panel LogFilePanel;
    java.awt.Label LogFileLabel;
    VTComboBox LogFileTextField;
    java.awt.Button LogFileDotsButton;
    java.awt.Panel diskBufferPanel;
    java.awt.Label diskSpaceLabel;
    java.awt.Choice diskSpaceChoice;
    java.awt.Checkbox libCheckbox;

    /**
     * Static adapter that holds the dialog explicitly and forwards only close events whose source
     * is that dialog.
     */
    static class SymWindow extends java.awt.event.WindowAdapter
    {
	private OptionsDialog dialog;
	public void windowClosing(java.awt.event.WindowEvent event)
	{
	    Object object = event.getSource();
	    if (object == dialog)
		dialog.Dialog1_WindowClosing(event);
	}
	SymWindow(OptionsDialog adaptee)
	{
	    super();
	    dialog = adaptee;
	}
    }
    /**
     * Sends the close box down the cancel path, so closing the window saves nothing.
     */
    void Dialog1_WindowClosing(java.awt.event.WindowEvent event)
    {
	CancelButton_Action(null); // should be just like hitting cancel.
    }

    /**
     * Offers the current trimmed filename as the starting choice with a .trc filter; a null result
     * leaves the field as it was.
     */
    void LogFileDotsButton_Action(java.awt.event.ActionEvent event)
    {
	String initLogFileName = LogFileTextField.getText().trim();
	/*
	 * Get filename to log the trace
	 */
	String logfile =    ControlPanel.getInstance().getLogFileDialog().displayDialog(
	"Trace File",initLogFileName,"*.trc");
	if (logfile != null)
	      LogFileTextField.setText(logfile);
    }
    /**
     * Inner class so it can compare the event source against this dialog's button fields.
     */
    class SymAction implements java.awt.event.ActionListener
    {
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
	    Object object = event.getSource();
	    if (object == CancelButton)
		CancelButton_Action(event);
	    else if (object == OKButton)
		OKButton_Action(event);
	    else if (object == LogFileDotsButton)
		LogFileDotsButton_Action(event);
	}
    }

    /**
     * Releases in-use slot 3 and hides the dialog; no property or event-database call is made.
     */
    void CancelButton_Action(java.awt.event.ActionEvent event)
    {
	Useage.getInstance().clearInUse(3);
	setVisible(false);
    }

    /**
     * Order matters: interval, debugger flag and deleted-object display are saved before
     * loggingOptions, and everything after it is applied only if logging setup succeeds.
     */
    void OKButton_Action(java.awt.event.ActionEvent event)
    {
	ProgramModel pm = ProgramModel.getInstance();
	EventDB eventDB = pm.getEventDB();
	String selectedItem;
	int     newDS = 0;
	int     currstate = ControlPanel.getInstance().getState();
        boolean dyup = true;

        // dyup ends up false only while a run or replay is active or paused and the control panel
        // is not ready to replay or run; then a disk-buffer change is reported as deferred.
        if ((!ControlPanel.getInstance().isReadyToReplayOrRun()) && ((currstate == ControlPanel.STATE_REPLAYING) ||
	     (currstate == ControlPanel.STATE_PAUSED_REPLAY) ||
	     (currstate == ControlPanel.STATE_PAUSED_RUN) ||
	     (currstate == ControlPanel.STATE_RUN_PROGRAM)))
	    dyup = false;
	// save and set update interval
	selectedItem = DynamicIntervalChoice.getSelectedItem();
	int dynupseconds = new Integer(selectedItem).intValue();
	// Compared in milliseconds, e.g. choosing "5" gives 5000, and the model and the UpdateInterval
	// property change only when that differs from the current value.
	if (dynupseconds*1000 != pm.getUpdateTime())
	{
	    pm.setUpdateTime(dynupseconds*1000);
	    m_globalState.m_savedState.put("UpdateInterval", Integer.toString(dynupseconds));
	}
	// Graphical is saved as 4 and command line as 0, the two values the constructor's test tells
	// apart.
	if (DebugGUIButton.getState())
	    m_globalState.m_savedState.put("DebugGUIFlag", Integer.toString(4));
	else
	    m_globalState.m_savedState.put("DebugGUIFlag", Integer.toString(0));
	if (DeletedObjectsBox.getState() !=
	    m_globalState.m_savedState.getBooleanProperty("ShowDeletedObjects", false))
	    m_globalState.m_savedState.put("ShowDeletedObjects", DeletedObjectsBox.getState());
	// save and set logging options
	if (!loggingOptions())
	    return;
	// Released only once logging succeeded, so a failed logging step keeps the slot held while the
	// dialog stays open.
	Useage.getInstance().clearInUse(3);	// regardless
	try
	{
	    /*
	     * Synch checkbox
	     */
	    if (SynchCheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("IsSynched",false))
	    {
		// Without an event database the choice is still saved, so it applies only through the
		// saved properties; checked sends 65535, unchecked 0.
		if (eventDB != null)
		    eventDB.ProcessEnableSynchEvents(SynchCheckbox.getState()? 65535 : 0);
		m_globalState.m_savedState.put("IsSynched",SynchCheckbox.getState());
	    }
	    /*
	     * Store in User Properties the Event Data that is going to be collected.
	     */
	    boolean eventsBitMaskChanged = false;
	    /*
	     * Thread scheduling events
	     */
	    if (TSECheckbox.getState() != m_globalState.m_savedState.getBooleanProperty("DoesTSE", false))
	    {
		// The flag only records that some collection box changed; the mask itself is rebuilt from
		// all four saved properties below.
		eventsBitMaskChanged = true;
		m_globalState.m_savedState.put("DoesTSE", TSECheckbox.getState());
	    }
	    /*
	     * "Once" events
	     */
	    if (onceCheckbox.getState() != m_globalState.m_savedState.getBooleanProperty("DoesOnce", false))
	    {
		eventsBitMaskChanged = true;
		m_globalState.m_savedState.put("DoesOnce", onceCheckbox.getState());
	    }
	    /*
	     * Keyed events
	     */
	    if (keyCheckbox.getState() != m_globalState.m_savedState.getBooleanProperty("DoesKey", false))
	    {
		eventsBitMaskChanged = true;
		m_globalState.m_savedState.put("DoesKey", keyCheckbox.getState());
	    }
	    if (libCheckbox.getState() != m_globalState.m_savedState.getBooleanProperty("DoesLibc", false))
	    {
		eventsBitMaskChanged = true;
		// The saved property is written before the mask is built, so the mask always reflects the
		// checkbox states.
		m_globalState.m_savedState.put("DoesLibc", libCheckbox.getState());
	    }
	    /*
	     * Set the bitmask to show what events we want. We start with all
	     * events, then remove events as necessary if the associated events
	     * have been turned off.
	     */
	    int defaultBitMask = 65535;
	    // If Thread Scheduling Events checkbox is not turned on, mask TSE bit out of bitmask.
	    if (!m_globalState.m_savedState.getBooleanProperty("DoesTSE", false))
		defaultBitMask = defaultBitMask & ~0x40;
	    // if "Once" events checkbox not turned on, mask bit out of bitmask.
	    if (!m_globalState.m_savedState.getBooleanProperty("DoesOnce", false))
		defaultBitMask = defaultBitMask & ~0x20;
	    // if KEYED events checkbox not turned on, mask bits out of bitmask.
	    if (!m_globalState.m_savedState.getBooleanProperty("DoesKey", false)) {
		defaultBitMask = defaultBitMask & ~4;
	    }
            if (!m_globalState.m_savedState.getBooleanProperty("DoesLibc", false))
            {
                defaultBitMask = defaultBitMask & ~0x1000;
            }
	    // Example: with all four boxes off, 65535 minus 0x40, 0x20, 4 and 0x1000 gives 61339
	    // (0xEF9B). The mask is sent only when a box changed, and a VTException from any database
	    // call jumps to the catch, skipping the later steps.
	    if (eventsBitMaskChanged)
	    {
	        if (eventDB != null)
		    eventDB.ProcessEnableEvents(defaultBitMask);
	    }
	    /*
	     * System Events checkbox
	     */
	    if (SystemEventsCheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("ShowSystemEvents", false))
	    {
		// Only saved here; nothing in this method sends the system-events choice to the event
		// database.
		m_globalState.m_savedState.put("ShowSystemEvents", SystemEventsCheckbox.getState());
	    }
	    // save and set call depth
	    selectedItem = CallStackChoice.getSelectedItem();
	    // Parsed from the item text, so "16" gives 16; the depth is sent and saved only when the
	    // choice is enabled and differs from the saved CallDepth.
	    int curDepth = new Integer(selectedItem).intValue();
	    if (CallStackChoice.isEnabled() && curDepth != m_globalState.m_savedState.getIntProperty("CallDepth", -1))
	    {
	        if (eventDB != null)
		    eventDB.ProcessSetCollectedCalls(curDepth);
		m_globalState.m_savedState.put("CallDepth", Integer.toString(curDepth));
	    }
	    selectedItem = diskSpaceChoice.getSelectedItem();
	    int curDS;
	    if(selectedItem == "None")
	      curDS = 0;
	    else{
		// The number before the first space gives MB, e.g. "256 MB" gives 256; "1 GB" parses to 1
		// and is turned into 1024.
		int index =  selectedItem.indexOf(' ');
		curDS = new Integer(selectedItem.substring(0,index)).intValue();
		if(curDS == 1)
		  curDS = 1024;
	    }
	    // newDS marks a changed disk size so the deferred-change note below can be shown; the
	    // saved value changes even when no event database exists.
	    if (m_globalState.m_savedState.getIntProperty("DiskSpace", -1) != curDS)
	    {
	        newDS = 1;
		m_globalState.m_savedState.put("DiskSpace", Integer.toString(curDS));
		if (eventDB != null)
		    eventDB.ProcessSetDiskBufferSize(curDS);
	    }
	}
	catch (VTException e)
	{
	    // On failure the user sees a message, yet the dialog is still hidden below, and changes
	    // made before the failing call stay saved.
	    MessageHandler.getInstance().handleMessage(this,
		new Message(1, "Failed to change options.", false),
		e, -1L);
	}
	// Shown only when the disk size changed during an active or paused run or replay that is not
	// ready to replay or run.
	if ((newDS == 1) && !dyup)
	    MessageHandler.getInstance().handleMessage(this,	new Message(2,
	    "Data buffering changes take effect on the next program run.", false), null, -2L);
	// Reached on success or after a VTException, never after a failed loggingOptions.
	setVisible(false);
    }

    /**
     * Applies the trace checkbox and filename only while a run is paused; in every other state it
     * returns true and changes nothing. A false return is the only way OK keeps the dialog open.
     */
    private boolean loggingOptions()
    {
 	// Outside the paused-run state the logging controls are left without effect, so OK proceeds
 	// with the rest of the settings.
 	if (ControlPanel.getInstance().getState() != ControlPanel.STATE_PAUSED_RUN)
	    return true;
	int oldSt = m_logfile.getState();
	LogDialog logDialog = LogDialog.m_instance;
	String logFileName = LogFileTextField.getText().trim();
	boolean state = LogCheckbox.getState();
	// two cases here, either we're logging, or we're not logging
	if ((oldSt == 3) || (oldSt == 4))
	{
	    // A file stays open only when the box is still checked and the field matches the current
	    // filename; otherwise it is closed before any new setup.
	    if (!state || !logFileName.equals(m_logfile.getFilename()))
	    {
		// Closing first means that if the new file fails to open, no trace file stays open.
		m_logfile.closeFile();
		if (!state)	// turn unclicked
		{
		    // if we have a different non-blank filename, verify it exists
		    if (logFileName != null && logFileName.length() != 0)
			return logDialog.setAndVerifyFile(logFileName);
                        // Unchecked with an empty field: the file is closed and no new name is
                        // set.
                        return true;
		}
		else
		{
		    // if we checked it on, it must be non-null and set up as logfile.
		    if (!logDialog.setAndOpenFile(logFileName))
			return false;
		    else		// we have set the logfile.
			m_logfile.setLogging(true);
		    // Tells the control panel which file it is now writing so its own display matches this
		    // dialog.
		    ControlPanel.getInstance().setWritingFile(logFileName);
		    ControlPanel.getInstance().setWritingFileEnable(true);
		    return true;
		}
	    }	// else the box stays ticked on the same file, so nothing changes
	}
	else			// not logging
	{
	    // A disabled checkbox means its state was not user-controlled, so logging settings are
	    // left untouched.
	    if (!LogCheckbox.isEnabled())
		return true;
	    if (!state)	// turn unclicked
	    {
		// if we have a different non-blank filename, verify it exists
		if (logFileName != null && logFileName.length() != 0)
		    return logDialog.setAndVerifyFile(logFileName);
		return true;
	    }
	    else
	    {
		// if we checked it on, it must be non-null and set up as logfile.
		if (!logDialog.setAndOpenFile(logFileName))
		    return false;
		else		// we have set the logfile.
		    m_logfile.setLogging(true);
		ControlPanel.getInstance().setWritingFile(logFileName);
		ControlPanel.getInstance().setWritingFileEnable(true);
		return true;
	    }
	}
	// Reached only when a file is open, the box is still checked and the filename is unchanged.
	return true;
    }
}
