import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//***************************************************************************
// InstResultsDialog: the results of instrumenting a program. Its thread (run) fills in the text
// while the dialog is shown. The event database stand-in needs no instrumentation, so the text
// only names the program, its arguments and environment, and the command.
//***************************************************************************
public class InstResultsDialog extends Dialog implements Runnable
{
	String					m_image;
	String[]				m_argv;
	String[]				m_envp;
	String					m_atomCommand;
	Thread					m_thread;
	TextArea				resultArea;
	Button					okButton;

	public InstResultsDialog(Frame parent, boolean modal, String image, String[] argv, String[] envp,
							 String atomCommand)
	{
		super(parent, "Instrumentation Results", modal);
		m_image = image;
		m_argv = argv;
		m_envp = envp;
		m_atomCommand = atomCommand;
		resultArea = new TextArea("", 12, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
		resultArea.setEditable(false);
		add("Center", resultArea);
		Panel buttonPanel = new Panel();
		okButton = new Button("OK");
		buttonPanel.add(okButton);
		add("South", buttonPanel);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		addWindowListener(new SymWindow());
		pack();
	}

	public void setThread(Thread thread)
	{
		m_thread = thread;
	}

	public void show()
	{
		FrameView.autoPosition(this);
		super.show();
	}

	/** Puts the results into the dialog. */
	public void run()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Program: ").append(m_image).append('\n');
		sb.append("Command: ").append(m_atomCommand == null ? "" : m_atomCommand).append('\n');
		for (int i = 0; m_argv != null && i < m_argv.length && m_argv[i] != null; i++)
			sb.append("Argument ").append(i + 1).append(": ").append(m_argv[i]).append('\n');
		for (int i = 0; m_envp != null && i < m_envp.length; i++)
			sb.append("Environment: ").append(m_envp[i]).append('\n');
		sb.append("\nNo instrumentation was needed: the program runs as it is.\n");
		resultArea.setText(sb.toString());
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			dispose();
		}
	}
}
