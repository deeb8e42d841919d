/*
 * Stand-in for the commercial table widget (base class of JCTable; the program uses both names):
 * a scrolling table with a column-label row, drawn on a Canvas with a vertical Scrollbar.
 *
 * - Cells hold Strings, Numbers (drawn right-aligned) or JCStrings (drawn with their markup), and
 *   each cell has user data. Rows are numbered from 0; the label row is -1; -998 means all.
 * - When a row with an empty (null) cell comes into view and has not been asked for since it was
 *   created or since clearCells, the JCCellValueListeners get cellValue(row) while the table is
 *   painted (on the event thread); they answer with setCell.
 * - A mouse press on a cell or a column label selects its row (single row selection, drawn in
 *   the selected colours when those are not null) and sends selectBegin (state change 1) and then
 *   selectEnd (state change 2) to the JCSelectListeners.
 * - sortByColumn moves whole rows, with their user data; Numbers, and Strings that read as
 *   numbers, compare numerically, other values by their text, empty cells last.
 */
package jclass.table;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import jclass.util.JCString;

public class Table extends Container
{
    private static final int ALL = -998;
    private static final int LABEL = -1;
    private static final Font DEFAULT = new Font("Dialog", Font.PLAIN, 12);

    /** One row: its cells and their user data. */
    private static class Row
    {
        Object[] m_cells;
        Object[] m_data;
        /** cellValue was sent for this row. */
        boolean m_asked;

        Row(int columns) {
            m_cells = new Object[columns];
            m_data = new Object[columns];
        }

        void setColumns(int columns) {
            Object[] cells = new Object[columns];
            Object[] data = new Object[columns];
            System.arraycopy(m_cells, 0, cells, 0, Math.min(columns, m_cells.length));
            System.arraycopy(m_data, 0, data, 0, Math.min(columns, m_data.length));
            m_cells = cells;
            m_data = data;
        }
    }

    /** The rows (Row); also the lock for everything the rows hold. */
    private final Vector m_rows = new Vector();
    private int m_numColumns;
    private String[] m_labels = new String[0];
    private int[] m_widths = new int[0];
    private Color m_background = Color.white;
    private Color m_foreground = Color.black;
    private Color m_labelBackground = Color.lightGray;
    private Color m_labelForeground = Color.black;
    private Color m_selectedBackground;
    private Color m_selectedForeground;
    private int m_top;
    private int m_selectedRow = -1;
    private boolean m_repaint = true;
    private Vector m_selectListeners = new Vector();
    private Vector m_valueListeners = new Vector();
    private Body m_body = new Body();
    private Scrollbar m_scrollbar = new Scrollbar(Scrollbar.VERTICAL);

    public Table() {
        add(m_body);
        add(m_scrollbar);
        m_scrollbar.addAdjustmentListener(new SymAdjustment());
        SymMouse mouse = new SymMouse();
        m_body.addMouseListener(mouse);
        m_body.addMouseWheelListener(mouse);
    }

    // ---------------------------------------------------------------- cells

    public int getNumRows() {
        return m_rows.size();
    }

    public void setNumRows(int n) {
        synchronized (m_rows) {
            if (m_rows.size() > n)
                m_rows.setSize(Math.max(0, n));
            while (m_rows.size() < n)
                m_rows.addElement(new Row(m_numColumns));
            if (m_selectedRow >= n)
                m_selectedRow = -1;
        }
        updateScrollbar();
        repaintTable();
    }

    public void setNumColumns(int n) {
        synchronized (m_rows) {
            m_numColumns = n;
            for (int i = 0; i < m_rows.size(); i++)
                row(i).setColumns(n);
        }
        invalidate();
        repaintTable();
    }

    private Row row(int r) {
        return (Row) m_rows.elementAt(r);
    }

    private boolean isCell(int r, int c) {
        return r >= 0 && r < m_rows.size() && c >= 0 && c < m_numColumns;
    }

    /** The value of a cell, or null when it is empty or outside the table. */
    public Object getCell(int r, int c) {
        synchronized (m_rows) {
            return isCell(r, c) ? row(r).m_cells[c] : null;
        }
    }

    /** Sets a cell's value (String, Number, JCString ...); ignored outside the table. */
    public void setCell(int r, int c, Object value) {
        synchronized (m_rows) {
            if (!isCell(r, c))
                return;
            row(r).m_cells[c] = value;
        }
        repaintTable();
    }

