import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Test helpers: start the program as VTApp does, drive its windows on the AWT thread. */
public class TestApp {
    static File home;

    /** Points user.home at a new temporary folder; call before anything reads the saved state. */
    static File newHome() throws Exception {
        home = tempDir("vthome");
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /** A new temporary folder, removed with what it holds when this test JVM ends. */
    static File tempDir(String prefix) throws Exception {
        File d = Files.createTempDirectory(prefix).toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(d)));
        return d;
    }

    static void delete(File f) {
        File[] in = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        for (int i = 0; in != null && i < in.length; i++)
            delete(in[i]);
        f.delete();
    }

    /** Starts the program once in this JVM, as VTApp.main does, and closes the tip of the day. */
    static ControlPanel start(String... args) throws Exception {
        if (ControlPanel.getInstance() == null) {
            if (home == null)
                newHome();
            new VTApp(args);
            Dialog tip = waitDialog("Tip of the Day", 5000);
            if (tip != null)
                onEdt(() -> tip.dispose());
        }
        return ControlPanel.getInstance();
    }

    static File example(String name) {
        return new File("stubs/" + name).getAbsoluteFile();
    }

    static void onEdt(Runnable r) throws Exception {
        if (EventQueue.isDispatchThread())
            r.run();
        else
            EventQueue.invokeAndWait(r);
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        Object[] res = new Object[1];
        onEdt(() -> {
            try {
                res[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked") T t = (T) res[0];
        return t;
    }

    /** Runs r on the AWT thread without waiting: for actions that open modal dialogs. */
    static void later(Runnable r) {
        EventQueue.invokeLater(r);
    }

    interface Cond { boolean ok() throws Exception; }

    static boolean waitFor(Cond c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.ok())
                return true;
            Thread.sleep(50);
        }
        return c.ok();
    }

    /** The first showing dialog whose title starts with the text, or null after the time. */
    static Dialog waitDialog(String title, long ms) throws Exception {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle() != null
                    && ((Dialog) w).getTitle().startsWith(title)) {
                    found[0] = (Dialog) w;
                    return true;
                }
            return false;
        }, ms);
        return found[0];
    }

    /** The texts of all the labels in a container, a line each. */
    static String text(Container c) {
        StringBuilder b = new StringBuilder();
        for (Component k : c.getComponents()) {
            if (k instanceof Label)
                b.append(((Label) k).getText()).append('\n');
            else if (k instanceof Container)
                b.append(text((Container) k));
        }
        return b.toString();
    }

    static Button button(Container c, String label) {
        for (Component k : c.getComponents()) {
            if (k instanceof Button && label.equals(((Button) k).getLabel()))
                return (Button) k;
            if (k instanceof Container) {
                Button b = button((Container) k, label);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Presses a button of the window as a click does, without waiting for what it opens. */
    static void press(Container c, String label) {
        Button b = button(c, label);
        if (b == null)
            throw new AssertionError("no button " + label);
        later(() -> {
            for (ActionListener l : b.getActionListeners())
                l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
        });
    }

    /** Waits for a message dialog, returns its text and closes it with its first button. */
    static String takeMessage(String title, long ms) throws Exception {
        Dialog d = waitDialog(title, ms);
        if (d == null)
            return null;
        String t = text(d);
        press(d, "OK");
        waitFor(() -> !d.isShowing(), 2000);
        return t;
    }

    /** Starts VTApp in a new process with the given home; the caller waits for it. */
    static Process spawn(File home, String... args) throws Exception {
        String[] cmd = new String[args.length + 5];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-Duser.home=" + home;
        cmd[2] = "-cp";
        cmd[3] = System.getProperty("java.class.path");
        cmd[4] = "VTApp";
        System.arraycopy(args, 0, cmd, 5, args.length);
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** Starts the main class in a new process with the given home; the caller waits for it. */
    static Process spawnMain(File home, String main, String... args) throws Exception {
        String[] cmd = {System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-cp",
                        System.getProperty("java.class.path"), main};
        String[] all = java.util.Arrays.copyOf(cmd, cmd.length + args.length);
        System.arraycopy(args, 0, all, cmd.length, args.length);
        return new ProcessBuilder(all).redirectErrorStream(true).start();
    }
}
