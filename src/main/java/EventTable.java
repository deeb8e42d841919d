import com.dec.vt.lib.EventData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
 * A small table of events for the alarm dialog: one row for the violation event, or one row for
 * each event argument, filled by constructOneEvent. Its size is set at construction, since the
 * dialog sums the heights of its tables before they are laid out.
 */
public class EventTable extends Panel
{
    static final String[] COLUMNS = { "Event", "Time", "Thread", "Name", "Object", "Arguments" };
    static final int ROW_HEIGHT = 20;
    static final int WIDTH = 660;

    private Label[][] m_cells;

    /** A table with one row, for the violation event itself. */
    public EventTable(EventData ed)
    {
	this(1);
	constructOneEvent(ed, 0);
    }

    /** A table with numRows empty rows. */
    public EventTable(int numRows)
    {
	ColorDatabase cdb = ColorDatabase.getInstance();
	setLayout(new GridBagLayout());
	setBackground(cdb.getTableBackground());
	setForeground(cdb.getTableForeground());
	m_cells = new Label[numRows][COLUMNS.length];
	for (int col = 0; col < COLUMNS.length; col++) {
	    Label l = new Label(COLUMNS[col]);
	    l.setFont(Util.getBoldFont());
	    l.setBackground(cdb.getTableLabel());
	    addCell(l, 0, col);
	    for (int row = 0; row < numRows; row++)
		addCell(m_cells[row][col] = new Label(""), row + 1, col);
	}
	setSize(WIDTH, (numRows + 1) * ROW_HEIGHT);
    }

    private void addCell(Label l, int row, int col)
    {
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = col;
	c.gridy = row;
	c.fill = GridBagConstraints.BOTH;
	c.weightx = (col == COLUMNS.length - 1) ? 1 : 0;
	c.insets = new Insets(0, 0, 1, 1);
	add(l, c);
    }

    /** Fills row index with the event's number, time, thread, name, object and arguments. */
    public void constructOneEvent(EventData ed, int index)
    {
	if (ed == null || index < 0 || index >= m_cells.length)
	    return;
	String[] f = EventWindow.eventFields(ed);
	for (int col = 0; col < f.length; col++)
	    m_cells[index][col].setText(f[col]);
	invalidate();
    }
}