    public Object getUserdata(int r, int c) {
        synchronized (m_rows) {
            return isCell(r, c) ? row(r).m_data[c] : null;
        }
    }

    public void setUserdata(int r, int c, Object data) {
        synchronized (m_rows) {
            if (isCell(r, c))
                row(r).m_data[c] = data;
        }
    }

    /** Empties every cell and its user data; rows coming into view are asked for again. */
    public void clearCells() {
        synchronized (m_rows) {
            for (int i = 0; i < m_rows.size(); i++)
                m_rows.setElementAt(new Row(m_numColumns), i);
            m_selectedRow = -1;
        }
        repaintTable();
    }

    /** Sorts the rows on column col; direction 0 ascending, 1 descending. */
    public void sortByColumn(final int col, Object how, final int direction) {
        synchronized (m_rows) {
            if (col < 0 || col >= m_numColumns)
                return;
            Row[] rows = new Row[m_rows.size()];
            m_rows.copyInto(rows);
            Arrays.sort(rows, new Comparator<Row>() {
                public int compare(Row a, Row b) {
                    return compareValues(a.m_cells[col], b.m_cells[col], direction == 1);
                }
            });
            for (int i = 0; i < rows.length; i++)
                m_rows.setElementAt(rows[i], i);
            m_selectedRow = -1;
        }
        repaintTable();
    }

