import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.VTException;

import java.awt.Color;

import jclass.util.JCString;

/**
 * An object of the analysed program (thread, mutex, condition, key, rwlock, or the system object
 * -8), found in the event database by its type and sequence number. It carries the names, the
 * colour the user gave it and its attribute window.
 */
public class BaseData extends ObjectData
{
    /** the name given by setName (a name record or the user), null while it has none */
    private String m_name;
    /** the colour the user set, null while uncoloured */
    private Color m_color;
    ObjectAttributeWindow m_attrWindow;

    public BaseData()
    {
	this(0L, (byte) 0);
    }

    public BaseData(long seqNum, byte type)
    {
	m_seqNum = seqNum;
	m_type = type;
    }

    public long id() { return m_seqNum; }

    public int type() { return m_type; }

    public void setName(String name) { m_name = name; }

    /** The type prefix and number, e.g. Mutex_2; "System" for the system object. */
    String defaultName()
    {
	if (m_type == -8)
	    return "System";
	return StaticMethodsForRuleText.getObjectTypePrefix(m_type) + m_seqNum;
    }

    /** The name given by setName or by the events ("Name" attribute), else the default name. */
    public String name()
    {
	if (m_name != null)
	    return m_name;
	String n = getAttribute("Name");
	return n.length() > 0 ? n : defaultName();
    }

    /**
     * For the tables: the name, else the variable the object lives in, else the default name; a
     * String, or a JCString in the object's colour once it has one.
     */
    public Object bestName()
    {
	String n = m_name != null ? m_name : getAttribute("Name");
	if (n.length() == 0)
	    n = getAttribute("Variable");
	if (n.length() == 0)
	    n = defaultName();
	if (m_color == null)
	    return n;
	JCString s = new JCString();
	s.add(m_color);
	s.add(n);
	return s;
    }

    public String variableName() { return getAttribute("Variable"); }

    /** What kind of object it is: a thread's start routine, a mutex's kind. */
    public String objectType()
    {
	switch (m_type) {
	case 20: return getAttribute("Start routine");
	case 18: return getAttribute("Kind");
	}
	return "";
    }

    /** The colour markup of the object followed by its name (brackets in the name escaped). */
    public String stringName()
    {
	ColorDatabase cd = ColorDatabase.getInstance();
	String color = (m_color != null) ? cd.getColorString(m_color) : cd.getDefObjectColorString();
	return color + name().replace("[", "\\[").replace("]", "\\]");
    }

    /** null while the object is uncoloured */
    public Color color() { return m_color; }

    public void setColor(Color c)
    {
	m_color = c;
	if (m_attrWindow != null)
	    m_attrWindow.refresh();
    }

    public boolean isColored() { return m_color != null; }

    public ObjectData getObjectDataPart() { return this; }

    public Attribute[] getStatistics() throws NoSuchObjectException, OutOfScopeException
    {
	EventDB edb = ProgramModel.getEventDB();
	if (edb == null)
	    throw new NoSuchObjectException(name());
	return edb.ObjectGetStatistics(this);
    }

    /** The object's attributes, null when the database has none for it. */
    Attribute[] getAttributes()
    {
	EventDB edb = ProgramModel.getEventDB();
	if (edb == null || m_type == 0)
	    return null;
	try {
	    return edb.ObjectGetAttributes(this);
	} catch (VTException e) {
	    return null;
	}
    }

    /** The text of one attribute, "" when absent. */
    String getAttribute(String name)
    {
	Attribute[] a = getAttributes();
	for (int i = 0; a != null && i < a.length; i++) {
	    if (name.equals(a[i].m_name))
		return Util.formatAttribute(a[i]);
	}
	return "";
    }

    public FrameView getAttributeWindow() { return m_attrWindow; }

    public FrameView createAttributeWindow()
    {
	if (m_attrWindow == null)
	    m_attrWindow = new ObjectAttributeWindow(this);
	return m_attrWindow;
    }

    // ---- source and call stacks of the creation, last and relation events ----

    static final int CREATION = 0, LAST = 1, RELATION = 2;
    static final String[] EVENT_NAMES = { "Initialization", "Last Event", "Relation" };

    private long getEvent(int which, long relEvent) throws VTException
    {
	EventDB edb = ProgramModel.getEventDB();
	if (edb == null)
	    throw new NoSuchObjectException(name());
	if (which == CREATION)
	    return edb.ObjectGetCreationEvent(this);
	if (which == LAST)
	    return edb.ObjectGetLastEvent(this);
	return relEvent != 0 ? relEvent : edb.ObjectGetRelationEvent(this);
    }

    private Location[] getCallStack(int which, long relEvent) throws VTException
    {
	Location[] stack = ProgramModel.getEventDB().EventGetCallStack(getEvent(which, relEvent));
	if (stack == null || stack.length == 0)
	    throw new NoSuchObjectException("No call stack for " + name());
	return stack;
    }

    private void displaySource(int which, long relEvent)
    {
	try {
	    Location loc = getCallStack(which, relEvent)[0];
	    SourceView.getInstance().showSource(loc.m_filename, loc.m_lineno);
	} catch (VTException e) {
	    report(e);
	}
    }

    private void displayCallStack(int which, long relEvent)
    {
	try {
	    Location[] stack = getCallStack(which, relEvent);
	    new CallStackWindow(EVENT_NAMES[which] + " Call Stack: " + name(), stack).setVisible(true);
	} catch (VTException e) {
	    report(e);
	}
    }

    private void report(VTException e)
    {
	Debug.out.println("BaseData " + name() + ": " + e);
	java.awt.Component parent = m_attrWindow != null ? (java.awt.Component) m_attrWindow
							  : (java.awt.Component) ControlPanel.getInstance();
	MessageHandler.getInstance().handleMessage(parent, new Message(0, e), e, -1L);
    }

    public void displayCreationSource() { displaySource(CREATION, 0); }

    public void displayCreationCallStack() { displayCallStack(CREATION, 0); }

    public void displayLastEventSource() { displaySource(LAST, 0); }

    public void displayLastEventCallStack() { displayCallStack(LAST, 0); }

    /** Shows the source of the given relation event, or of the object's current relation when 0. */
    public void displayRelationSource(long event) { displaySource(RELATION, event); }

    public void displayRelationCallStack(long event) { displayCallStack(RELATION, event); }
}
