/*
 * Keeps the rule set for the event database and lets the user edit it. The constructor reads the
 * rule file into m_rules and passes it to the EventDB, so the rules are set even if the dialog is
 * never shown. show() copies the Vector into m_edit. New, Edit, Delete and Enable work only on
 * that copy and replace Rule objects instead of changing them. OK makes the copy the rules in
 * force, passes it to the EventDB and rewrites the rule file; Cancel drops the copy. List row i
 * shows element i + 1 of m_edit, because element 0 stays null. RuleEditDialog builds one Rule from
 * a template and hands it back in m_result.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.ProgRef;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.Value;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import jclass.util.JCString;

/**
 * Setup > Rules...: the list of rules, their editor and the rule file.
 *
 * The rules live in a Vector whose index is EventData.m_violatedRule; element 0 is unused (null).
 * The rule file (GlobalState.getStateDir()/rules.txt) holds one rule a line:
 * <pre>
 *   rule &lt;templateName&gt; &lt;action&gt; &lt;enabled 0|1&gt; { &lt;Value.m_type&gt; &lt;value&gt; }
 * </pre>
 * where each value is written by StaticMethodsForRuleText.constructRuleParam(v, true): a quoted
 * string, a number (quoted in exponent form), or the "lib" "fn" pair of a program reference.
 * Blank lines and lines starting with '#' are skipped.
 */
public class RuleSetupDialog extends Dialog {
    /**
     * Set by each constructor; getInstance returns the last dialog built, or null before any.
     */
    private static RuleSetupDialog m_instance;

    /**
     * Entry i names action bit 1 << i: 1 alarm, 2 start recording, 4 stop recording.
     */
    static final String[] ACTION_NAMES = { "Raise an alarm", "Start recording a trace",
					   "Stop recording a trace" };
    static final long HELP_RULES = 70L;
    static final long HELP_RULE_EDIT = 71L;

    private Frame m_frame;
    private Vector m_rules;		// the rules in force; index 0 unused
    /**
     * Shallow copy of m_rules made by show(); null while the dialog is closed.
     */
    private Vector m_edit;		// the rules while the dialog is open
    /**
     * Fetched once from the EventDB and then reused; stays null while there is no EventDB.
     */
    private TemplateData[] m_templates;

    List m_list;
    Button newButton;
    Button editButton;
    Button deleteButton;
    Button enableButton;
    Button okButton;
    Button cancelButton;
    Button helpButton;

    public RuleSetupDialog ( Frame frame ) {
	// Modal, so show() returns only after OK, Cancel or closing hides the dialog.
	super ( frame, "Rules", true );
	m_frame = frame;
	m_instance = this;
	setLayout ( new BorderLayout ( 5, 5 ) );
	setFont ( Util.getDefaultFont () );

	add ( "North", new Label ( "Rules (applied to the next run or replay):" ) );
	m_list = new List ( 10, false );
	m_list.setFont ( Util.getTextFont () );
	add ( "Center", m_list );

	Panel side = new Panel ( new GridLayout ( 0, 1, 0, 5 ) );
	side.add ( newButton = new Button ( "New..." ) );
	side.add ( editButton = new Button ( "Edit..." ) );
	side.add ( deleteButton = new Button ( "Delete" ) );
	side.add ( enableButton = new Button ( "Disable" ) );
	Panel east = new Panel ( new FlowLayout ( FlowLayout.CENTER, 5, 0 ) );
	east.add ( side );
	add ( "East", east );

	Panel bottom = new Panel ( new FlowLayout ( FlowLayout.CENTER, 20, 5 ) );
	bottom.add ( okButton = new Button ( "OK" ) );
	bottom.add ( cancelButton = new Button ( "Cancel" ) );
	bottom.add ( helpButton = new Button ( "Help" ) );
	add ( "South", bottom );

	SymAction a = new SymAction ();
	newButton.addActionListener ( a );
	editButton.addActionListener ( a );
	deleteButton.addActionListener ( a );
	enableButton.addActionListener ( a );
	okButton.addActionListener ( a );
	cancelButton.addActionListener ( a );
	helpButton.addActionListener ( a );
	m_list.addActionListener ( a );
	m_list.addItemListener ( new SymItem () );
	addWindowListener ( new SymWindow () );
	setSize ( 620, 320 );

	// Without an EventDB the rules read here are only kept in m_rules.
	m_rules = readRuleFile ( getRuleFile () );
	EventDB edb = ProgramModel.getEventDB ();
	if ( edb != null )
	    edb.RuleSetRules ( m_rules );
    }

