/**
 * A gate for threads: enter() passes while the latch is open and blocks while it is closed.
 * A new latch is closed.
 */
public class Latch {
    private boolean m_open = false;

    public synchronized void open() {
        m_open = true;
        notifyAll();
    }

    public synchronized void close() {
        m_open = false;
    }

    /** Blocks while the latch is closed. An interrupt does not end the wait; it is kept for later. */
    public synchronized void enter() {
        boolean interrupted = false;
        while (!m_open) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    /** True when open. */
    public synchronized boolean getState() {
        return m_open;
    }
}
