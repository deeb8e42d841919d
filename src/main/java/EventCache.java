import com.dec.vt.lib.EventData;

import java.util.Vector;

/**
 * The most recent events of the run (at most MAX_EVENTS, oldest first), kept so that an event
 * window opened again shows them. Emptied on a new run.
 */
public class EventCache
{
    static final int MAX_EVENTS = 500;

    private static EventCache m_instance = new EventCache();
    private Vector m_events = new Vector(MAX_EVENTS + 1);

    public static EventCache getInstance() { return m_instance; }

    public synchronized void add(EventData ed)
    {
	m_events.addElement(ed);
	if (m_events.size() > MAX_EVENTS)
	    m_events.removeElementAt(0);
    }

    /** A copy of the cached events, oldest first. */
    public synchronized Vector getEvents()
    {
	return (Vector) m_events.clone();
    }

    public synchronized void reset()
    {
	m_events.removeAllElements();
    }
}
