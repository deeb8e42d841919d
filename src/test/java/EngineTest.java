import static org.junit.Assert.*;

import com.dec.vt.lib.EventData;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 4: Play, Run, Terminate, Attach and recording, through ProgramModel and the control panel. */
public class EngineTest {
    static ControlPanel cp;
    static ProgramModel pm;
    static final File SCRIPT = TestApp.example("programs/example.sh");
    /** events a registered view saw, as "time thread name", and the control panel's state then */
    static final List<String> events = new java.util.Vector<String>(), states = new java.util.Vector<String>();

    @BeforeClass
    public static void startApp() throws Exception {
        TestApp.newHome();
        cp = TestApp.start();
        pm = ProgramModel.getInstance();
        TestApp.onEdt(() -> ViewHandler.getInstance().register(new ViewInterface() {
            public void updateNow(int action, EventData ed, int flags) {
                if (ed != null && (flags & 6) == 0) {
                    events.add(ed.m_time + " " + ed.m_thread + " " + ed.m_eventName);
                    states.add(cp.getStateString());
                }
            }
            public void reset() {
                events.clear();
                states.clear();
            }
            public void shutdown() {
            }
        }));
    }

    static void waitState(String s, long ms) throws Exception {
        TestApp.waitFor(() -> s.equals(TestApp.onEdt(() -> cp.getStateString())), ms);
        assertEquals(s, TestApp.onEdt(() -> cp.getStateString()));
    }

    static void play(File trace) throws Exception {
        TestApp.onEdt(() -> {
            pm.openLogfile(trace.getPath());
            cp.replay();
            return null;
        });
        waitState("Completed", 10000);
    }

    /** starts the example program with the given pause between its groups of records */
    static void run(String pause) throws Exception {
        TestApp.onEdt(() -> {
            ProgramModel.getEventDB().ProcessSetWorkingDir(SCRIPT.getParent());
            ProgramModel.getEventDB().ProcessSetImage(SCRIPT.getPath());
            pm.runProgram(cp, SCRIPT.getPath(), new String[] { pause, null }, new String[0]);
            cp.runProgram();
            return null;
        });
    }

    @Test
    public void playExampleTraceEndsCompleted() throws Exception {
        play(TestApp.example("traces/example.trc"));
        assertEquals(85, cp.getNumEvents());
        assertEquals(85, events.size());
        assertEquals("5000300 1 trace.destroy", events.get(84));
        assertEquals("Playing", states.get(0));
        assertTrue(Long.parseLong(events.get(40).split(" ")[0]) > Long.parseLong(events.get(20).split(" ")[0]));
    }

    @Test
    public void runExampleProgramWhileRecordingThenPlayRecording() throws Exception {
        File rec = new File(TestApp.home, "run.trc");
        LogFile.m_instance.setFilename(rec.getPath());
        LogFile.m_instance.openFile();
        LogFile.m_instance.setLogging(true);
        run("0.3");
        waitState("Running", 2000);
        assertTrue(TestApp.waitFor(() -> events.size() > 0, 3000));
        assertEquals("Running", states.get(0));
        waitState("Completed", 10000);
        assertEquals(81, events.size());        // key events are off by default (Options)
        List<String> ran = new ArrayList<String>(events);

        play(rec);
        assertEquals(ran, events);
        play(rec);              // playing it did not record it again
        assertEquals(ran, events);
    }

    @Test
    public void terminateEndsRunEarly() throws Exception {
        run("1");
        assertTrue(TestApp.waitFor(() -> events.size() > 0, 3000));
        TestApp.onEdt(() -> cp.terminate_Action(null));
        waitState("Terminated", 3000);
        Thread.sleep(300);
        assertEquals("Terminated", TestApp.onEdt(() -> cp.getStateString()));
        assertTrue(events.size() < 85);
    }

    @Test
    public void attachToProgramStartedByHand() throws Exception {
        File out = new File(TestApp.home, "out.trc");
        Process sh = new ProcessBuilder("sh", "-c", "sh '" + SCRIPT + "' 0.3 > '" + out + "' 2>/dev/null & echo $!").start();
        int pid = new java.util.Scanner(sh.getInputStream()).nextInt();
        TestApp.onEdt(() -> {
            pm.attachProgram("example.sh", pid);
            cp.attachProgram();
            return null;
        });
        assertTrue(TestApp.waitFor(() -> events.size() > 0, 3000));
        assertEquals("Running", states.get(0));
        waitState("Completed", 10000);
        assertEquals(81, events.size());
        assertEquals(Files.readAllLines(out.toPath()).size(), 85);
    }
}
