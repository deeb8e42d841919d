/*
 * Shows a window of five tabs, one for each kind of synchronization object. Each tab is an
 * ObjectBrowserPanel that lists one object type code. Only the visible tab is reloaded: on show,
 * on a tab change, on Update, and on reset or refresh. The constructor registers the window with
 * ViewHandler. Dismiss and closing the window both go through shutdown, which unregisters it from
 * ViewHandler and ProgramModel and then disposes it. updateNow is empty, so events from the model
 * never reload a table by themselves.
 */
import com.dec.vt.lib.EventData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCTabManager;

public class ObjectBrowser extends FrameView
                           implements ViewInterface
{

JCTabManager	tabPanel;
ObjectBrowserPanel	m_threadPanel;
ObjectBrowserPanel m_mutexPanel;
ObjectBrowserPanel m_cvPanel;
ObjectBrowserPanel m_rwPanel;
ObjectBrowserPanel m_keyPanel;
java.awt.Panel buttonPanel;
java.awt.Button dismissButton = new java.awt.Button();
java.awt.Button refreshButton = new java.awt.Button();
java.awt.Button helpButton = new java.awt.Button();

/**
 * Builds the whole window: the tab manager in the center, a button row at the bottom, then the
 * listeners, colors and font, and finally registration with ViewHandler.
 */
public ObjectBrowser()
{
    setLayout(new BorderLayout(0,0));
    setVisible(false);    

    setSize(500,387);

    tabPanel=new JCTabManager();
    tabPanel.setInsets(new java.awt.Insets(0,0,0,0));
    tabPanel.setVersion("JClass BWT 2.0.6");
    tabPanel.setTabSide(1);
    String labels[] = new String[5];
    labels[0] = new String("Threads");
    labels[1] = new String("Mutexes");
    labels[2] = new String("CVs");
    labels[3] = new String("R/W Locks");
    labels[4] = new String("Keys");
    tabPanel.setTabLabels(labels);
    add("Center", tabPanel);
    String threadColumns[]={"Name","ID","Variable","Start Routine"};
    String lockColumns[]={"Name","ID","Variable","Type"};
    String cvColumns[]={"Name","ID","Variable"};
    String keyColumns[]={"Name","ID"};
    // object type codes: thread, mutex, r/w lock, cv, key
    m_threadPanel=new ObjectBrowserPanel(20,threadColumns);
    // The mutex and r/w lock panels share the same column label array, so both show a Type column.
    m_mutexPanel=new ObjectBrowserPanel(18,lockColumns);
    m_rwPanel=new ObjectBrowserPanel(22,lockColumns);
    m_cvPanel=new ObjectBrowserPanel(19,cvColumns);
    m_keyPanel=new ObjectBrowserPanel(21,keyColumns);
    
    // Pages are added in the same order as the labels array, so the i-th label names the i-th
    // page. Reordering these calls would put the wrong label on a tab.
    tabPanel.add(m_threadPanel);
    tabPanel.add(m_mutexPanel);
    tabPanel.add(m_cvPanel);
    tabPanel.add(m_rwPanel);
    tabPanel.add(m_keyPanel);

    // Buttons
    buttonPanel = new java.awt.Panel();
    java.awt.Panel buttonWrapper = new java.awt.Panel();
    buttonWrapper.setLayout(new java.awt.FlowLayout());
    add("South",buttonWrapper );
    buttonWrapper.add(buttonPanel);
    // One row of three cells with a 40 pixel horizontal gap. The grid sits inside a FlowLayout
    // wrapper, so it keeps its preferred size and is centered instead of stretching across the
    // south edge.
    buttonPanel.setLayout(new GridLayout(1,3,40, 10));
    
    // Dismiss and Update share the action command "button", so SymAction tells them apart by event
    // source, not by command.
    dismissButton.setActionCommand("button");
    dismissButton.setLabel("Dismiss");
    buttonPanel.add(dismissButton);

    refreshButton.setActionCommand("button");
    refreshButton.setLabel("Update");
    buttonPanel.add(refreshButton);
        
    helpButton.setActionCommand("help");
    helpButton.setLabel("Help");
    buttonPanel.add(helpButton);
    
	TabAction lTabAction = new TabAction();
    tabPanel.addTabManagerListener(lTabAction);

	SymWindow lSymWindow = new SymWindow();
	addWindowListener(lSymWindow);

	SymAction lSymAction = new SymAction();
	dismissButton.addActionListener(lSymAction);
	refreshButton.addActionListener(lSymAction);
    helpButton.addActionListener(lSymAction);

    // SymAction ignores the help button. This extra listener is what opens the help viewer with a
    // fixed topic number.
    helpButton.addActionListener(
        new ActionListener(){
            public void actionPerformed(ActionEvent e){
                VTHelp.getInstance().display(503L);
            }
           });
    setBackground(ColorDatabase.getInstance().getBackground());
    setForeground(ColorDatabase.getInstance().getForeground());
    setFont(Util.getDefaultFont());
    ViewHandler.getInstance().register(this);
}

/**
 * Finds the visible page by object identity and reloads only that panel. The other tabs keep their
 * old rows until they are selected, because a tab change also lands here. If no panel matches,
 * nothing is reloaded.
 */
public void RefreshCurrentTable()
{
    Panel currentPanel=(Panel)tabPanel.getCurrentPage();
    if(currentPanel==m_threadPanel)
        m_threadPanel.refresh();
    else if(currentPanel==m_mutexPanel)
        m_mutexPanel.refresh();
    else if(currentPanel==m_rwPanel)
        m_rwPanel.refresh();
    else if(currentPanel==m_cvPanel)
        m_cvPanel.refresh();
    else if(currentPanel==m_keyPanel)
        m_keyPanel.refresh();
}

public ObjectBrowser(String title)
{
	this();
	setTitle(title);
}

public void show()
{
	// Reloading before super.show means the first paint already shows current data.
	RefreshCurrentTable();
	super.show();
}

/**
 * Standalone start: it connects the program model with all-null arguments and constructs a
 * VTDatabase before building the window, whose panels look up VTDatabase.getInstance().
 */
static public void main(String args[]) throws Exception
{
	ProgramModel.getInstance().connectTo(null, null, null, null);
	new VTDatabase();
	(new ObjectBrowser()).show();
}

/**
 * Routes button clicks by source: Dismiss shuts the window down, Update reloads the current tab,
 * and any other source is ignored.
 */
class SymAction implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		Object object = event.getSource();
		if (object == dismissButton)
			dismissButton_Action(event);
		else if (object == refreshButton)
			refreshButton_Action(event);
	}
}

