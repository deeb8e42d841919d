/*
 * Stand-in for the commercial widget library's tab manager: a row of tabs along the top over a
 * stack of pages (the components added to it, in order). Only the current page is visible;
 * a click on tab i shows page i and tells the listeners before and after the change.
 */
package jclass.bwt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class JCTabManager extends Panel
{
    private static final Font DEFAULT = new Font("Dialog", Font.PLAIN, 12);
    private String[] m_labels = new String[0];
    private int m_current = 0;
    private Insets m_insets = new Insets(0, 0, 0, 0);
    private Vector m_listeners = new Vector();

    public JCTabManager() {
        setLayout(null);
        addMouseListener(new SymMouse());
    }

    public void setTabLabels(String[] labels) {
        m_labels = labels == null ? new String[0] : labels;
        repaint();
    }

    /** Space between the page frame and the pages. */
    public void setInsets(Insets insets) {
        m_insets = insets;
        invalidate();
    }

    /** Nothing to do: the tabs are always drawn along the top. */
    public void setTabSide(int side) {
    }

    /** The library version the program was built against: nothing to do. */
    public void setVersion(String version) {
    }

    public void addTabManagerListener(JCTabManagerListener l) {
        m_listeners.addElement(l);
    }

    public Component getCurrentPage() {
        return m_current >= 0 && m_current < getComponentCount() ? getComponent(m_current) : null;
    }

    /** Shows page i; with notify the listeners are told as for a click. */
    public void setCurrentTab(int i, boolean notify) {
        if (i < 0 || i >= getComponentCount()) {
            m_current = i;
            return;
        }
        Component next = getComponent(i);
        boolean change = i != m_current;
        if (notify)
            fire(true, next, change);
        if (change) {
            Component old = getCurrentPage();
            m_current = i;
            if (old != null)
                old.setVisible(false);
            next.setVisible(true);
            next.validate();
            repaint();
        }
        if (notify)
            fire(false, next, change);
    }

    private void fire(boolean begin, Component next, boolean change) {
        JCTabManagerEvent event = new JCTabManagerEvent(this, next, change);
        Vector listeners = (Vector) m_listeners.clone();
        for (int i = 0; i < listeners.size(); i++) {
            JCTabManagerListener l = (JCTabManagerListener) listeners.elementAt(i);
            if (begin)
                l.tabManagerChangeBegin(event);
            else
                l.tabManagerChangeEnd(event);
        }
    }

    /** Lays the pages out again, e.g. after rows were added to one. */
    public void updateParent() {
        Component page = getCurrentPage();
        if (page != null)
            page.invalidate();
        validate();
        repaint();
    }

    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        comp.setVisible(comp == getCurrentPage());
    }

    private Font font() {
        return getFont() != null ? getFont() : DEFAULT;
    }

    private int tabHeight() {
        return getFontMetrics(font()).getHeight() + 8;
    }

    private int tabWidth(int i) {
        return getFontMetrics(font().deriveFont(Font.BOLD)).stringWidth(m_labels[i]) + 20;
    }

    public void doLayout() {
        Dimension d = getSize();
        int top = tabHeight() + 2 + m_insets.top;
        int left = 2 + m_insets.left;
        for (int i = 0; i < getComponentCount(); i++) {
            Component page = getComponent(i);
            page.setBounds(left, top, d.width - left - 2 - m_insets.right, d.height - top - 2 - m_insets.bottom);
            page.setVisible(i == m_current);
        }
    }

    public Dimension getPreferredSize() {
        return size(false);
    }

    public Dimension getMinimumSize() {
        return size(true);
    }

    private Dimension size(boolean minimum) {
        int w = 8;
        for (int i = 0; i < m_labels.length; i++)
            w += tabWidth(i);
        int h = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Component page = getComponent(i);
            Dimension p = minimum ? page.getMinimumSize() : page.getPreferredSize();
            w = Math.max(w, p.width + 4 + m_insets.left + m_insets.right);
            h = Math.max(h, p.height);
        }
        return new Dimension(w, h + tabHeight() + 4 + m_insets.top + m_insets.bottom);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        int th = tabHeight();
        Color bg = getBackground(), hi = bg.brighter(), sh = bg.darker();
        g.setColor(bg);
        g.fillRect(0, 0, d.width, d.height);
        // the page frame
        g.setColor(hi);
        g.drawLine(0, th, 0, d.height - 1);
        g.drawLine(0, th, d.width - 1, th);
        g.setColor(sh);
        g.drawLine(d.width - 1, th, d.width - 1, d.height - 1);
        g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
        int x = 2;
        for (int i = 0; i < m_labels.length; i++) {
            int w = tabWidth(i);
            boolean selected = i == m_current;
            int y = selected ? 0 : 3;
            g.setColor(bg);
            g.fillRect(x, y, w, th - y + (selected ? 1 : 0));
            g.setColor(hi);
            g.drawLine(x, th - 1, x, y + 2);
            g.drawLine(x, y + 2, x + 2, y);
            g.drawLine(x + 2, y, x + w - 3, y);
            g.setColor(sh);
            g.drawLine(x + w - 2, y + 1, x + w - 1, y + 2);
            g.drawLine(x + w - 1, y + 2, x + w - 1, th - 1);
            Font f = selected ? font().deriveFont(Font.BOLD) : font();
            FontMetrics fm = getFontMetrics(f);
            g.setColor(getForeground());
            g.setFont(f);
            g.drawString(m_labels[i], x + (w - fm.stringWidth(m_labels[i])) / 2,
                         y + (th - y - fm.getHeight()) / 2 + fm.getAscent());
            x += w;
        }
        super.paint(g);
    }

    class SymMouse extends MouseAdapter
    {
        public void mousePressed(MouseEvent event) {
            if (event.getY() > tabHeight())
                return;
            int x = 2;
            for (int i = 0; i < m_labels.length; i++) {
                x += tabWidth(i);
                if (event.getX() < x) {
                    setCurrentTab(i, true);
                    return;
                }
            }
        }
    }
}
