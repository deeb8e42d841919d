/**
 * Keeps only one dialog of each kind open at a time. Slots: 0 Run, 1 Replay, 2 Attach,
 * 3 Options, 4 Rules. The instance ControlPanel creates is the one getInstance() returns.
 */
public class Useage {
    private static Useage m_instance;
    private boolean[] m_inUse = new boolean[5];

    public Useage() {
        m_instance = this;
    }

    public static synchronized Useage getInstance() {
        if (m_instance == null)
            new Useage();
        return m_instance;
    }

    public synchronized boolean inUse(int slot) {
        return m_inUse[slot];
    }

    public synchronized void setInUse(int slot) {
        m_inUse[slot] = true;
    }

    public synchronized void clearInUse(int slot) {
        m_inUse[slot] = false;
    }
}
