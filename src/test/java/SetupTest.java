/*
 * Drives the Setup and Help menus through their real dialogs on one shared ControlPanel. Each test
 * checks both the effect on the program model and what is written to SavedState. A dialog is
 * opened with TestApp.later because it is modal, found by title with waitDialog, edited on the
 * event thread and closed with press; the test then polls until it is hidden before checking
 * results. The tests share the singleton model, source directory list and saved state.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dec.vt.lib.EventDB;

/** Setup > Source Directories, Statistics, Options, and Help, run as a user runs them. */
public class SetupTest {
    static ControlPanel cp;
    /**
     * The saved-state object GlobalState holds, read after each dialog's OK.
     */
    static SavedState saved;

    @BeforeClass
    public static void startApp() throws Exception {
        TestApp.newHome();
        cp = TestApp.start();
        saved = GlobalState.getInstance().m_savedState;
    }

    @Test
    public void sourceDirectoryDecidesWhetherPopupSourceIsFound() throws Exception {
        // The example trace names its source example.c without a folder.
        File trc = TestApp.example("traces/example.trc");
        ProgramModel pm = ProgramModel.getInstance();
        pm.setSpeed(10, 0);
        // Opening and replaying run together on the event thread. The wait that follows allows ten
        // seconds for the end of the trace, after which the lock object used below can be fetched
        // from the database.
        TestApp.onEdt(() -> { pm.openLogfile(trc.getPath()); cp.replay(); return null; });
        assertTrue(TestApp.waitFor(() -> pm.getState() == ProgramModel.STATE_AT_EOF, 10000));
        BaseData lock = TestApp.onEdt(() -> VTDatabase.getInstance().getObject(1, 18));

        String src = TestApp.example("traces").getPath();
        Dialog d = sourceDirs();
        // Add... opens a chooser, whose path field is set directly instead of browsing.
        TestApp.press(d, "Add...");
        Dialog chooser = TestApp.waitDialog("Add Source Directory", 5000);
        TestApp.onEdt(() -> ((VTUnixDirectoryDialog) chooser).pathField.setText(src));
        TestApp.press(chooser, "OK");
        assertTrue(TestApp.waitFor(() -> ((SourceDirGUI) d).dirList.getItemCount() == 1, 3000));
        // The OK label has two spaces on each side, and press matches labels exactly.
        TestApp.press(d, "  OK  ");
        assertTrue(TestApp.waitFor(() -> !d.isShowing(), 3000));
        assertEquals(src, saved.getProperty("SourceDirectory_0"));

        // With the folder listed, the bare example.c name from the trace resolves under it, and
        // the source window takes that full path as its title.
        TestApp.onEdt(() -> lock.displayCreationSource());
        SourceView sv = SourceView.getInstance();
        assertTrue(TestApp.waitFor(() -> sv.isShowing(), 3000));
        assertEquals(src + "/example.c", sv.getTitle());
        String text = sv.sourceText.getText();
        int at = sv.sourceText.getSelectionStart();
        assertTrue(text.startsWith("    pthread_mutex_init(&queue_lock", at));   // line 82, selected
        assertEquals(text.indexOf('\n', at) + 1, sv.sourceText.getSelectionEnd());

        Dialog d2 = sourceDirs();
        TestApp.onEdt(() -> ((SourceDirGUI) d2).dirList.select(0));
        TestApp.press(d2, "Remove");
        TestApp.press(d2, "  OK  ");
        assertTrue(TestApp.waitFor(() -> !d2.isShowing(), 3000));
        // Run via later because the error dialog is modal. With no folders left the file is not
        // found, the Error message names it, and the saved count drops to 0.
        TestApp.later(() -> lock.displayCreationSource());
        String msg = TestApp.takeMessage("Error", 5000);
        assertNotNull(msg);
        assertTrue(msg, msg.contains("example.c"));
        assertEquals("0", saved.getProperty("SourceDirectoryCount"));
    }

    /**
     * Opens Source Directories with later, since the dialog is modal, and fails the test if it
     * does not show within five seconds.
     */
    static Dialog sourceDirs() throws Exception {
        TestApp.later(() -> cp.miSourceDir_Action(null));
        Dialog d = TestApp.waitDialog("Source Directories", 5000);
        assertNotNull(d);
        return d;
    }

