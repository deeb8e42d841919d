/*
 * Stand-in for the commercial table widget's select event: the clicked row (-1 for the column
 * label row) and column, the click as a java.awt.Event (x, y in table coordinates, clickCount,
 * modifiers with the right button as Event.META_MASK), and the state change: 1 for the
 * beginning of a selection (selectBegin), 2 for its end (selectEnd).
 */
package jclass.table;

import java.awt.Event;
import java.util.EventObject;

public class JCSelectEvent extends EventObject
{
    private int m_row;
    private int m_column;
    private Event m_event;
    private int m_stateChange;

    public JCSelectEvent(Object source, int row, int column, Event event, int stateChange) {
        super(source);
        m_row = row;
        m_column = column;
        m_event = event;
        m_stateChange = stateChange;
    }

    public int getRow() {
        return m_row;
    }

    public int getColumn() {
        return m_column;
    }

    public Event getEvent() {
        return m_event;
    }

    public int getStateChange() {
        return m_stateChange;
    }
}
