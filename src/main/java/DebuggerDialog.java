import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//***************************************************************************
// DebuggerDialog: the program is stopped in the debugger. OK goes on with the analysis.
//***************************************************************************
public class DebuggerDialog extends Dialog
{
	Button					okButton;

	public DebuggerDialog(Frame parent, boolean modal)
	{
		super(parent, "Program in Debugger", modal);
		Panel text = new Panel();
		text.setLayout(new GridLayout(0, 1));
		text.add(new Label("The program is stopped in the debugger."));
		text.add(new Label("Click OK when you are done with the debugger to go on."));
		add("Center", text);
		Panel buttonPanel = new Panel();
		okButton = new Button("OK");
		buttonPanel.add(okButton);
		add("South", buttonPanel);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	public void show()
	{
		pack();
		FrameView.autoPosition(this);
		super.show();
	}
}
