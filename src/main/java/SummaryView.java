/*
 * A tabbed AWT frame that shows counts of threads, mutexes, condition variables and read-write
 * locks from the event database, plus a statistics graph and a name-value attribute list for one
 * fixed object. The constructor builds four pages (Current, Totals, Statistics, Details) inside a
 * JCTabManager, registers with ViewHandler and does a first refresh. Refreshes go through
 * updateNow, which picks the bit mask for the visible page and passes it to updateSummary.
 * TabAction does the same for the page about to appear, so summary counts are fetched only for the
 * page being shown. The Details page is kept by the inner AttrPairs, which holds one label row per
 * attribute name and reuses it on later refreshes, while shutdown unregisters the view and
 * disposes the frame.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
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

import jclass.bwt.JCLabel;
import jclass.bwt.JCTabManager;
import jclass.bwt.JCTabManagerEvent;
import jclass.bwt.JCTabManagerListener;
import jclass.util.JCUtilConverter;

/**
 * ViewHandler gets this frame in the constructor and loses it in shutdown; between those two
 * points updateNow and reset are the public refresh and clear entry points.
 */
public class SummaryView extends FrameView implements ViewInterface {

    /**
     * Set from ProgramModel in the constructor before createAttributePanel runs, since both the
     * summary counts and the attribute queries go through it.
     */
    private EventDB m_eventDB;
	private StatisticsGraph m_statGraph;
	/**
	 * The one object whose statistics and attributes are shown; built in the constructor and
	 * passed both to the graph and to ObjectGetAttributes.
	 */
	BaseData m_sysObj;
	/**
	 * Last attributes fetched; null, after reset or a failed query, makes the next Details refresh
	 * rebuild the page through createAttributePanel.
	 */
	Attribute[] m_attributes;
	/**
	 * Source of the total event count shown on the Totals page.
	 */
	ControlPanel m_panel;

public SummaryView(ControlPanel panel) 
{
    // The frame uses GridBagLayout for two cells: the button row at gridy 1, which fills
    // horizontally, and the tab area.
    setLayout(new GridBagLayout());
    setVisible(false);
    setSize(380, 455);
    panel1 = new Panel();
    panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 3));
    // The layout managers recompute positions, so the setBounds values in this constructor only
    // hold until the first layout.
    panel1.setBounds(68, 354, 215, 29);

    GridBagConstraints gbConstraints = new GridBagConstraints();
    gbConstraints.gridx = 0;
	gbConstraints.gridy = 1;
	gbConstraints.weightx = 1.0D;
	gbConstraints.fill = GridBagConstraints.HORIZONTAL;
	gbConstraints.insets = new Insets(5, 5, 4, 0);

    ((GridBagLayout)getLayout()).setConstraints(panel1, gbConstraints);

    add(panel1);
    dismissButton = new Button();
    dismissButton.setLabel("Dismiss");
    dismissButton.setBounds(15, 3, 61, 23);
    panel1.add(dismissButton);
    helpButton = new Button();
    helpButton.setLabel("Help");
    helpButton.setBounds(160, 3, 40, 23);
    panel1.add(helpButton);
    mainPanel = new Panel();
    mainPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.setBounds(5, 10, 337, 339);
    
    GridBagConstraints gbConstraints1 = new GridBagConstraints();
    // Weighty 100 against the button row's default of 0 gives all spare vertical space to the
    // tabs.
    gbConstraints1.weighty = 100D;
	gbConstraints1.fill = GridBagConstraints.BOTH;
	gbConstraints1.insets = new Insets(10, 5, 0, 5);

    ((GridBagLayout)getLayout()).setConstraints(mainPanel, gbConstraints1);

    add(mainPanel);
    tabManager = new JCTabManager();
    tabManager.setInsets(new Insets(0, 0, 0, 0));
    tabManager.setBounds(0, 0, 337, 339);
    mainPanel.add("Center", tabManager);
    // Pages are added in the order Current, Totals, Statistics, Details, matching the tab labels
    // set further down; tab index 0 is this page.
    summaryPanel = new VTBorderPanel(5, 4, 1);
    GridBagLayout g = new GridBagLayout();
    summaryPanel.setLayout(g);
    summaryPanel.setBounds(1, 1, 293, 313);
    tabManager.add(summaryPanel);
    label7 = new Label("State:");
    label7.setBounds(88, 74, 45, 23);
    GridBagConstraints g1 = new GridBagConstraints();
    // Each row puts a bold caption right-aligned in column 0 and its value left-aligned in column
    // 1; row 1 is not used on this page, and an empty GridBag row takes no height.
    g1.gridx = 0;
	g1.gridy = 0;
	g1.anchor = GridBagConstraints.EAST;
	g1.fill = GridBagConstraints.NONE;
	g1.insets = new Insets(0, 0, 0, 0);
    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label7, g1);
    summaryPanel.add(label7);
    // Placeholder text; the ControlPanel state string replaces it on the first Current refresh.
    m_state = new Label("Running");
    m_state.setBounds(133, 74, 139, 23);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    // Only the state value has weightx, so column 1 takes the extra width of the page.
    gbc.weightx = 100;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 0, 0, 0);
    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_state, gbc);
    summaryPanel.add(m_state);
    label1 = new Label("Threads:");
    label1.setBounds(70, 97, 63, 23);
    GridBagConstraints g2 = new GridBagConstraints();
    g2.gridx = 0;
	g2.gridy = 2;
	g2.anchor = GridBagConstraints.EAST;
	g2.fill = GridBagConstraints.NONE;
	g2.insets = new Insets(0, 0, 0, 0);

    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label1, g2);

    summaryPanel.add(label1);
    m_threads = new Label("0");
    m_threads.setBounds(133, 97, 21, 23);
	    GridBagConstraints g3 = new GridBagConstraints();
	    g3.gridx = 1;
		g3.gridy = 2;
		g3.anchor = GridBagConstraints.WEST;
		g3.fill = GridBagConstraints.HORIZONTAL;
		g3.insets = new Insets(0, 0, 0, 0);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_threads, g3);
	    summaryPanel.add(m_threads);
    label3 = new Label("NonBlocked Threads:");
    label3.setBounds(0, 120, 133, 23);
	    GridBagConstraints g4 = new GridBagConstraints();
	    g4.gridx = 0;
		g4.gridy = 3;
		g4.anchor = GridBagConstraints.EAST;
		g4.fill = GridBagConstraints.NONE;
		g4.insets = new Insets(0, 0, 0, 0);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label3, g4);
    summaryPanel.add(label3);
    m_nonblocked = new Label("0");
    m_nonblocked.setBounds(133, 120, 21, 23);
	    GridBagConstraints g5 = new GridBagConstraints();
	    g5.gridx = 1;
		g5.gridy = 3;
		g5.anchor = GridBagConstraints.WEST;
		g5.fill = GridBagConstraints.HORIZONTAL;
		g5.insets = new Insets(0, 0, 0, 0);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_nonblocked, g5);
    summaryPanel.add(m_nonblocked);
    label2 = new Label("Mutexes:");
    label2.setBounds(71, 143, 62, 23);
    GridBagConstraints g6 = new GridBagConstraints();
    g6.gridx = 0;
	g6.gridy = 4;
	g6.anchor = GridBagConstraints.EAST;
	g6.fill = GridBagConstraints.NONE;
	g6.insets = new Insets(0, 0, 0, 0);

    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label2, g6);
    summaryPanel.add(label2);
    m_mutexes = new Label("0");
    m_mutexes.setBounds(133, 143, 21, 23);
	    GridBagConstraints g7 = new GridBagConstraints();
	    g7.gridx = 1;
		g7.gridy = 4;
		g7.anchor = GridBagConstraints.WEST;
		g7.fill = GridBagConstraints.HORIZONTAL;
		g7.insets = new Insets(0, 0, 0, 0);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_mutexes, g7);
    summaryPanel.add(m_mutexes);
    label4 = new Label("Condition Variables:");
    label4.setBounds(8, 166, 125, 23);
	    GridBagConstraints g8 = new GridBagConstraints();
	    g8.gridx = 0;
		g8.gridy = 5;
		g8.anchor = GridBagConstraints.EAST;
		g8.fill = GridBagConstraints.NONE;
		g8.insets = new Insets(0, 0, 0, 0);

	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label4, g8);
    summaryPanel.add(label4);
    m_conds = new Label("0");
    m_conds.setBounds(133, 166, 21, 23);
	    GridBagConstraints g9 = new GridBagConstraints();
	    g9.gridx = 1;
		g9.gridy = 5;
		g9.anchor = GridBagConstraints.WEST;
		g9.fill = GridBagConstraints.HORIZONTAL;
		g9.insets = new Insets(0, 0, 0, 0);

	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_conds, g9);
    summaryPanel.add(m_conds);
    label5 = new Label("R-W Locks:");
    label5.setBounds(56, 189, 77, 23);
	    GridBagConstraints g10 = new GridBagConstraints();
	    g10.gridx = 0;
		g10.gridy = 6;
		g10.anchor = GridBagConstraints.EAST;
		g10.fill = GridBagConstraints.NONE;
		g10.insets = new Insets(0, 0, 0, 0);

	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label5, g10);
    summaryPanel.add(label5);
    m_rws = new Label("0");
    m_rws.setBounds(133, 189, 21, 23);
	    GridBagConstraints g11 = new GridBagConstraints();
	    g11.gridx = 1;
		g11.gridy = 6;
		g11.anchor = GridBagConstraints.WEST;
		g11.fill = GridBagConstraints.HORIZONTAL;
		g11.insets = new Insets(0, 0, 0, 0);

	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_rws, g11);
    summaryPanel.add(m_rws);
    // The Totals page repeats the same two-column layout with an Events row at gridy 1 and a
    // Violations row at gridy 7, and leaves row 3 empty since it has no non-blocked count.
    totalPanel = new VTBorderPanel(5, 4, 1);
    GridBagLayout gbl = new GridBagLayout();
    totalPanel.setLayout(gbl);
    totalPanel.setVisible(false);
    totalPanel.setBounds(1, 1, 350, 313);
    tabManager.add(totalPanel);
    tlabel7 = new Label("State:");
    tlabel7.setBounds(80, 63, 45, 23);
    GridBagConstraints g12 = new GridBagConstraints();
    g12.gridx = 0;
	g12.gridy = 0;
	g12.anchor = GridBagConstraints.EAST;
	g12.fill = GridBagConstraints.NONE;
	g12.insets = new Insets(0, 0, 0, 0);

    ((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel7, g12);
    totalPanel.add(tlabel7);
    m_tstate = new Label("Running");
    m_tstate.setBounds(125, 63, 147, 23);
    GridBagConstraints gbc2 = new GridBagConstraints();
    gbc2.gridx = 1;
    gbc2.gridy = 0;
    gbc2.weightx = 100;
    gbc2.anchor = GridBagConstraints.WEST;
    gbc2.fill = GridBagConstraints.BOTH;
    gbc2.insets = new Insets(0, 0, 0, 0);
    ((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tstate, gbc2);
    totalPanel.add(m_tstate);
    teventLabel = new Label("Events:");
    teventLabel.setBounds(71, 86, 54, 23);
    GridBagConstraints g13 = new GridBagConstraints();
    g13.gridx = 0;
	g13.gridy = 1;
	g13.anchor = GridBagConstraints.EAST;
	g13.fill = GridBagConstraints.NONE;
	g13.insets = new Insets(0, 0, 0, 0);
    ((GridBagLayout)totalPanel.getLayout()).setConstraints(teventLabel, g13);
    totalPanel.add(teventLabel);
    m_tevents = new Label("0");
    m_tevents.setBounds(125, 86, 100, 23);
	    GridBagConstraints g14 = new GridBagConstraints();
	    g14.gridx = 1;
	    g14.gridy = 1;
	    g14.anchor = GridBagConstraints.WEST;
	    g14.fill = GridBagConstraints.HORIZONTAL;
	    g14.insets = new Insets(0, 0, 0, 0);
	    ((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tevents, g14);
    totalPanel.add(m_tevents);
    tlabel1 = new Label("Threads:");
    tlabel1.setBounds(62, 109, 63, 23);
    GridBagConstraints g15 = new GridBagConstraints();
    g15.gridx = 0;
	g15.gridy = 2;
	g15.anchor = GridBagConstraints.EAST;
	g15.fill = GridBagConstraints.NONE;
	g15.insets = new Insets(0, 0, 0, 0);

    ((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel1, g15);

    totalPanel.add(tlabel1);
    m_tthreads = new Label("0");
    m_tthreads.setBounds(125, 109, 21, 23);
	    GridBagConstraints g16 = new GridBagConstraints();
	    g16.gridx = 1;
	    g16.gridy = 2;
	    g16.anchor = GridBagConstraints.WEST;
	    g16.fill = GridBagConstraints.HORIZONTAL;
	    g16.insets = new Insets(0, 0, 0, 0);

	    ((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tthreads, g16);
    totalPanel.add(m_tthreads);
    tlabel2 = new Label("Mutexes:");
    tlabel2.setBounds(63, 132, 62, 23);
    GridBagConstraints g17 = new GridBagConstraints();
    g17.gridx = 0;
	g17.gridy = 4;
	g17.anchor = GridBagConstraints.EAST;
	g17.fill = GridBagConstraints.NONE;
	g17.insets = new Insets(0, 0, 0, 0);

    ((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel2, g17);
    totalPanel.add(tlabel2);
    m_tmutexes = new Label("0");
    m_tmutexes.setBounds(125, 132, 21, 23);
	    GridBagConstraints g18 = new GridBagConstraints();
	    g18.gridx = 1;
	    g18.gridy = 4;
	    g18.anchor = GridBagConstraints.WEST;
	    g18.fill = GridBagConstraints.HORIZONTAL;
	    g18.insets = new Insets(0, 0, 0, 0);
	    ((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tmutexes, g18);
    totalPanel.add(m_tmutexes);
    tlabel4 = new Label("Condition Variables:");
    tlabel4.setBounds(0, 155, 125, 23);
    GridBagConstraints g19 = new GridBagConstraints();
    g19.gridx = 0;
	g19.gridy = 5;
	g19.anchor = GridBagConstraints.EAST;
	g19.fill = GridBagConstraints.NONE;
	g19.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel4, g19);
    totalPanel.add(tlabel4);
    m_tconds = new Label("0");
    m_tconds.setBounds(125, 155, 21, 23);
	    GridBagConstraints g20 = new GridBagConstraints();
	    g20.gridx = 1;
	    g20.gridy = 5;
	    g20.anchor = GridBagConstraints.WEST;
	    g20.fill = GridBagConstraints.HORIZONTAL;
	    g20.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tconds, g20);
    totalPanel.add(m_tconds);
    tlabel5 = new Label("R-W Locks:");
    tlabel5.setBounds(48, 178, 77, 23);
    GridBagConstraints g21 = new GridBagConstraints();
    g21.gridx = 0;
	g21.gridy = 6;
	g21.anchor = GridBagConstraints.EAST;
	g21.fill = GridBagConstraints.NONE;
	g21.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel5, g21);
    totalPanel.add(tlabel5);
    m_trws = new Label("0");
    m_trws.setBounds(125, 178, 21, 23);
	    GridBagConstraints g22 = new GridBagConstraints();
	    g22.gridx = 1;
	    g22.gridy = 6;
	    g22.anchor = GridBagConstraints.WEST;
	    g22.fill = GridBagConstraints.HORIZONTAL;
	    g22.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_trws, g22);
    totalPanel.add(m_trws);
    tlabel6 = new Label("Violations Detected:");
    tlabel6.setBounds(2, 201, 123, 23);
    GridBagConstraints g23 = new GridBagConstraints();
    g23.gridx = 0;
	g23.gridy = 7;
	g23.anchor = GridBagConstraints.EAST;
	g23.fill = GridBagConstraints.NONE;
	g23.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)totalPanel.getLayout()).setConstraints(tlabel6, g23);
    totalPanel.add(tlabel6);
    m_tviolations = new Label("0");
    m_tviolations.setBounds(125, 201, 21, 23);
		GridBagConstraints g24 = new GridBagConstraints();
		g24.gridx = 1;
		g24.gridy = 7;
		g24.anchor = GridBagConstraints.WEST;
		g24.fill = GridBagConstraints.HORIZONTAL;
		g24.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout)totalPanel.getLayout()).setConstraints(m_tviolations, g24);
	    totalPanel.add(m_tviolations);
	    // This page gets its layout later, after the graph is created.
	    statPanel = new VTBorderPanel(5, 4, 1);
    statPanel.setVisible(false);
    statPanel.setBounds(1, 1, 293, 313);
    tabManager.add(statPanel);
    m_attributePanel = new VTBorderPanel(5, 4, 1);
    GridBagLayout attributeLayout = new GridBagLayout();
    m_attributePanel.setLayout(attributeLayout);
    m_attributePanel.setVisible(false);
    m_attributePanel.setBounds(1, 1, 335, 311);
    tabManager.add(m_attributePanel);

    // SymWindow is a static class, so it is given this frame explicitly.
    this.addWindowListener(new SymWindow(this));

    SymAction symAction = new SymAction();
    dismissButton.addActionListener(symAction);
    helpButton.addActionListener(symAction);

    TabAction tabAction = new TabAction();
    tabManager.addTabManagerListener(tabAction);
    setTitle("Summary");
    setBackground(ColorDatabase.getInstance().getBackground());
    setForeground(ColorDatabase.getInstance().getForeground());
    setFont(Util.getDefaultFont());
    label7.setFont(Util.getBoldFont());
    label1.setFont(Util.getBoldFont());
    label3.setFont(Util.getBoldFont());
    label2.setFont(Util.getBoldFont());
    label4.setFont(Util.getBoldFont());
    label5.setFont(Util.getBoldFont());
    teventLabel.setFont(Util.getBoldFont());
    tlabel6.setFont(Util.getBoldFont());
    tlabel7.setFont(Util.getBoldFont());
    tlabel1.setFont(Util.getBoldFont());
    tlabel2.setFont(Util.getBoldFont());
    tlabel4.setFont(Util.getBoldFont());
    tlabel5.setFont(Util.getBoldFont());

        // These fields must be set before createAttributePanel and the first refresh, which read
        // m_eventDB and m_panel.
        m_panel = panel;

		m_eventDB = ProgramModel.getEventDB();
		
        // Labels map by position to the four pages added above.
        tabManager.setTabLabels(JCUtilConverter.toStringList(new String("Current,Totals,Statistics,Details")));
        tabManager.setCurrentTab(0, true);
		
		// m_sysObj must exist before the graph and the attribute query, both of which take it.
		m_sysObj = new BaseData(1L, (byte) -8);
		
		m_statGraph = new StatisticsGraph(-8, m_sysObj);
		GridBagLayout gbl2 = new GridBagLayout();
		statPanel.setLayout(gbl2);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor			= GridBagConstraints.NORTH;
		constraints.gridx			= 0;
		constraints.gridy			= 0;
		constraints.weightx			= 1;
		constraints.weighty			= 1;
		constraints.fill			= GridBagConstraints.HORIZONTAL;
		gbl2.setConstraints(m_statGraph, constraints);
		statPanel.add(m_statGraph);	

        // Must run before updateNow so that m_attrPairs is set whenever a Details refresh calls
        // addAttributes.
        createAttributePanel();

        ViewHandler vh = ViewHandler.getInstance();
		// Registered before the first refresh; with tab 0 current, updateNow fills the Current
		// page and the graph.
		vh.register(this);
		updateNow(0, null, ProgramModel.EVENT_M_NONE);
}

    /**
     * Tab indexes follow the add order: 0 Current, 1 Totals, 2 Statistics, 3 Details.
     */
    public void setTab(int tab)
    {
        tabManager.setCurrentTab(tab, true);
    }

	/**
	 * Fetches the attributes of m_sysObj and builds a fresh AttrPairs from them; any of the three
	 * query errors leaves m_attributes null, which yields an AttrPairs with no rows.
	 */
	private void createAttributePanel()
	{
		try {m_attributes = m_eventDB.ObjectGetAttributes(m_sysObj.getObjectDataPart());
		} catch(BadValueException e) {
			m_attributes = null;
		} catch(NoSuchObjectException e) {
			m_attributes = null;
		} catch(OutOfScopeException e) {
		    m_attributes = null;
		}
		// New pairs start on an empty page, so rows of earlier pairs are not left beneath them.
		m_attributePanel.removeAll();
		m_attrPairs = new AttrPairs(m_attributes);
	}

