import java.io.File;

/**
 * Holds the saved state of the program, read at start from ~/.vtapp/state.properties and written
 * by m_savedState.saveState().
 */
public class GlobalState {
    private static GlobalState m_instance;

    public SavedState m_savedState;

    private GlobalState() {
        m_savedState = new SavedState(new File(getStateDir(), "state.properties"));
    }

    public static synchronized GlobalState getInstance() {
        if (m_instance == null)
            m_instance = new GlobalState();
        return m_instance;
    }

    /** The folder of the saved state and the rule file (~/.vtapp), created on demand. */
    public static File getStateDir() {
        File dir = new File(System.getProperty("user.home"), ".vtapp");
        dir.mkdirs();
        return dir;
    }
}
