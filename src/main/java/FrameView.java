import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * The Frame base of the views; also places windows near a reference window on screen.
 */
public class FrameView extends Frame {
    private static Component m_locationRef;

    public FrameView() {
        super();
    }

    /** Records the component other windows are placed near (the control panel). */
    public static void setLocationReference(Component c) {
        m_locationRef = c;
    }

    public static void autoPosition(Window w) {
        autoPosition(w, m_locationRef);
    }

    /**
     * Centres w over ref when ref is showing, otherwise on the screen, and keeps it on screen.
     */
    public static void autoPosition(Window w, Component ref) {
        Dimension d = w.getSize();
        if (d.width <= 0 || d.height <= 0) {
            w.pack();
            d = w.getSize();
        }
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        int x, y;
        if (ref != null && ref != w && ref.isShowing()) {
            Point p = ref.getLocationOnScreen();
            Dimension r = ref.getSize();
            x = p.x + (r.width - d.width) / 2;
            y = p.y + (r.height - d.height) / 2;
        } else {
            x = (scr.width - d.width) / 2;
            y = (scr.height - d.height) / 2;
        }
        x = Math.max(0, Math.min(x, scr.width - d.width));
        y = Math.max(0, Math.min(y, scr.height - d.height));
        w.setLocation(x, y);
    }

    /** Redraws the view's contents (after an object's colour changed); nothing by default. */
    public void refresh() {
    }
}
