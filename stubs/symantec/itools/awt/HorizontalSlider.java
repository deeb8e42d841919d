/*
 * Stand-in for the commercial widget library's horizontal slider: a thumb on a track with a
 * tick for each value from 0 to 10. Pressing or dragging the mouse moves the thumb to the
 * nearest value and, when the value changes, sends an ActionEvent to the listeners.
 */
package symantec.itools.awt;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

public class HorizontalSlider extends Canvas
{
    private static final int MIN = 0;
    private static final int MAX = 10;
    private static final int MARGIN = 8;
    private int m_value = MIN;
    private boolean m_showBorder = true;
    private ActionListener m_listener;

    public HorizontalSlider() {
        SymMouse mouse = new SymMouse();
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void addActionListener(ActionListener l) {
        m_listener = AWTEventMulticaster.add(m_listener, l);
    }

    public int getValue() {
        return m_value;
    }

    public void setValue(int value) throws PropertyVetoException {
        m_value = Math.max(MIN, Math.min(MAX, value));
        repaint();
    }

    public void setShowBorder(boolean on) throws PropertyVetoException {
        m_showBorder = on;
        repaint();
    }

    public void setEnabled(boolean on) {
        super.setEnabled(on);
        repaint();
    }

    public Dimension getPreferredSize() {
        return new Dimension(90, 36);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    private int xOf(int value) {
        return MARGIN + (getSize().width - 2 * MARGIN) * (value - MIN) / (MAX - MIN);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        Color bg = getBackground();
        g.setColor(bg);
        g.fillRect(0, 0, d.width, d.height);
        if (m_showBorder) {
            g.setColor(bg.darker());
            g.drawRect(0, 0, d.width - 1, d.height - 1);
        }
        int mid = d.height / 2 - 3;
        g.setColor(bg.darker());
        g.fillRect(MARGIN, mid - 1, d.width - 2 * MARGIN, 3);
        g.setColor(isEnabled() ? getForeground() : bg.darker());
        for (int v = MIN; v <= MAX; v++)
            g.drawLine(xOf(v), mid + 10, xOf(v), mid + 13);
        int x = xOf(m_value);
        g.setColor(isEnabled() ? bg : bg.brighter());
        g.fill3DRect(x - 4, mid - 8, 9, 17, true);
    }

    class SymMouse extends MouseAdapter
    {
        public void mousePressed(MouseEvent e) {
            mouseDragged(e);
        }

        public void mouseDragged(MouseEvent e) {
            if (!isEnabled())
                return;
            int width = Math.max(1, getSize().width - 2 * MARGIN);
            int v = MIN + ((e.getX() - MARGIN) * (MAX - MIN) * 2 + width) / (2 * width);
            v = Math.max(MIN, Math.min(MAX, v));
            if (v == m_value)
                return;
            m_value = v;
            repaint();
            if (m_listener != null)
                m_listener.actionPerformed(new ActionEvent(HorizontalSlider.this, ActionEvent.ACTION_PERFORMED, ""));
        }
    }
}
