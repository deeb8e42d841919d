import com.dec.vt.lib.AckFailException;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

public class AlarmDialog extends java.awt.Dialog {

    private boolean m_wholeBox;	/* if this is the whole box or just the area */
    private String m_nameWithClass; /* name of violation */
    private String m_nameWithoutClass; /* name without class */
    private String m_severity;
    private Image m_image;
    private boolean m_loggingOn;		/* True if logging on */
    private EventDB m_eventDB;
    private EventData m_violationEvent;
    private Rule m_rule;
    private TemplateData m_template;
    protected ObjectPopup m_standardPopup;

    private final ProgramModel m_programModel = ProgramModel.getInstance();
    private final RuleSetupDialog m_rsd = RuleSetupDialog.getInstance();

    private int m_gridy;	// internal routines use these to see where to put
    private int m_sumMessageLines; // how many lines of text are we showing
    private int m_sumTableHeights; // how tall (in pixels) do we need
    private int m_countTables;	// for small tables and big tables

    private Vector m_liveLabels =	// list of live labels so they are not GC'd
	new Vector (5);

    SymMouse aSymMouse = new SymMouse (this);
    private AlarmDialog m_alarm = this;

    Panel topPanel;
    Panel detailsPanel;
    ScrollPane detailsScrollPane;
    JCLabel imagePanel1;
    JCLabel nameLabel;

    Panel TopButtonPanel;
    Panel bottomPanel;
    Checkbox logCheckbox;
    CheckboxGroup radioGroup;
    Checkbox suppressCheckbox;
    Checkbox continueCheckbox;
    Checkbox pauseCheckbox;
    Checkbox debugCheckbox;

    Button okButton;
    Button dismissButton;
    Button helpButton;
    EventTable eventTable;

    public AlarmDialog(Frame parent, boolean modal, EventData violationEvent,
		       Rule rule)
    {
	this(parent, modal, violationEvent, rule, true);
    }

