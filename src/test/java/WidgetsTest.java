import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import jclass.bwt.JCLabel;
import jclass.table.JCTable;
import jclass.util.JCString;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 3: the widget replacements carry the slider, tabs, tables and alarm links of the program. */
public class WidgetsTest {
    static ControlPanel cp;
    static AlarmDialog alarm;

    /** Plays the example trace with the unlock rule raising an alarm; it stops at the alarm. */
    @BeforeClass
    public static void playTrace() throws Exception {
        File home = TestApp.newHome();
        new File(home, ".vtapp").mkdirs();
        try (PrintWriter w = new PrintWriter(new File(home, ".vtapp/rules.txt"))) {
            w.println("rule UnlockNotHeld 1 1");
        }
        cp = TestApp.start();
        TestApp.onEdt(() -> {
            try {
                ProgramModel.getInstance().openLogfile(TestApp.example("traces/example.trc").getPath());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            cp.replay();
        });
        assertTrue(TestApp.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof AlarmDialog && w.isShowing())
                    alarm = (AlarmDialog) w;
            return alarm != null;
        }, 10000));
    }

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
        press(s, 8 + (s.getWidth() - 16) * 2 / 10, 10);
        assertEquals(300, field(ProgramModel.getInstance(), ProgramModel.class, "m_eventSleep"));
        press(s, s.getWidth() - 1, 10);
        assertEquals(0, field(ProgramModel.getInstance(), ProgramModel.class, "m_eventSleep"));
    }

    @Test
    public void alarmLinkOpensTheObjectItNames() throws Exception {
        JCLabel label = (JCLabel) ((Vector) field(alarm, AlarmDialog.class, "m_liveLabels")).elementAt(0);
        JCString s = (JCString) label.getLabel();
        assertTrue(s.toString().startsWith("Mutex stats lock was unlocked"));
        int[] at = { -1 };
        assertTrue("no link drawn in " + s, TestApp.waitFor(() -> {
            for (int x = 0; x < label.getWidth() && at[0] < 0; x += 2)
                if ("1".equals(s.getURL(x, 6)))
                    at[0] = x;
            return at[0] >= 0;
        }, 3000));
        press(label, at[0], 6);
        assertNotNull(waitFrame("Mutex stats lock"));
    }

    @Test
    public void markupParsesToTextAndLinks() throws Exception {
        // as AlarmDialog writes an argument, with text quoted as the rule text does
        String markup = "Mutex [href=2]" + ColorDatabase.getInstance().getDefObjectColorString(0) + "a lock"
            + "[/href][default_color] at " + StaticMethodsForRuleText.quote("[x]", false)
            + "\\n[FONT=Dialog-BOLD-14]two[DEFAULT_FONT] [unknown]";
        JCString s = JCString.parse(null, markup);
        assertEquals("Mutex a lock at [x]\ntwo [unknown]", s.toString());
        BufferedImage img = new BufferedImage(300, 60, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.black);
        s.draw(g, null, 0, 0);
        int mutex = g.getFontMetrics().stringWidth("Mutex ");
        int lock = g.getFontMetrics().stringWidth("a lock");
        assertNull(s.getURL(mutex - 2, 6));
        assertEquals("2", s.getURL(mutex + 2, 6));
        assertEquals("2", s.getURL(mutex + lock - 2, 6));
        assertNull(s.getURL(mutex + lock + 2, 6));
        assertTrue(s.getSize(null).height > 2 * g.getFontMetrics().getHeight() - 2);
    }

    @Test
    public void browserTabsSwitchAndRowsOpenObjectsAfterSort() throws Exception {
        TestApp.onEdt(() -> cp.objectBrowser_Action(null));
        ObjectBrowser b = (ObjectBrowser) field(cp, ControlPanel.class, "m_browser");
        assertTrue(TestApp.waitFor(() -> b.isShowing(), 3000));
        for (int x = 2; x < b.tabPanel.getWidth() && b.tabPanel.getCurrentPage() != b.m_mutexPanel; x += 10)
            press(b.tabPanel, x, 8);
        assertSame(b.m_mutexPanel, b.tabPanel.getCurrentPage());
        JCTable t = b.m_mutexPanel.m_table;
        assertTrue(TestApp.waitFor(() -> t.getCell(1, 1) != null, 3000));
        assertEquals(1L, t.getCell(0, 1));
        click(t, -1, 1);    // first click on the ID label sorts from the highest
        assertEquals(2L, t.getCell(0, 1));
        assertEquals("queue lock", t.getCell(1, 0));
        click(t, 1, 0);
        assertNotNull(waitFrame("Mutex queue lock"));

        // Update clears the sorted rows; they are asked for again, in the engine's order
        TestApp.press(b, "Update");
        assertTrue(TestApp.waitFor(() -> Long.valueOf(1).equals(t.getCell(0, 1))
                                   && "stats lock".equals(t.getCell(1, 0)), 3000));
    }

    @Test
    public void monitorSortKeepsObjectsWithTheirRows() throws Exception {
        Monitor m = TestApp.onEdt(() -> {
            Monitor n = new Monitor(18);
            n.setVisible(true);
            return n;
        });
        JCTable t = m.m_table;
        assertTrue(TestApp.waitFor(() -> t.getNumRows() == 2 && t.getCell(1, 0) != null, 3000));
        for (int i = 0; i < 2; i++) {
            Object first = t.getCell(0, 0);
            click(t, -1, 0);
            assertNotEquals(first, t.getCell(0, 0));
            for (int r = 0; r < 2; r++)
                assertEquals(t.getCell(r, 0), ((BaseData) t.getUserdata(r, 0)).bestName());
        }
        click(t, 1, 0);
        assertNotNull(waitFrame("Mutex " + t.getCell(1, 0)));
        TestApp.onEdt(() -> m.shutdown());
    }
}
