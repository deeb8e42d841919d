/*
 * Drives the views from ControlPanel actions and hand-built AWT events, each run on the event
 * thread through TestApp.onEdt, and asserts on what the windows show. One application and model
 * are shared by all tests, so each test either calls played() to return to the end of the example
 * trace or replays a trace itself. Tests end with the model back at its end or with changed
 * settings restored. The static helpers find showing frames, click table cells, read a column as
 * one string and work the monitor's choices and field; ViewsRulesTest reuses those helpers.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Choice;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The View menu's windows, while the example trace plays and after it ends; the stand-alone browser. */
public class ViewsTest {
    /**
     * Set once in startApp and shared by every test and helper.
     */
    static ControlPanel cp;
    static ProgramModel pm;

    @BeforeClass
    public static void startApp() throws Exception {
        // A fresh home directory before start, so no saved settings from earlier runs apply.
        TestApp.newHome();
        cp = TestApp.start();
        pm = ProgramModel.getInstance();
    }

    /** Plays the example trace as Play Trace File... > Replay does, at the given speed (10: full). */
    static void replay(int speed) throws Exception {
        replay(TestApp.example("traces/example.trc"), speed);
    }

    static void replay(File trace, int speed) throws Exception {
        // Speed is set before the file opens; 10 plays without pauses between events.
        pm.setSpeed(speed, 0);
        TestApp.onEdt(() -> {
            try {
                pm.openLogfile(trace.getPath());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            cp.replay();
        });
    }

    /** The example trace played to its end. */
    static void played() throws Exception {
        // Replays only if the model is not at the end of example.trc, for example after the cut
        // trace or a paused run, which saves a replay between tests.
        if (pm.getState() != ProgramModel.STATE_AT_EOF || !pm.getLogFile().endsWith("example.trc")) {
            replay(10);
            assertTrue(TestApp.waitFor(() -> pm.getState() == ProgramModel.STATE_AT_EOF, 10000));
        }
        // An empty task queued behind the run's updates, so that views have taken them in when
        // this returns.
        TestApp.onEdt(() -> {});
    }

    @SuppressWarnings("unchecked")
    static <T extends Frame> T frame(Class<T> c, String title) throws Exception {
        // One-slot array so the lambda can store its result; the last showing frame of the class
        // whose title contains the text wins, and a null title matches any.
        Frame[] f = new Frame[1];
        TestApp.waitFor(() -> {
            for (Frame k : Frame.getFrames())
                if (c.isInstance(k) && k.isShowing() && (title == null || k.getTitle().contains(title)))
                    f[0] = k;
            return f[0] != null;
        }, 3000);
        assertNotNull("no window " + title, f[0]);
        return (T) f[0];
    }

    /** Presses the mouse on a table cell (row -1: the column label) as a click does. */
    static void click(jclass.table.Table t, int row, int col, int mods) throws Exception {
        TestApp.onEdt(() -> {
            Rectangle r = new Rectangle();
            // Row -1 gives the column label's bounds; the press goes to the table's first child, 2
            // pixels inside the cell.
            t.getBounds(row, col, r);
            Component body = t.getComponent(0);
            body.dispatchEvent(new MouseEvent(body, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                mods, r.x + 2, r.y + 2, 1, false, mods == 0 ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3));
        });
    }

    static String column(jclass.table.Table t, int col) throws Exception {
        return TestApp.onEdt(() -> {
            StringBuilder b = new StringBuilder();
            // Each cell is followed by '|', so two rows read "a|b|" and an empty table reads "";
            // unfilled cells append as "null".
            for (int i = 0; i < t.getNumRows(); i++)
                b.append(t.getCell(i, col)).append('|');
            return b.toString();
        });
    }

    @Test
    public void objectBrowserListsSortsAndOpens() throws Exception {
        played();
        TestApp.onEdt(() -> cp.objectBrowser_Action(null));
        ObjectBrowser ob = frame(ObjectBrowser.class, "Object Browser");
        // Tab 1 holds the mutex page read below.
        TestApp.onEdt(() -> ob.tabPanel.setCurrentTab(1, true));
        ResizeableJCTable t = ob.m_mutexPanel.m_table;
        TestApp.waitFor(() -> column(t, 0).contains("stats lock"), 3000);
        assertEquals("queue lock|stats lock|", column(t, 0));
        // Before any click, rows are ordered so this column reads 1 then 2.
        assertEquals("1|2|", column(t, 1));
        assertEquals("queue_lock|stats_lock|", column(t, 2));
        assertEquals("normal|normal|", column(t, 3));
        TestApp.press(ob, "Update");
        // A click on this column's label reverses its order, putting stats lock in row 0.
        click(t, -1, 1, 0);
        assertEquals("2|1|", column(t, 1));
        // The left click on row 0's name opens the stats lock's attribute window, whose text shows
        // its variable name.
        click(t, 0, 0, 0);
        ObjectAttributeWindow w = frame(ObjectAttributeWindow.class, "stats lock");
        assertTrue(TestApp.text(w), TestApp.text(w).contains("stats_lock"));
        // A right click on row 1 (now queue lock) opens the page's popup; Copy then puts that name
        // on the system clipboard.
        click(t, 1, 0, InputEvent.BUTTON3_MASK);
        ObjectPopup p = ob.m_mutexPanel.m_popup;
        TestApp.onEdt(() -> p.actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, "Copy")));
        assertEquals("queue lock", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // the run deletes its key, so the Keys page says there are none
        TestApp.onEdt(() -> ob.tabPanel.setCurrentTab(4, true));
        ResizeableJCTable k = ob.m_keyPanel.m_table;
        assertTrue(column(k, 0), TestApp.waitFor(() -> column(k, 0).equals("There are none.|"), 3000));
    }

