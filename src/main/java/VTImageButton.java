/*
 * Draws an image centred on a canvas, shifted one pixel down and right while pressed, with a
 * double 3D border and a translucent wash of the background colour when disabled. Mouse events
 * drive a small pressed state: a press arms the button, leaving disarms it, and a release fires
 * the action listeners only while still armed and enabled, with the tool tip text as the command.
 * Entering shows a tool tip window just below the button; leaving or pressing removes it.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button showing an image, with a tool tip; a click sends an ActionEvent. It is greyed out
 * when disabled.
 */
public class VTImageButton extends Canvas {
    private Image m_image;
    private String m_toolTip;
    private boolean m_border = true;
    private boolean m_pressed;
    private ActionListener m_actionListener;
    private Window m_tipWindow;

    public VTImageButton() {
        addMouseListener(new SymMouse());
    }

    public void setImage(Image image) {
        m_image = image;
        invalidate();
        repaint();
    }

    public void setToolTipText(String text) {
        m_toolTip = text;
    }

    /** Whether the raised button border is drawn (off for a plain picture). */
    void setBorder(boolean border) {
        m_border = border;
    }

    public synchronized void addActionListener(ActionListener l) {
        m_actionListener = AWTEventMulticaster.add(m_actionListener, l);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled)
            m_pressed = false;
        repaint();
    }

    public Dimension getPreferredSize() {
        // The 8 pixels leave 4 on each side for the two border rings, so a 32x32 image asks for
        // 40x40 with the border and 32x32 without it.
        int pad = m_border ? 8 : 0;
        if (m_image == null)
            return new Dimension(24 + pad, 24 + pad);
        // getWidth and getHeight return -1 while the image is still loading, and the max with 1
        // keeps the size positive.
        return new Dimension(Math.max(m_image.getWidth(this), 1) + pad,
                             Math.max(m_image.getHeight(this), 1) + pad);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        Color bg = getBackground() != null ? getBackground() : Color.lightGray;
        int off = m_pressed ? 1 : 0;
        if (m_image != null) {
            int w = m_image.getWidth(this), h = m_image.getHeight(this);
            // Centring example: on a 40 pixel wide button a 32 pixel image starts at x = 4, or at
            // x = 5 while pressed.
            g.drawImage(m_image, (d.width - w) / 2 + off, (d.height - h) / 2 + off, this);
        }
        if (!isEnabled()) {
            // Alpha 170 out of 255 lays the background colour mostly over the image, so it looks
            // faded.
            g.setColor(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 170));
            g.fillRect(0, 0, d.width, d.height);
        }
        if (m_border) {
            g.setColor(bg);
            // A raised rectangle when released and a sunken one while pressed; the second call
            // draws the inner ring.
            g.draw3DRect(0, 0, d.width - 1, d.height - 1, !m_pressed);
            g.draw3DRect(1, 1, d.width - 3, d.height - 3, !m_pressed);
        }
    }

    /**
     * Any open tip is disposed first, so at most one tip window exists and showTip(false) only
     * removes it.
     */
    private void showTip(boolean show) {
        if (m_tipWindow != null) {
            m_tipWindow.dispose();
            m_tipWindow = null;
        }
        if (!show || m_toolTip == null || !isShowing())
            return;
        Window owner = Util.getWindow(this);
        if (owner == null)
            return;
        m_tipWindow = new Window(owner);
        Label l = new Label(m_toolTip);
        l.setFont(Util.getSmallFont());
        l.setBackground(new Color(0xffffe0));
        l.setForeground(Color.black);
        m_tipWindow.add(l);
        m_tipWindow.pack();
        Point p = getLocationOnScreen();
        m_tipWindow.setLocation(p.x + 4, p.y + getSize().height + 2);
        // A non-focusable tip does not take the keyboard focus from its owner window.
        m_tipWindow.setFocusableWindowState(false);
        m_tipWindow.setVisible(true);
    }

    class SymMouse extends MouseAdapter {
        public void mouseEntered(MouseEvent e) {
            showTip(true);
        }

        public void mouseExited(MouseEvent e) {
            showTip(false);
            if (m_pressed) {
                m_pressed = false;
                repaint();
            }
        }

        public void mousePressed(MouseEvent e) {
            showTip(false);
            if (!isEnabled())
                return;
            m_pressed = true;
            repaint();
        }

        public void mouseReleased(MouseEvent e) {
            // A release with no enabled press before it, or after the pointer has left and
            // disarmed the button, does nothing.
            if (!m_pressed)
                return;
            m_pressed = false;
            repaint();
            ActionListener l = m_actionListener;
            if (isEnabled() && l != null)
                l.actionPerformed(new ActionEvent(VTImageButton.this, ActionEvent.ACTION_PERFORMED,
                                                  m_toolTip == null ? "" : m_toolTip));
        }
    }
}
