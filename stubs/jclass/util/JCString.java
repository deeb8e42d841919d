/*
 * Stand-in for the commercial widget library's rich-text string: text runs with colour and
 * font switches, links and line breaks, drawn by JCLabel and by table cells.
 *
 * Markup read by parse: [href=N]...[/href] (a link whose URL is N), [default_color],
 * [color=#rrggbb], [FONT=name-STYLE-size] (e.g. Dialog-BOLDITALIC-12), [DEFAULT_FONT],
 * \[ and \] for literal brackets, and a newline or \n for a line break. Any other bracketed
 * text is shown as it is.
 */
package jclass.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

public class JCString
{
    private static final Font DEFAULT = new Font("Dialog", Font.PLAIN, 12);
    // Markers in m_items; text runs are Strings, colour and font switches Colors and Fonts.
    private static final Object NEWLINE = new Object();
    private static final Object DEFAULT_COLOR = new Object();
    private static final Object DEFAULT_FONT = new Object();
    private static final Object END_LINK = new Object();

    /** Start of a link. */
    private static class Link
    {
        String m_url;

        Link(String url) {
            m_url = url;
        }
    }

    private Vector m_items = new Vector();
    /** Where the links were last drawn: pairs of Rectangle and URL. */
    private Vector m_linkAreas = new Vector();

    public JCString() {
    }