    public AlarmDialog(Frame parent, boolean modal, EventData violationEvent,
		       Rule rule, boolean wholeBox)
    {
	super(parent, modal);
	m_wholeBox = wholeBox;
	m_violationEvent = violationEvent;
	m_rule = rule;
	m_template = m_rsd.getTemplateForRule (m_rule);
	m_eventDB = ProgramModel.getInstance().getEventDB();

	m_nameWithClass = m_template.m_templateName;
	// Keeps the text after the first '.'. With no '.', indexOf returns -1 and the whole name is
	// kept.
	m_nameWithoutClass = m_nameWithClass.substring
	    (m_nameWithClass.indexOf ('.') + 1);
	
	// Bit 1 is tested before bit 2, so a template with both bits set is shown as an Error.
	if ((m_template.m_templateFlags & 1) != 0) {
	    m_severity = "Error: ";
	    m_image = Util.getImage (6);
	} else if ((m_template.m_templateFlags & 2)
		   != 0) {
	    m_severity = "Warning: ";
	    m_image = Util.getImage (8);
	} else {
	    m_severity = "Info: ";
	    m_image = Util.getImage (10);
	}

	if ((LogFile.m_instance.getState()) == 3) { 
	    m_loggingOn = true;
	} else {
	    m_loggingOn = false;
	}

	setLayout(new GridBagLayout());

	setVisible(false);

	setSize(416,500);

	topPanel = new Panel ();
	GridBagLayout gridbag = new GridBagLayout();
	topPanel.setLayout (gridbag);

	GridBagConstraints c = new GridBagConstraints ();
 
	// The constraints for topPanel.
	c.gridx = 0;
	c.gridy = 0;
	c.weightx = 1;
	c.weighty = 2;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(10,10,0,10);

	// Finish setting the constraints.
	((GridBagLayout)getLayout()).setConstraints(topPanel, c);

	// Put in the panel.
	add(topPanel);

	imagePanel1 = new JCLabel ();
	// Will be added to topPanel after its constructed.
	imagePanel1.setLabel("");
	imagePanel1.setInsets(new Insets(2, 5, 2, 5));

	imagePanel1.setBounds(12,137,30,24);

	c = new GridBagConstraints ();
	c.gridx = 0;
	c.gridy = 0;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(0,5,5,0);

	// Finish setting the constraints.
	((GridBagLayout)topPanel.getLayout()).setConstraints(imagePanel1, c);

	// Put in the panel.
	topPanel.add(imagePanel1);
 
	nameLabel = new JCLabel("");

	nameLabel.setBounds(52,142,14,23);

	c = new GridBagConstraints ();
	c.gridx = 1;
	c.gridy = 0;
	c.gridwidth = 2;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(5, 10, 0, 0);

	// Finish setting the constraints.
	((GridBagLayout)topPanel.getLayout()).setConstraints(nameLabel, c);

	// Put in the panel.
	topPanel.add (nameLabel);
 
	detailsScrollPane = new ScrollPane ();
	detailsScrollPane.setBackground(ColorDatabase.getInstance().
					 getTableBackground());
	detailsScrollPane.setForeground(ColorDatabase.getInstance().
					 getTableForeground());
	GridBagLayout detailLayout = new GridBagLayout ();
 
	// The constraints for detailsScrollPane.
	c = new GridBagConstraints ();
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 3;
	c.weightx = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(0,0,0,0);

	// Finish setting the constraints.
	((GridBagLayout)topPanel.getLayout()).setConstraints(detailsScrollPane,
							     c);

	// Put in the panel.
	topPanel.add(detailsScrollPane);

	detailsPanel = new Panel ();
	detailsPanel.setLayout (detailLayout);
	detailsScrollPane.add (detailsPanel);

	bottomPanel = new Panel ();
	GridBagLayout bottomLayout = new GridBagLayout ();
	bottomPanel.setLayout (bottomLayout);

	bottomPanel.setBounds(0,362,416,104);

	// The constraints for bottomPanel.
	c = new GridBagConstraints ();
	c.gridx = 0;
	c.gridy = 1;
	c.weightx = 1;
	c.weighty = 2;
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(0,0,0,0);

	// Finish setting the constraints.
	((GridBagLayout)getLayout()).setConstraints(bottomPanel, c);
 
	// Put in the panel.
	add(bottomPanel);

	logCheckbox = new Checkbox("");

	logCheckbox.setBounds(35,15,30,23);

	c = new GridBagConstraints ();
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.weightx = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(0, 35, 0, 0);

	// Finish setting the constraints.
	((GridBagLayout)bottomPanel.getLayout()).setConstraints(logCheckbox, c);

	// Put in the panel.
	bottomPanel.add (logCheckbox);
 
	suppressCheckbox = new Checkbox("Suppress this rule for the rest"
	   		+ " of the run.");

	suppressCheckbox.setBounds(175,15,195,23);

	c = new GridBagConstraints ();
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 1;
	c.weightx = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(0, 35, 0, 0);

	// Finish setting the constraints.
	((GridBagLayout)bottomPanel.getLayout()).
	    setConstraints(suppressCheckbox, c);

	// Put in the panel.
	bottomPanel.add (suppressCheckbox);

	radioGroup = new CheckboxGroup ();
	continueCheckbox= new Checkbox("Continue", radioGroup, true );

	continueCheckbox.setBounds(175,15,195,23);

	c = new GridBagConstraints ();
	c.gridx = 1;
	c.gridy = 0;
	c.gridwidth = 1;
	c.weightx = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(0, 0, 0, 0);

	// Finish setting the constraints.
	((GridBagLayout)bottomPanel.getLayout()).
	    setConstraints(continueCheckbox, c);

	// Put in the panel.
	bottomPanel.add (continueCheckbox);

	pauseCheckbox= new Checkbox("Pause", radioGroup, false );

	pauseCheckbox.setBounds(175,15,195,23);

	c = new GridBagConstraints ();
	c.gridx = 1;
	c.gridy = 1;
	c.gridwidth = 1;
	c.weightx = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(0, 0, 0, 0);

	// Finish setting the constraints.
	((GridBagLayout)bottomPanel.getLayout()).setConstraints(pauseCheckbox, c);

	// Put in the panel.
	bottomPanel.add (pauseCheckbox);

	debugCheckbox= new Checkbox("Debug", radioGroup, false );

	debugCheckbox.setBounds(175,15,195,23);

	c = new GridBagConstraints ();
	c.gridx = 1;
	c.gridy = 2;
	c.gridwidth = 1;
	c.weightx = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(0, 0, 0, 0);

	// Finish setting the constraints.
	((GridBagLayout)bottomPanel.getLayout()).setConstraints(debugCheckbox, c);

	// Put in the panel.
	bottomPanel.add (debugCheckbox);

	okButton = new Button ();

	okButton.setActionCommand("button");
	okButton.setLabel("OK");

	c = new GridBagConstraints ();
	c.gridx = 2;
	c.gridy = 0;
	c.gridwidth = 1;
	c.weightx = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.ipadx = 58;

	// Finish setting the constraints.
	((GridBagLayout)bottomPanel.getLayout()).setConstraints(okButton, c);

	// Put in the panel.
	bottomPanel.add (okButton);

	helpButton = new Button ();

	helpButton.setActionCommand("button");
	helpButton.setLabel("Help");

	c = new GridBagConstraints ();
	c.gridx = 2;
	c.gridy = 2;
	c.gridwidth = 1;
	c.weightx = 1;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.NONE;
	c.ipadx = 48;

	// Finish setting the constraints.
	((GridBagLayout)bottomPanel.getLayout()).setConstraints(helpButton, c);

	// Put in the panel.
	bottomPanel.add (helpButton);

	setTitle("Alarm");
	addWindowListener(new SymWindow(this));

	SymMouseMotion aSymMouseMotion = new SymMouseMotion (this);
	topPanel.addMouseMotionListener (aSymMouseMotion);

	SymAction lSymAction = new SymAction();
	okButton.addActionListener(lSymAction);
	helpButton.addActionListener(lSymAction);

	// Without the whole box, the bottom options and buttons are hidden, and a Dismiss button in
	// topPanel is the only way to close.
	if (! m_wholeBox) {
	    bottomPanel.setVisible (false);

	    dismissButton = new Button ();
	    dismissButton.setActionCommand("button");
	    dismissButton.setLabel("Dismiss");

	    c = new GridBagConstraints ();
	    c.gridx = 0;
	    c.gridy = 51;
	    c.gridwidth = 3;
	    c.anchor = GridBagConstraints.CENTER;
	    c.insets = new Insets (20,0,0,0);

	    // Finish setting the constraints.
	    ((GridBagLayout)topPanel.getLayout()).setConstraints(dismissButton, c);
    
	    // Put in the panel.
	    topPanel.add (dismissButton);

	    dismissButton.addActionListener(lSymAction);
	}

	// newLabel and tableLayout increment m_gridy before using it, so detail rows start at 2.
	m_gridy = 1;
	displayArgs ();
	// doSetSize reads m_sumTableHeights, m_sumMessageLines and m_countTables, which are all filled
	// while displayArgs builds the labels and tables.
	doSetSize ();		// needs the sizes gathered by displayArgs ()

	imagePanel1.setLabel(m_image);

	nameLabel.setAlignment( 0 );
	nameLabel.addMouseListener (aSymMouse);

	JCString jcs = JCString.parse(this,
		    m_severity 
		    + ColorDatabase.getInstance().getDefObjectColorString()
		    + m_nameWithClass);

	nameLabel.setLabel(jcs);

	logCheckbox.setLabel(
		     m_loggingOn ? "Stop recording the trace file." :
		     "Start recording a trace file.");
	// While a trace file replays or is paused, both logging and debugging are unavailable from this
	// dialog.
	switch (ControlPanel.getInstance().getState()) {
	case ControlPanel.STATE_REPLAYING:
	case ControlPanel.STATE_PAUSED_REPLAY:
	    logCheckbox.setEnabled (false);
	    debugCheckbox.setEnabled (false);
	    break;
	default:
	    logCheckbox.setEnabled (true);
	    debugCheckbox.setEnabled (true);
	    break;
	}

	m_standardPopup = new ObjectPopup (this, true, true, false);
    } 

