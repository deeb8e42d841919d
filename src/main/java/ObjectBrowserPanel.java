/*
 * Shows one kind of object in a table, selected by the type code given to the constructor. refresh
 * asks the event database for the matching ids under the saved "show system events" and "show
 * deleted objects" settings, and sets the row count. The cells themselves are filled lazily: the
 * table calls cellValue, which calls populateRow, which resolves an id into a BaseData through
 * VTDatabase. m_objects holds the ids in the table's current row order, and a column sort rewrites
 * it to match. Clicking a column header sorts, a meta-click opens the object popup, and a click in
 * the first column opens the attribute window.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;

import jclass.table.JCCellPosition;
import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;

public class ObjectBrowserPanel extends VTBorderPanel
						 implements JCSelectListener, JCCellValueListener
{

protected EventDB			m_edb;
protected VTDatabase		m_vtdb;
protected GlobalState		m_global;
/**
 * Row i shows the object whose id is m_objects[i]. The array is null until the first refresh.
 */
protected long[]			m_objects;
protected ObjectPopup		m_popup;

ResizeableJCTable m_table;
private int m_row;
private int m_column;
/**
 * Flips on each header click. It starts false, so the first sort uses direction 1 and the next
 * uses direction 0.
 */
private boolean m_sortAscending;
private int m_objectType;
/**
 * The smallest row count refresh will set. The default of 1 keeps row 0 present even when there
 * are no objects.
 */
private int m_minRows = 1;

public ObjectBrowserPanel(int objectType, String[] cols)
{
	m_objectType=objectType;
	setLayout( new BorderLayout( 0, 0 ) );
    setBounds(1,1,441,315);
   
	m_table = new ResizeableJCTable();
     
	add("Center",m_table);
	ProgramModel pm=ProgramModel.getInstance();
    m_edb = pm.getEventDB();
    m_vtdb = VTDatabase.getInstance();
    m_global = GlobalState.getInstance();
	// setupTable uses m_table, so the table must be created first.
	m_popup = setupTable(cols);
}


/**
 * Columns 0 to 3 get widths of 100, 40, 80 and 120 pixels. Column 1 gets a different datatype code
 * from the others; populateRow stores a Long there, and selectBegin reads that Long back after a
 * sort.
 */
private ObjectPopup setupTable(String[] cols)
{
	m_table.setNumColumns(cols.length);
    m_table.setColumnLabels(cols);
    ColorDatabase cd=ColorDatabase.getInstance();
    
    m_table.setBackground(-998,-998,cd.getTableBackground());
    m_table.setBackground(-1,-998,cd.getTableLabel());
    m_table.setForeground(-998,-998,cd.getTableForeground());
    m_table.setSelectedForeground(null);
    m_table.setSelectedBackground(null);

      // table is not to have anything in the cells (or to accept focus)
   m_table.setNumRows(0);
   m_table.setTrackCursor(true);

   m_table.setDoubleBuffer(true);
   m_table.setTraversable( -998, -998, false );
   m_table.setTrackCursor(false);
   m_table.setBorderSides(   -998,
      				   	-998,
      				   	8 );

   m_table.setHorizSBDisplay(2);
   m_table.setVertSBDisplay(0);
   m_table.setVertSBOffset(0);

      // not editable
   m_table.setEditable( -998, -998, false );

   m_table.setAllowCellResize(2);

      //set width of the table
    m_table.setPixelWidth(0,100);
    m_table.setDatatype(-998,0,5);
    m_table.setPixelWidth(1,40);

    m_table.setDatatype(-998,1,4);
    m_table.setPixelWidth(2,80);
    m_table.setDatatype(-998,2,5);
    m_table.setPixelWidth(3,120);
    m_table.setDatatype(-998,3,5);

    m_table.setSelectionPolicy(1);
    m_table.addSelectListener(this);
    m_table.addCellValueListener(this);

	// The popup offers the creation and last-event entries but no relation entries.
	return new ObjectPopup(m_table,true,true,false);
}

/**
 * Repaint is turned off while the cells are cleared and the row count changes, then turned back
 * on. Clearing the cells makes the table ask cellValue again for every visible row. Flag bit 0x1
 * means show system events and bit 0x2 means show deleted objects, so with both settings on the
 * database gets 3.
 */
public void refresh()
{
    m_table.setRepaint(false);
    int flag=0;
    if(m_global.m_savedState.getBooleanProperty("ShowSystemEvents",false))
        flag |= 0x1;
    if(m_global.m_savedState.getBooleanProperty("ShowDeletedObjects",false))
        flag |= 0x2;
    try
    {
        m_table.clearCells();
        m_objects=m_edb.ObjectGetAll(m_objectType,flag);
        // An empty list still gets row 0, so that it asks for the "There are none." placeholder.
        m_table.setNumRows(Math.max(m_objects.length,m_minRows));
    }
    catch(BadValueException bve)
    {
        m_table.setNumRows(m_minRows);
    }

	m_table.setRepaint(true);
}

