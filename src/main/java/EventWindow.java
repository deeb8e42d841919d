/*
 * Shows the program's events as lines of text. The constructor copies the events already held by
 * EventCache into the list, then registers with ViewHandler. ViewHandler then calls updateNow for
 * each new event and setStarted, setStopped or setInvalid as the analysis changes state.
 * m_lastEventNum is shared by updateNow and addEvent: it skips an event already shown and spots a
 * new run. shutdown undoes the registration and closes the window.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

/**
 * View > Events: lists the events as they arrive (number, time, thread, event name, object,
 * arguments), at most EventCache.MAX_EVENTS of them, and shows whether the analysis is running,
 * paused or stopped. There is one at a time: ViewHandler.getCurrentEventWindow().
 */
public class EventWindow extends FrameView implements ViewInterface, VCRInterface
{
    /**
     * The header and each row are formatted with the same widths, so in the same text font their
     * columns line up.
     */
    static final String FORMAT = "%7s %12s  %-12s %-20s %-18s %s";

    /**
     * -1 means nothing is shown yet, so the first event is never taken for a repeat.
     */
    private long m_lastEventNum = -1;
    List m_list;
    Label m_header;
    Label m_status;
    Button dismissButton;

    public EventWindow()
    {
	ColorDatabase cdb = ColorDatabase.getInstance();
	setTitle("Events");
	setLayout(new BorderLayout(0, 0));
	setBackground(cdb.getBackground());
	setForeground(cdb.getForeground());
	setFont(Util.getDefaultFont());

	m_header = new Label(String.format(FORMAT, "Event", "Time", "Thread", "Name", "Object", "Arguments"));
	m_header.setFont(Util.getTextFont());
	add("North", m_header);
	m_list = new List(20, false);
	m_list.setFont(Util.getTextFont());
	m_list.setBackground(cdb.getTextBackground());
	m_list.setForeground(cdb.getTextForeground());
	add("Center", m_list);

	Panel south = new Panel();
	south.setLayout(new BorderLayout(10, 0));
	m_status = new Label("");
	south.add("Center", m_status);
	Panel buttons = new Panel();
	buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
	dismissButton = new Button("Dismiss");
	buttons.add(dismissButton);
	south.add("East", buttons);
	add("South", south);

	dismissButton.addActionListener(new SymAction());
	addWindowListener(new SymWindow());

	// Events from before the window opened are added from a copy of the cache, so adds to the
	// cache meanwhile don't disturb this loop.
	for (Enumeration e = EventCache.getInstance().getEvents().elements(); e.hasMoreElements(); )
	    addEvent((EventData) e.nextElement());

	setSize(780, 420);
	FrameView.autoPosition(this);

	ViewHandler vh = ViewHandler.getInstance();
	vh.register(this);		// also sets the state through the VCRInterface
	vh.setCurrentEventWindow(this);
    }

    /** The display fields of an event: number, time, thread, name, object, arguments. */
    static String[] eventFields(EventData ed)
    {
	String thread = objectName(ed.m_thread, 20);
	// Object type 0 means the event has no object, so that column stays empty.
	String object = ed.m_objectType == 0 ? "" : objectName(ed.m_object, ed.m_objectType);
	StringBuffer args = new StringBuffer();
	EventDB edb = ProgramModel.getEventDB();
	// Arguments are numbered from 1. Without an event database the column is empty. A failing
	// argument is logged and skipped: with arguments 1 and 3 readable and 2 failing, the column
	// reads "a1, a3".
	for (int i = 1; edb != null && i <= ed.m_numArgs; i++) {
	    try {
		String a = edb.EventGetArgText(ed, i);
		if (i > 1)
		    args.append(", ");
		args.append(a);
	    } catch (Exception e) {
		Debug.out.println("EventWindow: argument " + i + " of event " + ed.m_eventNum + ": " + e);
	    }
	}
	return new String[] { Long.toString(ed.m_eventNum), Util.formatTime(ed.m_time, 4), thread,
			      String.valueOf(ed.m_eventName), object, args.toString() };
    }

    /** The name of an object of the program, or its default name when the database lacks it. */
    static String objectName(long seqNum, int type)
    {
	VTDatabase db = VTDatabase.getInstance();
	if (db != null) {
	    try {
		return db.getObject(seqNum, type).name();
	    } catch (NoSuchObjectException e) {
	    }
	}
	// Fallback name: the type's prefix followed by the sequence number.
	return StaticMethodsForRuleText.getObjectTypePrefix(type) + seqNum;
    }

    private void addEvent(EventData ed)
    {
	if (ed.m_eventNum < m_lastEventNum)	// a new run started
	    m_list.removeAll();
	m_lastEventNum = ed.m_eventNum;
	// Passed as the varargs array, so each of the six fields fills one slot of FORMAT.
	Object[] f = eventFields(ed);
	m_list.add(String.format(FORMAT, f));
	// Dropping the oldest line keeps the list within the cache's limit.
	if (m_list.getItemCount() > EventCache.MAX_EVENTS)
	    m_list.remove(0);
    }

    public void updateNow(int action, EventData ed, int flags)
    {
	// An event with the last shown number is skipped, such as the repeat at the end of a run. A
	// lower number gets through, and addEvent clears the list for it.
	if (ed != null && ed.m_eventNum != m_lastEventNum) {
	    addEvent(ed);
	    // Scrolls to the newest line.
	    m_list.makeVisible(m_list.getItemCount() - 1);
	}
    }

    private void showState(String state)
    {
	m_status.setText("  " + state);
	setTitle("Events - " + state);
    }

    public void setStarted() { showState("Running"); }

    /**
     * The VCR stopped state is shown as Paused, and the invalid state as Stopped.
     */
    public void setStopped() { showState("Paused"); }

    public void setInvalid() { showState("Stopped"); }

    public void reset()
    {
	m_list.removeAll();
	// Forgetting the last number lets the next event be added whatever its number.
	m_lastEventNum = -1;
    }

    public void shutdown()
    {
	ViewHandler vh = ViewHandler.getInstance();
	// Clears the current-window pointer only while it still refers to this window, so a newer
	// window's pointer is kept.
	if (vh.getCurrentEventWindow() == this)
	    vh.setCurrentEventWindow(null);
	vh.unregister(this);
	dispose();
    }

    class SymAction implements ActionListener
    {
	public void actionPerformed(ActionEvent event)
	{
	    if (event.getSource() == dismissButton)
		shutdown();
	}
    }

    class SymWindow extends WindowAdapter
    {
	public void windowClosing(WindowEvent event)
	{
	    shutdown();
	}
    }
}