    private void doSetSize ()
    /* This sets the size of the Alarm Dialog box, based on data
     *  that has been calculated earlier in the constructor.
     */
    {
	// Example: two tables of 60 pixels and four message lines give 120 + 4*25 + 2*20 + 10 = 270.
	// That stays under the 300 cap, so the dialog is 270 + 180 high for the whole box, plus the
	// insets.
	int width = 700;
	width += getInsets().left + getInsets().right;

	int height = 
	    m_sumTableHeights + m_sumMessageLines*25 + m_countTables * 20;
	height += 10;	// margin
	if (height > 300) {
	    height = 300;
	}
	int dialogHeight = height + (m_wholeBox ? 180 : 140);	// size of buttons needed
	dialogHeight += getInsets().top + getInsets().bottom;
	detailsScrollPane.setSize (detailsScrollPane.getSize ().width, height);

	setSize (width, dialogHeight);
    }

    public void show () 
    {
	// The position is set before super.show so the dialog appears where autoPosition puts it.
	FrameView.autoPosition(this);
	super.show();
    }

    void WindowClosing(WindowEvent event)  				
    {
	remove ();
    }

     void okButton_Action(ActionEvent event)
    {
	if (! processCheckboxes ()) return;

	Checkbox state = radioGroup.getSelectedCheckbox();

	// Debug and Continue both call go. Pause does not, so the program is left as it is.
	if (state == debugCheckbox) {
	  debug();
	  m_programModel.go();
	} else if (state == continueCheckbox) {
	  m_programModel.go();
	} else {
	  // pause
	}
	remove ();
    } 