    @Test
    public void statisticsDialogAppliesSavesAndRefusesNonNumbers() throws Exception {
        EventDB edb = ProgramModel.getEventDB();
        TestApp.later(() -> cp.statMenu_Action(null));
        StatDialog d = (StatDialog) TestApp.waitDialog("Enable Statistics", 5000);
        int i = 0;
        // Finds the first statistic that has both widgets and is enabled. The loop needs at least
        // one such entry to stop.
        while (d.m_textField[i] == null || d.m_checkbox[i] == null || !d.m_checkbox[i].getState())
            i++;
        int k = i;
        // Saved keys are the statistic name with spaces turned into underscores; a name "A B"
        // would be stored as A_B and A_B_INTRVL.
        String name = d.m_names[k], key = name.replace(' ', '_');
        TestApp.onEdt(() -> {
            d.m_checkbox[k].setState(false);
            // setState on an AWT Checkbox fires no ItemEvent, so the listener is called by hand,
            // as a user click would trigger it.
            d.itemStateChanged(new ItemEvent(d.m_checkbox[k], ItemEvent.ITEM_STATE_CHANGED, name, ItemEvent.DESELECTED));
            d.m_textField[k].setText("two");
        });
        // The non-number interval is refused with an Error message, and the dialog stays open.
        TestApp.press(d, "OK");
        String msg = TestApp.takeMessage("Error", 5000);
        assertTrue(msg, msg.contains("two is not a number"));
        assertTrue(d.isShowing());

        // The interval is entered in seconds and kept in microseconds: 2.5 × 1,000,000 = 2500000,
        // as the checks below show.
        TestApp.onEdt(() -> d.m_textField[k].setText("2.5"));
        TestApp.press(d, "OK");
        assertTrue(TestApp.waitFor(() -> !d.isShowing(), 3000));
        // & 1 tests the lowest flag bit, which the unchecked box cleared.
        assertEquals(0, edb.ObjectGetStatisticFlags()[k] & 1);
        assertEquals(2500000, edb.ObjectGetStatisticIntervals()[k]);
        assertFalse(java.util.Arrays.asList(edb.ObjectGetStatisticNames(0, 1)).contains(name));
        assertEquals("false", saved.getProperty(key));
        assertEquals("2500000", saved.getProperty(key + "_INTRVL"));

        // The next start applies the saved settings again (ControlPanel.finishInit).
        edb.ObjectSetStatisticOptions(0, name, 1);
        edb.ObjectSetStatisticInterval(name, 1000000);
        // loadStatSettings is private, hence reflection. It must restore the saved off state and
        // the 2500000 interval over the values just changed.
        java.lang.reflect.Method load = ControlPanel.class.getDeclaredMethod("loadStatSettings");
        load.setAccessible(true);
        load.invoke(cp);
        assertEquals(0, edb.ObjectGetStatisticFlags()[k] & 1);
        assertEquals(2500000, edb.ObjectGetStatisticIntervals()[k]);
    }

    @Test
    public void optionsAreSavedAndApplied() throws Exception {
        TestApp.later(() -> cp.miOptions_Action(null));
        OptionsDialog d = (OptionsDialog) TestApp.waitDialog("Options", 5000);
        TestApp.onEdt(() -> {
            d.DynamicIntervalChoice.select("5");
            d.SynchCheckbox.setState(true);
            d.SystemEventsCheckbox.setState(true);
            d.DeletedObjectsBox.setState(true);
            d.DebugCLButton.setState(true);
            d.DebugGUIButton.setState(false);
            d.keyCheckbox.setState(true);
            // The last call-depth item and disk-space index 3 are chosen. CallDepth is compared
            // with that item's text, and index 3 is expected to save as 16.
            d.CallStackChoice.select(d.CallStackChoice.getItemCount() - 1);
            d.diskSpaceChoice.select(3);
        });
        String depth = d.CallStackChoice.getItem(d.CallStackChoice.getItemCount() - 1);
        TestApp.press(d, "OK");
        assertTrue(TestApp.waitFor(() -> !d.isShowing(), 3000));
        // The chosen 5 is kept in the model as 5000, which is milliseconds, while the saved value
        // stays the chosen text.
        assertEquals(5000, ProgramModel.getInstance().getUpdateTime());
        assertEquals("5", saved.getProperty("UpdateInterval"));
        assertEquals("true", saved.getProperty("IsSynched"));
        assertEquals("true", saved.getProperty("ShowSystemEvents"));
        assertEquals("true", saved.getProperty("ShowDeletedObjects"));
        // The cleared GUI debug box is saved as 0, not false.
        assertEquals("0", saved.getProperty("DebugGUIFlag"));
        assertEquals("true", saved.getProperty("DoesKey"));
        assertEquals(depth, saved.getProperty("CallDepth"));
        assertEquals("16", saved.getProperty("DiskSpace"));
        assertFalse(Useage.getInstance().inUse(3));
    }