    @Test
    public void popupDetailsStacksSourceColorCopy() throws Exception {
        played();
        // Object 1 of type 18 is the queue lock, as the title checked below shows.
        BaseData mutex = VTDatabase.getInstance().getObject(1, 18);
        TestApp.onEdt(() -> cp.objectBrowser_Action(null));
        ObjectBrowser ob = frame(ObjectBrowser.class, "Object Browser");
        TestApp.onEdt(() -> ob.tabPanel.setCurrentTab(1, true));
        // Without a source directory, Last Event Source could not find example.c.
        SourceDirList.getInstance().addDirectory(TestApp.example("traces").getPath());	// as Setup > Source Directories does
        ObjectPopup p = new ObjectPopup(cp, true, true, false);
        TestApp.onEdt(() -> p.show(cp, 0, 0, mutex));
        // Run in order: details, initialisation stack, source, colour choice 3, then copy.
        String[] cmds = { "Object Details", "Initialization Call Stack", "Last Event Source", "3", "Copy" };
        for (String c : cmds)
            TestApp.onEdt(() -> p.actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, c)));
        // Object Details shows the object's own attribute window, not a new one.
        assertSame(mutex.getAttributeWindow(), frame(ObjectAttributeWindow.class, "queue lock"));
        CallStackWindow cs = frame(CallStackWindow.class, "Initialization Call Stack");
        assertTrue(cs.m_list.getItem(0).contains("example.c:82"));
        assertTrue(SourceView.getInstance().isShowing());
        assertEquals(ColorDatabase.getInstance().getColor(3), mutex.color());
        ResizeableJCTable t = ob.m_mutexPanel.m_table;
        // The coloured name turns its cell into a JCString; either row is accepted because the
        // earlier test's sort may have swapped them.
        assertTrue(TestApp.waitFor(() -> TestApp.onEdt(() -> t.getCell(0, 0) instanceof jclass.util.JCString
            || t.getCell(1, 0) instanceof jclass.util.JCString), 3000));
        assertTrue(mutex.stringName().startsWith(ColorDatabase.getInstance().getColorString(mutex.color())));
        assertEquals("queue lock",
            Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void eventsFollowPlayAndPause() throws Exception {
        played();
        TestApp.onEdt(() -> cp.miEventWindow_Action(null));
        EventWindow w = frame(EventWindow.class, "Events");
        // A window opened after the run lists all 85 of its events.
        assertEquals("the events of the run before it opened", 85, w.m_list.getItemCount());
        // A slower replay leaves time to pause mid-run; the wait sees the restarted list fill.
        replay(3);
        assertTrue(TestApp.waitFor(() -> w.m_list.getItemCount() >= 3, 5000));
        TestApp.onEdt(() -> cp.stopButton_actionPerformed(null));
        assertTrue(TestApp.waitFor(() -> w.getTitle().endsWith("Paused"), 2000));
        // The sleeps let in-flight events land, then require the count to stay still for 500 ms
        // while paused.
        Thread.sleep(300);
        int n = w.m_list.getItemCount();
        Thread.sleep(500);
        assertEquals(n, w.m_list.getItemCount());
        assertTrue(w.m_list.getItem(1), w.m_list.getItem(1).contains("thread.create"));
        // Resuming must add events; full speed then ends the run so later tests start at the end.
        TestApp.onEdt(() -> cp.playButton_actionPerformed(null));
        assertTrue(TestApp.waitFor(() -> w.m_list.getItemCount() > n, 2000));
        pm.setSpeed(10, 0);
        assertTrue(TestApp.waitFor(() -> pm.getState() == ProgramModel.STATE_AT_EOF, 10000));
    }

    @Test
    public void standAloneObjectBrowserEndsWhenDismissed() throws Exception {
        // A separate JVM runs Browser with this home; waitFor returns false after 30 seconds if it
        // has not exited, and destroyForcibly keeps a hung process from outliving the test.
        Process p = TestApp.spawnMain(TestApp.home, "ViewsTest$Browser");
        try {
            assertTrue(p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            p.destroyForcibly();
        }
    }

    /** Starts the object browser as its own program and presses Dismiss. */
    public static class Browser {
        public static void main(String[] a) throws Exception {
            // Dismiss must end the whole program for the process to exit.
            ObjectBrowser.main(a);
            TestApp.press(frame(ObjectBrowser.class, null), "Dismiss");
        }
    }

    /** Chooses an entry of one of the monitor's choices as the user does. */
    static void choose(Monitor m, Choice c, int i) throws Exception {
        TestApp.onEdt(() -> {
            // Choice.select does not fire item events, so the monitor's listener is called by
            // hand.
            c.select(i);
            m.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(i), ItemEvent.SELECTED));
        });
    }

    /** Types a value in the monitor and presses Enter. */
    static void enter(Monitor m, String value) throws Exception {
        TextField f = m.m_text;
        TestApp.onEdt(() -> {
            f.setText(value);
            // setText fires no action, so each listener is called with the value as its command,
            // as Enter would do.
            for (java.awt.event.ActionListener l : f.getActionListeners())
                l.actionPerformed(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, value));
        });
    }

    @Test
    public void monitorMatchesBlockedNewViewAndDeleted() throws Exception {
        // the example trace cut where main waits for the queue lock that worker 1 holds
        List<String> lines = Files.readAllLines(TestApp.example("traces/example.trc").toPath());
        File cut = new File(TestApp.home, "cut.trc");
        // Lines up to and including main's lock request; if that line were missing, indexOf gives
        // -1 and the file would be empty.
        Files.write(cut.toPath(), lines.subList(0, lines.indexOf("@ 1000070 1 mutex.lock mutex:1 loc:example.c:91:main") + 1));
        replay(cut, 10);
        assertTrue(TestApp.waitFor(() -> pm.getState() == ProgramModel.STATE_AT_EOF, 10000));
        TestApp.onEdt(() -> cp.Monitor_Action(null));
        Monitor m = frame(Monitor.class, "Monitor");
        // First statistic and first operator (greater than) with 0 list every row whose count is
        // above zero.
        choose(m, m.m_statCombo, 0);
        choose(m, m.m_operCombo, 0);
        enter(m, "0");
        TestApp.waitFor(() -> column(m.m_table, 2).contains("Blocked on queue lock"), 3000);
        assertEquals("main|worker 1|worker 2|", column(m.m_table, 0));
        // main comes first and is blocked on the lock a worker holds.
        assertTrue(column(m.m_table, 2), column(m.m_table, 2).startsWith("Blocked on queue lock|"));
        TestApp.press(m, "New View");
        // frame returns the last matching window, so a new one differing from m proves New View
        // opened a second monitor.
        assertTrue(TestApp.waitFor(() -> frame(Monitor.class, "Monitor") != m, 3000));
        TestApp.press(frame(Monitor.class, "Monitor"), "Dismiss");

        // After the full run, re-entering 0 lists only main until deleted objects are shown.
        played();
        enter(m, "0");
        TestApp.waitFor(() -> column(m.m_table, 0).equals("main|"), 3000);
        assertEquals("main|", column(m.m_table, 0));
        TestApp.later(() -> cp.miOptions_Action(null));
        OptionsDialog d = (OptionsDialog) TestApp.waitDialog("Options", 3000);
        // Setting the deleted-objects box and pressing OK brings the workers back into the list.
        TestApp.onEdt(() -> d.DeletedObjectsBox.setState(true));
        TestApp.press(d, "OK");
        assertTrue(TestApp.waitFor(() -> !d.isShowing(), 3000));
        enter(m, "0");
        TestApp.waitFor(() -> column(m.m_table, 0).contains("worker"), 3000);
        assertEquals("main|worker 1|worker 2|", column(m.m_table, 0));
        // Restores the saved setting so later tests see deleted objects hidden.
        TestApp.onEdt(() -> GlobalState.getInstance().m_savedState.put("ShowDeletedObjects", false));
    }

    @Test
    public void summaryUpdatesWhilePlaying() throws Exception {
        // Closing any open summary makes the next one a new window, checked to open on the Current
        // page.
        for (Frame f : Frame.getFrames())
            if (f instanceof SummaryView && f.isShowing())
                TestApp.onEdt(() -> ((SummaryView) f).cancel_Action(null));
        TestApp.onEdt(() -> cp.Summary_Action(null));
        SummaryView v = frame(SummaryView.class, "Summary");
        assertSame("a new summary opens on Current", v.summaryPanel, v.tabManager.getCurrentPage());
        // Tab 1 is chosen before replaying, so its totals are the ones updated during the run.
        TestApp.onEdt(() -> v.setTab(1));
        replay(10);
        assertTrue(TestApp.waitFor(() -> pm.getState() == ProgramModel.STATE_AT_EOF, 10000));
        TestApp.onEdt(() -> {});
        // Totals: all events, three threads, no violations.
        assertEquals(String.valueOf(cp.getNumEvents()), v.m_tevents.getText());
        assertTrue(cp.getNumEvents() > 80);
        assertEquals("3", v.m_tthreads.getText());
        assertEquals("0", v.m_tviolations.getText());
        TestApp.onEdt(() -> v.setTab(0));
        // On the Current page only one thread remains at the end.
        assertEquals("1", v.m_threads.getText());
        TestApp.onEdt(() -> v.setTab(3));
        assertTrue(TestApp.text(v.m_attributePanel), TestApp.text(v.m_attributePanel).contains("Program:"));
        TestApp.onEdt(() -> v.setTab(2));
        assertTrue(TestApp.onEdt(() -> showing(v, StatisticsGraph.class)));
        // a graph first laid out less than 2 pixels high, before it ever drew
        TestApp.onEdt(() -> {
            StatisticsGraph g = new StatisticsGraph(-8, new BaseData(1L, (byte) -8));
            Component c = ((java.awt.Container) g.getComponent(2)).getComponent(0);
            c.setSize(100, 1);
            ((java.awt.event.ComponentListener) c).componentResized(null);
        });
    }

    /**
     * Searches the whole component tree; true as soon as any component of the type is showing at
     * any depth.
     */
    static boolean showing(java.awt.Container c, Class<?> type) {
        for (Component k : c.getComponents())
            if (type.isInstance(k) && k.isShowing()
                || k instanceof java.awt.Container && showing((java.awt.Container) k, type))
                return true;
        return false;
    }
}
