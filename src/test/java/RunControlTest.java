/*
 * Drives playing, running, attaching, recording, terminating, debugging, cleanup and exit end to
 * end, through one ControlPanel, the example trace and the example script. Methods run in name
 * order, so a_ to f_ keep the order of their letters and z_ comes last, since it ends the
 * application. Settings one test makes, such as the play speed and the four call levels, stay in
 * force for the tests after it. Most steps wait either for the panel's state text, such as
 * "Playing", "Completed" or "Terminated", or for an expected dialog.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play, Run, Attach, recording, Terminate, Debug, Cleanup and Exit, driven through ControlPanel's menu actions and the dialogs' buttons. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RunControlTest {
    static ControlPanel cp;
    static File dir;
    /**
     * Each run passes this script a single argument (0.1, 1 or 0.3 here), with the larger values
     * used where the program must still be running when the test acts.
     */
    static final String SH = TestApp.example("programs/example.sh").getPath();

    @BeforeClass
    public static void startApp() throws Exception {
        TestApp.newHome();
        cp = TestApp.start();
        dir = TestApp.tempDir("vtrun");
    }

    static String state() throws Exception {
        // Reads the state text on the event thread so it sees the latest update.
        return TestApp.onEdt(() -> cp.getStateString());
    }

    static boolean waitState(String s, long ms) throws Exception {
        return TestApp.waitFor(() -> s.equals(state()), ms);
    }

    static long events() throws Exception {
        String t = TestApp.onEdt(() -> cp.Events.getText()).trim();
        // An empty events label counts as 0 events.
        return t.isEmpty() ? 0 : Long.parseLong(t);
    }

    static RunningGraph graph() {
        // Looks only at the panel's direct children and returns null when no RunningGraph is among
        // them.
        for (Component c : cp.getComponents())
            if (c instanceof RunningGraph)
                return (RunningGraph) c;
        return null;
    }

    /** Opens the Run dialog from the File menu and fills it in. */
    static RunDialog runDialog(String prog, String args, String wd) throws Exception {
        TestApp.later(() -> cp.miRun_Action(null));
        RunDialog d = (RunDialog) TestApp.waitDialog("Run Program", 5000);
        TestApp.onEdt(() -> {
            d.programComboBox.setText(prog);
            d.argsComboBox.setText(args);
            d.wdComboBox.setText(wd);
            // Recording is turned off and its file name cleared, so only tests that set them will
            // record.
            d.logCheckbox.setState(false);
            d.logComboBox.setText("");
        });
        return d;
    }

    static void replay(String file) throws Exception {
        TestApp.later(() -> cp.miReplay_Action(null));
        Dialog d = TestApp.waitDialog("Play Trace File", 5000);
        TestApp.onEdt(() -> ((ReplayDialog) d).logComboBox.setText(file));
        click(d, "Replay");
    }

    /** Presses a button and waits for what it does: for actions that open no modal dialog. */
    static void click(Dialog d, String label) throws Exception {
        TestApp.onEdt(() -> {
            Button b = TestApp.button(d, label);
            // The listeners run directly inside onEdt, so the action has finished when click
            // returns, and a state read right after it sees the result.
            for (ActionListener l : b.getActionListeners())
                l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
        });
    }

    @Test
    public void a_playTraceFilePausesSlowsAndCompletesWithSummary() throws Exception {
        // Speed 1 and the second graph interval choice, 0.01 s, slow the play enough that it can
        // be paused partway.
        TestApp.onEdt(() -> {          // slowest speed, 0.01 sec graph interval
            cp.speedSlider.setValue(1);
            cp.speedSlider_actionPerformed(null);
            cp.choice1.select(1);
            cp.itemStateChanged(new ItemEvent(cp.choice1, ItemEvent.ITEM_STATE_CHANGED, "0.01 sec", ItemEvent.SELECTED));
            return null;
        });
        replay(TestApp.example("traces/example.trc").getPath());
        assertEquals("Playing", state());
        Thread.sleep(500);
        // Fewer than 6 events in half a second shows the slow speed took effect.
        assertTrue("slow speed", events() < 6);
        TestApp.onEdt(() -> cp.stopButton_actionPerformed(null));
        assertTrue(waitState("Paused", 2000));
        Thread.sleep(500);             // an event already being read may still arrive
        long n = events();
        Thread.sleep(600);
        // The pause is proven only when the count stays the same over the next 600 ms.
        assertEquals(n, events());
        TestApp.onEdt(() -> {
            cp.speedSlider.setValue(10);
            cp.speedSlider_actionPerformed(null);
            cp.playButton_actionPerformed(null);
            return null;
        });
        assertTrue(waitState("Completed", 10000));
        // The example trace holds 85 events, and a play shows all of them.
        assertEquals(85, events());
        // The first six characters of the time label, 5.0003, are the time of the last event.
        assertEquals("5.0003", TestApp.onEdt(() -> ((jclass.bwt.JCLabel) cp.borderPanel2.getComponent(1)).getText()).trim().substring(0, 6));
        // 5.0003 / 0.01 = 500.03, so the last bar has index 500.
        assertEquals(500, graph().m_lastBucket);    // the last event at 5.0003 s, in 0.01 s bars
        // Passes once a showing frame titled Summary appears within three seconds; the waitFor
        // result is turned into a non-null or null value for assertNotNull.
        assertNotNull(TestApp.waitFor(() -> frameShowing("Summary"), 3000) ? "" : null);
    }

    static boolean frameShowing(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && title.equals(f.getTitle()))
                return true;
        return false;
    }

    @Test
    public void b_runWithArgumentsWorkingDirAndEnvironment() throws Exception {
        File prog = new File(dir, "argv.sh");
        // The script writes each argument in brackets, one per line, and then FOO's value, to
        // args.out in its working directory. It also prints a two-event trace on standard output.
        Files.write(prog.toPath(), ("#!/bin/sh\nfor a in \"$@\"; do echo \"[$a]\"; done > args.out\n"
            + "echo \"FOO=$FOO\" >> args.out\necho '@ 0 1 trace.create 1 \"argv\" 1'\n"
            + "echo '@ 10 1 trace.destroy 0'\n").getBytes());
        prog.setExecutable(true);
        RunDialog d = runDialog("", "", dir.getPath());
        // An empty program name, a missing directory and a missing program are each refused with
        // an error while the dialog stays open.
        TestApp.press(d, "Run");
        assertTrue(TestApp.takeMessage("Error", 10000).contains("Enter the name of a program"));
        TestApp.onEdt(() -> { d.programComboBox.setText("argv.sh"); d.wdComboBox.setText("/no/such/dir"); });
        TestApp.press(d, "Run");
        assertTrue(TestApp.takeMessage("Error", 10000).contains("/no/such/dir does not exist"));
        TestApp.onEdt(() -> { d.programComboBox.setText("/no/such/prog"); d.wdComboBox.setText(dir.getPath()); });
        TestApp.press(d, "Run");
        assertTrue(TestApp.takeMessage("Error", 10000).contains("/no/such/prog could not be started"));
        assertTrue(d.isShowing());
        // a relative program name is found in the working directory; quoted words stay together
        TestApp.onEdt(() -> {
            d.programComboBox.setText("argv.sh");
            // The double-quoted and single-quoted pairs must each reach the script as one
            // argument, giving four argument lines plus the FOO line.
            d.argsComboBox.setText("a \"b c\" 'd e' f");
            d.envPanel.varField.setText("FOO=bar");
        });
        click(d, "Run");
        assertTrue(waitState("Completed", 10000));
        assertFalse(d.isShowing());
        String[] out = new String(Files.readAllBytes(new File(dir, "args.out").toPath())).split("\n");
        assertEquals(5, out.length);
        assertEquals("[a]", out[0]);
        assertTrue(out[1], out[1].contains("b c"));
        assertTrue(out[2], out[2].contains("d e"));
        assertEquals("[f]", out[3]);
        assertEquals("FOO=bar", out[4]);
        // Reading the saved properties again must give back the entry used for the run.
        TestApp.onEdt(() -> d.envPanel.readProperties());   // kept in the saved state
        assertEquals("FOO=bar", d.envPanel.getVarAt(0));
    }

    @Test
    public void c_recordTraceWhileRunningThenPlayItBack() throws Exception {
        File rec = new File(dir, "rec.trc");
        RunDialog d = runDialog(SH, "0.1", dir.getPath());
        TestApp.onEdt(() -> { d.logCheckbox.setState(true); d.logComboBox.setText(rec.getPath()); });
        click(d, "Run");
        // The panel shows the recording file's name as soon as the run starts.
        assertEquals("Running", state());
        assertEquals(rec.getPath(), TestApp.onEdt(() -> cp.logfileNameLabel.getText()));
        assertTrue(waitState("Completed", 10000));
        // Remembers the live count so it can be compared with the count shown when the recording
        // is played back.
        long n = events();
        String got = new String(Files.readAllBytes(rec.toPath()));
        assertTrue(got.contains("trace.destroy"));
        assertFalse("one call level by default", got.contains("count_item loc:"));
        replay(rec.getPath());
        assertTrue(waitState("Completed", 10000));
        assertEquals(n, events());
        // The file length must not change, so playing the file back appends nothing to it.
        assertEquals("playing is not recorded", got.length(), rec.length());
    }

    @Test
    public void d_terminateAndDebugARunningProgram() throws Exception {
        RunDialog d = runDialog(SH, "1", dir.getPath());
        click(d, "Run");
        assertEquals("Running", state());
        // System.out is redirected to capture what the debug action prints, and it is restored in
        // finally even when the wait fails.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TestApp.onEdt(() -> cp.debugMenu_Action(null));
            // The debugger's output is checked only where /usr/bin/gdb exists.
            if (new File("/usr/bin/gdb").exists())   // the stand-in debugger prints the threads' stacks
                assertTrue(buf.toString(), TestApp.waitFor(() -> buf.toString().contains("Thread 1"), 15000));
        } finally {
            System.setOut(old);
        }
        TestApp.onEdt(() -> cp.terminate_Action(null));
        // The state must read Terminated at once and still read it after the program model reaches
        // the end of its input.
        assertEquals("Terminated", state());
        assertTrue(TestApp.waitFor(() -> ProgramModel.getInstance().getState() == ProgramModel.STATE_AT_EOF, 5000));
        assertEquals("Terminated", state());
    }

    @Test
    public void e_attachToARunningProcessWithFourCallLevels() throws Exception {
        TestApp.later(() -> cp.miOptions_Action(null));
        OptionsDialog o = (OptionsDialog) TestApp.waitDialog("Options", 5000);
        // Four call levels apply to the attached run and to the call stack checked at the end.
        TestApp.onEdt(() -> o.CallStackChoice.select("4"));
        TestApp.press(o, "OK");
        assertTrue(TestApp.waitFor(() -> !o.isShowing(), 3000));
        File out = new File(dir, "attach.out");
        // Starts the script outside the application, with its output going to attach.out, so there
        // is a process to attach to.
        Process p = new ProcessBuilder("sh", SH, "0.3").redirectOutput(out).start();
        TestApp.later(() -> cp.miAttach_Action(null));
        AttachDialog d = (AttachDialog) TestApp.waitDialog("Attach", 5000);
        TestApp.onEdt(() -> { d.programField.setText(SH); d.pidField.setText("x1"); });
        TestApp.press(d, "Attach");
        // A process id that is not a number is refused with an error.
        assertTrue(TestApp.takeMessage("Error", 10000).contains("x1 is not a process id"));
        // Process.pid is called by reflection, and its result is turned into text for the id
        // field.
        String pid = String.valueOf(Process.class.getMethod("pid").invoke(p));
        TestApp.onEdt(() -> d.pidField.setText(pid));
        click(d, "Attach");
        assertEquals("Running", state());
        assertTrue(waitState("Completed", 10000));
        assertEquals(81, events());     // a live run leaves out the 4 key events (DoesKey is off)
        // Object type 18 is a mutex, and sequence number 2 is the one titled stats lock; the call
        // stack of its last event is opened.
        TestApp.onEdt(() -> { VTDatabase.getInstance().getObject(2, 18).displayLastEventCallStack(); return null; });
        CallStackWindow w = (CallStackWindow) WidgetsTest.waitFrame("Last Event Call Stack: stats lock");
        String[] frames = w.m_list.getItems();
        // The two frames are report at example.c:74 and main at example.c:105.
        assertEquals(2, frames.length);
        assertTrue(frames[0], frames[0].startsWith("#0  report") && frames[0].endsWith("/example.c:74)"));
        assertTrue(frames[1], frames[1].startsWith("#1  main") && frames[1].endsWith("/example.c:105)"));
    }

    @Test
    public void f_cleanupDeletesTheChosenTraceFiles() throws Exception {
        // Of the two empty trace files only a.trc is chosen, which shows that only the selection
        // is deleted.
        File a = new File(dir, "a.trc"), b = new File(dir, "b.trc");
        a.createNewFile();
        b.createNewFile();
        TestApp.later(() -> cp.miCleanup_Action(null));
        CleanupDialog d = (CleanupDialog) TestApp.waitDialog("Cleanup", 5000);
        TestApp.onEdt(() -> {
            d.dirField.setText(dir.getPath());
            // The list is filled from the directory field before a.trc is picked by its index in
            // the list.
            d.listFiles();
            d.fileList.select(java.util.Arrays.asList(d.fileList.getItems()).indexOf("a.trc"));
        });
        TestApp.press(d, "Delete");
        // The confirmation dialog has its own Delete button, which must be pressed before anything
        // is removed.
        TestApp.press(TestApp.waitDialog("Delete Trace Files", 5000), "Delete");
        assertTrue(TestApp.waitFor(() -> !a.exists(), 3000));
        assertTrue(b.exists());
        TestApp.press(d, "Close");
    }

    @Test
    public void z_exitWhileRunningAsksFirst() throws Exception {
        RunDialog d = runDialog(SH, "1", dir.getPath());
        click(d, "Run");
        assertEquals("Running", state());
        TestApp.later(() -> cp.miExit_Action(null));
        // Answering No leaves the run going.
        TestApp.press(TestApp.waitDialog("Really Exit?", 5000), "No");
        Thread.sleep(300);
        assertEquals("Running", state());
        int[] status = {-1};
        // This security manager permits everything except exit. On exit it records the status and
        // throws, so the exit path runs without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int s) { status[0] = s; throw new SecurityException("exit"); }
        });
        TestApp.later(() -> cp.miExit_Action(null));
        TestApp.press(TestApp.waitDialog("Really Exit?", 5000), "Yes");
        try {
            // Answering Yes must end with exit status 0, the run terminated and the panel hidden.
            assertTrue(TestApp.waitFor(() -> status[0] == 0, 5000));
            assertEquals("Terminated", state());
            assertFalse(cp.isShowing());
        } finally {
            // Removed in finally so that later code can exit normally.
            System.setSecurityManager(null);
        }
    }
}