    @Test
    public void traceFileOptionStartsAndStopsRecordingWhileARunIsPaused() throws Exception {
        File rec = new File(TestApp.home, "paused.trc");
        // The result is not asserted; this only gives an earlier run time to end before Run is
        // chosen.
        TestApp.waitFor(() -> cp.isNotRunning(), 5000);
        TestApp.later(() -> cp.miRun_Action(null));
        RunDialog r = (RunDialog) TestApp.waitDialog("Run Program", 5000);
        TestApp.onEdt(() -> {
            r.programComboBox.setText(TestApp.example("programs/example.sh").getPath());
            r.argsComboBox.setText("0.3");
            // Recording is off at the start, so the file is written only through the Options
            // dialog.
            r.logCheckbox.setState(false);
        });
        TestApp.press(r, "Run");
        assertTrue(TestApp.waitFor(() -> cp.getState() == ControlPanel.STATE_RUN_PROGRAM, 5000));
        pause();
        logOption(true, rec.getPath());
        // getState reads 3 after recording is turned on here and 2 after it is turned off below.
        assertEquals(3, LogFile.m_instance.getState());
        assertEquals(rec.getPath(), TestApp.onEdt(() -> cp.logfileNameLabel.getText()));
        TestApp.onEdt(() -> cp.playButton_actionPerformed(null));
        // Waits until the resumed run has written a record stamped 1000000 to the file.
        assertTrue(TestApp.waitFor(() -> read(rec).contains("@ 1000000 "), 5000));
        pause();
        logOption(false, rec.getPath());
        assertEquals(2, LogFile.m_instance.getState());
        String got = read(rec);
        long n = Long.parseLong(cp.Events.getText().trim());
        TestApp.onEdt(() -> cp.playButton_actionPerformed(null));
        // More than five further events after resuming, so the final comparison shows nothing was
        // appended once recording stopped.
        assertTrue(TestApp.waitFor(() -> Long.parseLong(cp.Events.getText().trim()) > n + 5, 5000));
        TestApp.onEdt(() -> cp.terminate_Action(null));
        ProgramModel pm = ProgramModel.getInstance();
        assertTrue(TestApp.waitFor(() -> pm.getState() == ProgramModel.STATE_AT_EOF, 5000));
        assertEquals(got, read(rec));
        TestApp.onEdt(() -> { pm.openLogfile(rec.getPath()); cp.replay(); return null; });
        assertTrue(TestApp.waitFor(() -> pm.getState() == ProgramModel.STATE_AT_EOF, 5000));
        // Records after the first line each start with @, so splitting on a newline followed by @
        // gives one more piece than there are records, hence the minus one.
        assertEquals(got.split("\n@").length - 1, Long.parseLong(cp.Events.getText().trim()));
    }

    /**
     * Pauses the run with the stop button and waits for STATE_PAUSED_RUN.
     */
    static void pause() throws Exception {
        TestApp.onEdt(() -> cp.stopButton_actionPerformed(null));
        assertTrue(TestApp.waitFor(() -> cp.getState() == ControlPanel.STATE_PAUSED_RUN, 3000));
    }

    static String read(File f) throws Exception {
        // Decodes with the platform default charset.
        return new String(java.nio.file.Files.readAllBytes(f.toPath()));
    }

    /**
     * Sets the recording box and file name in Options and waits for the dialog to close.
     */
    static void logOption(boolean on, String file) throws Exception {
        TestApp.later(() -> cp.miOptions_Action(null));
        OptionsDialog d = (OptionsDialog) TestApp.waitDialog("Options", 5000);
        TestApp.onEdt(() -> { d.LogCheckbox.setState(on); d.LogFileTextField.setText(file); });
        TestApp.press(d, "OK");
        assertTrue(TestApp.waitFor(() -> !d.isShowing(), 3000));
    }

    @Test
    public void helpShowsNoHelpWithoutViewerAndTheTopicWithIt() throws Exception {
        // The viewer is looked up at this path. The test makes an empty file there if it is
        // missing and removes only a file it made itself.
        File viewer = new File("/usr/bin/X11/hyperhelp");
        boolean had = viewer.exists();
        if (!had) {
            TestApp.later(() -> cp.miBasicTasks_Action(null));
            // Without the viewer, help shows a message instead of a help window.
            String msg = TestApp.takeMessage("", 5000);
            assertTrue(msg, msg.contains("Help is not available"));
        }
        // If the file cannot be created there, for lack of rights for instance, the rest is
        // skipped.
        if (!had && !createEmpty(viewer))
            return;
        try {
            TestApp.onEdt(() -> cp.miGlossary_Action(null));
            // The glossary is expected to show topic 24, and the statistics dialog's Help button
            // topic 579.
            assertEquals("Topic: 24", topic());
            TestApp.later(() -> cp.statMenu_Action(null));
            Dialog d = TestApp.waitDialog("Enable Statistics", 5000);
            TestApp.press(d, "Help");
            assertTrue(TestApp.waitFor(() -> "Topic: 579".equals(topic()), 3000));
            TestApp.press(d, "Cancel");
        } finally {
            if (!had)
                viewer.delete();
        }
    }

    static boolean createEmpty(File f) {
        try {
            // createNewFile returns false when the file already exists; an exception also yields
            // false.
            return f.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }

    /** The topic line of the help window. */
    static String topic() {
        // Returns the last label line of the first showing frame whose title starts with "Help -
        // ", or null if none is showing.
        for (Window w : Window.getWindows())
            if (w instanceof Frame && w.isShowing() && ((Frame) w).getTitle().startsWith("Help - ")) {
                String[] lines = TestApp.text((Frame) w).split("\n");
                return lines[lines.length - 1];
            }
        return null;
    }
}