    public void remove () 
    /* Remove any other objects this dialog is associated with, then itself.
     */
    {
	// Only the whole-box form clears the control panel's alarm dialog reference.
	if (m_wholeBox) {
	    ControlPanel.getInstance().clearAlarmDialog ();
	}
	setVisible (false);
	dispose ();
    } 

    private void debug()
    {
	long summaryValue = 0L;
	try {
	    // If the summary read fails, summaryValue stays 0 and the DebugSetUid message is not
	    // shown.
	    summaryValue = 
		m_eventDB.SummaryGet (32, 0) [13];
	} catch (BadValueException e) {
	    Debug.out.println ("couldn't get summary system data");
	}

	if (summaryValue != 0) {
	    MessageHandler.getInstance ().handleMessage (this,
			    new Message (1, "DebugSetUid"), null,
			    1530L);
	}

	GlobalState gsi = GlobalState.getInstance ();
	int debugGUIFlag =
	    gsi.m_savedState.getIntProperty ("DebugGUIFlag", -1);

	Point controlPanelLoc = 
	    ControlPanel.getInstance ().getLocation ();
	// Places the process window 100 pixels right of and below the control panel.
	ProgramModel.getInstance().getEventDB().ProcessSetWindow
	    (controlPanelLoc.x + 100, controlPanelLoc.y + 100);

	/* Debug current program
	 */
	boolean result;
	// In the synched case, the debugger dialog is shown only when ProcessDisplayDebug returns
	// nonzero. The event is then acknowledged. In the other case, bit 1 is added to the flag and
	// no acknowledgement is sent.
	if (gsi.m_savedState.getBooleanProperty ("IsSynched", false)) {
	    try {
		result =
		    ProgramModel.getInstance().getEventDB().ProcessDisplayDebug (debugGUIFlag) == 0
			? false : true;
	    } catch (ProcessException e) {
		MessageHandler.getInstance ().handleMessage (this,
		      new Message (0, "DebugFailed"), e,
		      1512L);
		return;
	    }

	    if (result) {
		DebuggerDialog debugDialog = new DebuggerDialog
    			    ( ControlPanel.getInstance(), true);
		debugDialog.show();
	    }

	    try {
		m_eventDB.EventAck (1);
	    } catch (OutOfScopeException e) {
		MessageHandler.getInstance ().handleMessage (this,
			    new Message (0, "DebugFailed"), e, -1L);
	    } catch (AckFailException e) {
		MessageHandler.getInstance ().handleMessage (this,
			    new Message (0, "DebugFailed"), e, -1L);
	    }

	} else {
	    try {
		ProgramModel.getInstance().getEventDB().ProcessDisplayDebug
		    (debugGUIFlag | 1);
	    } catch (ProcessException e) {
		MessageHandler.getInstance ().handleMessage (this,
	            new Message (0, "DebugFailed"), e, -1L);
	    }
	}
    }


