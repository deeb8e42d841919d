/*
 * Stand-in for the commercial widget library's colour helper: the highlight and shadow colours
 * drawn on the lit and shaded edges of a 3D border over a background colour.
 */
package symantec.itools.awt.util;

import java.awt.Color;

public class ColorUtils
{
    /** Halfway from c to white. */
    public static Color calculateHilightColor(Color c) {
        return new Color((c.getRed() + 255) / 2, (c.getGreen() + 255) / 2, (c.getBlue() + 255) / 2);
    }

    /** Two thirds of c, towards black. */
    public static Color calculateShadowColor(Color c) {
        return new Color(c.getRed() * 2 / 3, c.getGreen() * 2 / 3, c.getBlue() * 2 / 3);
    }
}