    public static RuleSetupDialog getInstance () {
	return m_instance;
    }

    /** The rules in force: element i is the Rule of m_violatedRule i; element 0 is null. */
    public Vector getRules () {
	return m_rules;
    }

    public TemplateData getTemplateForRule ( Rule rule ) {
	TemplateData[] t = getTemplates ();
	// The first template with an equal name wins; null when none matches, which includes every
	// rule when there is no EventDB.
	for ( int i = 0; i < t.length; i++ )
	    if ( t[i].m_templateName.equals ( rule.m_templateName ) )
		return t[i];
	return null;
    }

    public void suppressRule ( Rule rule ) {
	// The position in m_rules is the rule's number for the EventDB; -1 (not in force) and the null
	// slot 0 are both skipped by index > 0.
	int index = m_rules.indexOf ( rule );
	EventDB edb = ProgramModel.getEventDB ();
	if ( index > 0 && edb != null )
	    edb.RuleSuppress ( index );
    }

    public void resetSuppressedRules () {
	EventDB edb = ProgramModel.getEventDB ();
	if ( edb != null )
	    edb.RuleResetSuppressed ();
    }

    /** True when an enabled rule starts or stops recording. */
    public boolean needLogFile () {
	// Starts at 1 to skip the null slot.
	for ( int i = 1; i < m_rules.size (); i++ ) {
	    Rule r = ( Rule ) m_rules.elementAt ( i );
	    // Mask 6 covers bits 2 and 4, start and stop recording; an alarm-only rule (action 1)
	    // needs no log file.
	    if ( r != null && r.m_enabled && ( r.m_action & 6 ) != 0 )
		return true;
	}
	return false;
    }

    /** The number of enabled rules naming a function the program's symbols lack. */
    public int validateRulesByTable () {
	EventDB edb = ProgramModel.getEventDB ();
	int bad = 0;
	if ( edb == null )
	    return 0;
	for ( int i = 1; i < m_rules.size (); i++ ) {
	    Rule r = ( Rule ) m_rules.elementAt ( i );
	    if ( r == null || !r.m_enabled || r.m_args == null )
		continue;
	    for ( int j = 0; j < r.m_args.length; j++ ) {
		ProgRef p = r.m_args[j].m_progRef;
		// Only arguments of type -2 with a ProgRef are looked up in the symbols.
		if ( r.m_args[j].m_type == -2 && p != null
		     && !edb.SymbolExists ( p.m_libraryRef, p.m_value ) ) {
		    Debug.out.println ( "RuleSetupDialog: no symbol " + p.m_value + " in " + p.m_libraryRef );
		    bad++;
		    // The break counts a rule once, so a rule naming two unknown functions adds 1, not 2.
		    break;
		}
	    }
	}
	return bad;
    }

    public void saveDefaultRuleFile () {
	File f = getRuleFile ();
	try {
	    // The file is rewritten whole: the header comment comes first, and null slots are left
	    // out.
	    PrintWriter w = new PrintWriter ( new FileWriter ( f ) );
	    w.println ( "# rule <template> <action 1 alarm|2 start recording|4 stop recording> <enabled 0|1> {<value type> <value>}" );
	    for ( int i = 1; i < m_rules.size (); i++ )
		if ( m_rules.elementAt ( i ) != null )
		    w.println ( ruleToText ( ( Rule ) m_rules.elementAt ( i ) ) );
	    w.close ();
	    // PrintWriter keeps write errors to itself, so checkError after close turns them into the
	    // IOException that reports RuleFileWrite.
	    if ( w.checkError () )
		throw new IOException ( "write failed" );
	} catch ( IOException e ) {
	    MessageHandler.getInstance ().handleMessage ( m_frame,
		new Message ( 0, "RuleFileWrite", f.getPath () ), e, -1L );
	}
    }