    /**
     * Applies the log and suppress choices before OK acts on the radio choice. It currently always
     * returns true.
     */
    private boolean processCheckboxes()
    {
	if (logCheckbox.getState() ) {
	    LogDialog logDialog = LogDialog.m_instance;
	    LogFile lf = LogFile.m_instance;
	    if (!lf.isOpen())
	    {
		// Repeats the file prompt until getFilenameAndOpen returns nonzero. It is only reached
		// when the log file is in neither state 3 nor state 4.
		while (logDialog.getFilenameAndOpen() == LogDialog.OPEN_FAILED)
		{  } 
	    }

	    // Toggles logging relative to m_loggingOn, which the constructor set from whether the log
	    // file was in state 3. The checkbox label was chosen from that same flag.
	    lf.setLogging (! m_loggingOn);
	    m_loggingOn = ! m_loggingOn;
	    ControlPanel.getInstance().setWritingFileEnable(m_loggingOn);
	}

	if (suppressCheckbox.getState()) {
	    m_rsd.suppressRule(m_rule);
	}
	return true;
    }

     void helpButton_Action(ActionEvent event)
    {
	VTHelp.getInstance().display( m_template.m_helpViolation );
    }

    /**
     * Counts one line plus one per newline found from index 1 onward, so a newline at index 0 is
     * not counted. For example, "a\nb" gives 2, and an empty string gives 1.
     */
    private int numLines (String value)
    /* Returns the number of lines in the string, counting the newlines
     *  after the first character.
     */
    {
	int count = 0;
	int lastNewline = 0;
	do {
	    count++;
	    lastNewline = value.indexOf ('\n', lastNewline+1);
	} while (lastNewline != -1);
	return count;
    }

    private String getArgString
	(int argIndex,
	boolean startSentence	// T means that the name starts a
				//  sentence and needs the matching case
	 )
    /* Gets the string representation of an argument.
     * Called by displayArgs (), which formats the string nicely.
     */
	throws VTException
    {
	StringBuffer result = new StringBuffer ("");
	int argType = m_eventDB.EventGetArgType
	    (m_violationEvent, argIndex);
	switch (argType) {
	case 10:
	    String str = m_eventDB.EventGetStringArg
		(m_violationEvent, argIndex);

	    // The href value is the decimal argument number. SymMouse parses it back with
	    // Integer.parseInt and ignores values of 0 or below, so it must stay a plain positive
	    // integer.
	    result.append (" [href=" + argIndex + "]");
	    result.append (ColorDatabase.getInstance ().
			    getDefObjectColorString (0));
	    result.append (str);
	    result.append ("[/href][default_color]");

	    return result.toString ();

	case 18:
	case 19:
	case 20:
	case 21:
	case 22:
	{
	    long addr =
		m_eventDB.EventGetLongArg (m_violationEvent, argIndex);
	    String objName = VTDatabase.getInstance().getObject
		(addr, argType).stringName ();

	    // add the type name unless the object name already carries it
	    String typePrefix = StaticMethodsForRuleText.getObjectTypePrefix (argType);
	    // Compares the type prefix, ignoring case, right after the first ']' in the name. With no
	    // ']', indexOf gives -1 and the comparison starts at 0. The type name is also left off for
	    // type 20 names ending in "default thread".
	    if (!objName.regionMatches (true, objName.indexOf (']')+1, typePrefix, 0,
				     typePrefix.length())
		  && (argType != 20
		     || !objName.endsWith ("default thread")))
	    {
		result.append(StaticMethodsForRuleText.getObjectTypeName
		    (argType, startSentence) + " ");
	    }
	    result.append("[href=" + argIndex + "]");
	    result.append (objName);
	    result.append ("[/href][default_color]");

	    return result.toString ();
	}	 

	default:
	    // regular old string to string like (int)
	    return m_eventDB.EventGetStringArg (m_violationEvent,
		argIndex);
	} // end switch
    } // end getArgString ()