/**
 * Reached through SymWindow when the frame is closed from the window; dispose follows in shutdown,
 * so no hide step is needed here.
 */
void Frame1_WindowClosing(WindowEvent event)
{

    shutdown();
}

    /**
     * Dismiss handler: hides the frame first, then releases it.
     */
    void cancel_Action(ActionEvent event)
    {

        setVisible(false);
        shutdown();
    }

    /**
     * Refreshes as if no event had occurred, the same call the constructor makes for its first
     * refresh.
     */
    public void update_Action(ActionEvent event)
    {
        updateNow(0, null, ProgramModel.EVENT_M_NONE);
    }

    /**
     * Resets the graph and empties the Details page; clearing m_attributes makes the next Details
     * refresh rebuild it.
     */
    public void reset()
    {
		m_statGraph.newObject(m_sysObj);
		m_attributePanel.removeAll();
		m_attributes = null;
    }
	
	/**
	 * Chooses the mask from the visible page, so only that page's counts are fetched; with Totals
	 * showing, for example, mask 2 runs only the totals block. The graph gets every update
	 * whatever page is shown, with the caller's action, event and state.
	 */
	public void updateNow(int action, EventData event, int state)
	{
		Component tab = tabManager.getCurrentPage();
		if(tab == m_attributePanel)
			updateSummary(tabDetails);
		else if(tab == summaryPanel)
			updateSummary(tabCurrent);
		else if(tab == statPanel)
			updateSummary(tabStatistics);
		else if(tab == totalPanel)
			updateSummary(tabTotals);
		m_statGraph.updateNow(action, event, state);
	}

    /**
     * Each block runs when its bit is set in mask, so bits can be combined: mask 3 (tabCurrent |
     * tabTotals) refreshes both count pages, while mask 4 changes no labels here because the
     * callers refresh the graph themselves.
     */
    public void updateSummary(short mask)
    {
        // The saved ShowSystemEvents flag is sent to the database as 1 or 0.
        int showSysEvents = GlobalState.getInstance().m_savedState.getBooleanProperty("ShowSystemEvents", false) ? 1 : 0;
        int currentThreads = 0, currentNBThreads = 0, currentMutexes = 0, currentRWLocks = 0, currentCondVars = 0, totalViolations = 0;
        if((mask & tabCurrent) != 0)
        {
            long summaryResults[];
			try {
	            // On failure the zero-filled array shows every count as 0. Length 6 covers indices
	            // 1 to 5 read below; index 0 is not used here.
	            summaryResults = m_eventDB.SummaryGet(65521, showSysEvents);
			} catch(BadValueException e) {
				summaryResults = new long[6];
			}
            currentThreads = (int)summaryResults[1];
            currentNBThreads = (int)summaryResults[2];
            currentMutexes = (int)summaryResults[3];
            currentRWLocks = (int)summaryResults[4];
            currentCondVars = (int)summaryResults[5];
			m_state.setText(ControlPanel.getInstance().getStateString());
            m_threads.setText(Long.toString(currentThreads));
            m_nonblocked.setText(Long.toString(currentNBThreads));
            m_mutexes.setText(Long.toString(currentMutexes));
            m_rws.setText(Long.toString(currentRWLocks));
            m_conds.setText(Long.toString(currentCondVars));
        }
        if((mask & tabTotals) != 0)
        {
            long summaryResults[];
			try {
	            // Seven zeros cover the indices up to 6, where the violation count is read.
	            summaryResults = m_eventDB.SummaryGet(2, showSysEvents);
			} catch(BadValueException e) {
				summaryResults = new long[7];
			}
            // The event count comes from the ControlPanel given to the constructor, not from the
            // summary array.
            m_tevents.setText(Long.toString(m_panel.getNumEvents()));
            currentThreads = (int)summaryResults[1];
            currentMutexes = (int)summaryResults[3];
            currentRWLocks = (int)summaryResults[4];
            currentCondVars = (int)summaryResults[5];
            totalViolations = (int)summaryResults[6];
			m_tstate.setText(ControlPanel.getInstance().getStateString());
            m_tthreads.setText(Long.toString(currentThreads));
            m_tmutexes.setText(Long.toString(currentMutexes));
            m_trws.setText(Long.toString(currentRWLocks));
            m_tconds.setText(Long.toString(currentCondVars));
            m_tviolations.setText(Long.toString(totalViolations));
        }
		if((mask & tabDetails) != 0)
		{
			// A null m_attributes means the page was cleared or never filled, so the pairs are
			// rebuilt first; the query below then refreshes values by name, reusing rows rather
			// than adding duplicates.
			if(m_attributes == null)
				createAttributePanel();
			try {m_attributes = m_eventDB.ObjectGetAttributes(m_sysObj.getObjectDataPart());
			} catch(BadValueException e) {
				m_attributes = null;
			} catch(NoSuchObjectException e) {
				m_attributes = null;
			} catch(OutOfScopeException e) {
			    m_attributes = null;
			}
			// A null result from a failed query leaves the existing rows unchanged.
			m_attrPairs.addAttributes(m_attributes);
			
		} 
    }

	/**
	 * Removes this view from ViewHandler and ProgramModel and clears ControlPanel's summary view
	 * reference before disposing the frame; Dismiss and window closing both end here.
	 */
	public void shutdown()
	{
		ViewHandler vh = ViewHandler.getInstance();
		vh.unregister(this);
		ProgramModel pm = ProgramModel.getInstance();
		pm.unregister(this);
		ControlPanel.getInstance().clearSummaryView();

		dispose();
	}

    void helpButton_Action(ActionEvent event)
    {
    	VTHelp.getInstance().display(505L);
    }

