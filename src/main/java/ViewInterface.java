import com.dec.vt.lib.EventData;

/**
 * A view that ProgramModel keeps up to date (registered through ViewHandler).
 */
public interface ViewInterface {
    /**
     * @param action the event's EventData.m_action bits
     * @param ed the event, or null
     * @param flags ProgramModel.EVENT_M_* bits
     */
    void updateNow(int action, EventData ed, int flags);

    /** Clears the view for a new run. */
    void reset();

    /** Unregisters and closes the view. */
    void shutdown();
}
