/*
 * Checks start-up and shutdown of VTApp across separate JVMs. Driver sessions run in child
 * processes with their own user.home: each plays a trace or runs a program and leaves by File >
 * Exit or by closing the window, and a later start in the same home must restore that state. Setup
 * first runs one replay session to completion. It then starts VTApp here with a remote host, a
 * login and an unknown option while capturing System.err, and hides the tip of the day.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start and exit: the program starts as the README says, ends with its state saved, and brings it back. */
public class StartTest {
    static ControlPanel cp;
    static File home;
    static String firstExit, err;
    static Dialog tip;

    /** A first session played a trace and chose File > Exit; this JVM is the next start in that home. */
    @BeforeClass
    public static void startApp() throws Exception {
        home = TestApp.newHome();
        // This runs before the start in this JVM, so the state the session saves is present when
        // VTApp reads this home.
        firstExit = run(TestApp.spawnMain(home, "StartTest$Driver", "replay"));
        PrintStream old = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            // -bogus is an unknown option and should be echoed on the error stream captured here.
            // -h supplies the host shown in the Run dialog title.
            new VTApp(new String[] {"-h", "localhost", "-l", "tester", "-bogus"});
        } finally {
            System.setErr(old);
        }
        err = buf.toString();
        cp = ControlPanel.getInstance();
        // Kept for the test that expects the tip shown; it is hidden, not disposed as
        // TestApp.start does.
        tip = TestApp.waitDialog("Tip of the Day", 5000);
        if (tip != null)
            TestApp.onEdt(() -> tip.setVisible(false));
    }

    /** Waits for the process; returns its exit status and then its output. */
    static String run(Process p) throws Exception {
        // A process that misses the 30-second limit is killed and reported as -99, so callers
        // checking a 0 or 1 prefix fail with the output in the message.
        boolean ended = p.waitFor(30, TimeUnit.SECONDS);
        if (!ended)
            p.destroyForcibly();
        // The \A delimiter matches only at the start of input, so next returns all the output; an
        // empty stream yields no token, hence the hasNext check.
        Scanner sc = new Scanner(p.getInputStream()).useDelimiter("\\A");
        String out = sc.hasNext() ? sc.next() : "";
        return (ended ? p.exitValue() : -99) + "\n" + out;
    }

    @Test
    public void startOpensControlPanelWithMenusEnabledTipShownUnknownArgReported() throws Exception {
        assertTrue(cp.isShowing());
        // Both the first and the last menus are checked, on the event thread.
        assertTrue(TestApp.onEdt(() -> cp.getMenuBar().getMenu(0).isEnabled()
                                 && cp.getMenuBar().getMenu(cp.getMenuBar().getMenuCount() - 1).isEnabled()));
        assertNotNull("tip of the day shown at start", tip);
        assertTrue(err, err.contains("-bogus"));
    }

    @Test
    public void exitSavesStateAndLastTraceComesBackReadyToPlay() throws Exception {
        assertTrue(firstExit, firstExit.startsWith("0\n"));
        // Reads the properties file the first session wrote under .vtapp in its home.
        SavedState saved = new SavedState(new File(home, ".vtapp/state.properties"));
        assertEquals(ControlPanel.STATE_REPLAYING, saved.getIntProperty("RunType", -1));
        String trace = TestApp.example("traces/example.trc").getPath();
        assertEquals(trace, saved.getProperty("ReplayFile"));
        assertEquals("Paused", TestApp.onEdt(() -> cp.getStateString()));
        assertTrue(TestApp.onEdt(() -> cp.playButton.isEnabled()));
        assertEquals(trace, TestApp.onEdt(() -> cp.logfileNameLabel.getText()));
    }

    @Test
    public void closingWindowAfterRunSavesItAndNextStartIsReadyToRun() throws Exception {
        File h = TestApp.tempDir("vthome");
        String first = run(TestApp.spawnMain(h, "StartTest$Driver", "run"));
        assertTrue(first, first.startsWith("0\n"));
        String next = run(TestApp.spawnMain(h, "StartTest$Driver", "show"));
        // The show session prints the state string, the play button flag and the program label, so
        // a paused, playable run of the example program is expected.
        assertTrue(next, next.contains("STATE Paused true " + TestApp.example("programs/example.sh")));
    }

    @Test
    public void hostIsShownInTheRunDialogTitle() throws Exception {
        TestApp.later(() -> cp.miRun_Action(null));
        Dialog d = TestApp.waitDialog("Run Program", 5000);
        assertNotNull(d);
        // The host given with -h appears at the end of the Run dialog title.
        assertTrue(d.getTitle(), d.getTitle().endsWith("Remote Host: localhost"));
        TestApp.press(d, "Cancel");
        assertTrue(TestApp.waitFor(() -> !d.isShowing(), 2000));
    }

    @Test
    public void helpTipOfTheDayAndAboutOpen() throws Exception {
        TestApp.onEdt(() -> cp.miTOTD_Action(null));
        Dialog t = TestApp.waitDialog("Tip of the Day", 2000);
        assertNotNull(t);
        String first = TestApp.onEdt(() -> ((java.awt.TextArea) find(t, java.awt.TextArea.class)).getText());
        TestApp.press(t, "Next Tip");
        // Next Tip must change the text area's content within two seconds.
        assertTrue(TestApp.waitFor(() -> !first.equals(
            ((java.awt.TextArea) find(t, java.awt.TextArea.class)).getText()), 2000));
        TestApp.press(t, "Close");
        assertTrue(TestApp.waitFor(() -> !t.isShowing(), 2000));

        TestApp.later(() -> cp.miAbout_Action(null));
        Dialog a = TestApp.waitDialog("About", 2000);
        assertNotNull(a);
        TestApp.press(a, "OK");
        assertTrue(TestApp.waitFor(() -> !a.isShowing(), 2000));
    }

    /**
     * Searches depth first: each child is tested before its own children, and the first component
     * of the type is returned, or null.
     */
    static java.awt.Component find(java.awt.Container c, Class<?> type) {
        for (java.awt.Component k : c.getComponents()) {
            if (type.isInstance(k))
                return k;
            if (k instanceof java.awt.Container && find((java.awt.Container) k, type) != null)
                return find((java.awt.Container) k, type);
        }
        return null;
    }

    @Test
    public void badDetportEndsWithStatus1() throws Exception {
        // A -detport with no value, and one that is not a number, must each end VTApp with status
        // 1.
        assertTrue(run(TestApp.spawn(home, "-detport")).startsWith("1\n"));
        assertTrue(run(TestApp.spawn(home, "-detport", "x1")).startsWith("1\n"));
    }

    /** A session in its own process: "replay" plays the example trace and ends with File > Exit,
     *  "run" runs the example program and closes the window, "show" prints the restored state. */
    public static class Driver {
        public static void main(String[] a) throws Exception {
            // spawnMain sets user.home with -D, and pointing TestApp.home at it keeps start from
            // making a new home.
            TestApp.home = new File(System.getProperty("user.home"));
            ControlPanel cp = TestApp.start();
            if (a[0].equals("show")) {
                System.out.println(TestApp.onEdt(() -> "STATE " + cp.getStateString() + " "
                    + cp.playButton.isEnabled() + " " + cp.programNameLabel.getText()));
                // Exits at once after printing, before anything is driven.
                System.exit(0);
            }
            boolean replay = a[0].equals("replay");
            TestApp.later(() -> {
                if (replay)
                    cp.miReplay_Action(null);
                else
                    cp.miRun_Action(null);
            });
            Dialog d = TestApp.waitDialog(replay ? "Play Trace File" : "Run Program", 5000);
            TestApp.onEdt(() -> {
                if (replay) {
                    ((ReplayDialog) d).logComboBox.setText(TestApp.example("traces/example.trc").getPath());
                } else {
                    ((RunDialog) d).programComboBox.setText(TestApp.example("programs/example.sh").getPath());
                    ((RunDialog) d).argsComboBox.setText("0");
                }
            });
            TestApp.press(d, replay ? "Replay" : "Run");
            // Waits up to 15 seconds for the run or replay to finish. The result is not checked,
            // and the exit step proceeds either way.
            TestApp.waitFor(() -> "Completed".equals(cp.getStateString()), 15000);
            TestApp.later(() -> {
                if (replay)
                    cp.miExit_Action(null);
                else
                    cp.dispatchEvent(new WindowEvent(cp, WindowEvent.WINDOW_CLOSING));
            });
            // If the exit path has not ended the JVM within ten seconds, status 3 tells the parent
            // so, instead of 0.
            Thread.sleep(10000);
            System.exit(3);
        }
    }
}
