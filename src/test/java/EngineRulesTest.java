import static org.junit.Assert.*;

import com.dec.vt.lib.*;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

/** Issue 4: the engine's rule checks, statistics, summary counts and error paths on small traces. */
public class EngineRulesTest {
    final EventDB db = new EventDB(null, null, null, null);

    static File write(String... lines) throws Exception {
        File dir = Files.createTempDirectory("vttrace").toFile();
        File f = new File(dir, "t.trc");
        Files.write(f.toPath(), java.util.Arrays.asList(lines));
        return f;
    }

    static Rule rule(String template, int action, Value arg) {
        Rule r = new Rule();
        r.m_templateName = template;
        r.m_action = action;
        r.m_args = arg == null ? new Value[0] : new Value[] { arg };
        return r;
    }

    /** plays the trace lines with the rules (numbered from 1) and returns the events */
    List<EventData> play(String[] lines, Rule... rules) throws Exception {
        db.FileOpen(write(lines).getPath());
        Vector<Object> v = new Vector<Object>();
        v.add(null);
        for (Rule r : rules)
            v.add(r);
        db.RuleSetRules(v);
        List<EventData> l = new ArrayList<EventData>();
        try {
            for (EventData e; ; )
                if ((e = db.EventGetNext(100)) != null)
                    l.add(e);
        } catch (EOFException e) {
            return l;
        }
    }

    /** "eventNum:rule:action" of each violating event */
    static String violations(List<EventData> l) {
        StringBuilder b = new StringBuilder();
        for (EventData e : l)
            if (e.m_violatedRule != 0)
                b.append(e.m_eventNum).append(':').append(e.m_violatedRule).append(':').append(e.m_action).append(' ');
        return b.toString().trim();
    }

    static final String[] LOCKS = {
        "@ 0 1 trace.create 7 \"t\"",
        "@ 10 1 mutex.init mutex:1 \"m\" loc:t.c:5:main",
        "@ 20 1 mutex.unlock mutex:1 loc:t.c:6:main",           // not held
        "@ 30 1 mutex.lock mutex:1 loc:t.c:10:worker",
        "@ 500030 1 mutex.unlock mutex:1 loc:t.c:11:worker",    // held 0.5 s
        "@ 500040 1 mutex.lock mutex:1 loc:t.c:7:main",
        "@ 2500040 1 mutex.unlock mutex:1 loc:t.c:8:main",      // held 2 s
        "@ 2500050 1 trace.destroy 0" };

    @Test
    public void eachTemplateReportsViolatingEventsOnly() throws Exception {
        Value secs = new Value();
        secs.m_type = -5;
        secs.m_long = 100;      // 1 second
        Value fn = new Value();
        fn.m_type = -2;
        fn.m_progRef = new ProgRef();
        fn.m_progRef.m_libraryRef = "t";
        fn.m_progRef.m_value = "worker";
        List<EventData> l = play(LOCKS, rule("UnlockNotHeld", 1, null), rule("LongHold", 2, secs),
            rule("FunctionEvent", 4, fn));
        assertEquals("3:1:1 4:3:4 5:3:4 7:2:2", violations(l));
        assertTrue(db.EventGetViolationFormat(l.get(2)).contains("%s"));
        assertEquals(4, db.SummaryGet(1, 0)[6]);

        Rule off = rule("UnlockNotHeld", 1, null);
        off.m_enabled = false;
        assertEquals("", violations(play(LOCKS, off)));
    }

    @Test
    public void suppressedRuleIsSilentUntilReset() throws Exception {
        db.RuleSuppress(1);
        assertEquals("", violations(play(LOCKS, rule("UnlockNotHeld", 1, null))));
        db.RuleResetSuppressed();
        assertEquals("3:1:1", violations(play(LOCKS, rule("UnlockNotHeld", 1, null))));
    }

    @Test
    public void statisticsAndSummaryCountTheTrace() throws Exception {
        play(new String[] {
            "@ 0 1 trace.create 7 \"t\" 2",
            "@ 1 1 mutex.init mutex:1", "@ 2 1 mutex.init mutex:2", "@ 3 1 cond.init cond:1",
            "@ 4 1 thread.create thread:2", "@ 5 1 thread.create thread:3",
            "@ 6 1 mutex.lock mutex:1", "@ 7 2 mutex.lock mutex:1",        // thread 2 blocks
            "@ 8 3 mutex.lock mutex:2", "@ 9 3 cond.wait cond:1 mutex:2",  // thread 3 waits
            "@ 10 1 mutex.init mutex:3", "@ 11 1 mutex.destroy mutex:3" });
        long[] s = db.SummaryGet(1, 0);
        assertEquals(12, s[0]);
        assertEquals(3, s[1]);
        assertEquals(1, s[2]);      // only main is not blocked
        assertEquals(2, s[3]);
        assertEquals(1, s[5]);
        assertEquals(2, s[12]);
        assertEquals(3, db.SummaryGet(2, 0)[3]);        // with the destroyed mutex

        ObjectStatistics[] c = db.ObjectGetAllByStatistic(18, "Contentions", 3, "0", 0);
        assertEquals(1, c.length);
        assertEquals(1, c[0].m_seqNum);
        assertEquals("Locked", c[0].m_state);
        assertEquals(2, db.ObjectGetAllByStatistic(18, "Locks", 5, "1", 0).length);
        assertEquals(0, db.ObjectGetAllByStatistic(18, "Locks", 2, "1", 0).length);
        ObjectStatistics[] t = db.ObjectGetAllByStatistic(20, "Locks held", 1, "1", 0);
        assertEquals(1, t.length);
        assertEquals(1, t[0].m_seqNum);
        Relationship r = db.ObjectGetAllByStatistic(20, "Events", 1, "1", 0)[0].m_relations[0];
        assertEquals(8, r.m_relationType);      // thread 2 blocked on mutex 1
        assertEquals(18, r.m_type);
        assertEquals(1, db.ObjectGetAllByStatistic(19, "Waiters", 1, "1", 0).length);
    }

    @Test
    public void failuresHaveTheExceptionsCallersCatch() throws Exception {
        File none = new File(write("x").getParentFile(), "none");
        try {
            db.FileOpen(none.getPath());
            fail();
        } catch (FileNotFoundException e) {
        }
        try {
            db.FileOpen(write("just text", "@ not a record").getPath());
            fail();
        } catch (LogFileException e) {
        }
        try {
            db.ProcessSetWorkingDir(none.getPath());
            fail();
        } catch (FileNotFoundException e) {
        }
        try {
            db.ProcessAttach(Integer.MAX_VALUE);
            fail();
        } catch (ProcessException e) {
        }
        try {
            db.ProcessTerminate();
            fail();
        } catch (ProcessException e) {
        }
    }
}