Panel panel1;
Button dismissButton;
Button helpButton;
Panel mainPanel;
JCTabManager tabManager;
VTBorderPanel summaryPanel;
Label label7;
Label m_state;
Label label1;
Label m_threads;
Label label3;
Label m_nonblocked;
Label label2;
Label m_mutexes;
Label label4;
Label m_conds;
Label label5;
Label m_rws;
VTBorderPanel totalPanel;
Label tlabel7;
Label m_tstate;
Label teventLabel;
Label m_tevents;
Label tlabel1;
Label m_tthreads;
Label tlabel2;
Label m_tmutexes;
Label tlabel4;
Label m_tconds;
Label tlabel5;
Label m_trws;
Label tlabel6;
Label m_tviolations;
VTBorderPanel statPanel;
VTBorderPanel m_attributePanel;
AttrPairs m_attrPairs;
/**
 * Bit flags, one per page, so masks can be OR'd together; the values must stay distinct powers of
 * two.
 */
static final short tabCurrent = 1;
static final short tabTotals = 2;
static final short tabStatistics = 4;
static final short tabDetails = 8;

/**
 * Forwards window closing to the view only when the event comes from that same view.
 */
static class SymWindow extends WindowAdapter
{
public void windowClosing(WindowEvent event)
{
    Object object = event.getSource();
    if(object == summaryView)
        summaryView.Frame1_WindowClosing(event);
}

private SummaryView summaryView;

