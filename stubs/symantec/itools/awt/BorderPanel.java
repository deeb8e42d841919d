/*
 * Stand-in for the commercial widget library's border panel: a Panel inside an etched border
 * with a title in its top edge; the children are laid out (by the panel's layout manager)
 * inside the border.
 */
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.beans.PropertyVetoException;

import symantec.itools.awt.util.ColorUtils;

public class BorderPanel extends Panel
{
    private static final Font DEFAULT = new Font("Dialog", Font.PLAIN, 12);
    private String m_label;
    private int m_iPadSides;
    private int m_alignStyle;

    public BorderPanel() {
    }

    /** The title drawn in the top edge. */
    public void setLabel(String label) throws PropertyVetoException {
        m_label = label;
        invalidate();
        repaint();
    }

    /** Extra space inside the left and right edges. */
    public void setIPadSides(int pad) throws PropertyVetoException {
        m_iPadSides = pad;
        invalidate();
    }

    /** Where the title sits: 0 left, 1 centre, 2 right. */
    public void setAlignStyle(int style) throws PropertyVetoException {
        m_alignStyle = style;
        repaint();
    }

    private FontMetrics metrics() {
        return getFontMetrics(getFont() != null ? getFont() : DEFAULT);
    }

    public Insets getInsets() {
        int top = m_label != null ? metrics().getHeight() + 4 : 8;
        return new Insets(top, 8 + m_iPadSides, 8, 8 + m_iPadSides);
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        FontMetrics fm = metrics();
        int top = m_label != null ? fm.getHeight() / 2 : 3;
        Color hi = ColorUtils.calculateHilightColor(getBackground());
        Color sh = ColorUtils.calculateShadowColor(getBackground());
        g.setColor(sh);
        g.drawRect(2, top, d.width - 6, d.height - top - 4);
        g.setColor(hi);
        g.drawRect(3, top + 1, d.width - 6, d.height - top - 4);
        if (m_label != null && m_label.length() > 0) {
            int w = fm.stringWidth(m_label);
            int x = m_alignStyle == 1 ? (d.width - w) / 2 : m_alignStyle == 2 ? d.width - w - 14 : 10;
            g.setColor(getBackground());
            g.fillRect(x - 3, 0, w + 6, fm.getHeight());
            g.setColor(getForeground());
            g.setFont(getFont());
            g.drawString(m_label, x, fm.getAscent());
        }
        super.paint(g);
    }
}
