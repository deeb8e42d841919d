import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jclass.table.JCTable;

/**
 * A JCTable whose columns follow its width: the pixel widths set by the caller are kept as
 * proportions and scaled to fill the table whenever it is resized.
 */
public class ResizeableJCTable extends JCTable
{
    /** room left for the vertical scroll bar */
    static final int SCROLLBAR_WIDTH = 18;

    /** the widths the caller asked for, by column (0 = never set) */
    private int[] m_widths = new int[0];
    private int m_lastWidth = -1;

    public ResizeableJCTable()
    {
	addComponentListener(new SymComponent());
    }

    public void setPixelWidth(int column, int width)
    {
	if (m_widths == null) {		// called while JCTable is being constructed
	    super.setPixelWidth(column, width);
	    return;
	}
	if (column >= 0) {
	    if (column >= m_widths.length) {
		int[] w = new int[column + 1];
		System.arraycopy(m_widths, 0, w, 0, m_widths.length);
		m_widths = w;
	    }
	    m_widths[column] = width;
	    m_lastWidth = -1;
	}
	super.setPixelWidth(column, width);
	fitColumns();
    }

    /** Scales the requested widths so that together they fill the table's width. */
    void fitColumns()
    {
	int width = getSize().width - SCROLLBAR_WIDTH;
	int sum = 0;
	for (int i = 0; i < m_widths.length; i++)
	    sum += m_widths[i];
	if (width <= 0 || sum <= 0 || width == m_lastWidth)
	    return;
	m_lastWidth = width;
	int used = 0, last = -1;
	for (int i = 0; i < m_widths.length; i++) {
	    if (m_widths[i] <= 0)
		continue;
	    int w = Math.max(10, m_widths[i] * width / sum);
	    super.setPixelWidth(i, w);
	    used += w;
	    last = i;
	}
	if (last >= 0 && used < width)	// rounding: the last column takes what is left
	    super.setPixelWidth(last, Math.max(10, m_widths[last] * width / sum) + width - used);
    }

    class SymComponent extends ComponentAdapter
    {
	public void componentResized(ComponentEvent event)
	{
	    fitColumns();
	}
    }
}
