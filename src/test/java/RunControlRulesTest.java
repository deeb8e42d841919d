/*
 * Checks the rules behind two run controls. The first is the trace file's state as it is named,
 * checked, opened, recorded into and cleared; the second is how the environment panel commits
 * entries. The states seen are 0 with no name, 1 named, 2 checked, 4 open and 3 recording, and
 * failing calls must leave the state unchanged. Calls that show a message are started with
 * TestApp.later, so the test thread is free to collect the message.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dec.vt.lib.VTException;

/** The rules the run control rests on (trace file states, environment entries). */
public class RunControlRulesTest {
    static File dir;

    @BeforeClass
    public static void startApp() throws Exception {
        TestApp.newHome();
        TestApp.start();
        dir = TestApp.tempDir("vtrules");
    }

    @Test
    public void logFileStatesFollowNamingOpeningAndRecording() throws Exception {
        LogFile lf = LogFile.m_instance;
        String name = new File(dir, "t.trc").getPath();
        TestApp.onEdt(() -> {
            lf.setFilename(name);
            assertEquals(1, lf.getState());
            assertTrue(LogDialog.m_instance.setAndVerifyFile(name));
            assertEquals(2, lf.getState());
            // Recording needs an open file, so the state stays at 2.
            lf.setLogging(true);                 // not open: nothing happens
            assertEquals(2, lf.getState());
            try {
                lf.openFile();
            } catch (VTException e) {
                throw new AssertionError(e);
            }
            assertEquals(4, lf.getState());
            lf.setLogging(true);
            assertEquals(3, lf.getState());
            lf.setLogging(false);
            assertEquals(4, lf.getState());
            // Clearing the name closes the file and returns the state to 0, and the file stays on
            // disk.
            lf.setFilename("");                  // closes the open file first
            assertEquals(0, lf.getState());
        });
        assertTrue(new File(name).exists());
        try {
            // With the name cleared, opening must throw.
            lf.openFile();
            fail("opened a file without a name");
        } catch (VTException e) {
        }
        // a file that cannot be written is refused with a message and leaves the state alone
        Boolean[] ok = {null};
        TestApp.later(() -> ok[0] = LogDialog.m_instance.setAndOpenFile("/no/such/dir/x.trc"));
        String msg = TestApp.takeMessage("Error", 5000);
        assertTrue(msg, msg.contains("/no/such/dir/x.trc cannot be written"));
        assertTrue(TestApp.waitFor(() -> ok[0] != null, 2000));
        assertFalse(ok[0]);
        // The state is still 0 from the name cleared earlier.
        assertEquals(0, lf.getState());
    }

    @Test
    public void envVarPanelRefusesANamelessEntryAndReplacesByName() throws Exception {
        EnvVarPanel p = new EnvVarPanel();
        // The part before "=" is a blank, which counts as no name; the entry is refused and its
        // text is left in the field.
        p.varField.setText(" =bar");
        Boolean[] ok = {null};
        TestApp.later(() -> ok[0] = p.commitEdits());
        assertTrue(TestApp.takeMessage("Error", 5000).contains("has no name"));
        assertTrue(TestApp.waitFor(() -> ok[0] != null, 2000));
        assertFalse(ok[0]);
        assertEquals(0, p.getCount());
        assertEquals(" =bar", p.varField.getText());
        TestApp.onEdt(() -> {
            p.varField.setText("A=1");
            assertTrue(p.commitEdits());
            // A second entry with the same name replaces the first instead of adding another.
            p.varField.setText("A=2");
            assertTrue(p.commitEdits());
        });
        assertEquals(1, p.getCount());
        assertEquals("A=2", p.getVarAt(0));
    }
}
