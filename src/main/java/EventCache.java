import com.dec.vt.lib.EventData;

import java.util.Vector;

/**
 * The most recent events of the run (at most MAX_EVENTS, oldest first), kept so that an event
 * window opened during or after the run shows them. Emptied on a new run.
 */
public class EventCache
{
    static final int MAX_EVENTS = 500;

    private static EventCache m_instance = new EventCache();
    private Vector m_events = new Vector(MAX_EVENTS + 1);

    public static EventCache getInstance() { return m_instance; }

    /** Adds the event unless it is the last one held (the end of a run repeats its last event). */
    public synchronized void add(EventData ed)
    {
	if (!m_events.isEmpty() && m_events.lastElement() == ed)
	    return;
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
