import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//***************************************************************************
// EnvVarPanel: the environment variables of the Run dialog. A list of NAME=VALUE entries, a text
// field to edit one, and Add, Change and Remove. Kept in the saved state as "EnvVarCount" and
// "EnvVar_<i>".
//***************************************************************************
public class EnvVarPanel extends Panel
{
	static final String		ENVVARCOUNT = "EnvVarCount";
	static final String		ENVVAR = "EnvVar_";

	List					varList;
	TextField				varField;
	Button					addButton;
	Button					changeButton;
	Button					removeButton;

	public EnvVarPanel()
	{
		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);

		varList = new List(4, false);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gb.setConstraints(varList, gbc);
		add(varList);

		varField = new TextField();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 0, 0, 0);
		gb.setConstraints(varField, gbc);
		add(varField);

		Panel buttons = new Panel();
		buttons.setLayout(new GridLayout(3, 1, 0, 5));
		addButton = new Button("Add");
		changeButton = new Button("Change");
		removeButton = new Button("Remove");
		buttons.add(addButton);
		buttons.add(changeButton);
		buttons.add(removeButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.insets = new Insets(0, 10, 0, 0);
		gb.setConstraints(buttons, gbc);
		add(buttons);

		SymAction lSymAction = new SymAction();
		addButton.addActionListener(lSymAction);
		changeButton.addActionListener(lSymAction);
		removeButton.addActionListener(lSymAction);
		varField.addActionListener(lSymAction);
		varList.addItemListener(new SymItem());
	}

	//***************************************************************************

	public int getCount()
	{
		return varList.getItemCount();
	}

	public String getVarAt(int i)
	{
		return varList.getItem(i);
	}

	/**
	 * Commits the entry being typed in the text field (it replaces an entry of the same name or is
	 * added). An entry without a name is refused with a message: false is returned and the text
	 * stays in the field.
	 */
	public boolean commitEdits()
	{
		return commit(-1);
	}

	/** Loads the entries from the saved state. */
	public void readProperties()
	{
		SavedState ss = GlobalState.getInstance().m_savedState;
		varList.removeAll();
		varField.setText("");
		int count = ss.getIntProperty(ENVVARCOUNT, -1);
		for (int i = 0; i < count; i++) {
			String s = ss.getProperty(ENVVAR + i);
			if (s != null && s.length() > 0)
				varList.add(s);
		}
	}

	/** Stores the entries in the saved state. */
	public void writeProperties()
	{
		SavedState ss = GlobalState.getInstance().m_savedState;
		int old = ss.getIntProperty(ENVVARCOUNT, -1);
		int count = getCount();
		ss.put(ENVVARCOUNT, Integer.toString(count));
		for (int i = 0; i < count; i++)
			ss.put(ENVVAR + i, getVarAt(i));
		for (int i = count; i < old; i++)
			ss.remove(ENVVAR + i);
	}

	//***************************************************************************

	static String nameOf(String entry)
	{
		int eq = entry.indexOf('=');
		return (eq < 0 ? entry : entry.substring(0, eq)).trim();
	}

	/**
	 * Puts the text field's entry into the list: at index when it is 0 or more, else in place of
	 * the entry of the same name, else at the end. An empty field commits nothing.
	 */
	boolean commit(int index)
	{
		String text = varField.getText().trim();
		if (text.length() == 0)
			return true;
		String name = nameOf(text);
		if (name.length() == 0) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "EnvVarNoName", text), null, -1L);
			varField.requestFocus();
			return false;
		}
		// "NAME" alone means an empty value
		String entry = name + "=" + (text.indexOf('=') < 0 ? "" : text.substring(text.indexOf('=') + 1));
		if (index < 0) {
			for (int i = 0; i < getCount(); i++) {
				if (nameOf(getVarAt(i)).equals(name))
					index = i;
			}
		}
		if (index < 0)
			varList.add(entry);
		else
			varList.replaceItem(entry, index);
		varField.setText("");
		return true;
	}

	void changeButton_Action(ActionEvent event)
	{
		int index = varList.getSelectedIndex();
		if (commit(index) && index >= 0)
			varList.deselect(index);
	}

	void removeButton_Action(ActionEvent event)
	{
		int index = varList.getSelectedIndex();
		if (index >= 0) {
			varList.remove(index);
			varField.setText("");
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == addButton || object == varField)
				commit(-1);
			else if (object == changeButton)
				changeButton_Action(event);
			else if (object == removeButton)
				removeButton_Action(event);
		}
	}

	class SymItem implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			// the selected entry goes into the field for editing
			if (event.getStateChange() == ItemEvent.SELECTED)
				varField.setText(varList.getSelectedItem());
		}
	}
}
