/**
 * Code to run on the AWT event thread through AWTThreadProxy.
 */
public interface AWTRunnable extends Runnable {
    void run();
}
