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

import symantec.itools.awt.BorderPanel;
import symantec.itools.awt.RadioButtonGroupPanel;

/**
 * This is the modal Options dialog with General and Data Collection tabs. The constructor loads
 * the saved state, LogFile and ProgramModel into the controls, and OK writes back only the values
 * that changed.
 */
public class OptionsDialog extends Dialog{
    private ProgramModel m_programModel;
    private GlobalState m_globalState;
    private LogFile m_logfile;

    public OptionsDialog(Frame parent)
    {
	super(parent, true);
	// GridBagLayout places the children, so the setBounds calls below only give starting
	// positions.
	setLayout(new GridBagLayout());
	setVisible(false);
	setSize(420,440);
	ButtonPanel = new java.awt.Panel();
	ButtonPanel.setLayout(new GridLayout(1,3,30,10));
	ButtonPanel.setBounds(20,384,380,23);
	GridBagConstraints gbc152 = new GridBagConstraints();
	gbc152.gridx = 0;
	gbc152.gridy = 1;
	gbc152.weightx = 1.0;
	gbc152.fill = GridBagConstraints.HORIZONTAL;
	gbc152.insets = new Insets(10,20,10,20);
	gbc152.ipadx = 103;
	((GridBagLayout)getLayout()).setConstraints(ButtonPanel, gbc152);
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
	tabManager.setTabLabels(jclass.util.JCUtilConverter.toStringList("General\nData Collection", '\n'));
	tabManager.setBounds(10,10,400,364);
	GridBagConstraints gbc163 = new GridBagConstraints();
	gbc163.gridx = 0;
	gbc163.gridy = 0;
	gbc163.weightx = 1.0;
	gbc163.weighty = 1.0;
	gbc163.fill = GridBagConstraints.BOTH;
	gbc163.insets = new Insets(10,10,0,10);
	// The negative internal padding shrinks the tab manager below its preferred size so the
	// 420x440 dialog still fits it with the button row.
	gbc163.ipadx = -33;
	gbc163.ipady = -126;
	((GridBagLayout)getLayout()).setConstraints(tabManager, gbc163);
	add(tabManager);
	generalPanel = new VTBorderPanel(10,5);
	GridBagLayout layout164;
	layout164 = new GridBagLayout();
	generalPanel.setLayout(layout164);
	generalPanel.setBounds(1,1,398,360);
	tabManager.add(generalPanel);
	DebugPanel = new symantec.itools.awt.RadioButtonGroupPanel();
	// These setters can veto. A veto is ignored and the panel keeps its default.
	try{
	((RadioButtonGroupPanel)DebugPanel).setSelectedRadioButtonIndex(0);
	}
	catch(java.beans.PropertyVetoException e){}

	try{
	((BorderPanel)DebugPanel).setLabel("Debugger Interface");
	}
	catch(java.beans.PropertyVetoException e){}

	try{
	((BorderPanel)DebugPanel).setIPadSides(25);
	}
	catch(java.beans.PropertyVetoException e){}

	try{
	((BorderPanel)DebugPanel).setAlignStyle(0);
	}
	catch(java.beans.PropertyVetoException e){}

	((BorderPanel)DebugPanel).setLayout(new GridLayout(1,2,0,0));
	GridBagConstraints gbc168 = new GridBagConstraints();
	gbc168.gridx = 0;
	gbc168.gridy = 5;
	gbc168.anchor=GridBagConstraints.NORTHWEST;
	gbc168.weighty = 1.0;
	gbc168.weightx = 1.0;
	gbc168.fill = GridBagConstraints.HORIZONTAL;
	gbc168.insets = new Insets(10,10,0,10);
	layout164.setConstraints(DebugPanel, gbc168);
	generalPanel.add(DebugPanel);
	DebugCLButton = new java.awt.Checkbox("Command line");
	DebugCLButton.setBounds(0,0,147,42);
	DebugPanel.add(DebugCLButton);
	DebugCLButton.setState(true);
	DebugGUIButton = new java.awt.Checkbox("Graphical");
	DebugGUIButton.setBounds(147,0,147,42);
	DebugPanel.add(DebugGUIButton);
	DynamicUpdatePanel = new java.awt.Panel();
	GridBagLayout layout171;
	layout171 = new GridBagLayout();
	DynamicUpdatePanel.setLayout(layout171);
	GridBagConstraints gbc172 = new GridBagConstraints();
	gbc172.gridx = 0;
	gbc172.gridy = 3;
	gbc172.anchor = GridBagConstraints.WEST;
	gbc172.fill = GridBagConstraints.NONE;
	gbc172.insets = new Insets(10,10,0,0);
	layout164.setConstraints(DynamicUpdatePanel, gbc172);
	generalPanel.add(DynamicUpdatePanel);

	label1 = new java.awt.Label("Update dynamic windows every");
	label1.setBounds(0,0,186,23);

	GridBagConstraints gbc179 = new GridBagConstraints();
	gbc179.gridx = 0;
	gbc179.gridy = 0;
	gbc179.weighty = 1.0;
	gbc179.fill = GridBagConstraints.NONE;
	gbc179.insets = new Insets(0,0,0,0);
	layout171.setConstraints(label1, gbc179);
	DynamicUpdatePanel.add(label1);
	DynamicIntervalChoice = new java.awt.Choice();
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

	GridBagConstraints gbc181 = new GridBagConstraints();
	gbc181.fill = GridBagConstraints.NONE;
	gbc181.insets = new Insets(0,0,0,0);
	layout171.setConstraints(DynamicIntervalChoice, gbc181);
	DynamicUpdatePanel.add(DynamicIntervalChoice);

	IntervalLabel2 = new java.awt.Label("second(s).");
	IntervalLabel2.setBounds(243,0,73,23);

	GridBagConstraints gbc182 = new GridBagConstraints();
	gbc182.fill = GridBagConstraints.NONE;
	gbc182.insets = new Insets(0,8,0,0);
	layout171.setConstraints(IntervalLabel2, gbc182);
	DynamicUpdatePanel.add(IntervalLabel2);
	DeletedObjectsBox = new java.awt.Checkbox("Show deleted objects");
	GridBagConstraints gbc151 = new GridBagConstraints();
	gbc151.gridx = 0;
	gbc151.gridy = 2;
	gbc151.anchor = GridBagConstraints.WEST;
	gbc151.fill = GridBagConstraints.NONE;
	gbc151.insets = new Insets(5,10,0,0);
	layout164.setConstraints(DeletedObjectsBox, gbc151);
	generalPanel.add(DeletedObjectsBox);
	SystemEventsCheckbox = new java.awt.Checkbox("Display internal DECthread objects");
	GridBagConstraints gbc173 = new GridBagConstraints();
	gbc173.gridx = 0;
	gbc173.gridy = 1;
	gbc173.anchor = GridBagConstraints.WEST;
	gbc173.fill = GridBagConstraints.NONE;
	gbc173.insets = new Insets(5,10,0,0);
	layout164.setConstraints(SystemEventsCheckbox, gbc173);
	generalPanel.add(SystemEventsCheckbox);
	SynchCheckbox = new java.awt.Checkbox("Synchronize the tool with the application");
	GridBagConstraints gbc174 = new GridBagConstraints();
	gbc174.gridx = 0;
	gbc174.gridy = 0;
	gbc174.anchor = GridBagConstraints.WEST;
	gbc174.fill = GridBagConstraints.NONE;
	gbc174.insets = new Insets(10,10,0,0);
	layout164.setConstraints(SynchCheckbox, gbc174);
	generalPanel.add(SynchCheckbox);
	dataPanel = new VTBorderPanel(10,5);
	GridBagLayout layout175;
	layout175 = new GridBagLayout();
	dataPanel.setLayout(layout175);
	// The data page starts hidden, leaving the general page shown first.
	dataPanel.setVisible(false);
	dataPanel.setBounds(1,1,398,360);
	tabManager.add(dataPanel);
	TSECheckbox = new java.awt.Checkbox("Collect thread scheduling events");
	TSECheckbox.setBounds(10,6,209,23);
	GridBagConstraints gbc176 = new GridBagConstraints();
	gbc176.gridx = 0;
	gbc176.gridy = 0;
	gbc176.weighty = 1.0;
	gbc176.anchor = GridBagConstraints.WEST;
	gbc176.fill = GridBagConstraints.NONE;
	gbc176.insets = new Insets(0,10,0,0);
	layout175.setConstraints(TSECheckbox, gbc176);
	dataPanel.add(TSECheckbox);
	CallStackPanel = new java.awt.Panel();
	GridBagLayout layout180;
	layout180 = new GridBagLayout();
	CallStackPanel.setLayout(layout180);
	CallStackPanel.setBounds(10,130,251,26);
	GridBagConstraints gbc181bis = new GridBagConstraints();
	gbc181bis.gridx = 0;
	gbc181bis.gridy = 4;
	gbc181bis.weightx = 1.0;
	gbc181bis.weighty = 1.0;
	gbc181bis.anchor = GridBagConstraints.WEST;
	gbc181bis.fill = GridBagConstraints.NONE;
	gbc181bis.insets = new Insets(0,10,0,0);
	layout175.setConstraints(CallStackPanel, gbc181bis);
	dataPanel.add(CallStackPanel);

	DisplayLabel = new java.awt.Label("Show");
	DisplayLabel.setBounds(0,1,45,23);

	GridBagConstraints gbc186 = new GridBagConstraints();
	gbc186.gridx = 0;
	gbc186.gridy = 0;
	gbc186.weighty = 1.0;
	gbc186.anchor = GridBagConstraints.WEST;
	gbc186.fill = GridBagConstraints.NONE;
	gbc186.insets = new Insets(0,0,0,0);
	layout180.setConstraints(DisplayLabel, gbc186);
	CallStackPanel.add(DisplayLabel);
	CallStackChoice = new java.awt.Choice();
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

	GridBagConstraints gbc188 = new GridBagConstraints();
	gbc188.gridx = 1;
	gbc188.gridy = 0;
	gbc188.anchor = GridBagConstraints.WEST;
	gbc188.fill = GridBagConstraints.NONE;
	gbc188.insets = new Insets(5,5,0,0);
	layout180.setConstraints(CallStackChoice, gbc188);
	CallStackPanel.add(CallStackChoice);

	LevelsLabel = new java.awt.Label("level(s) of the call stack.");
	LevelsLabel.setBounds(107,1,144,23);

	GridBagConstraints gbc189 = new GridBagConstraints();
	gbc189.gridx = 2;
	gbc189.gridy = 0;
	gbc189.anchor = GridBagConstraints.WEST;
	gbc189.fill = GridBagConstraints.NONE;
	gbc189.insets = new Insets(0,8,0,0);
	layout180.setConstraints(LevelsLabel, gbc189);
	CallStackPanel.add(LevelsLabel);
	keyCheckbox = new java.awt.Checkbox("Collect Key Events");
	keyCheckbox.setBounds(10,37,131,23);
	GridBagConstraints gbc177 = new GridBagConstraints();
	gbc177.gridx = 0;
	gbc177.gridy = 1;
	gbc177.weighty = 1.0;
	gbc177.anchor = GridBagConstraints.WEST;
	gbc177.fill = GridBagConstraints.NONE;
	gbc177.insets = new Insets(0,10,0,0);
	layout175.setConstraints(keyCheckbox, gbc177);
	dataPanel.add(keyCheckbox);
	onceCheckbox = new java.awt.Checkbox("Collect Once Events");
	onceCheckbox.setBounds(10,68,140,23);
	GridBagConstraints gbc178 = new GridBagConstraints();
	gbc178.gridx = 0;
	gbc178.gridy = 2;
	gbc178.weighty = 1.0;
	gbc178.anchor = GridBagConstraints.WEST;
	gbc178.fill = GridBagConstraints.NONE;
	gbc178.insets = new Insets(0,10,0,0);
	layout175.setConstraints(onceCheckbox, gbc178);
	dataPanel.add(onceCheckbox);
	logPanel = new VTBorderPanel(10,VTBorderPanel.PLAIN);
	GridBagLayout layout183;
	layout183 = new GridBagLayout();
	logPanel.setLayout(layout183);
	logPanel.setBounds(0,191,369,112);
	GridBagConstraints gbc184 = new GridBagConstraints();
	gbc184.gridx = 0;
	gbc184.gridy = 6;
	gbc184.weighty = 1.0;
	gbc184.fill = GridBagConstraints.BOTH;
	gbc184.insets = new Insets(0,0,0,0);
	layout175.setConstraints(logPanel, gbc184);
	dataPanel.add(logPanel);
	LogCheckbox = new java.awt.Checkbox("Record events in a trace file");
	LogCheckbox.setBounds(10,12,181,23);
	GridBagConstraints gbc185 = new GridBagConstraints();
	gbc185.gridx = 0;
	gbc185.gridy = 5;
	gbc185.weighty = 1.0;
	gbc185.anchor = GridBagConstraints.WEST;
	gbc185.fill = GridBagConstraints.NONE;
	gbc185.insets = new Insets(5,10,0,0);
	layout183.setConstraints(LogCheckbox, gbc185);
	logPanel.add(LogCheckbox);

	LogFilePanel = new java.awt.Panel();
	GridBagLayout layout190;
	layout190 = new GridBagLayout();
	LogFilePanel.setLayout(layout190);

	LogFilePanel.setBounds(30,55,318,60);

	GridBagConstraints gbc191 = new GridBagConstraints();
	gbc191.gridx = 0;
	gbc191.gridy = 6;
	gbc191.weightx = 1.0;
	gbc191.weighty = 1.0;
	gbc191.anchor = GridBagConstraints.WEST;
	gbc191.fill = GridBagConstraints.HORIZONTAL;
	gbc191.insets = new Insets(5,30,0,0);
	layout183.setConstraints(LogFilePanel, gbc191);
	logPanel.add(LogFilePanel);

	LogFileLabel = new java.awt.Label("Trace file");
	LogFileLabel.setBounds(0,0,64,23);

	GridBagConstraints gbc193 = new GridBagConstraints();
	gbc193.weighty = 1.0;
	gbc193.fill = GridBagConstraints.NONE;
	gbc193.insets = new Insets(0,0,0,0);
	layout190.setConstraints(LogFileLabel, gbc193);
	LogFilePanel.add(LogFileLabel);
	LogFileTextField = new VTComboBox();
	LogFileTextField.setBounds(64,0,221,23);

	GridBagConstraints gbc194 = new GridBagConstraints();
	gbc194.weightx = 1.0;
	gbc194.fill = GridBagConstraints.HORIZONTAL;
	gbc194.insets = new Insets(0,0,0,0);
	layout190.setConstraints(LogFileTextField, gbc194);
	LogFilePanel.add(LogFileTextField);
	LogFileDotsButton = new java.awt.Button();
	LogFileDotsButton.setActionCommand("button");
	LogFileDotsButton.setLabel("...");
	LogFileDotsButton.setBounds(290,0,23,23);

	GridBagConstraints gbc195 = new GridBagConstraints();
	gbc195.fill = GridBagConstraints.NONE;
	gbc195.insets = new Insets(0,5,0,5);
	layout190.setConstraints(LogFileDotsButton, gbc195);
	LogFilePanel.add(LogFileDotsButton);
	diskBufferPanel = new java.awt.Panel();
	GridBagLayout layout176;
	layout176 = new GridBagLayout();
	diskBufferPanel.setLayout(layout176);
	diskBufferPanel.setBounds(10,164,276,23);
	GridBagConstraints gbc177bis = new GridBagConstraints();
	gbc177bis.gridx = 0;
	gbc177bis.gridy = 5;
	gbc177bis.weightx = 1.0;
	gbc177bis.weighty = 1.0;
	gbc177bis.anchor = GridBagConstraints.WEST;
	gbc177bis.fill = GridBagConstraints.NONE;
	gbc177bis.insets = new Insets(0,10,0,0);
	layout175.setConstraints(diskBufferPanel, gbc177bis);
	dataPanel.add(diskBufferPanel);

	diskSpaceLabel = new java.awt.Label("Disk space used for event buffering");
	diskSpaceLabel.setBounds(0,0,207,23);

	GridBagConstraints gbc177a = new GridBagConstraints();
	gbc177a.gridx = 0;
	gbc177a.gridy = 0;
	gbc177a.weighty = 1.0;
	gbc177a.anchor = GridBagConstraints.WEST;
	gbc177a.fill = GridBagConstraints.NONE;
	gbc177a.insets = new Insets(0,0,0,0);
	layout176.setConstraints(diskSpaceLabel, gbc177a);
	diskBufferPanel.add(diskSpaceLabel);
	diskSpaceChoice = new java.awt.Choice();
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

	GridBagConstraints gbc177b = new GridBagConstraints();
	gbc177b.gridx = 1;
	gbc177b.gridy = 0;
	gbc177b.anchor = GridBagConstraints.WEST;
	gbc177b.fill = GridBagConstraints.NONE;
	gbc177b.insets = new Insets(0,0,0,0);
	layout176.setConstraints(diskSpaceChoice, gbc177b);
	diskBufferPanel.add(diskSpaceChoice);
	libCheckbox = new java.awt.Checkbox("Collect events for all system runtime library internals");
	libCheckbox.setBounds(10,99,315,23);
	GridBagConstraints gbc186bis = new GridBagConstraints();
	gbc186bis.gridx = 0;
	gbc186bis.gridy = 3;
	gbc186bis.weighty = 1.0;
	gbc186bis.anchor = GridBagConstraints.WEST;
	gbc186bis.fill = GridBagConstraints.NONE;
	gbc186bis.insets = new Insets(0,10,0,0);
	layout175.setConstraints(libCheckbox, gbc186bis);
	dataPanel.add(libCheckbox);
	setTitle("Options");
	addWindowListener(new SymWindow(this));
	SymAction	lSymAction = new SymAction();
	LogFileDotsButton.addActionListener(lSymAction);
	CancelButton.addActionListener(lSymAction);
	OKButton.addActionListener(lSymAction);

	HelpButton.addActionListener(new java.awt.event.ActionListener()
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			VTHelp.getInstance().display(552L);
		}
	    });

	m_programModel = ProgramModel.getInstance();
	m_globalState = GlobalState.getInstance();
	SynchCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("IsSynched",false));
	TSECheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesTSE", false));
	onceCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesOnce", false));
	keyCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesKey", false));
	libCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("DoesLibc", false));
	SystemEventsCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("ShowSystemEvents", false));
	DeletedObjectsBox.setState(m_globalState.m_savedState.getBooleanProperty("ShowDeletedObjects", false));
	// The flag is stored as 4 or 0. Any nonzero value, including -1 when the property is missing,
	// selects the graphical debugger.
	if(m_globalState.m_savedState.getIntProperty("DebugGUIFlag",-1) != 0){
	    DebugGUIButton.setState(true);
	}
	else{
	    DebugCLButton.setState(true);
	}
	m_logfile = LogFile.m_instance;
	// States 3 and 4 count as logging here. State 0 means there is no filename to show.
	if (m_logfile.getState() == 3 ||
	    m_logfile.getState() == 4)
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
	int     curValue = m_globalState.m_savedState.getIntProperty("CallDepth", -1);
	// An unlisted depth, such as the default -1, matches no item, so the "0" selected earlier
	// remains.
	CallStackChoice.select(new Integer(curValue).toString());
	// Sizes are in MB, and 1024 stands for the "1 GB" item. An unlisted value leaves "None"
	// selected.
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
	// The model keeps milliseconds while the list shows seconds. For example, 5000 selects "5",
	// and a value that is not listed leaves "1" selected.
	DynamicIntervalChoice.select(new Integer(m_programModel.getUpdateTime()/1000).toString());
    }

    boolean fComponentsAdjusted = false;

    /**
     * The size is read before super.addNotify() because insets are known only once the peer
     * exists. The window is then grown by the insets and every child is shifted by the top-left
     * inset. Example: a 420x440 size with insets 4,4,23,4 becomes 428x467.
     */
    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();
	/* show a wait cursor while the peer is created */
	getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        super.addNotify();

	getParent().setCursor(Cursor.getDefaultCursor()); /* reset the cursor */

        // addNotify can run again after the peer is removed. This flag keeps the grow-and-shift
        // from being applied twice.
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
    public OptionsDialog(Frame parent, String title)
    {
	this(parent);
	setTitle(title);
    }
    public void show()
    {
	FrameView.autoPosition(this, getParent());
	// As in the constructor, states 3 and 4 count as logging.
	if(m_logfile.getState() == 3 || m_logfile.getState() == 4)
	    LogCheckbox.setState(true);
	else
	    LogCheckbox.setState(false);
	if (m_logfile.getState() != 0)
	    LogFileTextField.setText(m_logfile.getFilename());
	int state = ControlPanel.getInstance().getState();
	// In these control panel states the trace file controls are disabled, and loggingOptions then
	// skips them. Nothing in show() re-enables them.
	if ((state == 2) ||
	    (state == 1) ||
	    (state == 5) ||
	    (state == 6) ||
	    (state == 3) ||
	    (state == 7)) {
	    LogCheckbox.setEnabled(false);
	    LogFileTextField.setEnabled(false);
	    LogFileLabel.setEnabled(false);
	    LogFileDotsButton.setEnabled(false);
	}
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
     * Forwards closing events only when their source is the dialog this adapter was built for.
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
	    dialog = adaptee;
	}
    }
    void Dialog1_WindowClosing(java.awt.event.WindowEvent event)
    {
	// CancelButton_Action does not read its event, so closing the window behaves exactly like
	// Cancel.
	CancelButton_Action((java.awt.event.ActionEvent) null); // should be just like hitting cancel.
    }

    void LogFileDotsButton_Action(java.awt.event.ActionEvent event)
    {
	// The trimmed field text seeds the file dialog, so surrounding blanks are not passed on.
	String initLogFileName = LogFileTextField.getText().trim();
	/*
	 * Get filename to log the trace
	 */
	String logfile =    ControlPanel.getInstance().getLogFileDialog().displayDialog(
	"Trace File",initLogFileName,"*.trc");
	// A null result from the file dialog leaves the field unchanged.
	if (logfile != null)
	      LogFileTextField.setText(logfile);
    }
    /**
     * A single listener dispatches OK, Cancel and the "..." button by event source.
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
     * Cancel saves nothing. It only clears in-use slot 3, the same slot OK clears, and hides the
     * dialog.
     */
    void CancelButton_Action(java.awt.event.ActionEvent event)
    {
	Useage.getInstance().clearInUse(3);
	setVisible(false);
    }

    void OKButton_Action(java.awt.event.ActionEvent event)
    {
	ProgramModel pm = ProgramModel.getInstance();
	EventDB eventDB = pm.getEventDB();
	String oldChoice;
	int     newDS = 0;
	int     currstate = ControlPanel.getInstance().getState();
        boolean dyup = true;

        // dyup is false only when the control panel is not ready to replay or run and its state is
        // 2, 3, 4 or 7.
        if ((!ControlPanel.getInstance().isReadyToReplayOrRun()) && ((currstate == 2) ||
	     (currstate == 7) ||
	     (currstate == 4) ||
	     (currstate == 3)))
	    dyup = false;
	// save and set update interval
	oldChoice = DynamicIntervalChoice.getSelectedItem();
	int dynupseconds = new Integer(oldChoice).intValue();
	// Seconds from the list are converted to milliseconds for the model, e.g. "30" becomes 30000.
	// The saved property keeps seconds.
	if (dynupseconds*1000 != pm.getUpdateTime())
	{
	    pm.setUpdateTime(dynupseconds*1000);
	    m_globalState.m_savedState.put("UpdateInterval", Integer.toString(dynupseconds));
	}
	// The saved value is 4 for graphical and 0 for command line, which the constructor reads back
	// as nonzero versus zero.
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
	// Reached only when loggingOptions returned true. On false the dialog stays open and the
	// in-use flag stays set, but the update interval, DebugGUIFlag and ShowDeletedObjects have
	// already been saved.
	Useage.getInstance().clearInUse(3);	// regardless
	// Each setting is saved only if it differs from the stored value. Sync and call depth are
	// stored after their EventDB call, so a VTException there leaves the old value saved. The
	// event flags and disk space are stored before their call. A null EventDB still lets every
	// property be saved.
	try
	{
	    /*
	     * Synch checkbox
	     */
	    if (SynchCheckbox.getState() !=
		m_globalState.m_savedState.getBooleanProperty("IsSynched",false))
	    {
		// With no EventDB the sync choice is still saved. 65535 turns all sync events on and 0
		// turns them off.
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
	    // Example: with TSE, once, key and libc all off, 0xFFFF & ~(0x40|0x20|0x4|0x1000) =
	    // 0xEF9B. The mask is rebuilt from the saved properties just written above, so it matches
	    // the current checkboxes. It is sent only when at least one of the four flags changed.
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
		m_globalState.m_savedState.put("ShowSystemEvents", SystemEventsCheckbox.getState());
	    }
	    // save and set call depth
	    oldChoice = CallStackChoice.getSelectedItem();
	    int curDepth = new Integer(oldChoice).intValue();
	    // The depth is sent and saved only when the list is enabled and the value differs from the
	    // stored CallDepth.
	    if (CallStackChoice.isEnabled() && curDepth != m_globalState.m_savedState.getIntProperty("CallDepth", -1))
	    {
	        if (eventDB != null)
		    eventDB.ProcessSetCollectedCalls(curDepth);
		m_globalState.m_savedState.put("CallDepth", Integer.toString(curDepth));
	    }
	    oldChoice = diskSpaceChoice.getSelectedItem();
	    int curDS;
	    // Item text and stored value differ. "None" stores 0, "16 MB" is cut at its space to 16,
	    // and "1 GB" parses as 1 and is stored as 1024. These are the same numbers the
	    // constructor's switch maps back to indexes 0 through 9.
	    if(oldChoice == "None")
	      curDS = 0;
	    else{
		int index =  oldChoice.indexOf(' ');
		curDS = new Integer(oldChoice.substring(0,index)).intValue();
		if(curDS == 1)
		  curDS = 1024;
	    }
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
	    // A failure stops the remaining option changes, but whatever was applied before it stays.
	    // The dialog still closes below.
	    MessageHandler.getInstance().handleMessage(this,
		new Message(1, "Failed to change options.", false),
		e, -1L);
	}
	// The buffering notice appears only when the disk space value actually changed while dyup is
	// false.
	if ((newDS == 1) && !dyup)
	    MessageHandler.getInstance().handleMessage(this,	new Message(2,
	    "Data buffering changes take effect on the next program run.", false), (VTException)null, -2L);
	setVisible(false);
    }

    private boolean loggingOptions()
    {
 	// Logging options are applied only in control panel state 4. In any other state this returns
 	// true and leaves the trace file alone.
 	if (ControlPanel.getInstance().getState() != 4)
	    return true;
	ProgramModel.getInstance();
	ProgramModel.getEventDB();
	int oldSt = m_logfile.getState();
	LogDialog logDialog = LogDialog.m_instance;
	String initLogFileName = LogFileTextField.getText().trim();
	boolean state = LogCheckbox.getState();
	// two cases here, either we're logging, or we're not logging
	if ((oldSt == 3) || (oldSt == 4))
	{
	    if (!state || !initLogFileName.equals(m_logfile.getFilename()))
	    {
		// The current file is closed before the new name is verified or opened. If that open
		// fails, false is returned with the old file already closed.
		m_logfile.closeFile();
		if (!state)	// turn unclicked
		{
		    // if we have a different non-blank filename, verify it exists
		    if (initLogFileName != null && initLogFileName.length() != 0)
			return logDialog.setAndVerifyFile(initLogFileName);
                        return true;
		}
		else
		{
		    // if we checked it on, it must be non-null and set up as logfile.
		    if (!logDialog.setAndOpenFile(initLogFileName))
			return false;
		    else		// we have set the logfile.
			m_logfile.setLogging(true);
		    ControlPanel.getInstance().setWritingFile(initLogFileName);
		    ControlPanel.getInstance().setWritingFileEnable(true);
		    return true;
		}
	    }	// else the box stays ticked on the same file, so nothing changes
	}
	else			// not logging
	{
	    // A disabled log checkbox means show() locked the log controls. The field contents are
	    // then ignored.
	    if (!LogCheckbox.isEnabled())
		return true;
	    // Unchecked with a non-blank name, only setAndVerifyFile is run and no logging is started.
	    // A blank name is accepted as is.
	    if (!state)	// turn unclicked
	    {
		// if we have a different non-blank filename, verify it exists
		if (initLogFileName != null && initLogFileName.length() != 0)
		    return logDialog.setAndVerifyFile(initLogFileName);
		return true;
	    }
	    else
	    {
		// if we checked it on, it must be non-null and set up as logfile.
		if (!logDialog.setAndOpenFile(initLogFileName))
		    return false;
		else		// we have set the logfile.
		    m_logfile.setLogging(true);
		ControlPanel.getInstance().setWritingFile(initLogFileName);
		ControlPanel.getInstance().setWritingFileEnable(true);
		return true;
	    }
	}
	return true;
    }
}
