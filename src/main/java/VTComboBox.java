import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

//***************************************************************************
// VTComboBox: a text field with a drop-down history. The small button at the right opens the
// history as a popup menu; choosing an entry puts it in the field. Enter in the field sends an
// ActionEvent whose source is the combo box. With a property key (setPropertyMgr) the history is
// kept in the saved state as key + "_History" + i, i = 0 (newest) .. MAX_HISTORY-1; the key itself
// stays free for the caller's own current value.
//***************************************************************************
public class VTComboBox extends Panel
{
	static final int		MAX_HISTORY = 10;

	TextField				m_text;
	Button					m_button;
	PopupMenu				m_popup;
	Vector					m_history = new Vector();
	String					m_key;
	GlobalState				m_gs;
	ActionListener			m_listener;

	public VTComboBox()
	{
		this("", 0);
	}

	public VTComboBox(String text, int columns)
	{
		setLayout(new BorderLayout());
		m_text = (columns > 0) ? new TextField(text, columns) : new TextField(text);
		m_button = new Button("v");
		m_popup = new PopupMenu();
		add("Center", m_text);
		add("East", m_button);
		add(m_popup);

		SymAction lSymAction = new SymAction();
		m_text.addActionListener(lSymAction);
		m_button.addActionListener(lSymAction);
	}

	//***************************************************************************

	public String getText()
	{
		return m_text.getText();
	}

	public void setText(String text)
	{
		m_text.setText(text == null ? "" : text);
	}

	/** Selects the whole text, so that typing replaces it. */
	public void setSelected()
	{
		m_text.selectAll();
	}

	public void requestFocus()
	{
		m_text.requestFocus();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_text.setEnabled(enabled);
		m_button.setEnabled(enabled);
	}

	public synchronized void addActionListener(ActionListener l)
	{
		m_listener = AWTEventMulticaster.add(m_listener, l);
	}

	//***************************************************************************

	/** Loads the history kept under key from the saved state. */
	public void setPropertyMgr(String key, GlobalState gs)
	{
		m_key = key;
		m_gs = gs;
		m_history.removeAllElements();
		for (int i = 0; i < MAX_HISTORY; i++) {
			String s = gs.m_savedState.getProperty(key + "_History" + i);
			if (s != null && s.length() > 0)
				m_history.addElement(s);
		}
	}

	/** Puts the current text at the front of the history and stores the history. */
	public void saveState()
	{
		String s = getText().trim();
		if (s.length() > 0) {
			m_history.removeElement(s);
			m_history.insertElementAt(s, 0);
			if (m_history.size() > MAX_HISTORY)
				m_history.setSize(MAX_HISTORY);
		}
		if (m_key == null)
			return;
		for (int i = 0; i < MAX_HISTORY; i++) {
			if (i < m_history.size())
				m_gs.m_savedState.put(m_key + "_History" + i, (String) m_history.elementAt(i));
			else
				m_gs.m_savedState.remove(m_key + "_History" + i);
		}
	}

	//***************************************************************************

	void showHistory()
	{
		m_popup.removeAll();
		SymAction lSymAction = new SymAction();
		for (int i = 0; i < m_history.size(); i++) {
			MenuItem item = new MenuItem((String) m_history.elementAt(i));
			item.addActionListener(lSymAction);
			m_popup.add(item);
		}
		if (m_history.size() == 0) {
			MenuItem item = new MenuItem("(no history)");
			item.setEnabled(false);
			m_popup.add(item);
		}
		m_popup.show(this, 0, getSize().height);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == m_button)
				showHistory();
			else if (object == m_text) {
				ActionListener l = m_listener;
				if (l != null)
					l.actionPerformed(new ActionEvent(VTComboBox.this, ActionEvent.ACTION_PERFORMED, getText()));
			} else if (object instanceof MenuItem) {
				setText(((MenuItem) object).getLabel());
				m_text.requestFocus();
			}
		}
	}
}
