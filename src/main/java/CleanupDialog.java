/*
 * Lets the user pick a directory, lists its regular files ending in .trc in sorted order, and
 * deletes the selected ones after asking. The directory field is what listFiles,
 * dirDotsButton_Action and deleteButton_Action all read. The list is rebuilt from disk on show, on
 * Enter in the field, after a directory is chosen and after a delete. Close and the window's close
 * box only hide the dialog. The directory chooser is created on first use and then reused.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

//***************************************************************************
// CleanupDialog (File > Cleanup Files...): lists the trace files (*.trc) of a chosen directory;
// Delete removes the selected ones after asking.
//***************************************************************************
public class CleanupDialog extends Dialog
{
	Frame					m_frame;
	VTUnixDirectoryDialog	m_dirChooser;

	TextField				dirField;
	Button					dirDotsButton;
	List					fileList;
	Button					deleteButton;
	Button					closeButton;

	public CleanupDialog(Frame parent)
	{
		// The dialog is modal, so its owner frame is blocked while it is open.
		super(parent, "Cleanup Trace Files", true);
		m_frame = parent;
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);

		Label dirLabel = new Label("Directory");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 10, 0, 0);
		gb.setConstraints(dirLabel, gbc);
		add(dirLabel);

		dirField = new TextField(30);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 5, 0, 0);
		gb.setConstraints(dirField, gbc);
		add(dirField);

		dirDotsButton = new Button("...");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 10, 0, 10);
		gb.setConstraints(dirDotsButton, gbc);
		add(dirDotsButton);

		// Multiple selection is on, so Delete can remove several files at once.
		fileList = new List(12, true);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		// When the dialog is resized, the list takes the extra height and shares the extra width
		// with the directory field.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10, 10, 0, 10);
		gb.setConstraints(fileList, gbc);
		add(fileList);

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 2, 30, 0));
		deleteButton = new Button("Delete");
		closeButton = new Button("Close");
		buttonPanel.add(deleteButton);
		buttonPanel.add(closeButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(15, 10, 10, 10);
		gb.setConstraints(buttonPanel, gbc);
		add(buttonPanel);

		// start in the folder of the last played trace file
		String replay = GlobalState.getInstance().m_savedState.getProperty("ReplayFile");
		// getAbsoluteFile comes first so that a bare name such as "run.trc" still has a parent,
		// the working directory; without it getParentFile would return null.
		File dir = (replay == null) ? null : new File(replay).getAbsoluteFile().getParentFile();
		// Falls back to user.dir when there is no saved ReplayFile or its folder is no longer a
		// directory.
		dirField.setText(dir != null && dir.isDirectory() ? dir.getPath() : System.getProperty("user.dir"));

		SymAction lSymAction = new SymAction();
		dirField.addActionListener(lSymAction);
		dirDotsButton.addActionListener(lSymAction);
		deleteButton.addActionListener(lSymAction);
		closeButton.addActionListener(lSymAction);
		addWindowListener(new SymWindow());
		pack();
	}

	public void show()
	{
		// The list is rebuilt on every show, so files added or removed since the last opening are
		// shown correctly.
		listFiles();
		FrameView.autoPosition(this);
		super.show();
	}

	//***************************************************************************

	/** Lists the *.trc files of the directory in the field. */
	void listFiles()
	{
		fileList.removeAll();
		File dir = new File(dirField.getText().trim());
		// File.list returns null when the path is not a readable directory, and the list then
		// stays empty.
		String[] names = dir.list();
		if (names == null)
			return;
		// Names are sorted in String order, so upper-case names come before lower-case ones.
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			// The suffix test is case-sensitive and needs a regular file: a directory named x.trc
			// or a file named x.TRC is left out.
			if (names[i].endsWith(".trc") && new File(dir, names[i]).isFile())
				fileList.add(names[i]);
		}
	}

	void dirDotsButton_Action(ActionEvent event)
	{
		if (m_dirChooser == null)
			m_dirChooser = new VTUnixDirectoryDialog("Trace File Directory", m_frame, true,
													 VTUnixDirectoryDialog.DIRS_ONLY);
		FrameView.autoPosition(m_dirChooser, this);
		// A null result means the chooser was cancelled; the field and the list stay as they were.
		String dir = m_dirChooser.displayDialog(dirField.getText().trim(), "*");
		if (dir != null) {
			dirField.setText(dir);
			listFiles();
		}
	}

	/** Deletes the selected files after asking; a file that cannot be deleted is reported. */
	void deleteButton_Action(ActionEvent event)
	{
		String[] names = fileList.getSelectedItems();
		// With nothing selected, no question is asked.
		if (names.length == 0)
			return;
		String[] lines = new String[names.length + 1];
		// The first line counts the files in singular or plural: 1 gives "Delete 1 trace file?", 3
		// gives "Delete 3 trace files?". The file names follow, one per line.
		lines[0] = "Delete " + names.length + (names.length == 1 ? " trace file?" : " trace files?");
		System.arraycopy(names, 0, lines, 1, names.length);
		String[] buttons = { "Delete", "Cancel" };
		// Any answer other than 0, the Delete button, cancels the delete.
		if (Util.showQuestionDialog(this, "Delete Trace Files", null, lines, buttons, 1, -1L) != 0)
			return;
		// Names are resolved against the field's current text, which can differ from the listed
		// directory if the field was edited without pressing Enter.
		String dir = dirField.getText().trim();
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			// A file that cannot be deleted is reported, and the loop goes on with the rest.
			if (!f.delete())
				MessageHandler.getInstance().handleMessage(this, new Message(0, "CannotDelete", f.getPath()), null, -1L);
		}
		// The list is rebuilt afterwards, so deleted files disappear and files that failed stay
		// listed.
		listFiles();
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// Enter in the directory field lists that directory without opening the chooser.
			if (object == dirField)
				listFiles();
			else if (object == dirDotsButton)
				dirDotsButton_Action(event);
			else if (object == deleteButton)
				deleteButton_Action(event);
			else if (object == closeButton)
				setVisible(false);
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			// The dialog is hidden, not disposed, so the instance and its directory field are
			// kept.
			setVisible(false);
		}
	}
}