    void displayArgs ()
    /* Formats the String representation of each item.
     */
    {
	int i = 1, j;	// arguments are numbered from 1
	StringBuffer mess = new StringBuffer ("");
	try {	// catch VTException
	  int ch;
	  int a = 0;
	  int begin = 0;
	  String fixString;
	  String msgFormat;
	  try {
	      msgFormat = m_eventDB.EventGetViolationFormat
		  (m_violationEvent);
	  } catch (BadValueException nb) {
	      MessageHandler.getInstance ().handleMessage (ControlPanel.getInstance (),
			new Message (0,
				     nb),
			null, -1L);
	      return;
	  }
	  while (true) {
	      a = msgFormat.indexOf ("%", begin);
	      if (a == -1) {	// no more
		  mess.append (msgFormat.substring (begin,
		      msgFormat.length ()));
		  newLabel (mess);
		  break;
	      }
	      fixString = msgFormat.substring (begin, a);	// up to the % sign
	      
	      mess.append (fixString);

	      // The character after '%' picks the directive. %l ends the current label, %r inserts a
	      // table for the violation event, a run of %t inserts one table of argument events, %x
	      // skips an argument, and %s inlines an argument. Any other character, or none at the end
	      // of the format, leaves the '%' as text.
	      ch = a + 1 < msgFormat.length () ? msgFormat.charAt (a+1) : '%';
	      switch (ch) {
	      case 'l':	// start a new label
		  begin = a + 2;
		  newLabel (mess);
		  mess = new StringBuffer ("");
		  break;

	      case 'r': {	// table for the violation event itself
		  newLabel (mess);
		  mess = new StringBuffer ("");
		  tableLayout (new EventTable (m_violationEvent));
		  m_countTables++;
		  begin = a + 2;  
		  break;
	      }
	      case 't': {	// one table for a run of %t event arguments
		  newLabel (mess);
		  mess = new StringBuffer ("");
		  j = newTable (msgFormat, a, i);
		  // newTable returns how many consecutive "%t" it consumed. Each one is two characters and
		  // uses one argument, so three %t move begin by 6 and i by 3.
		  begin = a + j*2;  
		  i += j;
		  break;
	      }

	      case 'x': {
		  // skip this argument
		  begin = a + 2;  
		  ++i;
		  break;
	      }

	      case 's': {
		  begin = a + 2;
		  boolean startSentence;
		  boolean isWhite;
		  // A %s at the start of a label, or after fixed text that ends in "." once trimmed, gets
		  // a sentence-case type name. A space is inserted unless the preceding fixed text already
		  // ends in one. Two adjacent %s therefore get a space between them.
		  if (mess.length() == 0) {
		      startSentence = true;
		      isWhite = true;
		  } else {
		      isWhite = fixString.endsWith (" ");
		      startSentence = fixString.trim ().endsWith (".");
		      
		  }
		  if (!isWhite) {
		      mess.append(' ');
		  }

		  mess.append(getArgString (i, startSentence));
		  ++i;
		  break;
	      }

	      default:
		  // not a directive: keep the percent character
		  mess.append('%');
		  begin = a + 1;
		  break;
	      } // end switch
	    } // end while loop
	  } catch (VTException e) {
	      MessageHandler.getInstance ().handleMessage (this,
		    new Message (0, e),
		    e, -1L);
	  }
    }

