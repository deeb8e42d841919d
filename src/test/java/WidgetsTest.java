/*
 * Plays the example trace to its end once, then checks two widgets with hand-dispatched
 * left-button presses. The speed slider is pressed at set points and ProgramModel's private
 * m_eventSleep is read through reflection to see the delay it set. The monitor for type 18 is
 * sorted twice by a click on its name label; after each sort, every row's userdata must still be
 * the object whose name the row shows. A click on a name then opens that mutex's window.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import jclass.table.JCTable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The control panel's speed slider, and the monitor's table sorted by a click on its column label. */
public class WidgetsTest {
    static ControlPanel cp;

    /** Plays the example trace to its end. */
    @BeforeClass
    public static void playTrace() throws Exception {
        TestApp.newHome();
        cp = TestApp.start();
        TestApp.onEdt(() -> {
            ProgramModel.getInstance().openLogfile(TestApp.example("traces/example.trc").getPath());
            cp.replay();
            return null;
        });
        assertTrue(TestApp.waitFor(() -> ProgramModel.getInstance().getState() == ProgramModel.STATE_AT_EOF, 10000));
    }

    /**
     * getDeclaredField sees only fields declared on c itself, so the declaring class is passed
     * explicitly.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void press(Component c, int x, int y) throws Exception {
        TestApp.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, y, 1, false)));
    }

    /** A click on a cell of the table (row -1: its column label). */
    static void click(JCTable t, int row, int col) throws Exception {
        Rectangle r = new Rectangle();
        // Bounds are read on the event thread; the press lands 4 pixels inside the cell or label.
        TestApp.onEdt(() -> t.getBounds(row, col, r));
        press(t.getComponent(0), r.x + 4, r.y + 4);
    }

    static Frame waitFrame(String title) throws Exception {
        Frame[] f = new Frame[1];
        TestApp.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Frame && w.isShowing() && title.equals(((Frame) w).getTitle()))
                    f[0] = (Frame) w;
            return f[0] != null;
        }, 3000);
        return f[0];
    }

    @Test
    public void speedSliderChangesPlayingSpeed() throws Exception {
        Component s = cp.speedSlider;
        // 8 pixels in from each end bound the track, so this presses 20% along it (width 216 gives
        // x 48), which sets a 300 ms delay; the right edge sets none.
        press(s, 8 + (s.getWidth() - 16) * 2 / 10, 10);
        assertEquals(300, field(ProgramModel.getInstance(), ProgramModel.class, "m_eventSleep"));
        press(s, s.getWidth() - 1, 10);
        assertEquals(0, field(ProgramModel.getInstance(), ProgramModel.class, "m_eventSleep"));
    }

    @Test
    public void monitorSortKeepsObjectsWithTheirRows() throws Exception {
        Monitor m = TestApp.onEdt(() -> {
            Monitor n = new Monitor(18);
            n.setVisible(true);
            return n;
        });
        JCTable t = m.m_table;
        // Waits until both lock rows exist and the second is filled.
        assertTrue(TestApp.waitFor(() -> t.getNumRows() == 2 && t.getCell(1, 0) != null, 3000));
        // Each label click reverses the order, so the top name changes both times, and each row's
        // userdata must be the object whose bestName it shows.
        for (int i = 0; i < 2; i++) {
            Object first = t.getCell(0, 0);
            click(t, -1, 0);
            assertNotEquals(first, t.getCell(0, 0));
            for (int r = 0; r < 2; r++)
                assertEquals(t.getCell(r, 0), ((BaseData) t.getUserdata(r, 0)).bestName());
        }
        click(t, 1, 0);
        // A click on row 1's name opens a frame titled "Mutex " and that name.
        assertNotNull(waitFrame("Mutex " + t.getCell(1, 0)));
        TestApp.onEdt(() -> m.shutdown());
    }
}
