import java.awt.Frame;

//***************************************************************************
// DebuggerDialog: the program is stopped in the debugger. OK goes on with the analysis.
//***************************************************************************
public class DebuggerDialog extends QuestionDialog
{
	public DebuggerDialog(Frame parent, boolean modal)
	{
		super(parent, "Program in Debugger", null,
		      new String[] { "The program is stopped in the debugger.",
				     "Click OK when you are done with the debugger to go on." },
		      new String[] { "OK" }, 0, -1L);
	}
}
