/**
 * A view with play/pause controls that ProgramModel tells about the run's state.
 */
public interface VCRInterface {
    void setStarted();
    void setStopped();
    void setInvalid();
}