    SymWindow(SummaryView view)
    {

        summaryView = view;
    }
}

/**
 * Routes button clicks by their source; a click from neither button is ignored.
 */
class SymAction implements ActionListener
{
public void actionPerformed(ActionEvent event)
{
    Object object = event.getSource();
    if(object == SummaryView.this.dismissButton)
    {
        cancel_Action(event);
        return;
    }
    if(object == SummaryView.this.helpButton)
    {
        helpButton_Action(event);
        return;
    }
}
}

class TabAction implements JCTabManagerListener
{

    /**
     * Refreshes the page about to appear before it is shown. For the statistics page the graph is
     * redrawn with action -1 and no event.
     */
    public void tabManagerChangeBegin(JCTabManagerEvent event)
    {	
		// Keys on the page about to appear rather than on the current one.
		Component panel = event.getNextPage();
    	if(panel == m_attributePanel)
			updateSummary(tabDetails);
			else if(panel == summaryPanel)
				updateSummary(tabCurrent);
			else if(panel == statPanel)
			{
				updateSummary(tabStatistics);
				m_statGraph.updateNow(-1, null, 0);
			}
			else if(panel == totalPanel)
				updateSummary(tabTotals);
    }

    /**
     * Once the change is complete, the graph is drawn again if the Statistics page is the one now
     * shown.
     */
    public void tabManagerChangeEnd(JCTabManagerEvent event)
    {
		if(event.getNextPage() == statPanel)
			m_statGraph.updateNow(-1, null, 0);
	}
}

