/*
 * Drives rules and alarms through the running user interface. It adds a rule of each template in
 * the editor and reads the rule file back. While a trace plays, it exercises the alarm's message
 * links and its Continue, Suppress and Pause choices. While a program runs, it covers rule checks,
 * recording and debugging. All tests share one ControlPanel, each test writes its own rule file
 * through rules(), and component lookups by index depend on the order in which all walks the
 * containers.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jclass.bwt.JCLabel;
import jclass.table.Table;
import jclass.util.JCString;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules and alarms: the rule editor, the rule file, alarms on a played trace and on a run. */
public class RulesTest {
    static ControlPanel cp;
    /**
     * The example trace whose functions and mutex the expected alarm texts name.
     */
    static String trace = TestApp.example("traces/example.trc").getPath();

    @BeforeClass
    public static void startApp() throws Exception {
        TestApp.newHome();
        cp = TestApp.start();
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> List<T> all(Container c, Class<T> k, List<T> l) {
        for (Component x : c.getComponents()) {
            if (k.isInstance(x))
                l.add((T) x);
            if (x instanceof Container)
                all((Container) x, k, l);
        }
        return l;
    }

    static <T extends Component> T find(Container c, Class<T> k, int n) {
        // Throws IndexOutOfBoundsException when fewer than n+1 components of the class exist.
        return all(c, k, new ArrayList<T>()).get(n);
    }

    /** Writes the rule file and reads it in as the program does at start-up. */
    static void rules(String... lines) throws Exception {
        // Each call replaces the whole file. A rule line gives the template, the action bits and
        // the enabled flag, then each argument as its Value type followed by its text.
        Files.write(RuleSetupDialog.getRuleFile().toPath(), java.util.Arrays.asList(lines));
        TestApp.onEdt(() -> new RuleSetupDialog(cp));
    }

    static Dialog play() throws Exception {
        // Waiting until no play is in progress keeps a new play from starting on top of an earlier
        // test's play.
        TestApp.waitFor(() -> cp.getState() != ControlPanel.STATE_REPLAYING, 5000);
        TestApp.later(() -> cp.miReplay_Action(null));
        Dialog d = TestApp.waitDialog("Play Trace File", 3000);
        TestApp.onEdt(() -> find(d, VTComboBox.class, 0).setText(trace));
        TestApp.press(d, "Replay");
        // Returns null when no alarm comes within five seconds; the first test relies on this to
        // check that an empty rule file raises no alarm.
        return TestApp.waitDialog("Alarm", 5000);
    }

    static String labels(Container c) {
        StringBuilder b = new StringBuilder();
        for (JCLabel l : all(c, JCLabel.class, new ArrayList<JCLabel>()))
            b.append(l.getLabel()).append('\n');
        return b.toString();
    }

    /** Clicks the n-th link of the alarm's message with the given button mask. */
    static void clickLink(Dialog alarm, int n, int mask) throws Exception {
        // a link is known once its label has been painted
        assertTrue("no link " + n, TestApp.waitFor(() -> TestApp.onEdt(() -> {
            // k counts links across all labels, so n is the link's position in the whole dialog,
            // not within one label.
            int k = 0;
            for (JCLabel l : all(alarm, JCLabel.class, new ArrayList<JCLabel>())) {
                if (!(l.getLabel() instanceof JCString))
                    continue;
                JCString s = (JCString) l.getLabel();
                String last = null;
                // Scans each column from top to bottom in steps of three pixels. A URL equal to
                // the last one seen counts as the same link, so each link is counted once however
                // many points hit it, but two neighbouring links with the same URL count as one.
                for (int x = 0; x < l.getWidth(); x++)
                    for (int y = 0; y < l.getHeight(); y += 3) {
                        String u = s.getURL(x, y);
                        if (u != null && !u.equals(last) && k++ == n) {
                            // Only a press is sent, carrying the given mask, so both button 1 and
                            // button 3 clicks reach the label's link handling.
                            l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, false));
                            return true;
                        }
                        if (u != null)
                            last = u;
                    }
            }
            return false;
        }), 3000));
    }

    static Window shown(String title) throws Exception {
        Window[] w = new Window[1];
        TestApp.waitFor(() -> {
            // If several showing frames match, the last one in Window.getWindows order is
            // returned; if none shows within three seconds, the result is null.
            for (Window x : Window.getWindows())
                if (x.isShowing() && x instanceof Frame && ((Frame) x).getTitle().contains(title))
                    w[0] = x;
            return w[0] != null;
        }, 3000);
        return w[0];
    }

    @Test
    public void rulesOfEachTemplateAreAddedAndSurviveARestart() throws Exception {
        // Starts with an empty rule file and a play that must raise no alarm, so the function
        // browser has the trace's functions to list.
        rules();
        assertNull(play());	// loads the trace's functions
        TestApp.later(() -> cp.miRuleSetup_Action(null));
        Dialog rules = TestApp.waitDialog("Rules", 3000);
        String[] values = { null, "1.25", null };
        // Template indices 0, 1 and 2 are UnlockNotHeld, LongHold and FunctionEvent, as the final
        // text shows; a null in values leaves that template's default in place.
        for (int t = 0; t < 3; t++) {
            TestApp.press(rules, "New...");
            RuleSetupDialog.RuleEditDialog ed = (RuleSetupDialog.RuleEditDialog) TestApp.waitDialog("New Rule", 3000);
            final int tt = t;
            TestApp.onEdt(() -> { ed.templateChoice.select(tt); ed.setTemplate(tt); });
            if (values[t] != null)
                TestApp.onEdt(() -> find(ed, TextField.class, 0).setText(values[tt]));
            if (t == 2) {
                TestApp.press(ed, "Browse...");
                functionBrowser fb = (functionBrowser) TestApp.waitDialog("Function Select Browser", 3000);
                Table table = find(fb, Table.class, 0);
                TestApp.onEdt(() -> {
                    // The function filter "re*" and the file filter "*.c" leave two rows, and the
                    // press inside the second row's cell selects report.
                    find(fb, VTComboBox.class, 0).setText("re*");
                    find(fb, VTComboBox.class, 1).setText("*.c");
                    fb.filter_Action(null);
                    assertEquals(2, table.getNumRows());	// read_config, report
                    Rectangle r = new Rectangle();
                    table.getBounds(1, 0, r);
                    Component body = table.getComponent(0);
                    body.dispatchEvent(new MouseEvent(body, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK,
                                                      r.x + 5, r.y + 5, 1, false));
                });
                TestApp.press(fb, "OK");
                TestApp.waitFor(() -> !fb.isShowing(), 3000);
            }
            TestApp.press(ed, "OK");
            assertTrue(TestApp.waitFor(() -> !ed.isShowing(), 3000));
        }
        TestApp.press(rules, "OK");
        assertTrue(TestApp.waitFor(() -> !rules.isShowing(), 3000));
        // Keeps the dialog that holds the rules just edited, so they can be compared with the
        // rules a new dialog reads back from the file.
        RuleSetupDialog before = RuleSetupDialog.getInstance();
        TestApp.onEdt(() -> new RuleSetupDialog(cp));	// as the next start does
        List<String> got = new ArrayList<>(), want = new ArrayList<>();
        // Entries 1 to 3 are compared; the expected text shows they are the three rules added
        // here, with LongHold's 1.25 and the browsed library and function.
        for (int i = 1; i < 4; i++) {
            want.add(RuleSetupDialog.ruleToText((com.dec.vt.lib.Rule) before.getRules().get(i)));
            got.add(RuleSetupDialog.ruleToText((com.dec.vt.lib.Rule) RuleSetupDialog.getInstance().getRules().get(i)));
        }
        assertEquals(want, got);
        assertEquals("[rule UnlockNotHeld 1 1, rule LongHold 1 1 -5 1.25, rule FunctionEvent 1 1 -2 \"example\" \"report\"]",
                     got.toString());
    }

    @Test
    public void alarmShowsTheLinkedMessageAndPauses() throws Exception {
        // The first line has an unclosed quote and the second a non-numeric value.
        rules("rule LongHold 1 1 -5 \"unclosed", "rule LongHold 1 1 -5 abc", "rule UnlockNotHeld 1 1");
        // Only the third line is valid, yet the size is 2. The list holds one entry besides the
        // rules read, as in the first test, where the rules start at entry 1.
        assertEquals("bad lines are skipped", 2, RuleSetupDialog.getInstance().getRules().size());
        Dialog alarm = play();
        assertNotNull(alarm);
        TestApp.waitFor(() -> cp.getState() == ControlPanel.STATE_PAUSED_REPLAY, 3000);
        assertEquals(ControlPanel.STATE_PAUSED_REPLAY, cp.getState());
        String text = labels(alarm);
        assertTrue(text, text.contains("Error: UnlockNotHeld"));
        assertTrue(text, text.contains("Mutex stats lock was unlocked by main, which does not hold it, at  example.c:74 report."));
        // Link 0 is the mutex's name and opens a window titled with it. Link 1 is the source
        // location, and it is clicked only after the example's directory is added to the source
        // list.
        clickLink(alarm, 0, MouseEvent.BUTTON1_MASK);
        assertNotNull(shown("stats lock"));
        SourceDirList.getInstance().addDirectory(TestApp.example("traces").getPath());	// as Setup > Source Directories does
        clickLink(alarm, 1, MouseEvent.BUTTON1_MASK);
        Window src = shown("example.c");
        assertNotNull(src);
        // Button 3 presses are sent to both links as well; nothing about their result is asserted.
        clickLink(alarm, 0, MouseEvent.BUTTON3_MASK);
        clickLink(alarm, 1, MouseEvent.BUTTON3_MASK);
        // Checkbox index 3 in the alarm is Pause; with it chosen, OK must leave the play paused.
        TestApp.onEdt(() -> find(alarm, Checkbox.class, 3).setState(true));	// Pause
        TestApp.press(alarm, "OK");
        assertTrue(TestApp.waitFor(() -> !alarm.isShowing(), 3000));
        // Gives a play that wrongly resumed time to change state before the last check.
        Thread.sleep(300);
        assertEquals(ControlPanel.STATE_PAUSED_REPLAY, cp.getState());
    }

    @Test
    public void continueGoesOnAndSuppressQuietsTheRule() throws Exception {
        // The third field is the enabled flag, so the second rule is read in but raises nothing.
        rules("rule FunctionEvent 1 1 -2 \"example\" \"report\"", "rule UnlockNotHeld 1 0");	// the second is off
        Dialog first = play();
        // The first alarm comes at report's mutex.lock and, after Continue, the second comes at
        // its mutex.unlock.
        assertTrue(labels(first).contains("Function report made the event mutex.lock on"));
        TestApp.press(first, "OK");		// Continue is the default
        assertTrue(TestApp.waitFor(() -> !first.isShowing(), 3000));
        Dialog second = TestApp.waitDialog("Alarm", 3000);
        assertTrue(labels(second).contains("Function report made the event mutex.unlock on"));
        TestApp.onEdt(() -> find(second, Checkbox.class, 1).setState(true));	// Suppress
        TestApp.press(second, "OK");
        // With the rule suppressed, the play must reach the end with no further alarm.
        assertTrue(TestApp.waitFor(() -> cp.getState() == ControlPanel.STATE_EOF, 5000));
        assertNull(TestApp.waitDialog("Alarm", 300));
    }

    static RunDialog runDialog(String log) throws Exception {
        // Waits for any earlier run to end. It passes 0.05 to the example script, while the
        // recording run later uses 1.
        TestApp.waitFor(() -> cp.isNotRunning(), 5000);
        TestApp.later(() -> cp.miRun_Action(null));
        RunDialog d = (RunDialog) TestApp.waitDialog("Run Program", 3000);
        TestApp.onEdt(() -> {
            d.programComboBox.setText(TestApp.example("programs/example.sh").getPath());
            d.argsComboBox.setText("0.05");
            d.logComboBox.setText(log);
        });
        return d;
    }

    @Test
    public void runChecksTheRulesAndARuleStartsRecording() throws Exception {
        // A FunctionEvent rule that names a function the program does not have must fail
        // validation before the run starts.
        rules("rule FunctionEvent 1 1 -2 \"\" \"no_such_function\"");
        RunDialog d = runDialog("");
        TestApp.press(d, "Run");
        Dialog q = TestApp.waitDialog("Invalid Rules", 3000);
        assertTrue(TestApp.text(q), TestApp.text(q).contains("One rule fails validation"));
        TestApp.press(q, "Cancel");
        assertTrue(TestApp.waitFor(() -> !q.isShowing(), 3000));
        assertTrue(d.isShowing());

        // LongHold's action 2 starts recording, which is why a run with an empty trace file name
        // is refused.
        rules("rule FunctionEvent 1 1 -2 \"\" \"read_config\"", "rule LongHold 2 1 -5 1.00", "rule UnlockNotHeld 1 1");
        TestApp.press(d, "Run");
        assertTrue(String.valueOf(TestApp.takeMessage("Error", 3000)).contains("needs a trace file"));
        File rec = new File(TestApp.home, "rec.trc");
        TestApp.onEdt(() -> { d.logComboBox.setText(rec.getPath()); d.argsComboBox.setText("1"); });
        TestApp.press(d, "Run");
        Dialog first = TestApp.waitDialog("Alarm", 5000);	// read_config, while the program sleeps
        // Checkbox 0's label offers the recording step that fits the trace file's current state:
        // before recording it offers to start, and after the LongHold alarm it offers to stop.
        assertEquals("Start recording a trace file.", TestApp.onEdt(() -> find(first, Checkbox.class, 0).getLabel()));
        TestApp.onEdt(() -> {
            find(first, Checkbox.class, 1).setState(true);	// Suppress
            find(first, Checkbox.class, 4).setState(true);	// Debug
        });
        TestApp.press(first, "OK");
        // Choosing Debug must not report an error.
        assertNull(TestApp.takeMessage("Error", 1000));
        assertTrue(TestApp.waitFor(() -> !first.isShowing(), 3000));
        Dialog alarm = TestApp.waitDialog("Alarm", 5000);	// the unlock after the long hold started recording
        assertEquals("Stop recording the trace file.", TestApp.onEdt(() -> find(alarm, Checkbox.class, 0).getLabel()));
        TestApp.onEdt(() -> find(alarm, Checkbox.class, 0).setState(true));
        TestApp.press(alarm, "OK");
        assertTrue(TestApp.waitFor(() -> !alarm.isShowing(), 3000));
        // State 4 is an open trace file that is not recording, and the panel's trace file label is
        // then disabled.
        assertEquals(4, LogFile.m_instance.getState());	// open, not recording
        assertFalse(TestApp.onEdt(() -> cp.logFileLabel.isEnabled()));
        String got = new String(Files.readAllBytes(rec.toPath()));
        // Recording began at the long hold's unlock, so the file holds that unlock but not the
        // trace.create from the start of the run.
        assertTrue(got, got.contains("mutex.unlock mutex:2 loc:") && !got.contains("trace.create"));
        assertTrue(TestApp.waitFor(() -> cp.isNotRunning(), 15000));	// leaves no run for the next test
    }
}