void FrameView1_WindowClosing(WindowEvent event)
{
	shutdown();
}

/**
 * Closing the frame from the window manager takes the same shutdown path as Dismiss.
 */
class SymWindow extends WindowAdapter
{
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		if (object == ObjectBrowser.this)
			FrameView1_WindowClosing(event);
	}
}

class TabAction implements jclass.bwt.JCTabManagerListener {
	public void tabManagerChangeBegin(jclass.bwt.JCTabManagerEvent event) {}
	
	public void tabManagerChangeEnd(jclass.bwt.JCTabManagerEvent event) {
		// The listener is also told when a change ends without a new page, and then there is
		// nothing to reload.
		if(!event.getChangePage()) return;
        RefreshCurrentTable();
    }
}


void refreshButton_Action(ActionEvent event)
{
    RefreshCurrentTable();
}


void dismissButton_Action(ActionEvent event)
{
	shutdown();
}


public void reset()
{
    RefreshCurrentTable();
}

public void updateNow(	    int updateType, 
                            EventData e, 
                            int UID)
{
}

/**
 * Unregisters from both handlers before dispose, so neither keeps a reference to a disposed frame.
 */
public void shutdown()
{
	ViewHandler.getInstance().unregister(this);
	ProgramModel.getInstance().unregister(this);
	dispose();
}

public void refresh()
{
    RefreshCurrentTable();
}

}
