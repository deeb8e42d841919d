/*
 * Stand-in for the commercial table widget's cell value event: the row whose values the table
 * needs (it came into view with an empty cell).
 */
package jclass.table;

import java.util.EventObject;

public class JCValueEvent extends EventObject
{
    private int m_row;

    public JCValueEvent(Object source, int row) {
        super(source);
        m_row = row;
    }

    public int getRow() {
        return m_row;
    }
}