    private void newLabel (StringBuffer mess)
    {
	if (mess.length() == 0) return;
	// Wrapping at 90 happens before the lines are counted, so the height computed in doSetSize
	// includes the wrapped lines.
	StaticMethodsForRuleText.wrapLine (mess, 90);
	String text = mess.toString ();
	m_sumMessageLines += numLines (text);
	JCLabel label = new JCLabel ();
	label.setAlignment( 0 );
	label.addMouseListener (aSymMouse);
	label.setLabel(JCString.parse(this, text));

	GridBagConstraints c = new GridBagConstraints ();
	c.gridx = 0;
	m_gridy ++;
	c.gridy = m_gridy;
	c.gridwidth = 3;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets (7, 0, 0, 0);
	((GridBagLayout)detailsPanel.getLayout()).setConstraints (label, c);
	detailsPanel.add (label);
	// SymMouse only treats a clicked label as a message label if it is in this list, so every
	// label with links must be added here.
	m_liveLabels.addElement (label);
    }

    private int newTable (String msgFormat, int startPos, int firstArgUsed)
    /* Creates an Event Table based on all the %ts found at this point in
     * the message.
     * Each address pointed to needs to be an address to an event.
     */
    {
	int i;
	for (i = 0;
	    msgFormat.startsWith("%t", startPos);
	    startPos += 2, ++i) 
	{  /* count the number of %ts */  }
	eventTable = new EventTable (i);
	tableLayout (eventTable);

	EventData event;
	// An event whose lookup throws is skipped. Its row stays unfilled and it is not added to
	// m_countTables.
	for (int j = 0;j < i ; j++) {
	    try {
		long eventAddr = m_eventDB.EventGetLongArg
		    (m_violationEvent, firstArgUsed+j);
		event = m_eventDB.EventGetData (eventAddr);

		eventTable.constructOneEvent (event, j);
		m_countTables++;
	    } catch (VTException e) {}
	} /* add this event */

	return i;
    }

    private void tableLayout(EventTable table)
    {
	GridBagConstraints c = new GridBagConstraints ();
	c.gridx = 0;
	m_gridy ++;
	c.gridy = m_gridy;
	c.gridwidth = 3;
	c.weightx = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets (0, 15, 10, 5);
	((GridBagLayout) detailsPanel.getLayout()).setConstraints (table, c);
	detailsPanel.add (table);

	m_sumTableHeights += table.getSize ().height;
    }

     static class SymWindow extends java.awt.event.WindowAdapter
    {
	private AlarmDialog dialog;

	public void windowClosing(WindowEvent event)
	{
	    Object object = event.getSource();
	    // Only closing events whose source is this dialog are passed on.
	    if (object == dialog)
		dialog.WindowClosing(event);
	}

	SymWindow(AlarmDialog adapt)
	{
	    dialog = adapt;
	}
    }

     static class SymMouseMotion 
	extends java.awt.event.MouseMotionAdapter
    {
	private AlarmDialog dialog;

	SymMouseMotion(AlarmDialog adapt) {
	    dialog = adapt;
	}
    }

     static class CopyPopup extends java.awt.PopupMenu
	 implements ClipboardOwner, ActionListener
    /* Popup menu which copies a string to the clipboard.
     */
    {
	private AlarmDialog dialog;
	String m_value;

	CopyPopup (AlarmDialog adapt, String val) 
	{
	    dialog = adapt;
	    m_value = val;

	    MenuItem item1;
	    item1 = new MenuItem ("Copy");
	    item1.addActionListener (this);
	    add (item1);
	}

	public void actionPerformed (ActionEvent ev)
	{
	    StringSelection ss = new StringSelection (m_value);
	    Toolkit kit = Toolkit.getDefaultToolkit ();
	    Clipboard clip = kit.getSystemClipboard();
	    clip.setContents(ss, this);
	}

	/**
	 * Nothing is held besides the copied string, so losing ownership needs no action.
	 */
	public void lostOwnership(Clipboard cb, Transferable trf) 
	{
	}
    }

     class SymAction implements java.awt.event.ActionListener
    /* This class is used to split up the actions depending on the
     *  source of the event.
     */
    {
	/**
	 * dismissButton exists only in the partial form. When it is null, no event source can match
	 * it.
	 */
	public void actionPerformed(ActionEvent event)
	{
	    Object object = event.getSource();
	    if (object == okButton)
		okButton_Action(event);
	    else if (object == helpButton)
		helpButton_Action(event);
	    else if (object == dismissButton)
		remove();
	}
    }