/**
 * Details page model: parallel arrays of caption labels and value labels, one pair per attribute
 * name, where array index i is also GridBag row i, so rows keep the order in which names first
 * appear.
 */
class AttrPairs
{

	private Label m_attrLabels[];
	private JCLabel m_attrValues[];
	/**
	 * Number of slots findIndex searches. It starts at 0 even when the constructor allocates
	 * arrays, so each new name in the first batch grows the arrays by one slot.
	 */
	private int len;

	public AttrPairs(Attribute a[])
	{
		// With no attributes the arrays stay null; a later addAttributes creates them through
		// ResizeArrays, whose copy loop does nothing at len 1.
		if(a == null)
		{
			len = 0;
			return;
		}
		int length = a.length;
		m_attrLabels = new Label[length];
		m_attrValues = new JCLabel[length];
		addAttributes(a);
	}

	/**
	 * Returns the row for an attribute name, creating one at the end if the name is new. Captions
	 * store the name with a trailing colon, so a name such as "State" is compared as "State:".
	 */
	private int findIndex(String name)
	{
		name = name + ":";
		for(int i = 0; i < len; i++)
		{
			// A null slot within len is filled with the new name and used.
			if(m_attrLabels[i] == null)
			{
				InitializeArrayEntry(i, new Label(name), new JCLabel(""));
				return i;
			}

			if(m_attrLabels[i].getText().equals(name))
				return i;
		}

		// No match: grow by one and put the name in the new last slot; with len 2, for example,
		// the new row is index 2 and len becomes 3.
		ResizeArrays();
		InitializeArrayEntry(len - 1, new Label(name), new JCLabel(""));
		return len - 1;
	}