    /** Reads the markup in s. The component is not needed: fonts are taken when drawing. */
    public static JCString parse(Component c, String s) {
        JCString result = new JCString();
        StringBuffer text = new StringBuffer();
        int n = s == null ? 0 : s.length();
        for (int i = 0; i < n; i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < n && "[]n".indexOf(s.charAt(i + 1)) != -1) {
                ch = s.charAt(++i);
                if (ch != 'n') {
                    text.append(ch);
                    continue;
                }
                ch = '\n';
            }
            if (ch == '\n') {
                result.flush(text);
                result.m_items.addElement(NEWLINE);
                continue;
            }
            if (ch == '[') {
                int end = s.indexOf(']', i);
                Object tag = end == -1 ? null : tag(s.substring(i + 1, end));
                if (tag != null) {
                    result.flush(text);
                    result.m_items.addElement(tag);
                    i = end;
                    continue;
                }
            }
            text.append(ch);
        }
        result.flush(text);
        return result;
    }

    /** The item for the markup inside a bracket pair, or null if it is not markup. */
    private static Object tag(String t) {
        String lower = t.toLowerCase();
        String value = t.substring(t.indexOf('=') + 1).trim();
        try {
            if (lower.equals("default_color"))
                return DEFAULT_COLOR;
            if (lower.equals("default_font"))
                return DEFAULT_FONT;
            if (lower.equals("/href"))
                return END_LINK;
            if (lower.startsWith("href="))
                return new Link(value);
            if (lower.startsWith("color="))
                return Color.decode(value);
            if (lower.startsWith("font="))
                return Font.decode(value);
        } catch (NumberFormatException e) {
        }
        return null;
    }

    private void flush(StringBuffer text) {
        if (text.length() > 0)
            m_items.addElement(text.toString());
        text.setLength(0);
    }

    /** Adds plain text (no markup); a newline in it breaks the line. */
    public void add(String s) {
        int start = 0;
        int end;
        while ((end = s.indexOf('\n', start)) != -1) {
            if (end > start)
                m_items.addElement(s.substring(start, end));
            m_items.addElement(NEWLINE);
            start = end + 1;
        }
        if (start < s.length())
            m_items.addElement(s.substring(start));
    }

    /** Text added after this is drawn in c (null: the default colour). */
    public void add(Color c) {
        m_items.addElement(c == null ? DEFAULT_COLOR : (Object) c);
    }

    /** Size of the drawn text in component c (whose font is the default font). */
    public Dimension getSize(Component c) {
        return run(null, c, 0, 0);
    }

    /**
     * Draws the text with its top left corner at (x, y). The default colour is the colour of g,
     * the default font that of c (or of g when c has none).
     */
    public void draw(Graphics g, Component c, int x, int y) {
        run(g, c, x, y);
    }

    /** The URL of the link drawn at (x, y) the last time this was drawn, or null. */
    public String getURL(int x, int y) {
        for (int i = 0; i + 1 < m_linkAreas.size(); i += 2) {
            if (((Rectangle) m_linkAreas.elementAt(i)).contains(x, y))
                return (String) m_linkAreas.elementAt(i + 1);
        }
        return null;
    }

    /** The plain text, with a newline at each line break. */
    public String toString() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < m_items.size(); i++) {
            Object o = m_items.elementAt(i);
            if (o instanceof String)
                b.append((String) o);
            else if (o == NEWLINE)
                b.append('\n');
        }
        return b.toString();
    }

    private static FontMetrics metrics(Component c, Font f) {
        return c != null ? c.getFontMetrics(f) : Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    /** Measures the text and, when g is not null, draws it. */
    private Dimension run(Graphics g, Component c, int x, int y) {
        Font defFont = c != null && c.getFont() != null ? c.getFont()
            : g != null && g.getFont() != null ? g.getFont() : DEFAULT;
        // First pass: ascent, descent and width of each line.
        Vector lines = new Vector();
        FontMetrics fm = metrics(c, defFont);
        int ascent = fm.getAscent(), descent = fm.getDescent() + fm.getLeading(), width = 0;
        int maxWidth = 0, height = 0;
        for (int i = 0; i <= m_items.size(); i++) {
            Object o = i < m_items.size() ? m_items.elementAt(i) : NEWLINE;
            if (o instanceof Font || o == DEFAULT_FONT) {
                fm = metrics(c, o == DEFAULT_FONT ? defFont : (Font) o);
            } else if (o instanceof String) {
                width += fm.stringWidth((String) o);
                ascent = Math.max(ascent, fm.getAscent());
                descent = Math.max(descent, fm.getDescent() + fm.getLeading());
            } else if (o == NEWLINE) {
                lines.addElement(new int[] { ascent, descent });
                maxWidth = Math.max(maxWidth, width);
                height += ascent + descent;
                ascent = fm.getAscent();
                descent = fm.getDescent() + fm.getLeading();
                width = 0;
            }
        }
        if (g == null)
            return new Dimension(maxWidth, height);

        // Second pass: draw, and note where the links are.
        Font oldFont = g.getFont();
        Color defColor = g.getColor();
        g.setFont(defFont);
        m_linkAreas.removeAllElements();
        int line = 0;
        int[] metrics = (int[]) lines.elementAt(0);
        int cx = x, top = y;
        String url = null;
        for (int i = 0; i < m_items.size(); i++) {
            Object o = m_items.elementAt(i);
            if (o instanceof Color) {
                g.setColor((Color) o);
            } else if (o == DEFAULT_COLOR) {
                g.setColor(defColor);
            } else if (o instanceof Font) {
                g.setFont((Font) o);
            } else if (o == DEFAULT_FONT) {
                g.setFont(defFont);
            } else if (o instanceof Link) {
                url = ((Link) o).m_url;
            } else if (o == END_LINK) {
                url = null;
            } else if (o == NEWLINE) {
                top += metrics[0] + metrics[1];
                metrics = (int[]) lines.elementAt(++line);
                cx = x;
            } else {
                String s = (String) o;
                int w = g.getFontMetrics().stringWidth(s);
                g.drawString(s, cx, top + metrics[0]);
                if (url != null) {
                    g.drawLine(cx, top + metrics[0] + 1, cx + w - 1, top + metrics[0] + 1);
                    m_linkAreas.addElement(new Rectangle(cx, top, w, metrics[0] + metrics[1]));
                    m_linkAreas.addElement(url);
                }
                cx += w;
            }
        }
        g.setFont(oldFont);
        g.setColor(defColor);
        return new Dimension(maxWidth, height);
    }
}
