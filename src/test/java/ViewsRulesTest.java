/*
 * Replays the example trace once at full speed and waits up to 10 seconds for the model to reach
 * its end before any test runs. The naming and monitor tests read names, variables and counts that
 * this run recorded. The store test builds its own VTDatabase to check lookup, creation, flushing
 * of the overflow list and reset. The monitor test drives a Monitor's choices and value field
 * through ViewsTest's helpers, then reads the rows it lists.
 */
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the views rest on: the object store, the object names, the monitor's comparisons. */
public class ViewsRulesTest {
    /**
     * Model singleton shared by the setup and the monitor test; assigned once in playExample.
     */
    static ProgramModel pm;

    @BeforeClass
    public static void playExample() throws Exception {
        TestApp.newHome();
        ControlPanel cp = TestApp.start();
        pm = ProgramModel.getInstance();
        pm.setSpeed(10, 0);
        // Opening and replaying run on the event thread; the checked exception from openLogfile is
        // wrapped so that the lambda may throw it.
        TestApp.onEdt(() -> {
            try {
                pm.openLogfile(TestApp.example("traces/example.trc").getPath());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            cp.replay();
        });
        // Fails setup if the run is not at its end, so no test reads a half-played model.
        assertTrue(TestApp.waitFor(() -> pm.getState() == ProgramModel.STATE_AT_EOF, 10000));
    }

    @Test
    public void databaseLooksUpAddsAndFlushesUncolouredOverflow() throws Exception {
        VTDatabase db = new VTDatabase();
        // lookupObject only finds; getObject creates and keeps the object, so the same instance
        // comes back for (5, 18) but nothing exists for type 19.
        assertNull(db.lookupObject(5, 18));
        BaseData m = db.getObject(5, 18);
        assertSame(m, db.lookupObject(5, 18));
        assertNull(db.lookupObject(5, 19));
        try {
            // Type 7 is not one the store can create, so getObject throws rather than returning
            // null.
            db.getObject(5, 7);
            fail("unknown type");
        } catch (com.dec.vt.lib.NoSuchObjectException e) {
        }
        // numbers outside 1..199 go to the overflow list, which is flushed at 10 entries
        BaseData[] t = new BaseData[10];
        // Ids are 0, then 200 to 207: nine overflow entries, one short of the flush; two of them
        // are coloured so that the flush must keep them.
        for (int i = 0; i < 9; i++)
            t[i] = db.getObject(i == 0 ? 0 : 199 + i, 20);
        t[3].setColor(Color.red);
        t[5].setColor(Color.red);
        assertSame(t[0], db.lookupObject(0, 20));
        // The tenth overflow entry triggers the flush: entries 0 and 1 (a quarter of 10) stay,
        // then the uncoloured 2, 4, 6, 7 and 8 go, which is five; the red 3 and 5 and the new 9
        // are kept.
        t[9] = db.getObject(-1, 20);
        // the first quarter stays, then at most 5 uncoloured ones go
        boolean[] kept = { true, true, false, true, false, true, false, false, false, true };
        for (int i = 0; i < 10; i++)
            assertEquals("entry " + i, kept[i], db.lookupObject(t[i].id(), 20) == t[i]);
        // Five entries survive, matching the kept flags above.
        assertEquals(5, db.m_threads.size());
        db.reset();
        assertNull(db.lookupObject(5, 18));
        assertNull(db.lookupObject(0, 20));
    }

    @Test
    public void namesComeFromUserEventsVariableOrTypeAndNumber() throws Exception {
        // Object 1 of each kind, which the run touched, and mutex 7, which it did not.
        BaseData queue = new MutexData(1), lock = new RWLockData(1), none = new MutexData(7);
        assertEquals("queue lock", queue.name());
        assertEquals("queue lock", queue.bestName());
        assertEquals("queue_lock", queue.variableName());
        assertEquals("normal", queue.objectType());
        // The read/write lock has no user-event name, so name() falls back to type and number
        // while bestName() uses its variable.
        assertEquals("Lock_1", lock.name());
        assertEquals("config_lock", lock.bestName());
        assertEquals("Mutex_7", none.name());
        assertEquals("Mutex_7", none.bestName());
        assertEquals("worker", new ThreadData(2).objectType());
        ColorDatabase cd = ColorDatabase.getInstance();
        none.setName("a[1]");
        // stringName puts the colour string first and backslash-escapes the brackets; before
        // setColor the default object colour is used.
        assertEquals(cd.getDefObjectColorString() + "a\\[1\\]", none.stringName());
        none.setColor(Color.blue);
        assertEquals(cd.getColorString(Color.blue) + "a\\[1\\]", none.stringName());
        // bestName keeps the raw, unescaped text inside a JCString.
        assertEquals("a[1]", none.bestName().toString());
        assertTrue(none.bestName() instanceof jclass.util.JCString);
    }

    @Test
    public void monitorComparisonsSelectByCode() throws Exception {
        Monitor m = TestApp.onEdt(() -> new Monitor(18));
        TestApp.onEdt(() -> m.setVisible(true));
        // Statistic choice 0 is checked to be Locks before any value is entered.
        ViewsTest.choose(m, m.m_statCombo, 0);
        assertEquals("Locks", m.m_statNames[m.m_statIndex]);
        // An empty value lists every lock.
        ViewsTest.enter(m, "");
        assertEquals("queue lock|stats lock|", names(m));
        String[] counts = ViewsTest.column(m.m_table, 1).split("\\|");
        long queue = Long.parseLong(counts[0]), stats = Long.parseLong(counts[1]);
        assertTrue(queue > stats);
        // choices >, >=, <, <=, == against the stats lock's count
        String[] expect = { "queue lock|", "queue lock|stats lock|", "", "stats lock|", "stats lock|" };
        for (int i = 0; i < expect.length; i++) {
            ViewsTest.choose(m, m.m_operCombo, i);
            ViewsTest.enter(m, String.valueOf(stats));
            // The operator's text is the failure message, so a failing choice names itself.
            assertEquals(m.m_operCombo.getItem(i), expect[i], names(m));
        }
    }

    /** The names the monitor lists, once its rows are filled. */
    static String names(Monitor m) throws Exception {
        // Waits up to 3 seconds for every name cell to be filled; if the wait times out, the
        // partial column is still returned so that the caller's assertion shows it.
        TestApp.waitFor(() -> !ViewsTest.column(m.m_table, 0).contains("null"), 3000);
        return ViewsTest.column(m.m_table, 0);
    }
}
