/*
 * Stand-in for the commercial widget library's label widget: shows a String, an Image or a
 * rich-text JCString inside insets, aligned in a 3x3 grid (alignment % 3: 0 left, 1 centre,
 * 2 right; alignment / 3: 0 top, 1 middle, 2 bottom; so 0 is top left and 3 middle left).
 */
package jclass.bwt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;

import jclass.util.JCString;

public class JCLabel extends Canvas
{
    private Object m_label;
    /** What is drawn for a String or JCString label. */
    private volatile JCString m_text = new JCString();
    private volatile Image m_image;
    private int m_alignment = 4;
    private Insets m_insets = new Insets(2, 2, 2, 2);
    private int m_prefWidth = -1;
    private int m_prefHeight = -1;
    private boolean m_doubleBuffer;
    private Image m_buffer;

    public JCLabel() {
        this("");
    }

    public JCLabel(String s) {
        setLabel(s);
    }

    /** Sets a String, an Image or a JCString (anything else is shown as its toString). */
    public void setLabel(Object label) {
        m_label = label;
        if (label instanceof Image) {
            Image image = (Image) label;
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(image, 0);
            try {
                tracker.waitForID(0);
            } catch (InterruptedException e) {
            }
            m_image = image;
        } else {
            // The new text is complete before it replaces the old, so a layout never sees none.
            JCString text;
            if (label instanceof JCString) {
                text = (JCString) label;
            } else {
                text = new JCString();
                if (label != null)
                    text.add(label.toString());
            }
            m_text = text;
            m_image = null;
        }
        repaint();
    }

    /** What setLabel was last given. */
    public Object getLabel() {
        return m_label;
    }

    public String getText() {
        return m_image != null ? "" : m_text.toString();
    }

    public void setText(String s) {
        setLabel(s);
    }

    public void setAlignment(int alignment) {
        m_alignment = alignment;
        repaint();
    }

    public void setInsets(Insets insets) {
        m_insets = insets;
    }

    public void setPreferredSize(int width, int height) {
        m_prefWidth = width;
        m_prefHeight = height;
    }

    public void setDoubleBuffer(boolean on) {
        m_doubleBuffer = on;
    }

    private Dimension contentSize() {
        Image image = m_image;
        if (image != null)
            return new Dimension(Math.max(0, image.getWidth(this)), Math.max(0, image.getHeight(this)));
        return m_text.getSize(this);
    }

    public Dimension getPreferredSize() {
        if (m_prefWidth >= 0)
            return new Dimension(m_prefWidth, m_prefHeight);
        Dimension d = contentSize();
        return new Dimension(d.width + m_insets.left + m_insets.right, d.height + m_insets.top + m_insets.bottom);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        if (d.width <= 0 || d.height <= 0)
            return;
        Graphics dg = g;
        if (m_doubleBuffer) {
            if (m_buffer == null || m_buffer.getWidth(null) != d.width || m_buffer.getHeight(null) != d.height)
                m_buffer = createImage(d.width, d.height);
            if (m_buffer != null)
                dg = m_buffer.getGraphics();
        }
        dg.setColor(getBackground());
        dg.fillRect(0, 0, d.width, d.height);
        Dimension c = contentSize();
        int x = m_insets.left + (d.width - m_insets.left - m_insets.right - c.width) * (m_alignment % 3) / 2;
        int y = m_insets.top + (d.height - m_insets.top - m_insets.bottom - c.height) * (m_alignment / 3) / 2;
        if (m_image != null) {
            dg.drawImage(m_image, x, y, this);
        } else {
            dg.setColor(getForeground());
            dg.setFont(getFont());
            m_text.draw(dg, this, x, y);
        }
        if (dg != g) {
            dg.dispose();
            g.drawImage(m_buffer, 0, 0, this);
        }
    }
}
