/*
 * Shows one row per statistic of an object: its name, its latest value as text and a scrolling
 * line chart. Rows start from the statistic names that the event database lists for the type, and
 * updateNow adds a row for any new name it meets. updateNow reads the object's attributes, finds
 * each row by the text of its name label, sets the value label and feeds the number to that row's
 * canvas. Each canvas keeps the newest values and draws them into an off-screen image, which paint
 * copies to the screen. newObject switches the source object and empties each chart.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** A tile to display graph statistics. Can display multiple statistics in
 * graphical forms. 
 */
public class StatisticsGraph extends VTBorderPanel
{
    /**
     * m_canvases, m_statNames and m_labels run in parallel: index i of each belongs to row i, in
     * the order addGraph made them.
     */
    private Vector m_canvases;
    private Vector m_statNames;
    private Vector m_labels;
    ColorDatabase m_cdb;
    VTDatabase m_vtdb;
    EventDB m_edb;
    int m_type;
    BaseData m_object;

    public StatisticsGraph(int type, BaseData object) {
	super(1, 1, 0);
	m_type = type;
	m_object = object;
	m_cdb = ColorDatabase.getInstance();
	m_vtdb = VTDatabase.getInstance();
	ProgramModel.getInstance();
	m_edb = ProgramModel.getEventDB();
	m_canvases = new Vector();
	m_statNames = new Vector();
	m_labels = new Vector();
	setLayout(new GridBagLayout());

	String statNames[] = null;
	// If the names can't be read, no rows are made here, but updateNow can add them later.
	try {
	    statNames = m_edb.ObjectGetStatisticNames(m_type, 1);
	} catch (BadValueException bve) {
	}

	// Now add the graphs
	if (statNames != null) {
	    for (int i = 0; i < statNames.length; i++) {
		addGraph(i, statNames[i]);
	    }
	}
    }

    public void newObject(BaseData newObject) {
	m_object = newObject;
	Enumeration e = m_canvases.elements();

	while (e.hasMoreElements()) {
	    StatisticsGraphCanvas sgc = (StatisticsGraphCanvas) e.nextElement();
	    sgc.reset();
	}
    }

    /**
     * Row numStats gets the name in column 0, a blank value label in column 1 and the chart in
     * column 2, which takes all spare width and height.
     */
    private void addGraph(int numStats, String statName) {
	Component nameLabel = new Label(statName);
	GridBagConstraints cConst = new GridBagConstraints();
 	cConst.gridx = 0;
 	cConst.gridy = numStats;
 	cConst.anchor = GridBagConstraints.WEST;
 	cConst.fill = GridBagConstraints.NONE;
 	cConst.insets = new Insets(0, 10, 0, 0);
	((GridBagLayout)getLayout()).setConstraints(nameLabel, cConst);
	nameLabel.setFont(Util.getSmallFont());
	add(nameLabel);
	m_statNames.addElement(nameLabel);


	Component valueLabel = new Label("      ");
	cConst = new GridBagConstraints();
 	cConst.gridx = 1;
 	cConst.gridy = numStats;
 	cConst.anchor = GridBagConstraints.WEST;
 	cConst.fill = GridBagConstraints.NONE;
 	cConst.insets = new Insets(0, 0, 0, 0);
	((GridBagLayout)getLayout()).setConstraints(valueLabel, cConst);
	valueLabel.setFont(Util.getSmallFont());
	add(valueLabel);
	m_labels.addElement(valueLabel);

	Container c = new VTBorderPanel();
	c.setLayout(new BorderLayout());

	cConst = new GridBagConstraints();
 	cConst.gridx = 2;
 	cConst.gridy = numStats;
 	cConst.weightx = 1.0;
 	cConst.weighty = 1.0;
	cConst.anchor = GridBagConstraints.NORTHEAST;
 	cConst.fill = GridBagConstraints.BOTH;
 	cConst.insets = new Insets(0, 25, 0, 10);
	((GridBagLayout)getLayout()).setConstraints(c, cConst);
	add(c);

	StatisticsGraphCanvas canvas = new StatisticsGraphCanvas(this);
	c.add(canvas, "Center");
	m_canvases.addElement(canvas);
	
	// validate the graph
	if (numStats > 0) {
	    // Adds one row's share of height: 100 pixels with numStats 2 becomes 100 / 2 * 3 = 150.
	    setSize(new Dimension(getSize().width, (getSize().height / numStats) * (numStats + 1)));
	}
	validate();
    }

