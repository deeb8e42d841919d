import java.awt.Dialog;
import java.awt.Frame;

//***************************************************************************
// AtomInstDialog: the step that would instrument the program before a run. The event database
// stand-in needs no instrumentation (the Run dialog then runs the program directly), so this only
// tells the user so.
//***************************************************************************
public class AtomInstDialog
{
	Frame					m_frame;
	Dialog					m_runDialog;
	String					m_program;

	public AtomInstDialog(Frame frame, Dialog runDialog, boolean modal, boolean alreadyInstrumented,
						  String atomCommand, String program, String workingDir, String[] argv, String[] envp)
	{
		m_frame = frame;
		m_runDialog = runDialog;
		m_program = program;
	}

	/**
	 * Tells the user that the program needs no instrumentation. Returns whether the Run dialog
	 * can close: false, since nothing was run.
	 */
	public boolean displayDialog()
	{
		MessageHandler.getInstance().handleMessage(m_runDialog != null ? (java.awt.Component) m_runDialog : m_frame,
			new Message(2, "NoInstrumentation", m_program), null, -1L);
		return false;
	}
}
