/*
 * Shows one call stack as a list numbered from #0, one row per Location, and opens the chosen
 * frame's source in SourceView. Selecting a row, double-clicking it or pressing Show Source all
 * call showFrame with the list's selected index. Dismiss and the close box both dispose the
 * window. The constructor sizes and positions the window itself, so callers only need to make it
 * visible.
 */
import com.dec.vt.lib.Location;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Lists the frames of one event's call stack, innermost first, as "function (file:line)".
 * Choosing a frame shows its source in the SourceView.
 */
public class CallStackWindow extends FrameView
{
    private Location[] m_stack;
    List m_list;
    Button sourceButton;
    Button dismissButton;

    public CallStackWindow(String title, Location[] stack)
    {
	m_stack = stack;
	ColorDatabase cdb = ColorDatabase.getInstance();
	setTitle(title);
	setLayout(new BorderLayout(5, 5));
	setBackground(cdb.getBackground());
	setForeground(cdb.getForeground());
	setFont(Util.getDefaultFont());

	add("North", new Label("Choose a frame to see its source:"));
	// The number of visible rows is the stack length kept between 4 and 15: 2 frames give 4 rows,
	// and 30 frames give 15 rows with scrolling.
	m_list = new List(Math.min(Math.max(stack.length, 4), 15), false);
	m_list.setBackground(cdb.getTextBackground());
	m_list.setForeground(cdb.getTextForeground());
	m_list.setFont(Util.getTextFont());
	for (int i = 0; i < stack.length; i++)
	    m_list.add("#" + i + "  " + frameText(stack[i]));
	add("Center", m_list);

	Panel buttons = new Panel();
	buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 5));
	sourceButton = new Button("Show Source");
	dismissButton = new Button("Dismiss");
	buttons.add(sourceButton);
	buttons.add(dismissButton);
	add("South", buttons);

	SymAction lSymAction = new SymAction();
	sourceButton.addActionListener(lSymAction);
	dismissButton.addActionListener(lSymAction);
	m_list.addActionListener(lSymAction);
	m_list.addItemListener(new SymItem());
	addWindowListener(new SymWindow());

	pack();
	// The window is widened to at least 520 pixels and keeps its packed height.
	setSize(Math.max(getSize().width, 520), getSize().height);
	FrameView.autoPosition(this);
    }

    static String frameText(Location loc)
    {
	String func = (loc.m_function == null || loc.m_function.length() == 0) ? "?" : loc.m_function;
	if (loc.m_filename == null || loc.m_filename.length() == 0)
	    return func;
	return func + "  (" + loc.m_filename + ":" + loc.m_lineno + ")";
    }

    /** Shows the source of the chosen frame. */
    void showFrame(int index)
    {
	// getSelectedIndex returns -1 when no row is selected, for example on Show Source; that case
	// and any index outside the stack are ignored.
	if (index < 0 || index >= m_stack.length)
	    return;
	Location loc = m_stack[index];
	try {
	    SourceView.getInstance().showSource(loc.m_filename, loc.m_lineno);
	} catch (VTException e) {
	    // A source that cannot be shown is reported against this window, which stays open.
	    MessageHandler.getInstance().handleMessage(this, new Message(0, e), e, -1L);
	}
    }

    class SymAction implements ActionListener
    {
	public void actionPerformed(ActionEvent event)
	{
	    Object object = event.getSource();
	    // Any other source, Show Source or a double-click on a row, shows the selected frame.
	    if (object == dismissButton)
		dispose();
	    else
		showFrame(m_list.getSelectedIndex());
	}
    }

    class SymItem implements ItemListener
    {
	public void itemStateChanged(ItemEvent event)
	{
	    // Deselection events are ignored; only a selection shows source.
	    if (event.getStateChange() == ItemEvent.SELECTED)
		showFrame(m_list.getSelectedIndex());
	}
    }

    class SymWindow extends WindowAdapter
    {
	public void windowClosing(WindowEvent event)
	{
	    dispose();
	}
    }
}
