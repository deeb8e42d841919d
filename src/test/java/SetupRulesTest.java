/*
 * Checks how VTApp behaves when a toolkit starts it with -dethost and -detport. A loopback server
 * thread plays the toolkit: it answers the HELLO line with a program setup ending in END, and
 * queues every line VTApp sends into fromApp. The first test reads that queue in order, expecting
 * HELLO, then a SOURCE line, a HELP line, BYE and finally the close marker. The other two tests
 * call SourceDirList.canon and DETAdapter.parseLine directly, without the socket.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** VTApp started by a toolkit (-dethost/-detport); the rules setup rests on. */
public class SetupRulesTest {
    static ControlPanel cp;
    /**
     * Shared between the server thread and the test thread, so the test can wait with poll and a
     * timeout instead of racing the socket reader.
     */
    static BlockingQueue<String> fromApp = new LinkedBlockingQueue<String>();
    /**
     * Absolute paths under stubs. They are sent in the setup reply and later compared with the
     * dialog fields and the SOURCE line.
     */
    static String prog = TestApp.example("programs/example.sh").getPath();
    static String src = TestApp.example("traces").getPath();

    /** This test plays the toolkit: it answers HELLO with a setup and records what VTApp sends. */
    @BeforeClass
    public static void startUnderToolkit() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection from
        // VTApp, which is told the port below.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                String line;
                while ((line = in.readLine()) != null) {
                    // Only HELLO gets a reply. The values sent are the ones the Run dialog is
                    // expected to show.
                    if (line.equals("HELLO"))
                        out.print("PROGRAM " + prog + "\nARGS -n 3\nWD /tmp\nSRCDIR " + src + "\nEND\n");
                    // PrintWriter's autoflush acts only on println, printf and format, so the
                    // print of the setup needs this explicit flush to reach VTApp.
                    out.flush();
                    // Each received line, HELLO included, is queued after any reply has been sent.
                    fromApp.add(line);
                }
                // readLine returns null once VTApp closes its end, so this marker records the
                // close. An exception is queued as text instead, so a poll sees it rather than
                // timing out.
                fromApp.add("<closed>");
            } catch (Exception e) {
                fromApp.add(e.toString());
            }
        });
        // A daemon thread blocked in accept or readLine cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        // A fresh user.home before the start, so saved state from another run cannot change the
        // setup.
        TestApp.newHome();
        cp = TestApp.start("-dethost", "localhost", "-detport", "" + server.getLocalPort());
        ProgramModel.getInstance().setProgramFile("example");   // as a run's trace.create does
    }

    @Test
    public void toolkitGivesRunAndShowsSourceAndHelpAndIsToldOnExit() throws Exception {
        assertEquals("HELLO", fromApp.poll(5, TimeUnit.SECONDS));
        // Once the setup is received, the panel is expected to be in STATE_PAUSED_RUN.
        assertEquals(ControlPanel.STATE_PAUSED_RUN, cp.getState());
        // Run via later, not onEdt, because the Run dialog is modal and would block invokeAndWait.
        TestApp.later(() -> cp.miRun_Action(null));
        RunDialog d = (RunDialog) TestApp.waitDialog("Run Program", 5000);
        assertEquals(prog, d.programComboBox.getText());
        assertEquals("-n 3", d.argsComboBox.getText());
        assertEquals("/tmp", d.wdComboBox.getText());
        TestApp.press(d, "Cancel");

        TestApp.onEdt(() -> { SourceView.getInstance().showSource("example.c", 82); return null; });
        assertEquals("SOURCE " + src + "/example.c 82", fromApp.poll(5, TimeUnit.SECONDS));
        TestApp.onEdt(() -> cp.miGlossary_Action(null));
        assertEquals("HELP _du_vthds_24", fromApp.poll(5, TimeUnit.SECONDS));

        // checkExit throws, so the System.exit that follows closing the window cannot end the test
        // JVM. checkPermission is empty, so every other check passes while this manager is
        // installed.
        SecurityManager noExit = new SecurityManager() {
            public void checkExit(int status) { throw new SecurityException("exit"); }
            public void checkPermission(java.security.Permission p) { }
        };
        System.setSecurityManager(noExit);
        try {
            // The refused exit surfaces as an exception from onEdt, which the empty catch absorbs.
            TestApp.onEdt(() -> cp.ControlPanel_WindowClosing(null));
        } catch (Exception e) {             // the exit that follows, refused
        } finally {
            System.setSecurityManager(null);
        }
        // BYE must come before the socket closes; the server thread then queues the close marker.
        assertEquals("BYE", fromApp.poll(5, TimeUnit.SECONDS));
        assertEquals("<closed>", fromApp.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void canonSearchesFullNameThenBaseNameInEachDirectoryInOrder() throws Exception {
        File a = TestApp.tempDir("vtsrc"), b = TestApp.tempDir("vtsrc");
        new File(a, "sub").mkdir();
        // The files make each lookup step distinguishable: x.c is in both folders, sub/x.c only in
        // b, and a name carrying an ~alt~ suffix only in a.
        for (File f : new File[] { new File(a, "x.c"), new File(b, "x.c"), new File(b, "sub/x.c"),
                                   new File(a, "y.c~alt~2") }) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        SourceDirList l = SourceDirList.getInstance();
        // SourceDirList is a singleton shared with other tests, so its folders are copied here and
        // put back at the end.
        java.util.List<Object> was = java.util.Collections.list(l.getDirList());
        l.clear();
        l.addDirectory(a.getPath());
        // b is added with a trailing slash, yet the expected paths join it with a single slash.
        l.addDirectory(b.getPath() + "/");
        assertEquals(b + "/sub/x.c", l.canon("sub/x.c"));        // full name in any directory first
        assertEquals(a + "/x.c", l.canon("other/x.c"));          // then the base name, first directory first
        assertEquals(a + "/y.c~alt~2", l.canon("y.c~alt~2"));    // the exact name before the trimmed one
        // Trace: q/x.c~alt~7 has no exact match; with ~alt~7 cut off it becomes q/x.c, whose base
        // name x.c is found first in a.
        assertEquals(a + "/x.c", l.canon("q/x.c~alt~7"));        // then the trimmed one
        assertEquals(b + "/x.c", l.canon(b + "/x.c"));           // an absolute name that exists
        assertEquals(a + "/x.c", l.canon(b + "/q/x.c"));         // one that does not: its base name
        assertNull(l.canon("none.c"));
        l.clear();
        for (Object o : was)
            l.addDirectory((String) o);
    }

    @Test
    public void toolkitLinesAreParsedWordAndValue() {
        DETAdapter a = new DETAdapter();
        assertTrue(a.parseLine("PROGRAM /a b/prog"));
        // Only the first space separates word from value, so the value keeps the second space, as
        // getArgs shows.
        assertTrue(a.parseLine("ARGS  -x 'y z'"));
        // A word with no value is still accepted, and the remote host stays null.
        assertTrue(a.parseLine("HOST"));
        // Repeated SRCDIR lines accumulate in order into getUseList.
        assertTrue(a.parseLine("SRCDIR /s1"));
        assertTrue(a.parseLine("SRCDIR /s2"));
        // An unknown word also returns true.
        assertTrue(a.parseLine("WHATEVER 1"));
        assertFalse(a.getStoppedByDET());
        // STOP sets the stopped flag, which was false before it.
        assertTrue(a.parseLine("STOP"));
        // END returns false, which ends the setup.
        assertFalse(a.parseLine("END"));
        assertEquals("/a b/prog", a.getExecutable());
        assertEquals(" -x 'y z'", a.getArgs());
        assertNull(a.getRemoteHost());
        assertArrayEquals(new String[] { "/s1", "/s2" }, a.getUseList());
        assertTrue(a.getStoppedByDET());
        assertEquals(DETAdapter.DETMODE_NONE, a.getDETMode());
    }
}