/**
 * Estimates the data rows that fit: table height divided by the height of cell (0,0), minus one
 * for the header. For example, 300 pixels with 20 pixel rows gives 14. An empty table briefly gets
 * one row so the cell can be measured, and a zero height is treated as 1 to avoid dividing by
 * zero.
 */
private int getVisibleRows()
{
    Rectangle tableBounds=m_table.getBounds();
    
    int tableHeight=tableBounds.height;
    
    int numRows=m_table.getNumRows();
    int tempRows=0;
    if(numRows==0)
    {
        m_table.setNumRows(1);
        tempRows=1;
    }

    
    Rectangle cellBounds=new Rectangle();
    m_table.getBounds(0,0,cellBounds);

    int height=cellBounds.height;
    if(height==0) height=1;
    
    if(tempRows==1)
        m_table.setNumRows(0);
    return tableHeight/height-1;
}

/**
 * Pads the table to fill the visible area. For example, 3 events with room for 14 rows gives 14
 * rows.
 */
private void rigNumRows(int numEvents)
{
    m_minRows=getVisibleRows();
    m_table.setNumRows(Math.max(numEvents,m_minRows));
}

public void paint(Graphics g)
{
    super.paint(g);
}

/**
 * Reuses the object's existing attribute window, or creates one, and makes it visible. Rows
 * without an object do nothing.
 */
void openAttributeWindow(int row,boolean b)
{
    BaseData bd=getObject(row);
    if(bd==null) return;
    FrameView fv=bd.getAttributeWindow();
    if(fv==null)
        fv=bd.createAttributeWindow();
    fv.setVisible(true);
}

/**
 * Returns null for rows past the end of the id list, such as padding or placeholder rows, and for
 * ids the database no longer knows.
 */
BaseData getObject(int row)
{
    if(row>=m_objects.length)  return null;
    long obj=m_objects[row];
    BaseData bd=null;
    try
    {
        bd=m_vtdb.getObject(obj,m_objectType);
    }
    catch(NoSuchObjectException e)
    {
        bd=null;
    }
    return bd;
}

/**
 * Event state change 2 is ignored throughout. A single click on the header row (row -1) sorts by
 * that column. Afterward the header click falls through and stops at the negative-row check.
 */
public void selectBegin(JCSelectEvent e)
{

Event evt;
JCCellPosition cell;

    if(e.getStateChange()==2) return;

    if(m_objects.length==0)
        return;


   //do column sort if that was what was selected
   if ( e.getRow() == -1
   			&& e.getEvent().clickCount < 2 )
   {

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Cells are filled lazily, so every unfilled row is populated first. Otherwise empty rows
      // would sort as blanks and the ids could not be read back from column 1.
      for(int i=m_table.getNumRows()-1;i>=0;i--)
      {
        if(m_table.getCell(i,0)==null)
            populateRow(i);
      }

      if ( m_sortAscending )
      {
         m_table.sortByColumn(e.getColumn(),null,0);
         m_sortAscending = false;
      }
      else
      {
         m_table.sortByColumn(e.getColumn(),null,1);
         m_sortAscending=true;
      }
      // The rows moved, so the ids follow them.
      for(int i=0;i<m_objects.length;i++)
         m_objects[i]=((Long)m_table.getCell(i,1)).longValue();
      setCursor(Cursor.getDefaultCursor());
     }

     evt = e.getEvent();
     cell = m_table.eventToCell(evt);
    if(cell==null)
        return;

     int row = cell.row;
     m_column = cell.column;
     if(cell.row>=m_objects.length)
        return;

    Debug.out.println("Select cell begin row "+row);


	if ( (row < 0) || (m_column < 0) )
	{
		return;
	}
	// In the AWT 1.0 event model a right-button click arrives as META_MASK. The test needs the
	// modifiers to equal it exactly, so a right click with Shift held does not open the popup.
	if ( ( evt.modifiers == Event.META_MASK)
			&&
		 e.getStateChange() != 2
        	)
	{
        m_popup.show(m_table,evt.x,evt.y,getObject(row));
		return;
    }

	if ( m_column == 0)
	{
        if(e.getStateChange()!= 2)
            openAttributeWindow(row,false);
		return;
	}
}

public void selectEnd(JCSelectEvent e) {
}

/**
 * Called when the table needs a cell value. It fills the whole row at once.
 */
public void cellValue(JCValueEvent e)
{
    populateRow(e.getRow());
}

private void populateRow(int row)
{
    // With no objects, only row 0 gets the "There are none." placeholder. Padding rows beyond the
    // ids stay blank because getObject returns null for them.
    if(m_objects.length==0)
    {
        if(row==0)
        {
            m_table.setCell(0,0,"There are none.");
            m_table.setCell(0,1,"");
            m_table.setCell(0,2,"");
            m_table.setCell(0,3,"");
        }
        return;
    }

    BaseData bd=getObject(row);
    if(bd==null) return;
    
    m_table.setCell(row,0,bd.bestName());
    m_table.setCell(row,1,new Long( bd.id() ));
    m_table.setCell(row,2,bd.variableName());
    m_table.setCell(row,3,bd.objectType());

}

}
