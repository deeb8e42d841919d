import java.awt.Color;

/**
 * The colours of the windows, tables and texts, and the named colours an object can be given.
 * Colour 0 is the default object colour. Markup strings are in the rich-label syntax
 * "[color=#rrggbb]".
 */
public class ColorDatabase {
    private static ColorDatabase m_instance;

    private static final String[] m_names = {
        "Default", "Red", "Green", "Blue", "Orange", "Magenta", "Cyan", "Brown", "Gray"
    };
    private static final Color[] m_colors = {
        new Color(0x000080), new Color(0xd00000), new Color(0x008000), new Color(0x0050ff),
        new Color(0xff8000), new Color(0xc000c0), new Color(0x009090), new Color(0x804000),
        new Color(0x707070)
    };

    private Color m_background = new Color(0xdcdcdc);
    private Color m_foreground = Color.black;
    private Color m_tableBackground = Color.white;
    private Color m_tableForeground = Color.black;
    private Color m_tableHighLight = new Color(0xb8d0f0);
    private Color m_tableLabel = new Color(0xc8c8c8);
    private Color m_textBackground = Color.white;
    private Color m_textForeground = Color.black;

    public static synchronized ColorDatabase getInstance() {
        if (m_instance == null)
            m_instance = new ColorDatabase();
        return m_instance;
    }

    public Color getBackground() { return m_background; }
    public Color getForeground() { return m_foreground; }
    public Color getTableBackground() { return m_tableBackground; }
    public Color getTableForeground() { return m_tableForeground; }
    public Color getTableHighLight() { return m_tableHighLight; }
    public Color getTableLabel() { return m_tableLabel; }
    public Color getTextBackground() { return m_textBackground; }
    public Color getTextForeground() { return m_textForeground; }

    public int getNumColors() {
        return m_colors.length;
    }

    /** The object colour of that index; colour 0 for an index out of range. */
    public Color getColor(int index) {
        return index >= 0 && index < m_colors.length ? m_colors[index] : m_colors[0];
    }

    public String getColorName(int index) {
        return index >= 0 && index < m_names.length ? m_names[index] : m_names[0];
    }

    /** "[color=#rrggbb]" of the given colour. */
    public String getColorString(Color c) {
        String hex = Integer.toHexString(0x1000000 | (c.getRGB() & 0xffffff)).substring(1);
        return "[color=#" + hex + "]";
    }

    /** Markup of the default object colour. */
    public String getDefObjectColorString() {
        return getColorString(getColor(0));
    }

    /** Markup of the object colour of that index. */
    public String getDefObjectColorString(int colorIndex) {
        return getColorString(getColor(colorIndex));
    }
}