    // ------------------------------------------------------------------
    // The rule file

    static File getRuleFile () {
	return new File ( GlobalState.getStateDir (), "rules.txt" );
    }

    /** Reads a rule file into a Vector with element 0 null; a missing file gives no rules. */
    static Vector readRuleFile ( File f ) {
	// The null comes first, so the first rule read gets index 1.
	Vector v = new Vector ();
	v.addElement ( null );
	if ( !f.exists () )
	    return v;
	try {
	    BufferedReader in = new BufferedReader ( new FileReader ( f ) );
	    String line;
	    while ( ( line = in.readLine () ) != null ) {
		line = line.trim ();
		if ( line.length () == 0 || line.startsWith ( "#" ) )
		    continue;
		// A line that does not parse is logged and dropped, and the rules after it move down one
		// index.
		Rule r = parseRule ( line );
		if ( r != null )
		    v.addElement ( r );
		else
		    Debug.out.println ( "RuleSetupDialog: skipped rule line: " + line );
	    }
	    in.close ();
	} catch ( IOException e ) {
	    // The rules read before the error are kept and returned.
	    Debug.out.println ( "RuleSetupDialog: cannot read " + f + ": " + e );
	}
	return v;
    }

    /** The rule as one line of the rule file; equal rules give equal text. */
    public static String ruleToText ( Rule r ) {
	StringBuffer b = new StringBuffer ( "rule " );
	// For example, an enabled alarm rule of template Lock with no arguments gives "rule Lock 1 1".
	b.append ( r.m_templateName ).append ( ' ' ).append ( r.m_action )
	    .append ( r.m_enabled ? " 1" : " 0" );
	if ( r.m_args != null )
	    for ( int i = 0; i < r.m_args.length; i++ )
		b.append ( ' ' ).append ( r.m_args[i].m_type ).append ( ' ' )
		    .append ( StaticMethodsForRuleText.constructRuleParam ( r.m_args[i], true ) );
	return b.toString ();
    }

    /** Parses one line written by ruleToText; null when it is not a valid rule. */
    public static Rule parseRule ( String line ) {
	Vector t = tokenize ( line );
	// Null when there are fewer than four tokens, when a quote is unclosed, or when the first
	// token is not "rule".
	if ( t == null || t.size () < 4 || !"rule".equals ( t.elementAt ( 0 ) ) )
	    return null;
	try {
	    Rule r = new Rule ();
	    r.m_templateName = ( String ) t.elementAt ( 1 );
	    r.m_action = Integer.parseInt ( ( String ) t.elementAt ( 2 ) );
	    // Any enabled token other than "0" counts as enabled.
	    r.m_enabled = !"0".equals ( t.elementAt ( 3 ) );
	    Vector args = new Vector ();
	    int k = 4;
	    while ( k < t.size () ) {
		// Each argument is a type token, then a value; type -2 takes one more token, the function
		// after the library.
		int type = Integer.parseInt ( ( String ) t.elementAt ( k++ ) );
		String s = ( String ) t.elementAt ( k++ );
		Value v;
		// Only the types listed here are known; any other type makes the whole line invalid.
		switch ( type ) {
		case -7:
		case 15:
		case 16:
		case 4:
		case 5:
		case 32:
		case -5:
		case -6:
		    v = TemplateArgPanelValue.parse ( type, s );
		    break;
		case -2:
		    v = TemplateArgPanelProgRef.progRef ( s, ( String ) t.elementAt ( k++ ) );
		    break;
		default:
		    return null;
		}
		args.addElement ( v );
	    }
	    // copyInto fills the array in the order the pairs appeared on the line.
	    r.m_args = new Value[args.size ()];
	    args.copyInto ( r.m_args );
	    return r;
	} catch ( RuntimeException e ) {	// bad number or missing token
	    return null;
	}
    }

