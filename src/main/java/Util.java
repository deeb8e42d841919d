import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import javax.imageio.ImageIO;

import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;

/**
 * Shared helpers: fonts, images, number formats and a few standard dialogs.
 */
public class Util {
    private static final int FONT_SIZE = 12;
    private static final Font m_defaultFont = new Font("Dialog", Font.PLAIN, FONT_SIZE);
    private static final Font m_boldFont = new Font("Dialog", Font.BOLD, FONT_SIZE);
    private static final Font m_smallFont = new Font("Dialog", Font.PLAIN, FONT_SIZE - 2);
    private static final Font m_textFont = new Font("Monospaced", Font.PLAIN, FONT_SIZE);
    private static Hashtable m_images = new Hashtable();

    public static Font getDefaultFont() { return m_defaultFont; }
    public static Font getBoldFont() { return m_boldFont; }
    public static Font getSmallFont() { return m_smallFont; }
    public static Font getTextFont() { return m_textFont; }
    public static int getDefaultFontSize() { return FONT_SIZE; }

    /** The image of resource /images/img<index>.gif, or null when there is none. */
    public static synchronized Image getImage(int index) {
        Integer key = new Integer(index);
        Image img = (Image) m_images.get(key);
        if (img == null) {
            URL url = Util.class.getResource("/images/img" + index + ".gif");
            if (url == null) {
                Debug.out.println("no image " + index);
                return null;
            }
            try {
                img = ImageIO.read(url);
            } catch (java.io.IOException e) {
                Debug.out.println("cannot read image " + url + ": " + e);
                return null;
            }
            m_images.put(key, img);
        }
        return img;
    }

    public static void initImageButton(VTImageButton button, int imageIndex, String toolTip) {
        button.setImage(getImage(imageIndex));
        button.setToolTipText(toolTip);
    }

    /** Microseconds as seconds with the given number of decimals (truncated): "12.3456". */
    public static String formatTime(long micros, int decimals) {
        String sign = micros < 0 ? "-" : "";
        micros = Math.abs(micros);
        String s = sign + (micros / 1000000);
        if (decimals <= 0)
            return s;
        String frac = Long.toString(1000000 + micros % 1000000).substring(1);
        return s + "." + (decimals <= 6 ? frac.substring(0, decimals) : frac);
    }

    /** An attribute's value as text: type -5 is hundredths, -6 is 1/100000, 4/5 plain, 10 text. */
    public static String formatAttribute(Attribute a) {
        switch (a.m_type) {
        case -5:
            return fixed(a.m_long, 100, 2);
        case -6:
            return fixed(a.m_long, 100000, 5);
        case 10:
            return a.m_string == null ? "" : a.m_string;
        default:
            return a.m_string != null ? a.m_string : Long.toString(a.m_long);
        }
    }

    private static String fixed(long v, long div, int digits) {
        String sign = v < 0 ? "-" : "";
        v = Math.abs(v);
        return sign + (v / div) + "." + Long.toString(div + v % div).substring(1, digits + 1);
    }

    /** Whether the file exists where the event database runs (in-process: this machine). */
    public static boolean fileExists(EventDB db, String path) {
        return path != null && new File(path).exists();
    }

    /** Shows an internal error in a dialog, or on standard error when there is no display. */
    public static void showInternalError(String title, String[] lines, Throwable t) {
        int n = lines == null ? 0 : lines.length;
        String[] all = new String[n + 1];
        for (int i = 0; i < n; i++)
            all[i] = lines[i];
        all[n] = String.valueOf(t);
        try {
            showQuestionDialog(ControlPanel.getInstance(), title, getImage(6), all, new String[] {"OK"}, 0, -1L);
        } catch (Throwable e) {
            // no usable display
            printLines(title, all);
        }
    }

    /**
     * Asks a question in a modal dialog and returns the index of the chosen button, -1 when the
     * dialog was closed. Without a display it prints the question and returns the default.
     */
    public static int showQuestionDialog(Component parent, String title, Image image, String[] lines,
                                         String[] buttons, int defaultButton, long help) {
        if (GraphicsEnvironment.isHeadless()) {
            printLines(title, lines);
            return defaultButton;
        }
        QuestionDialog d = new QuestionDialog(getWindow(parent), title, image, lines, buttons,
                                              defaultButton, help);
        d.setVisible(true);
        d.dispose();
        return d.getAnswer();
    }

    /** Prints the title and the indented lines to standard error. */
    private static void printLines(String title, String[] lines) {
        System.err.println(title);
        for (int i = 0; lines != null && i < lines.length; i++)
            System.err.println("  " + lines[i]);
    }

    /** The window that holds c (c itself when it is one), or null. */
    static Window getWindow(Component c) {
        while (c != null && !(c instanceof Window))
            c = c.getParent();
        return (Window) c;
    }
}
