import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs code on the AWT event thread and waits for it to finish.
 */
public class AWTThreadProxy {

    public static boolean isAWTThread() {
        return EventQueue.isDispatchThread();
    }

    /**
     * Runs r on the AWT event thread and returns when it is done; runs it at once when the caller
     * is already on that thread. An exception thrown by r is passed on to the caller.
     */
    public static void runOnAWTThread(AWTRunnable r) throws Exception {
        if (isAWTThread()) {
            r.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof Exception)
                throw (Exception) t;
            if (t instanceof Error)
                throw (Error) t;
            throw e;
        }
    }
}