    /** Splits at blanks; a "quoted" token may hold blanks and may be empty. */
    private static Vector tokenize ( String s ) {
	Vector v = new Vector ();
	int i = 0, n = s.length ();
	// For example, x "a b" "" gives three tokens: x, a b and an empty one. A quote opens a token
	// only at its start; inside a bare word it stays part of the word.
	while ( i < n ) {
	    char c = s.charAt ( i );
	    if ( c == ' ' || c == '\t' ) {
		i++;
	    } else if ( c == '"' ) {
		int j = s.indexOf ( '"', i + 1 );
		// An unclosed quote gives null, which parseRule treats as an invalid line.
		if ( j < 0 )
		    return null;
		// The text between the quotes, without them; two adjacent quotes give an empty token.
		v.addElement ( s.substring ( i + 1, j ) );
		i = j + 1;
	    } else {
		int j = i;
		while ( j < n && s.charAt ( j ) != ' ' && s.charAt ( j ) != '\t' )
		    j++;
		v.addElement ( s.substring ( i, j ) );
		i = j;
	    }
	}
	return v;
    }

    // ------------------------------------------------------------------
    // Display

    TemplateData[] getTemplates () {
	if ( m_templates == null ) {
	    EventDB edb = ProgramModel.getEventDB ();
	    // The empty array is not kept, so a later call fetches the templates once an EventDB
	    // exists.
	    if ( edb == null )
		return new TemplateData[0];
	    m_templates = edb.RuleGetTemplates ();
	}
	return m_templates;
    }

    /** The rule's display text: template, arguments and action (JCString markup removed). */
    String ruleDisplayText ( Rule r ) {
	// A rule with an unknown template still shows its name and values, only without the
	// description and argument names.
	TemplateData t = getTemplateForRule ( r );
	StringBuffer b = new StringBuffer ();
	if ( !r.m_enabled )
	    b.append ( "(disabled) " );
	b.append ( r.m_templateName );
	if ( t != null && t.m_description != null )
	    b.append ( " - " ).append ( t.m_description );
	int n = r.m_args == null ? 0 : r.m_args.length;
	for ( int i = 0; i < n; i++ ) {
	    Value v = r.m_args[i];
	    b.append ( i == 0 ? ": " : ", " );
	    if ( t != null && t.m_args != null && i < t.m_args.length )
		b.append ( t.m_args[i].m_name ).append ( ' ' );
	    // Program references get the prefix "function ".
	    b.append ( StaticMethodsForRuleText.constructRuleParam ( v, false,
		v.m_type == -2 ? "function " : "" ) );
	}
	b.append ( "  ->" );
	// Each set action bit adds its lowercase name; action 3 ends in "-> raise an alarm start
	// recording a trace".
	for ( int i = 0; i < ACTION_NAMES.length; i++ )
	    if ( ( r.m_action & ( 1 << i ) ) != 0 )
		b.append ( ' ' ).append ( ACTION_NAMES[i].toLowerCase () );
	return JCString.parse ( null, b.toString () ).toString ();
    }

    void fillList ( int select ) {
	m_list.removeAll ();
	// List row i - 1 holds m_edit element i.
	for ( int i = 1; i < m_edit.size (); i++ )
	    m_list.add ( ruleDisplayText ( ( Rule ) m_edit.elementAt ( i ) ) );
	// An out-of-range select, such as -1, leaves no row selected.
	if ( select >= 0 && select < m_list.getItemCount () )
	    m_list.select ( select );
	updateButtons ();
    }

