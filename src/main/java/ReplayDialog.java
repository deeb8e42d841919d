/*
 * Asks for a trace file and starts replaying it. The combo box keeps its history under the
 * "ReplayFile" property of GlobalState and starts out showing the last file played. Replay, Enter
 * in the box, and a call with a null event (which plays the saved file without the dialog) all go
 * through replayButton_Action. That method opens the file through m_pm first; only when this
 * succeeds does it save the name, clear in-use flag 1, hide the dialog and call m_cp.replay().
 * Cancel and closing the window call resetInitialState(null) and clear the same flag.
 */
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//***************************************************************************
// ReplayDialog (File > Play Trace File...): a trace file field with history and a browse button.
// Replay opens the file, saves it as "ReplayFile" and starts playing it.
//***************************************************************************
public class ReplayDialog extends AbstractRunDialog
{
	Label					fileLabel;
	Button					fileDotsButton;
	Button					replayButton;
	Button					cancelButton;

	public ReplayDialog(Frame parent)
	{
		super(parent);
		setLayout(new GridBagLayout());
		setTitle("Play Trace File");

		fileLabel = new Label("Trace File");
		place(fileLabel, 0, 0, 1, GridBagConstraints.NONE, new Insets(10, 10, 0, 0));
		logComboBox = new VTComboBox("", 30);
		place(logComboBox, 1, 0, 1, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0));
		fileDotsButton = new Button("...");
		place(fileDotsButton, 2, 0, 1, GridBagConstraints.NONE, new Insets(10, 10, 0, 10));

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 2, 30, 0));
		replayButton = new Button("Replay");
		cancelButton = new Button("Cancel");
		buttonPanel.add(replayButton);
		buttonPanel.add(cancelButton);
		// The button row sits in row 1 and spans the three columns of the row above, with a
		// 25-pixel gap over it.
		place(buttonPanel, 0, 1, 3, GridBagConstraints.NONE, new Insets(25, 10, 10, 10));

		// Ties the box's history to the "ReplayFile" property; setText then shows the last file
		// played.
		logComboBox.setPropertyMgr("ReplayFile", GlobalState.getInstance());
		logComboBox.setText(GlobalState.getInstance().m_savedState.getProperty("ReplayFile"));

		SymAction lSymAction = new SymAction();
		fileDotsButton.addActionListener(lSymAction);
		replayButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		logComboBox.addActionListener(lSymAction);
		addWindowListener(new SymWindow());
		pack();
	}

	public void show()
	{
		FrameView.autoPosition(this);
		logComboBox.setSelected();
		// Recorded just before super.show(), after the text is selected, so the recorded state is
		// the dialog as it opens.
		rememberInitialState();
		super.show();
	}

	//***************************************************************************

	/**
	 * Opens the trace file and plays it. With a null event (the Play button of a restored session)
	 * the saved "ReplayFile" is played. A failure is shown and the dialog stays open.
	 */
	void replayButton_Action(ActionEvent event)
	{
		// A null event means there is no typed input, so the saved name is used instead of the
		// box's text.
		String name = (event == null)
			? GlobalState.getInstance().m_savedState.getProperty("ReplayFile")
			: logComboBox.getText().trim();
		// An empty or blank name is refused with the NoTraceFile error, and nothing is opened.
		if (name == null || name.length() == 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NoTraceFile"), null, -1L);
			return;
		}
		try {
			// On failure nothing is saved and replay does not start; the message belongs to the
			// dialog when it is showing, and to m_cp otherwise, as on the null-event path.
			m_pm.openLogfile(name);
		} catch (VTException e) {
			// not found, not readable, or not a trace file
			MessageHandler.getInstance().handleMessage(isVisible() ? (Component) this : m_cp,
				new Message(0, "CannotReplay", name), e, -1L);
			return;
		}
		// Only a typed name goes into the box's history; the saved name already came from the
		// property.
		if (event != null)
			logComboBox.saveState();
		// Stored on both paths, so the property always names the file last opened for replay.
		GlobalState.getInstance().m_savedState.put("ReplayFile", name);
		Useage.getInstance().clearInUse(1);
		setVisible(false);
		m_cp.replay();
	}

	void cancelButton_Action(ActionEvent event)
	{
		resetInitialState(null);
		Useage.getInstance().clearInUse(1);
		setVisible(false);
	}

	void fileDotsButton_Action(ActionEvent event)
	{
		// The shared file dialog starts at the box's text with the *.trc filter; a null result
		// leaves the box unchanged.
		VTUnixDirectoryDialog fileDialog = m_cp.getLogFileDialog();
		FrameView.autoPosition(fileDialog, this);
		String fileName = fileDialog.displayDialog("Trace File", logComboBox.getText().trim(), "*.trc");
		if (fileName != null)
			logComboBox.setText(fileName);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// Enter in the combo box counts as Replay.
			if (object == replayButton || object == logComboBox)
				replayButton_Action(event);
			else if (object == cancelButton)
				cancelButton_Action(event);
			else if (object == fileDotsButton)
				fileDotsButton_Action(event);
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			// cancelButton_Action does not use its event, so a null is passed here.
			cancelButton_Action(null);
		}
	}
}