    private static int compareValues(Object a, Object b, boolean descending) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : 1) : -1;
        Double da = number(a), db = number(b);
        int result = da != null && db != null ? da.compareTo(db)
            : a.toString().compareToIgnoreCase(b.toString());
        return descending ? -result : result;
    }

    private static Double number(Object o) {
        if (o instanceof Number)
            return new Double(((Number) o).doubleValue());
        try {
            return Double.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- look

    public void setColumnLabels(String[] labels) {
        m_labels = (String[]) labels.clone();
        repaintTable();
    }

    public void setColumnLabels(Vector labels) {
        String[] a = new String[labels.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = String.valueOf(labels.elementAt(i));
        setColumnLabels(a);
    }

    /** Column width in pixels (col -998: all columns); the last column also fills the rest. */
    public void setPixelWidth(int col, int width) {
        if (col == ALL) {
            for (int i = 0; i < m_widths.length; i++)
                m_widths[i] = width;
        } else if (col >= 0) {
            columnWidth(col);
            m_widths[col] = width;
        }
        invalidate();
        repaintTable();
    }

    private int columnWidth(int col) {
        if (col >= m_widths.length) {
            int[] w = new int[col + 1];
            Arrays.fill(w, 100);
            System.arraycopy(m_widths, 0, w, 0, m_widths.length);
            m_widths = w;
        }
        return m_widths[col];
    }

    /** Colour of the cells (row -998 or any row) or of the label row (row -1). */
    public void setBackground(int row, int col, Color c) {
        if (row == LABEL)
            m_labelBackground = c;
        else
            m_background = c;
        repaintTable();
    }

    public void setForeground(int row, int col, Color c) {
        if (row == LABEL)
            m_labelForeground = c;
        else
            m_foreground = c;
        repaintTable();
    }

    /** Colours of the selected row; null: the selection is not shown. */
    public void setSelectedBackground(Color c) {
        m_selectedBackground = c;
    }

    public void setSelectedForeground(Color c) {
        m_selectedForeground = c;
    }

    /** With false, painting is held until setRepaint(true). */
    public void setRepaint(boolean on) {
        m_repaint = on;
        if (on)
            m_body.repaint();
    }

    private void repaintTable() {
        if (m_repaint)
            m_body.repaint();
    }

    // Accepted, with no effect here.
    public void setDatatype(int row, int col, int type) {
    }

    public void setAllowCellResize(int mode) {
    }

    public void setBorderSides(int row, int col, int sides) {
    }

    public void setDoubleBuffer(boolean on) {
    }

    public void setEditable(int row, int col, boolean on) {
    }

    public void setHorizSBDisplay(int mode) {
    }

    public void setVertSBDisplay(int mode) {
    }

    public void setVertSBOffset(int offset) {
    }

    public void setSelectionPolicy(int policy) {
    }

    public void setTrackCursor(boolean on) {
    }

    public void setTraversable(int row, int col, boolean on) {
    }

    // ---------------------------------------------------------------- geometry

    private int rowHeight() {
        return getFontMetrics(getFont() != null ? getFont() : DEFAULT).getHeight() + 4;
    }

    /** Rows that fit wholly below the label row. */
    private int visibleRows() {
        return Math.max(1, (m_body.getSize().height - rowHeight()) / rowHeight());
    }

    /** Width of column col as drawn: the last column reaches the right edge. */
    private int drawnWidth(int col, int x) {
        int w = columnWidth(col);
        return col == m_numColumns - 1 ? Math.max(w, m_body.getSize().width - x) : w;
    }

    /** The column at x, or -1. */
    private int columnAt(int x) {
        int left = 0;
        for (int c = 0; c < m_numColumns; c++) {
            left += drawnWidth(c, left);
            if (x >= 0 && x < left)
                return c;
        }
        return -1;
    }

    /** The row at y (-1 for the label row), which may be past the last row. */
    private int rowAt(int y) {
        return y < rowHeight() ? -1 : m_top + (y - rowHeight()) / rowHeight();
    }

    /** The cell under the event, or null (outside the cells, or on the label row). */
    public JCCellPosition eventToCell(Event e) {
        int c = columnAt(e.x);
        int r = rowAt(e.y);
        return c < 0 || r < 0 || r >= getNumRows() ? null : new JCCellPosition(r, c);
    }

    /** Fills bounds with the bounds of cell (row, col) in the table (row -1: its label). */
    public void getBounds(int row, int col, Rectangle bounds) {
        int x = 0;
        for (int c = 0; c < col; c++)
            x += drawnWidth(c, x);
        int rh = rowHeight();
        bounds.setBounds(x, row < 0 ? 0 : rh + (row - m_top) * rh, drawnWidth(col, x), rh);
    }

    /** The selected row as one JCCellRange, or an empty Vector. */
    public Vector getSelectedCells() {
        Vector v = new Vector();
        if (m_selectedRow >= 0)
            v.addElement(new JCCellRange(m_selectedRow));
        return v;
    }

    public void doLayout() {
        Dimension d = getSize();
        int sw = m_scrollbar.getPreferredSize().width;
        m_body.setBounds(0, 0, d.width - sw, d.height);
        m_scrollbar.setBounds(d.width - sw, 0, sw, d.height);
        updateScrollbar();
    }

    public Dimension getPreferredSize() {
        int w = 0;
        for (int c = 0; c < m_numColumns; c++)
            w += columnWidth(c);
        return new Dimension(Math.max(w, 60) + m_scrollbar.getPreferredSize().width + 2, rowHeight() * 11 + 2);
    }

    public Dimension getMinimumSize() {
        return new Dimension(60, rowHeight() * 3);
    }

    private void updateScrollbar() {
        int visible = visibleRows();
        int n = getNumRows();
        m_top = Math.max(0, Math.min(m_top, n - visible));
        m_scrollbar.setValues(m_top, visible, 0, Math.max(n, visible));
        m_scrollbar.setBlockIncrement(visible);
    }

    private void scrollTo(int top) {
        m_top = top;
        updateScrollbar();
        m_body.repaint();
    }

    // ---------------------------------------------------------------- events

    public void addSelectListener(JCSelectListener l) {
        m_selectListeners.addElement(l);
    }

    public void addCellValueListener(JCCellValueListener l) {
        m_valueListeners.addElement(l);
    }

    /** Sends cellValue for the rows in view that have an empty cell and were not asked for. */
    private void askForValues() {
        Vector rows = new Vector();
        synchronized (m_rows) {
            int end = Math.min(getNumRows(), m_top + visibleRows() + 1);
            for (int r = m_top; r < end; r++) {
                Row row = row(r);
                if (!row.m_asked && Arrays.asList(row.m_cells).contains(null)) {
                    row.m_asked = true;
                    rows.addElement(new Integer(r));
                }
            }
        }
        Vector listeners = (Vector) m_valueListeners.clone();
        for (int i = 0; i < rows.size(); i++) {
            JCValueEvent event = new JCValueEvent(this, ((Integer) rows.elementAt(i)).intValue());
            for (int j = 0; j < listeners.size(); j++)
                ((JCCellValueListener) listeners.elementAt(j)).cellValue(event);
        }
    }

    private void mousePressed(MouseEvent e) {
        int col = columnAt(e.getX());
        int row = rowAt(e.getY());
        if (col < 0 || row >= getNumRows())
            return;
        // the old-style modifiers: shift 1, ctrl 2, meta (right button) 4, alt (middle button) 8
        Event event = new Event(this, e.getWhen(), Event.MOUSE_DOWN, e.getX(), e.getY(), 0,
                                e.getModifiers() & 15);
        event.clickCount = e.getClickCount();
        if (row >= 0) {
            m_selectedRow = row;
            m_body.repaint();
        }
        Vector listeners = (Vector) m_selectListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((JCSelectListener) listeners.elementAt(i)).selectBegin(new JCSelectEvent(this, row, col, event, 1));
        for (int i = 0; i < listeners.size(); i++)
            ((JCSelectListener) listeners.elementAt(i)).selectEnd(new JCSelectEvent(this, row, col, event, 2));
    }

    class SymMouse extends MouseAdapter implements MouseWheelListener
    {
        public void mousePressed(MouseEvent e) {
            Table.this.mousePressed(e);
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            scrollTo(m_top + 3 * e.getWheelRotation());
        }
    }

    class SymAdjustment implements AdjustmentListener
    {
        public void adjustmentValueChanged(AdjustmentEvent e) {
            m_top = e.getValue();
            m_body.repaint();
        }
    }

    // ---------------------------------------------------------------- drawing

    /** Draws the label row and the rows in view, through an off-screen image. */
    class Body extends Canvas
    {
        private Image m_image;

        public void update(Graphics g) {
            paint(g);
        }

        public void paint(Graphics g) {
            Dimension d = getSize();
            if (d.width <= 0 || d.height <= 0)
                return;
            if (m_image == null || m_image.getWidth(null) != d.width || m_image.getHeight(null) != d.height)
                m_image = createImage(d.width, d.height);
            if (m_image == null)
                return;
            if (m_repaint) {
                try {
                    askForValues();
                } finally {
                    Graphics ig = m_image.getGraphics();
                    paintTable(ig, d);
                    ig.dispose();
                }
            }
            g.drawImage(m_image, 0, 0, null);
        }

        private void paintTable(Graphics g, Dimension d) {
            g.setFont(Table.this.getFont() != null ? Table.this.getFont() : DEFAULT);
            int rh = rowHeight();
            Color grid = m_background.darker();
            g.setColor(m_background);
            g.fillRect(0, 0, d.width, d.height);
            synchronized (m_rows) {
                int x = 0;
                for (int c = 0; c < m_numColumns; c++) {
                    int w = drawnWidth(c, x);
                    g.setColor(m_labelBackground);
                    g.fill3DRect(x, 0, w, rh, true);
                    drawCell(g, c < m_labels.length ? m_labels[c] : null, x, 0, w, rh, m_labelForeground);
                    x += w;
                }
                int y = rh;
                for (int r = m_top; r < getNumRows() && y < d.height; r++, y += rh) {
                    boolean selected = r == m_selectedRow && m_selectedBackground != null;
                    Color fg = selected && m_selectedForeground != null ? m_selectedForeground : m_foreground;
                    g.setColor(selected ? m_selectedBackground : m_background);
                    g.fillRect(0, y, d.width, rh);
                    x = 0;
                    for (int c = 0; c < m_numColumns; c++) {
                        int w = drawnWidth(c, x);
                        drawCell(g, row(r).m_cells[c], x, y, w, rh, fg);
                        x += w;
                    }
                    g.setColor(grid);
                    g.drawLine(0, y + rh - 1, d.width, y + rh - 1);
                }
                g.setColor(grid);
                x = 0;
                for (int c = 0; c < m_numColumns - 1; c++) {
                    x += drawnWidth(c, x);
                    g.drawLine(x - 1, rh, x - 1, y - 1);
                }
            }
        }

        private void drawCell(Graphics g, Object value, int x, int y, int w, int h, Color fg) {
            if (value == null)
                return;
            Graphics cg = g.create(x + 1, y, w - 2, h);
            cg.setColor(fg);
            if (value instanceof JCString) {
                JCString s = (JCString) value;
                s.draw(cg, Table.this, 3, (h - s.getSize(Table.this).height) / 2);
            } else {
                String s = value.toString();
                FontMetrics fm = cg.getFontMetrics();
                int tx = value instanceof Number ? Math.max(3, w - 5 - fm.stringWidth(s)) : 3;
                cg.drawString(s, tx, (h - fm.getHeight()) / 2 + fm.getAscent());
            }
            cg.dispose();
        }
    }
}