    void updateButtons () {
	int i = m_list.getSelectedIndex ();
	editButton.setEnabled ( i >= 0 );
	deleteButton.setEnabled ( i >= 0 );
	enableButton.setEnabled ( i >= 0 );
	if ( i >= 0 )
	    enableButton.setLabel ( ( ( Rule ) m_edit.elementAt ( i + 1 ) ).m_enabled ? "Disable" : "Enable" );
    }

    public void show () {
	// The clone is shallow: both Vectors hold the same Rule objects, so the edits replace elements
	// and never change a Rule in place.
	m_edit = ( Vector ) m_rules.clone ();
	fillList ( -1 );
	FrameView.autoPosition ( this, getParent () );
	super.show ();
    }

    // ------------------------------------------------------------------
    // Actions

    void newButton_Action ( ActionEvent event ) {
	// With no templates, as when there is no EventDB, New does nothing.
	if ( getTemplates ().length == 0 )
	    return;
	RuleEditDialog d = new RuleEditDialog ( m_frame, getTemplates (), null );
	// The editor is modal, so show() returns once it is hidden, with m_result set by OK or still
	// null.
	d.show ();
	if ( d.m_result != null ) {
	    m_edit.addElement ( d.m_result );
	    // The new rule is element size - 1, which is list row size - 2.
	    fillList ( m_edit.size () - 2 );
	}
	d.dispose ();
    }

    void editButton_Action ( ActionEvent event ) {
	int i = m_list.getSelectedIndex ();
	if ( i < 0 )
	    return;
	Rule old = ( Rule ) m_edit.elementAt ( i + 1 );
	// A rule whose template is no longer offered cannot be edited, and Edit does nothing.
	if ( getTemplateForRule ( old ) == null )
	    return;
	RuleEditDialog d = new RuleEditDialog ( m_frame, getTemplates (), old );
	d.show ();
	if ( d.m_result != null ) {
	    m_edit.setElementAt ( d.m_result, i + 1 );
	    fillList ( i );
	}
	d.dispose ();
    }

    void deleteButton_Action ( ActionEvent event ) {
	int i = m_list.getSelectedIndex ();
	if ( i < 0 )
	    return;
	m_edit.removeElementAt ( i + 1 );
	// Keeps the same row selected, or the new last row when the last one went. Deleting row 2 of 3
	// leaves m_edit with size 3 and selects min(2, 1) = row 1. Deleting the only row gives -1, so
	// nothing is selected.
	fillList ( Math.min ( i, m_edit.size () - 2 ) );
    }

    void enableButton_Action ( ActionEvent event ) {
	int i = m_list.getSelectedIndex ();
	if ( i < 0 )
	    return;
	Rule old = ( Rule ) m_edit.elementAt ( i + 1 );
	Rule r = new Rule ();		// a copy, so Cancel leaves the rule in force untouched
	r.m_templateName = old.m_templateName;
	r.m_args = old.m_args;
	r.m_action = old.m_action;
	r.m_enabled = !old.m_enabled;
	m_edit.setElementAt ( r, i + 1 );
	fillList ( i );
    }

    void okButton_Action ( ActionEvent event ) {
	// m_edit becomes the rules in force, so setting the field to null afterwards discards nothing.
	m_rules = m_edit;
	m_edit = null;
	EventDB edb = ProgramModel.getEventDB ();
	if ( edb != null )
	    edb.RuleSetRules ( m_rules );
	saveDefaultRuleFile ();
	// OK and Cancel both clear in-use flag 4.
	Useage.getInstance ().clearInUse ( 4 );
	setVisible ( false );
    }

    void cancelButton_Action ( ActionEvent event ) {
	// Only the copy is dropped; m_rules and its Rule objects were never changed.
	m_edit = null;
	Useage.getInstance ().clearInUse ( 4 );
	setVisible ( false );
    }