	/**
	 * Adds the caption and the value to the Details page at grid row i, the caption bold and
	 * right-aligned in column 0, the value left-aligned and filling column 1.
	 */
	private void InitializeArrayEntry(int i, Label l, JCLabel v)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = i;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);

		m_attrLabels[i] = l;
		((GridBagLayout)m_attributePanel.getLayout()).setConstraints(m_attrLabels[i], gbc);
		m_attributePanel.add(m_attrLabels[i]);
		m_attrLabels[i].setFont(Util.getBoldFont());
		m_attrValues[i] = v;
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 1;
		g.gridy = i;
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout)m_attributePanel.getLayout()).setConstraints(m_attrValues[i], g);
		m_attributePanel.add(m_attrValues[i]);
	}
		
	
	/**
	 * Grows both arrays by exactly one and copies the old entries; the new last slot stays null
	 * until InitializeArrayEntry fills it, and each new name costs a full copy.
	 */
	private void ResizeArrays()
	{
		len++;
		Label[] newLabels = new Label[len];
		JCLabel[] newValues = new JCLabel[len];
		for(int i = 0; i < len - 1; i++)
		{
			newLabels[i] = m_attrLabels[i];
			newValues[i] = m_attrValues[i];
		}
		m_attrLabels = newLabels;
		m_attrValues = newValues;
	}

	/**
	 * Finds or creates the row for the attribute's name and replaces its value text, so repeated
	 * refreshes update rows in place.
	 */
	public void addAttributeData(Attribute att)
	{
		Debug.out.println("addAttributeData " + att.m_name + " " + att.m_string);
	    int i = findIndex(att.m_name);
		m_attrValues[i].setLabel(att.m_string);
		m_attrValues[i].setAlignment(3);		
	}

	/**
	 * Adds or updates each attribute, then calls updateParent on the tab manager once for the
	 * whole batch.
	 */
	public void addAttributes(Attribute[] a)
	{
		if(a == null)
			return;
		for(int i = 0; i < a.length; i++)
			addAttributeData(a[i]);
		tabManager.updateParent();
	}

}






}