    public void updateNow(int action, EventData evt, int flags) {
	Attribute[] attr = null;
	try {
	    attr = m_object.getStatistics();
	} catch (NoSuchObjectException nsoe) {
	} catch (OutOfScopeException oose) {
	}

	if (attr == null) {
	    return;
	}

	for (int i = 0; i < attr.length; i++) {
	    // An unseen name gets a new row at the end, whose index is the row count before the call.
	    int statNum = getStat(attr[i].m_name);
	    if (statNum == -1) {
		addGraph(m_statNames.size(), attr[i].m_name);
		if ((statNum = getStat(attr[i].m_name)) == -1) {
		    return;
		}
	    }
	    if (statNum < m_labels.size()) {
		Label l = (Label) m_labels.elementAt(statNum);
		l.setText(Util.formatAttribute(attr[i]));
	    } else {
		return;
	    }
	    if (statNum < m_canvases.size()) {
		StatisticsGraphCanvas sgc = (StatisticsGraphCanvas) m_canvases.elementAt(statNum);
		// With action -1, a value is only added while the graph holds at most one point.
		if (action != -1 || sgc.m_last <= 1) {
		    sgc.addValue(attr[i].m_long);
		}
	    } else {
		return;
	    }
	}
    }

    /**
     * Finds the first row whose label text equals statName exactly, or returns -1.
     */
    private int getStat(String statName) {
	int i = 0;
	Enumeration e = m_statNames.elements();

	while (e.hasMoreElements()) {
	    Label l = (Label) e.nextElement();
	    if (l.getText().compareTo(statName) == 0) {
		return i;
	    }
	    i++;
	}
	return -1;
    }

    /** This inner class displays the graph in a canvas. */
    private static class StatisticsGraphCanvas extends Canvas implements Serializable, ComponentListener
    {
	private StatisticsGraph graph;
	/**
	 * m_width and m_height follow the canvas size, and m_iWidth and m_iHeight record the size the
	 * image was built for. createNewImage compares the two pairs.
	 */
	int m_height;
	int m_width;
	int m_iHeight;
	int m_iWidth;
	int m_cellWidth;
	int m_numRows;
	int m_numColumns;
	/**
	 * Holds m_last values, oldest first, at most m_numColumns of them, spaced m_cellWidth pixels
	 * apart.
	 */
	long[] m_values;
	/**
	 * Pixels per unit of value. It stays 1 until m_highValue reaches the image height.
	 */
	double m_factor;
	int m_last;
	long m_highValue;
	private Image m_image;
	/**
	 * True until an image has been built, and addValue drops values while it holds.
	 */
	private boolean m_firstImage;

	/**
	 * A new Canvas is 0 by 0, so no image is built here, and values are dropped until
	 * componentResized provides at least 2 by 2.
	 */
	public StatisticsGraphCanvas(StatisticsGraph g) {
	    graph = g;
	    Dimension dim = getSize();
	    m_width = dim.width;
	    m_height = dim.height;
	    m_iHeight = 0;
	    m_iWidth = 0;
	    m_cellWidth = 10;
	    addComponentListener(this);
	    m_firstImage = true;
	    m_highValue = m_height - 10;
	    m_last = 0;
	    createNewImage();
	}

	/**
	 * Zeroing the image size makes the next createNewImage rebuild at the current size with an
	 * empty history. m_highValue restarts at height minus 10, which is 40 for a 50-pixel canvas.
	 */
	public void reset() {
	    Dimension dim = getSize();
	    m_width = dim.width;
	    m_height = dim.height;
	    m_iHeight = 0;
	    m_iWidth = 0;
	    m_cellWidth = 10;
	    m_firstImage = true;
	    m_highValue = m_height - 10;
	    m_last = 0;
	    if (this.isVisible()) {
		createNewImage();
	    }
	}