    class SymAction implements ActionListener {
	public void actionPerformed ( ActionEvent event ) {
	    Object o = event.getSource ();
	    // A double-click or Enter in the list edits the selected rule, as Edit does.
	    if ( o == newButton )
		newButton_Action ( event );
	    else if ( o == editButton || o == m_list )
		editButton_Action ( event );
	    else if ( o == deleteButton )
		deleteButton_Action ( event );
	    else if ( o == enableButton )
		enableButton_Action ( event );
	    else if ( o == okButton )
		okButton_Action ( event );
	    else if ( o == cancelButton )
		cancelButton_Action ( event );
	    else if ( o == helpButton )
		VTHelp.getInstance ().display ( HELP_RULES );
	}
    }

    class SymItem implements ItemListener {
	public void itemStateChanged ( ItemEvent event ) {
	    // The buttons are enabled and relabelled to match the new selection.
	    updateButtons ();
	}
    }

    class SymWindow extends WindowAdapter {
	public void windowClosing ( WindowEvent event ) {
	    cancelButton_Action ( null );
	}
    }

    // ==================================================================
    /** The editor of one rule: its template, the template's arguments and the action. */
    static class RuleEditDialog extends Dialog {
	Frame m_frame;
	TemplateData[] m_templates;
	Rule m_old;
	Rule m_result;		// set by OK
	TemplateArgPanel[] m_panels = new TemplateArgPanel[0];

	Choice templateChoice;
	Label descriptionLabel;
	Panel argsPanel;
	CheckboxGroup actionGroup = new CheckboxGroup ();
	Checkbox[] actionBoxes = new Checkbox[ACTION_NAMES.length];
	Button okButton;
	Button cancelButton;
	Button helpButton;

	RuleEditDialog ( Frame frame, TemplateData[] templates, Rule old ) {
	    // Modal, so the caller's show() waits until OK, Cancel or closing hides the editor.
	    super ( frame, old == null ? "New Rule" : "Edit Rule", true );
	    m_frame = frame;
	    m_templates = templates;
	    m_old = old;
	    setLayout ( new BorderLayout ( 5, 5 ) );
	    setFont ( Util.getDefaultFont () );

	    Panel top = new Panel ( new GridLayout ( 0, 1 ) );
	    Panel row = new Panel ( new FlowLayout ( FlowLayout.LEFT ) );
	    row.add ( new Label ( "Template" ) );
	    row.add ( templateChoice = new Choice () );
	    top.add ( row );
	    top.add ( descriptionLabel = new Label ( "" ) );
	    add ( "North", top );

	    argsPanel = new Panel ( new GridLayout ( 0, 1, 0, 5 ) );
	    add ( "Center", argsPanel );

	    Panel south = new Panel ( new GridLayout ( 0, 1 ) );
	    Panel actions = new Panel ( new FlowLayout ( FlowLayout.LEFT ) );
	    actions.add ( new Label ( "Action" ) );
	    // The radio group allows one action, so only the lowest set bit of the old action is
	    // checked: action 6 checks "Start recording a trace". A new rule, or an action with none
	    // of the three bits, gets "Raise an alarm".
	    int bit = old == null ? 1 : old.m_action;
	    boolean chosen = false;
	    for ( int i = 0; i < actionBoxes.length; i++ ) {
		boolean on = !chosen && ( bit & ( 1 << i ) ) != 0;
		chosen |= on;
		actions.add ( actionBoxes[i] = new Checkbox ( ACTION_NAMES[i], actionGroup, on ) );
	    }
	    if ( !chosen )
		actionBoxes[0].setState ( true );
	    south.add ( actions );
	    Panel buttons = new Panel ( new FlowLayout ( FlowLayout.CENTER, 20, 5 ) );
	    buttons.add ( okButton = new Button ( "OK" ) );
	    buttons.add ( cancelButton = new Button ( "Cancel" ) );
	    buttons.add ( helpButton = new Button ( "Help" ) );
	    south.add ( buttons );
	    add ( "South", south );

	    // When no template name matches the old rule, sel stays 0 and the first template is shown.
	    int sel = 0;
	    for ( int i = 0; i < templates.length; i++ ) {
		templateChoice.add ( templates[i].m_templateName );
		if ( old != null && templates[i].m_templateName.equals ( old.m_templateName ) )
		    sel = i;
	    }
	    templateChoice.select ( sel );
	    // The template can be chosen only for a new rule.
	    templateChoice.setEnabled ( old == null );
	    setTemplate ( sel );
	    // The old values are loaded after setTemplate has built the editors; surplus values or
	    // editors on either side are ignored.
	    if ( old != null && old.m_args != null )
		for ( int i = 0; i < m_panels.length && i < old.m_args.length; i++ )
		    m_panels[i].setValue ( old.m_args[i] );

	    SymAction a = new SymAction ();
	    okButton.addActionListener ( a );
	    cancelButton.addActionListener ( a );
	    helpButton.addActionListener ( a );
	    templateChoice.addItemListener ( new SymItem () );
	    addWindowListener ( new SymWindow () );
	}