     static class SymMouse
	 extends java.awt.event.MouseAdapter
    /* Handles the clicking of the mouse on the name label and on the
     *  linked names in the message.
     */
    {
	private AlarmDialog dialog;

	public void mousePressed(MouseEvent event)
	{
	    int x = event.getX();
	    int y = event.getY();
	    JCLabel source = null;
	    Object object = event.getSource();

	if (object == dialog.nameLabel)
		VTHelp.getInstance ().display (dialog.m_template.m_helpViolation);
       
	// Only labels recorded in m_liveLabels go on to link handling. The name label click above
	// opens help.
	for (int i = 0; i < dialog.m_liveLabels.size (); i++) {
	    JCLabel label = (JCLabel)dialog.m_liveLabels.elementAt (i);
	    if (object == label) {
		source = label;
	    }
	}
	if (source == null) {		// someone we don't care about
	    return;
	}	

	 // it could be a label in our message!
	String url = ((JCString) source.getLabel()).getURL(x, y);

	 // this is the 'href' argument, for us, it is an argument number.
	if (url == null) return;

	int argNum = Integer.parseInt(url);
	if (argNum <= 0) return;

	try {
	    int argType = dialog.m_eventDB.EventGetArgType
		(dialog.m_violationEvent, argNum);
	    if (argType == 10) {
		    // The modifiers must equal BUTTON3_MASK exactly to count as a right click. With any
		    // other combination, a type 10 argument is first tried as a source location.
		    if (event.getModifiers() != MouseEvent.BUTTON3_MASK) {
		    // check if it is a source file identifier.
		    long addr = dialog.m_eventDB.EventGetLongArg 
			(dialog.m_violationEvent, argNum);
			Location loc = dialog.m_eventDB.AddressGetLocation(addr);
			// When no file name is found, or showSource throws, the click falls through to the
			// copy popup for the string value.
			if (loc.m_filename != null && loc.m_filename.length() != 0)
			{
			    try
			    {
				Debug.out.println 
				    ("Showing file " + loc.m_filename + ":"
					+ loc.m_lineno);
				SourceView.getInstance ().showSource
				    (loc.m_filename, loc.m_lineno);
				return;
			    } catch (VTException e) {}
			}
			//drop through if real name not found
		}

		String val = dialog.m_eventDB.EventGetStringArg
		    (dialog.m_violationEvent, argNum);

		CopyPopup popup = new CopyPopup
		 (dialog, val);
		// The popup is added to the dialog before it is shown, so that it has a parent in the same
		// window as the clicked label.
		dialog.add(popup);

		popup.show (source, x, y);
		return;
	    }
	    if (argType != 19
		&& argType != 21
		&& argType != 22
		&& argType != 18
		&& argType != 20)
	    {
		MessageHandler.getInstance ().handleMessage
		    (ControlPanel.getInstance(),
		     new Message (0, "InternalError",
			"(AlarmDialog)SymMouse.mouseClicked()",
			"Unknown type: "+argType),
		     null, -1L);
	    }

		long addr = dialog.m_eventDB.EventGetLongArg
		    (dialog.m_violationEvent, argNum);

	    // get BaseData object for this addr 
	    BaseData obj = VTDatabase.getInstance ().
		getObject (addr, argType);

	    // A right click opens the standard object popup. Any other click reuses the object's
	    // attribute window or creates one, and nothing is shown if creation returns null.
	    if (event.getModifiers() == MouseEvent.BUTTON3_MASK) {
		dialog.m_standardPopup.show( dialog.m_alarm, source, x, y, obj);
	    } else {
		FrameView wv = obj.getAttributeWindow();
		if (wv == null) {
		    // not there already.
		    wv = obj.createAttributeWindow ();
		    if (wv == null) return; // couldn't handle this
		}
		wv.setVisible(true);
	    }
	} catch (VTException e) {
	}
	return;
    }

	SymMouse (AlarmDialog dialog1)
	{
	    dialog = dialog1;
	}
    }
}