	/**
	 * Acts only when the size has changed. Below 2 pixels it clears the history. Otherwise it
	 * builds a black image with one column per cell plus one, so width 95 gives 10 columns, and
	 * keeps the newest values that fit.
	 */
	private void createNewImage() {
	    // image size changed
	    if (m_iHeight != m_height || m_iWidth != m_width) {
		m_iHeight = m_height;
		m_iWidth = m_width;
		
		if (m_iHeight < 2 || m_iWidth < 2) {
		    m_last = 0;
		    return;
		}
		m_image = createImage(m_iWidth, m_iHeight);
		m_firstImage = false;
		Graphics ig = m_image.getGraphics();
		ig.setColor(Color.black);
		ig.fillRect(0, 0, m_iWidth, m_iHeight);

		int oldNumColumns = m_numColumns;
		m_numRows = m_height / m_cellWidth;
		m_numColumns = m_width / m_cellWidth + 1;
		if (m_last > 0) {
		    long[] oldValues = new long[oldNumColumns];
		    for (int i = 0; i < m_last; i++) {
			oldValues[i] = m_values[i];
		    }
		    m_values = new long[m_numColumns];
		    int last = m_last;
		    int i = 0;
		    // With 15 old values and 10 columns, values 5 to 14 are kept.
		    if (m_last > m_numColumns) {
			last = m_numColumns;
			i = m_last - m_numColumns;
			m_last = m_numColumns;
		    }
		    for (int j = 0; j < last; j++) {
			m_values[j] = oldValues[i++];
		    }
		} else {
		    m_values = new long[m_numColumns];
		}

		// Height 50 and m_highValue 200 give a factor of 48 / 200 = 0.24, which maps 200 to y 0,
		// the top row.
		if (m_highValue < m_iHeight) {
		    m_factor = 1;
		}
		else 
		    m_factor = (double) (m_iHeight - 2) / m_highValue;
	    }
	}

	/**
	 * When the chart is full, the oldest value is dropped by shifting the rest left, so with 10
	 * columns the new value lands in slot 9. The image is then redrawn and a repaint is requested.
	 */
	public void addValue(long value) {
	    if (m_firstImage) {
		return;
	    }
	    if (m_numColumns == 0) {
		return;
	    }
	    if (value > m_highValue) {
		m_highValue = value;
		if (m_highValue >= m_iHeight) {
		    m_factor = (double) (m_iHeight - 2) / m_highValue;
		}
	    }
	    if (m_last == m_numColumns) {
		for (int i = 0; i < m_last - 1; i++) {
		    m_values[i] = m_values[i + 1];		    
		}
		m_last--;
	    }
	    if (m_last < m_numColumns) {
		m_values[m_last++] = value;
	    }
	    redrawGraphImage();
	    repaint();
	}

	/**
	 * Joins neighbouring values with green lines, so fewer than two values draw nothing. A value v
	 * sits at y = height - (v * factor + 2), so at height 50 and factor 1 the value 20 lands at y
	 * 28.
	 */
	private void redrawGraphImage() {
	    // Until a resize gives at least 2 by 2 pixels there is no image to draw in.
	    if (m_image == null)
		return;
	    Graphics ig = m_image.getGraphics();
	    if (ig == null) {
		System.out.println("StatisticsGraph::paint ig == null");
		return;
	    }
	    ig.setColor(Color.black);
	    ig.fillRect(0, 0, m_iWidth, m_iHeight);
	    ig.setColor(Color.green);
	    for (int i = 0; i < m_last - 1; i++) {
		ig.drawLine(i * m_cellWidth, m_iHeight - (int) (m_values[i] * m_factor + 2),
			    (i + 1) * m_cellWidth, m_iHeight - (int) (m_values[i + 1] * m_factor + 2));
	    }
	}

	/**
	 * Skips the background clear of the default update and just draws the image.
	 */
	public void update(Graphics g) {
	    this.paint(g);
	}

	public void paint(Graphics g) {
	    if (m_height < 1 || m_width < 1) {
		return;
	    }
	    if (m_image == null) {
		Debug.out.println("StatisticsGraph:paint m_image is null");
		return;
	    }
	    
	    g.drawImage(m_image, 0, 0, null);       
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Rebuilds the image if the size changed, then redraws the kept values into it.
	 */
	public void componentResized(ComponentEvent e) {
	    Dimension dim = getSize();
	    m_width = dim.width;
	    m_height = dim.height;
	    createNewImage();
	    redrawGraphImage();
	}

	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Keeps the base class's width but asks for a height of 50 pixels.
	 */
	public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            dim.setSize(dim.width, 50);
            return dim;
	}

        public Dimension getMinimumSize() {
            Dimension dim = new Dimension();
            dim.setSize(50, 50);
            return dim;
        }

    }
}