	/** Builds the argument editors of template i. */
	void setTemplate ( int i ) {
	    TemplateData t = m_templates[i];
	    descriptionLabel.setText ( t.m_description == null ? "" : t.m_description );
	    // The old editors are removed, so switching templates discards values typed so far.
	    argsPanel.removeAll ();
	    TemplateArg[] args = t.m_args == null ? new TemplateArg[0] : t.m_args;
	    m_panels = new TemplateArgPanel[args.length];
	    for ( int j = 0; j < args.length; j++ ) {
		// Arguments of type -2 get a program-reference editor; all other types get a value editor.
		if ( args[j].m_type == -2 )
		    m_panels[j] = new TemplateArgPanelProgRef ( m_frame, args[j], 400, 120 );
		else
		    m_panels[j] = new TemplateArgPanelValue ( m_frame, args[j], 400, 70 );
		argsPanel.add ( m_panels[j] );
	    }
	    if ( args.length == 0 )
		argsPanel.add ( new Label ( "This template has no arguments." ) );
	    // The dialog is resized to fit the new editors.
	    pack ();
	}

	public void show () {
	    FrameView.autoPosition ( this, getParent () );
	    super.show ();
	}

	void okButton_Action () {
	    TemplateData t = m_templates[templateChoice.getSelectedIndex ()];
	    Value[] values = new Value[m_panels.length];
	    for ( int i = 0; i < m_panels.length; i++ ) {
		values[i] = m_panels[i].getValue ();
		// A null value counts as an invalid entry: the argument's name is reported and the editor
		// stays open.
		if ( values[i] == null ) {
		    MessageHandler.getInstance ().handleMessage ( this,
			new Message ( 0, "BadRuleArg", t.m_args[i].m_name ), null, -1L );
		    return;
		}
	    }
	    Rule r = new Rule ();
	    r.m_templateName = t.m_templateName;
	    r.m_args = values;
	    // A new rule starts enabled; an edited rule keeps its enabled flag.
	    r.m_enabled = m_old == null || m_old.m_enabled;
	    // The group keeps one box on, so m_action ends up as a single bit.
	    for ( int i = 0; i < actionBoxes.length; i++ )
		if ( actionBoxes[i].getState () )
		    r.m_action = 1 << i;
	    m_result = r;
	    setVisible ( false );
	}

	class SymAction implements ActionListener {
	    public void actionPerformed ( ActionEvent event ) {
		Object o = event.getSource ();
		if ( o == okButton )
		    okButton_Action ();
		else if ( o == cancelButton )
		    setVisible ( false );
		else if ( o == helpButton )
		    VTHelp.getInstance ().display ( HELP_RULE_EDIT );
	    }
	}

	class SymItem implements ItemListener {
	    public void itemStateChanged ( ItemEvent event ) {
		// Choosing another template rebuilds the editors for it.
		setTemplate ( templateChoice.getSelectedIndex () );
	    }
	}

	class SymWindow extends WindowAdapter {
	    public void windowClosing ( WindowEvent event ) {
		// Closing the window leaves m_result null, as Cancel does.
		setVisible ( false );
	    }
	}
    }
}
