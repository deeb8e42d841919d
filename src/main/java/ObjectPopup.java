/*
 * Provides a popup menu of actions on one BaseData. show stores the target object and then
 * displays the menu. actionPerformed matches the chosen item's command against the menu labels and
 * calls the matching display method on the stored object. A command that matches no label is read
 * as a color index. The relation entries appear only when requested, and they use the event id set
 * through setRelationEvent. Copy puts the object's name on the system clipboard with this popup as
 * its owner.
 */
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ObjectPopup implements ActionListener, java.awt.datatransfer.ClipboardOwner
{

private java.awt.Component m_parent;
private java.awt.PopupMenu m_objectPopup;
private BaseData m_object;
private long m_relationEvent;

/**
 * The labels also serve as action commands: an AWT MenuItem with no command set reports its label
 * instead. The index constants below select entries from this array.
 */
static final String m_menus[] = {
		"Object Details",
        "Initialization Call Stack",
        "Initialization Source",
        "Last Event Call Stack",
        "Last Event Source",
		"Set the Color",
		"Add to Monitor",
		"Filter ... NYI",
		"Relation Call Stack",
		"Relation Source",
		"Copy" };
        
/**
 * The item loop in createPopup depends on entries 1 to 4 being the creation and last-event items,
 * and on ColorMenu coming right after them.
 */
int DetailsMenu = 0;
int CECall = 1;
int CESource = 2;
int LECall = 3;
int LESource = 4;
int ColorMenu = 5;
int MonitorMenu = 6;
int FilterMenu = 7;
int RelCall = 8;
int RelSource = 9;
int Copy = 10;

/**
 * Of the three flags, only relation changes which items are built.
 */
public ObjectPopup(Component parent, boolean CESupport, boolean LESupport, boolean relation)
{
	m_parent = parent;
	    createPopup(CESupport, LESupport, relation);
}

private void createPopup(boolean CESupport, boolean LESupport, boolean relation)
{
	java.awt.MenuItem mi;
	java.awt.Menu menu;
	ColorDatabase cd = ColorDatabase.getInstance();
	// the filter entry is not implemented and is never added
	int filterSupport = 0;

	m_objectPopup = new java.awt.PopupMenu();
	// The popup is attached to the parent component, which AWT requires before it can be shown
	// over that component.
	m_parent.add(m_objectPopup);

	mi = new java.awt.MenuItem(m_menus[DetailsMenu]);
	mi.addActionListener(this);
	m_objectPopup.add(mi);
	
	m_objectPopup.addSeparator();
        
    for(int i=CECall;i<ColorMenu;i++)
    {
        mi=new java.awt.MenuItem(m_menus[i]);
        mi.addActionListener(this);
        m_objectPopup.add(mi);
    }
    if(relation)
    {
        
        mi = new java.awt.MenuItem(m_menus[RelCall]);
        mi.addActionListener(this);
        m_objectPopup.add(mi);

        mi = new java.awt.MenuItem(m_menus[RelSource]);
        mi.addActionListener(this);
        m_objectPopup.add(mi);
    }
        
    m_objectPopup.addSeparator();

    // A tear-off submenu with one item per color in the color database. Each item's command is its
    // index as a string, so 3 becomes "3".
    menu = new java.awt.Menu(m_menus[ColorMenu],true);
	m_objectPopup.add(menu);

	for(int i=0; i < cd.getNumColors(); i++)
	{
		mi = new java.awt.MenuItem(cd.getColorName(i));
		mi.addActionListener(this);
		mi.setActionCommand(Integer.toString(i));
		menu.add(mi);
	}

	if(filterSupport == 1)
	{
		mi = new java.awt.MenuItem(m_menus[FilterMenu]);
		mi.setEnabled(false);
		mi.addActionListener(this);
		m_objectPopup.add(mi);
	}
	// Relation items use event 0 until setRelationEvent is called.
	m_relationEvent = 0;

    m_objectPopup.addSeparator();
    mi = new java.awt.MenuItem(m_menus[Copy]);
    mi.addActionListener(this);
    mi.setActionCommand(m_menus[Copy]);
    m_objectPopup.add(mi);
}

public void show(Component c, int x, int y, BaseData bd)
{
	m_object = bd;
	m_objectPopup.show(c,x,y);
}

/**
 * Turns a point in c into parent coordinates by adding the locations of c and its ancestors, up to
 * five levels. For example, a click at (3,4) in c located at (10,20), inside a panel at (5,5) in
 * parent, shows the menu at (18,29).
 */
public void show(Component parent, Component c, int x, int y, BaseData bd)
{
	m_object = bd;
	int newX = x;
	int newY = y;
	Component comp = c;
	int cnt = 0;
	while( comp != parent && cnt < 5)
	{
		Point loc = comp.getLocation();
		newX += loc.x;
		newY += loc.y;
		comp = comp.getParent();
		cnt++;
	}
	m_objectPopup.show(parent,newX,newY);
}

public void setRelationEvent(long relationEvent)
{
    m_relationEvent = relationEvent;
}

/**
 * The tests run in order and each returns on a match. Only the color items fall through to the
 * number parse.
 */
public void actionPerformed(ActionEvent e)
{
 Debug.out.println("action performed");
	if(e.getActionCommand().equals(m_menus[DetailsMenu]))
	{
		showDetails();
		return;
	}
	if(e.getActionCommand().equals(m_menus[FilterMenu]))
	{
		filter();
		return;
	}
	if(e.getActionCommand().equals(m_menus[CESource]))
	{
		creationSource();
		return;
	}
	if(e.getActionCommand().equals(m_menus[CECall]))
	{
		creationCallStack();
		return;
	}
	if(e.getActionCommand().equals(m_menus[LECall]))
	{
        	lastEventCallStack();
	        return;
	}
	if(e.getActionCommand().equals(m_menus[LESource]))
	{
		lastEventSource();
		return;
	}
	if(e.getActionCommand().equals(m_menus[RelCall]))
	{
        	relationCallStack();
	        return;
	}
	if(e.getActionCommand().equals(m_menus[RelSource]))
	{
		relationSource();
		return;
	}
	if(e.getActionCommand().equals(m_menus[Copy]))
	{
		copyToClipboard();
		return;
	}
	Debug.out.println("actionPerformed for color");
	int color = 0;
	try
	{
		color = Integer.parseInt(e.getActionCommand());
	}
	catch (NumberFormatException nfe)
	{
		// not a color index; falls back to color 0
	}
	setColor(color);
	return;
}

public void filter()
{
}

/**
 * Uses the object stored by the last show call, so show must run first.
 */
public void showDetails()
{
    FrameView attWin = m_object.getAttributeWindow();
    if(attWin==null)
        attWin = m_object.createAttributeWindow();
    attWin.setVisible(true);
}

public void setColor(int color)
{
    java.awt.Color newColor = ColorDatabase.getInstance().getColor(color);
	m_object.setColor(newColor);
	// Asks every registered view to redraw so the new color appears everywhere.
	ViewHandler.getInstance().refresh();
}

public void creationSource()
{
	m_object.displayCreationSource();
}

public void creationCallStack()
{
	m_object.displayCreationCallStack();
}

public void lastEventSource()
{
	m_object.displayLastEventSource();
}

public void lastEventCallStack()
{
	m_object.displayLastEventCallStack();
}

public void relationSource()
{
	m_object.displayRelationSource(m_relationEvent);
}

public void relationCallStack()
{
	m_object.displayRelationCallStack(m_relationEvent);
}

public void copyToClipboard()
{
	// Copies name(), which may differ from the bestName() shown in the browser table.
	StringSelection s = new StringSelection(m_object.name());
	Toolkit.getDefaultToolkit().getSystemClipboard().setContents( s, this );
}

/**
 * Nothing to release when another owner takes the clipboard.
 */
public void lostOwnership( Clipboard clipboard, Transferable contents){}

}
