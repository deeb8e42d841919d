/*
 * Checks three things the start depends on: a Latch that blocks threads until it is opened,
 * Message text built from a key and its arguments, and the dialogs MessageHandler shows. The
 * handler test passes its call to TestApp.later and then waits for the dialog from the test
 * thread, which must stay free to press the dialog's buttons.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.io.IOException;

import org.junit.Test;

/** The rules the start rests on: the latch that holds the engine thread, message texts. */
public class CoreRulesTest {

    @Test
    public void latchBlocksWhileClosedAndPassesOnceOpened() throws Exception {
        Latch l = new Latch();
        // The thread enters twice, so seeing it finish shows that an opened latch stays open
        // instead of letting one entry through.
        Thread t = new Thread(() -> { l.enter(); l.enter(); });
        t.start();
        t.join(200);
        assertTrue("a new latch is closed", t.isAlive());
        t.interrupt();
        t.join(100);
        assertTrue("an interrupt does not pass it", t.isAlive());
        l.open();
        t.join(2000);
        assertFalse(t.isAlive());

        // After close, a new thread must block again until the next open.
        l.close();
        Thread u = new Thread(l::enter);
        u.start();
        u.join(200);
        assertTrue("closed again", u.isAlive());
        l.open();
        u.join(2000);
        assertFalse(u.isAlive());
    }

    @Test
    public void messageFillsArgumentsOfItsKey() {
        // Arguments fill the key's placeholders once; the "{x}" passed in is inserted as it is,
        // not read as another placeholder.
        assertEquals("Internal error in a.b: {x}", new Message(0, "InternalError", "a.b", "{x}").getText());
        // A key given no arguments keeps its "{0}" in the text.
        assertEquals("The trace file {0} could not be played.", new Message(0, "CannotReplay").getText());
        // An unknown key is shown as its own text.
        assertEquals("No such key", new Message(1, "No such key").getText());
        assertEquals("Literal {0}", new Message(2, "Literal {0}", false).getText());
        assertEquals("lost", new Message(0, new com.dec.vt.lib.VTException("lost")).getText());
    }

    @Test
    public void handlerShowsTextDetailAndHelpOnlyForAHelpIndex() throws Exception {
        // Kind 1 gives a "Warning" dialog and kind 0 an "Error" one. Help index 5 adds a Help
        // button and -1 leaves it out. The exception's message is shown along with the text.
        TestApp.later(() -> MessageHandler.getInstance().handleMessage(null,
            new Message(1, "CannotReplay", "x.trc"), new IOException("gone"), 5));
        Dialog d = TestApp.waitDialog("Warning", 3000);
        assertNotNull(d);
        String t = TestApp.text(d);
        assertTrue(t, t.contains("The trace file x.trc could not be played.") && t.contains("gone"));
        assertNotNull(TestApp.button(d, "Help"));
        TestApp.press(d, "OK");
        assertTrue(TestApp.waitFor(() -> !d.isShowing(), 2000));

        TestApp.later(() -> MessageHandler.getInstance().handleMessage(null,
            new Message(0, "NoTraceFile"), null, -1));
        Dialog e = TestApp.waitDialog("Error", 3000);
        assertNotNull(e);
        assertNull(TestApp.button(e, "Help"));
        assertEquals("Enter the name of a trace file to play.\n", TestApp.takeMessage("Error", 1000));
    }
}
