import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

//***************************************************************************
// VTUnixDirectoryDialog: a modal chooser. It lists the subdirectories of a directory (and, in
// FILES_AND_DIRS mode, the files matching the filter). Double click on a directory or ".." goes
// down or up; double click on a file chooses it. The path field can be typed into: Enter goes to a
// typed directory, or chooses a typed file. displayDialog returns the chosen path, or null when
// cancelled.
//***************************************************************************
public class VTUnixDirectoryDialog extends Dialog
{
	public static final int	DIRS_ONLY = 0;
	public static final int	FILES_AND_DIRS = 1;

	int						m_mode;
	String					m_filter = "*";
	File					m_dir;
	String					m_result;
	String					m_directory;

	Label					dirLabel;
	List					fileList;
	TextField				pathField;
	Button					okButton;
	Button					cancelButton;

	public VTUnixDirectoryDialog(String title, Frame parent, boolean modal, int mode)
	{
		super(parent, title, modal);
		m_mode = mode;
		setLayout(new BorderLayout(5, 5));

		dirLabel = new Label("");
		add("North", dirLabel);
		fileList = new List(15, false);
		add("Center", fileList);

		Panel south = new Panel();
		south.setLayout(new BorderLayout(5, 5));
		pathField = new TextField(40);
		south.add("North", pathField);
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		south.add("South", buttonPanel);
		add("South", south);

		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		pathField.addActionListener(lSymAction);
		fileList.addActionListener(lSymAction);
		fileList.addItemListener(new SymItem());
		addWindowListener(new SymWindow());
		setSize(420, 400);
	}

	//***************************************************************************

	public String displayDialog(String title, String initialPath, String filter)
	{
		setTitle(title);
		return displayDialog(initialPath, filter);
	}

	/** Shows the chooser at initialPath (a directory, or a file in one) and returns the choice. */
	public String displayDialog(String initialPath, String filter)
	{
		m_filter = (filter == null || filter.length() == 0) ? "*" : filter;
		m_result = null;
		File f = new File(initialPath == null || initialPath.trim().length() == 0
						  ? System.getProperty("user.dir") : initialPath.trim());
		f = f.getAbsoluteFile();
		if (f.isDirectory())
			setDir(f, f.getPath());
		else {
			File parent = f.getParentFile();
			if (parent == null || !parent.isDirectory())
				parent = new File(System.getProperty("user.dir"));
			setDir(parent, f.getPath());
		}
		setVisible(true);
		return m_result;
	}

	/** The directory of the last choice: the chosen directory, or the folder of a chosen file. */
	public String getDirectory()
	{
		return m_directory;
	}

	//***************************************************************************

	void setDir(File dir, String path)
	{
		m_dir = dir;
		dirLabel.setText(dir.getPath() + "   (" + m_filter + ")");
		pathField.setText(path);
		fileList.removeAll();
		if (dir.getParentFile() != null)
			fileList.add("../");
		String[] names = dir.list();
		if (names == null)
			return;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			if (new File(dir, names[i]).isDirectory())
				fileList.add(names[i] + "/");
		}
		if (m_mode == FILES_AND_DIRS) {
			for (int i = 0; i < names.length; i++) {
				if (!new File(dir, names[i]).isDirectory() && matches(names[i], m_filter))
					fileList.add(names[i]);
			}
		}
	}

	/** Glob match with '*' and '?'. */
	static boolean matches(String name, String filter)
	{
		StringBuffer re = new StringBuffer();
		for (int i = 0; i < filter.length(); i++) {
			char c = filter.charAt(i);
			if (c == '*')
				re.append(".*");
			else if (c == '?')
				re.append('.');
			else if (Character.isLetterOrDigit(c))
				re.append(c);
			else
				re.append('\\').append(c);
		}
		return name.matches(re.toString());
	}

	File itemFile(String item)
	{
		if (item.equals("../"))
			return m_dir.getParentFile();
		if (item.endsWith("/"))
			item = item.substring(0, item.length() - 1);
		return new File(m_dir, item);
	}

	void choose(File f)
	{
		m_result = f.getPath();
		m_directory = f.isDirectory() ? f.getPath() : f.getAbsoluteFile().getParent();
		setVisible(false);
	}

	/** Goes into a directory, chooses anything else. */
	void enter(File f)
	{
		if (f.isDirectory())
			setDir(f, f.getPath());
		else
			choose(f);
	}

	/** Double click or Enter on a list entry: go into a directory, choose a file. */
	void fileList_Action(ActionEvent event)
	{
		String item = fileList.getSelectedItem();
		if (item != null)
			enter(itemFile(item));
	}

	/** The path typed in the field (relative to the listed directory), or null when it is empty. */
	File typedFile()
	{
		String path = pathField.getText().trim();
		if (path.length() == 0)
			return null;
		File f = new File(path);
		return f.isAbsolute() ? f : new File(m_dir, path);
	}

	/** Enter in the path field: go to a typed directory, choose anything else. */
	void pathField_Action(ActionEvent event)
	{
		File f = typedFile();
		if (f != null)
			enter(f);
	}

	void okButton_Action(ActionEvent event)
	{
		File f = typedFile();
		if (f != null)
			choose(f);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Action(event);
			else if (object == cancelButton)
				setVisible(false);
			else if (object == pathField)
				pathField_Action(event);
			else if (object == fileList)
				fileList_Action(event);
		}
	}

	class SymItem implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			String item = fileList.getSelectedItem();
			if (item != null && event.getStateChange() == ItemEvent.SELECTED)
				pathField.setText(itemFile(item).getPath());
		}
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			setVisible(false);
		}
	}
}
