/*
 * Collects a program path and a process id, then asks ProgramModel to attach to that process and
 * tells ControlPanel to follow it. The form is laid out on a GridBagLayout through
 * AbstractRunDialog.place, and one SymAction handles the buttons and Enter in either field. Attach
 * checks the id before calling attachProgram. A bad id or a VTException is shown through
 * MessageHandler and the dialog stays open. A successful attach and Cancel both clear Useage slot
 * 2 and hide the dialog.
 */
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//***************************************************************************
// AttachDialog (File > Attach...): the program's name and the process id of a running process.
// Attach follows that process.
//***************************************************************************
public class AttachDialog extends AbstractRunDialog
{
	Label					programLabel;
	TextField				programField;
	Button					programDotsButton;
	Label					pidLabel;
	TextField				pidField;
	Button					attachButton;
	Button					cancelButton;

	public AttachDialog(Frame parent)
	{
		super(parent);
		// place casts getLayout() to GridBagLayout, so the layout must be set before the first
		// call to place.
		setLayout(new GridBagLayout());
		setTitle("Attach to Process");

		programLabel = new Label("Program");
		place(programLabel, 0, 0, 1, GridBagConstraints.NONE, new Insets(10, 10, 0, 0));
		programField = new TextField(30);
		// With HORIZONTAL fill, place gives this field weightx 1.0, so it takes any extra width.
		place(programField, 1, 0, 1, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0));
		programDotsButton = new Button("...");
		place(programDotsButton, 2, 0, 1, GridBagConstraints.NONE, new Insets(10, 10, 0, 10));
		pidLabel = new Label("Process Id");
		place(pidLabel, 0, 1, 1, GridBagConstraints.NONE, new Insets(10, 10, 0, 0));
		pidField = new TextField(10);
		place(pidField, 1, 1, 1, GridBagConstraints.NONE, new Insets(10, 5, 0, 0));

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 2, 30, 0));
		attachButton = new Button("Attach");
		cancelButton = new Button("Cancel");
		buttonPanel.add(attachButton);
		buttonPanel.add(cancelButton);
		// The button panel spans all three columns, so it sits under the whole form.
		place(buttonPanel, 0, 2, 3, GridBagConstraints.NONE, new Insets(25, 10, 10, 10));

		SymAction lSymAction = new SymAction();
		programDotsButton.addActionListener(lSymAction);
		attachButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		programField.addActionListener(lSymAction);
		pidField.addActionListener(lSymAction);
		addWindowListener(new SymWindow());
		pack();
	}

	public void show()
	{
		FrameView.autoPosition(this);
		// The old process id is selected, so typing a new one replaces it.
		pidField.selectAll();
		super.show();
	}

	//***************************************************************************

	/** Attaches to the process; a bad process id or a failed attach is shown and the dialog stays. */
	void attachButton_Action(ActionEvent event)
	{
		String program = programField.getText().trim();
		String pidText = pidField.getText().trim();
		int pid;
		try {
			pid = Integer.parseInt(pidText);
		} catch (NumberFormatException e) {
			// Non-numeric text, or a number too large for an int, becomes -1 and is rejected like
			// zero or a negative number: "abc" gives -1, which gives NotProcessId.
			pid = -1;
		}
		if (pid <= 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NotProcessId", pidText), null, -1L);
			pidField.requestFocus();
			return;
		}
		try {
			// If this throws a VTException, the message carries the typed id and the exception,
			// and the fields are left as they were.
			m_pm.attachProgram(program, pid);
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "CannotAttach", pidText), e, -1L);
			return;
		}
		// The slot is cleared and the dialog hidden before m_cp.attachProgram runs.
		Useage.getInstance().clearInUse(2);
		setVisible(false);
		m_cp.attachProgram();
	}

	void cancelButton_Action(ActionEvent event)
	{
		Useage.getInstance().clearInUse(2);
		// The dialog is hidden, not disposed, so this instance keeps its field values until it is
		// shown again.
		setVisible(false);
	}

	void programDotsButton_Action(ActionEvent event)
	{
		VTUnixDirectoryDialog fileDialog = m_cp.getProgramFileDialog();
		FrameView.autoPosition(fileDialog, this);
		// The chooser starts from the current field text with the filter "*". A null result means
		// it was cancelled, and the field is left unchanged.
		String path = fileDialog.displayDialog("Program", programField.getText().trim(), "*");
		if (path != null)
			programField.setText(path);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// Enter in either text field starts an Attach.
			if (object == attachButton || object == programField || object == pidField)
				attachButton_Action(event);
			else if (object == cancelButton)
				cancelButton_Action(event);
			else if (object == programDotsButton)
				programDotsButton_Action(event);
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			// Passing null is fine because cancelButton_Action never reads its event.
			cancelButton_Action(null);
		}
	}
}
