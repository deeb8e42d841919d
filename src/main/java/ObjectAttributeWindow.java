/*
 * Shows one object's attributes as a grid of caption and value labels above a statistics graph,
 * and keeps both current. The constructor builds the layout, fills it once and registers with
 * ViewHandler. After that, each updateNow call re-reads the name, colour and attributes and
 * forwards the event to the graph, but only while the window is visible. Value labels are looked
 * up again by attribute name through m_values, so a known attribute only has its text replaced,
 * while a new one is appended as the next grid row. Dismiss, closing the window and reset all end
 * in shutdown.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventData;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

/**
 * The object window: one per BaseData. It lists the object's attributes (name: value), kept
 * current as events arrive, above a StatisticsGraph of the object's statistics.
 */
public class ObjectAttributeWindow extends FrameView implements ViewInterface
{
    private BaseData m_object;
    /**
     * Keyed by Attribute.m_name; a second attribute with the same name updates the first one's
     * label instead of getting a row of its own.
     */
    private Hashtable m_values = new Hashtable();	// attribute name -> value Label
    /**
     * Next free grid row; rows therefore appear in the order their attributes were first seen.
     */
    private int m_rows;
    Label m_nameLabel;
    Panel m_attrPanel;
    StatisticsGraph m_graph;
    Button dismissButton;

    public ObjectAttributeWindow(BaseData object)
    {
	m_object = object;
	ColorDatabase cdb = ColorDatabase.getInstance();
	setLayout(new BorderLayout(5, 5));
	setBackground(cdb.getBackground());
	setForeground(cdb.getForeground());
	setFont(Util.getDefaultFont());

	m_nameLabel = new Label("", Label.CENTER);
	m_nameLabel.setFont(Util.getBoldFont());
	add("North", m_nameLabel);

	Panel center = new Panel();
	center.setLayout(new BorderLayout(0, 10));
	m_attrPanel = new VTBorderPanel(5, 4, 1);
	m_attrPanel.setLayout(new GridBagLayout());
	center.add("North", m_attrPanel);
	m_graph = new StatisticsGraph(object.type(), object);
	center.add("Center", m_graph);
	add("Center", center);

	Panel buttons = new Panel();
	buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 5));
	dismissButton = new Button("Dismiss");
	buttons.add(dismissButton);
	add("South", buttons);

	SymAction lSymAction = new SymAction();
	dismissButton.addActionListener(lSymAction);
	addWindowListener(new SymWindow());

	// The title, name line and rows are filled before pack(), so the packed size fits them; the
	// graph gets a first update with action -1, no event data and no flags.
	refresh();
	updateAttributes();
	m_graph.updateNow(-1, null, 0);
	pack();
	// The window is never smaller than 400 by 380 pixels; a larger packed size is kept.
	setSize(Math.max(getSize().width, 400), Math.max(getSize().height, 380));
	FrameView.autoPosition(this);

	ViewHandler.getInstance().register(this);
    }

    /** Title and name line: the object's name, in its colour when it has one. */
    public void refresh()
    {
	String name = m_object.name();
	String type = StaticMethodsForRuleText.getObjectTypeName(m_object.type(), true);
	setTitle((type.length() > 0 ? type : "Object") + " " + name);
	m_nameLabel.setText(name);
	Color c = m_object.color();
	// Without a colour of its own, the name falls back to the window's foreground, which also
	// undoes a colour set by an earlier refresh.
	m_nameLabel.setForeground(c != null ? c : getForeground());
    }

    /** Reads the attributes again; a new attribute gets a new row. */
    void updateAttributes()
    {
	Attribute[] a = m_object.getAttributes();
	boolean changed = false;
	// A null attribute array counts as empty and leaves the existing rows as they are.
	for (int i = 0; a != null && i < a.length; i++) {
	    String text = Util.formatAttribute(a[i]);
	    Label value = (Label) m_values.get(a[i].m_name);
	    if (value == null) {
		addRow(a[i].m_name, value = new Label(text));
		changed = true;
	    } else if (!text.equals(value.getText())) {
		value.setText(text);
		changed = true;
	    }
	}
	// Lays out again after new rows or new texts; skipped when nothing changed.
	if (changed)
	    validate();
    }

    private void addRow(String name, Label value)
    {
	Label caption = new Label(name + ":", Label.RIGHT);
	caption.setFont(Util.getBoldFont());
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = m_rows;
	c.anchor = GridBagConstraints.EAST;
	// The caption is right-aligned in column 0 with a 5-pixel gap; the value in column 1 takes all
	// extra width and stretches across it.
	c.insets = new Insets(0, 0, 0, 5);
	m_attrPanel.add(caption, c);
	c = new GridBagConstraints();
	c.gridx = 1;
	// The post-increment moves m_rows on only after the second cell is placed, so caption and
	// value share one row.
	c.gridy = m_rows++;
	c.weightx = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	m_attrPanel.add(value, c);
	m_values.put(name, value);
    }

    public void updateNow(int action, EventData ed, int flags)
    {
	// A hidden window skips the update, and its graph misses the event too.
	if (!isVisible())
	    return;
	refresh();
	updateAttributes();
	m_graph.updateNow(action, ed, flags);
    }

    /** A new run: the object belongs to the old one, so the window closes. */
    public void reset()
    {
	// shutdown is queued on the AWT event thread instead of running inside reset's caller.
	EventQueue.invokeLater(new Runnable() {
	    public void run() { shutdown(); }
	});
    }

    public void shutdown()
    {
	ViewHandler.getInstance().unregister(this);
	// The object's back reference is cleared only while it still points at this window; a
	// reference to another window is left alone.
	if (m_object.m_attrWindow == this)
	    m_object.m_attrWindow = null;
	dispose();
    }

    class SymAction implements ActionListener
    {
	public void actionPerformed(ActionEvent event)
	{
	    if (event.getSource() == dismissButton)
		shutdown();
	}
    }

    class SymWindow extends WindowAdapter
    {
	public void windowClosing(WindowEvent event)
	{
	    shutdown();
	}
    }
}
