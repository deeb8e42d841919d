import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** StatDialog dialog is used to select the active statistics
 */

public class StatDialog extends Dialog implements ItemListener {


 /** used to point to Event database */  

 protected EventDB m_edb;


 /** list of names of statistics */ 

 String m_names[];


 /** list of intervals of statistics */  

 long m_intervals[];


 /** list of old intervals of statistics */


 long  m_oldIntervals[];

 

 /** list of flags of statistics */


 long m_flags[];
 

 /** list of last flag of statistics */
 
 
 long m_oldFlags[];


 /** list of checkboxes for statistics */


 Checkbox m_checkbox[];


 /** list of textfields for statistics */


 TextField m_textField[];


 /**number of statistics */


 int m_numStats;


/** main panel to hold display statistics */


 VTBorderPanel m_mainPanel;


/** panel to hold OK, Cancel and Help buttons */


 Panel buttonPanel;



 Button okButton;


 Button cancelButton;

 

 Button helpButton;

 

 /**
  * All statistics are read from the event database and turned into rows while the dialog is being
  * built.
  */
 public StatDialog(Frame parent, boolean modal) {

   super(parent, modal);
    
   setLayout(new BorderLayout(0,0));

   setVisible(false);

   m_mainPanel = new VTBorderPanel(10, 1);
  
   GridBagLayout mainGridBagLayout = new GridBagLayout();

   m_mainPanel.setLayout(mainGridBagLayout);

   m_mainPanel.setBounds(0, 0, 400, 400);
	 
   add("Center", m_mainPanel);

   buttonPanel = new Panel();
   buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 35, 5));
   add("South", buttonPanel);
   
   okButton = new Button();
   okButton.setLabel("OK");
   okButton.setBounds(103, 5, 31, 23);
   buttonPanel.add(okButton);

   cancelButton = new Button();
   cancelButton.setLabel("Cancel");
   cancelButton.setBounds(169, 5, 53, 23);
   buttonPanel.add(cancelButton);

   helpButton = new Button();
   helpButton.setLabel("Help");
   helpButton.setBounds(257, 5, 40, 23);
   buttonPanel.add(helpButton);
   
   setTitle("Enable Statistics");
	  
   addWindowListener(new SymWindow(this));

   SymAction lSymAction = new SymAction();
   okButton.addActionListener(lSymAction);
   helpButton.addActionListener(lSymAction);
   cancelButton.addActionListener(lSymAction);

   createStatButtons();

   this.setSize(300, 500);

   this.pack();

   } //end of constructor



/** method to create the statistics button*/


 private void createStatButtons() {

  GridBagConstraints checkBoxGridBagConstraints;
  GridBagConstraints statNameGridBagConstraints;
  GridBagConstraints statIntervalGridBagConstraints;
  GridBagConstraints textFieldGridBagConstraints;

  ProgramModel.getInstance();

  m_edb = ProgramModel.getEventDB();

  m_names = null;
  m_intervals = null;
  m_flags = null;
  m_numStats = 0;  
 
  try {

   // A BadValueException is treated the same as having no statistics.
   m_names = m_edb.ObjectGetStatisticNames(0, 0);
 
   } //end try
 
  catch (BadValueException b) {

    m_names = null;

    } //end of catch

   // With no names m_numStats stays 0, so the loops in itemStateChanged, validateIntervals and
   // okButton_Action do nothing.
   if (m_names == null || m_names.length == 0) {

      System.out.println("m_names.length == 0");
      return;
      
      } //end of if

      m_numStats = m_names.length;

      m_intervals = m_edb.ObjectGetStatisticIntervals();

      // Copies of the starting values; okButton_Action compares against them to decide which
      // settings to save.
      m_oldIntervals = new long [m_intervals.length];

      for (int i = 0; i < m_intervals.length; i++)
       m_oldIntervals[i] = m_intervals[i];

      m_flags = m_edb.ObjectGetStatisticFlags();

      m_oldFlags = new long [m_flags.length];

      for (int i = 0; i < m_flags.length; i++)
       m_oldFlags[i] = m_flags[i];

  statNameGridBagConstraints = new GridBagConstraints();
  statIntervalGridBagConstraints = new GridBagConstraints();

  Component statisticNameLabel = new Label("Statistic Name");

  Component statisticIntervalLabel = new Label("Interval (seconds)");

  statNameGridBagConstraints.gridx = 0;
  statNameGridBagConstraints.gridy = 0;
  statNameGridBagConstraints.fill = GridBagConstraints.NONE;
  statNameGridBagConstraints.anchor = GridBagConstraints.WEST;
  statNameGridBagConstraints.insets = new Insets(6, 0, 0, 0);
  ((GridBagLayout) m_mainPanel.getLayout()).setConstraints
                             (statisticNameLabel, statNameGridBagConstraints);
  m_mainPanel.add(statisticNameLabel);

  statIntervalGridBagConstraints.gridx = 1;
  statIntervalGridBagConstraints.gridy = 0;
  statIntervalGridBagConstraints.fill = GridBagConstraints.NONE;
  statIntervalGridBagConstraints.anchor = GridBagConstraints.WEST;
  statIntervalGridBagConstraints.insets = new Insets(6, 0, 0, 0);
    ((GridBagLayout) m_mainPanel.getLayout()).setConstraints
                            (statisticIntervalLabel, statIntervalGridBagConstraints);
  m_mainPanel.add(statisticIntervalLabel);

  statisticNameLabel.setFont(Util.getBoldFont());

  statisticIntervalLabel.setFont(Util.getBoldFont());

  // Row 0 holds the column headings, so statistic i goes in row i+1.
  m_checkbox = new Checkbox [m_names.length];
  m_textField = new TextField [m_names.length];

  for (int i = 0; i < m_names.length; i++) {

    /* statistics flagged with 0x4 get no check box */

    if ((m_flags[i] & 4L) != 0)
     continue;

    m_checkbox[i] = new Checkbox(m_names[i]);
    m_checkbox[i].addItemListener(this);

    checkBoxGridBagConstraints = new GridBagConstraints();
    checkBoxGridBagConstraints.gridx = 0;
    checkBoxGridBagConstraints.gridy = i+1;
    checkBoxGridBagConstraints.fill = GridBagConstraints.NONE;
    checkBoxGridBagConstraints.anchor = GridBagConstraints.WEST;
    checkBoxGridBagConstraints.insets = new Insets(6, 0, 0, 0);
    ((GridBagLayout) m_mainPanel.getLayout()).setConstraints
                                 (m_checkbox[i], checkBoxGridBagConstraints);
    m_mainPanel.add(m_checkbox[i]);

    if ((m_flags[i] & 1) != 0)
     m_checkbox[i].setState(true);
    else
     m_checkbox[i].setState(false);     

    /* if the statistic interval is present, create the text box */

    if (m_intervals[i] != 0L) {

     // Intervals are kept in microseconds and shown in seconds: 2500000 is shown as 2.5.
     double d = new Long(m_intervals[i]).doubleValue()/1e6;

     m_textField[i] = new TextField(Double.toString(d), 6);

     m_textField[i].setBackground
       (ColorDatabase.getInstance().getTextBackground());

     m_textField[i].setForeground
       (ColorDatabase.getInstance().getTextForeground());

      textFieldGridBagConstraints = new GridBagConstraints();
      textFieldGridBagConstraints.gridx = 1;
      textFieldGridBagConstraints.gridy = i+1;
      textFieldGridBagConstraints.fill = GridBagConstraints.NONE;
      textFieldGridBagConstraints.anchor = GridBagConstraints.WEST;
      textFieldGridBagConstraints.insets = new Insets(10, 0, 0, 0);
      ((GridBagLayout) m_mainPanel.getLayout()).setConstraints
                                 (m_textField[i], textFieldGridBagConstraints);
      m_mainPanel.add(m_textField[i]);

     } //end if

    } //end for

  } //end of method



/** method to track the state of a particular checkbox */ 


  public void itemStateChanged(ItemEvent e) {

   int count;
	 
   /* get the checkbox which generated the event */

   Checkbox cb = (Checkbox)e.getSource();

   /* get the checkbox number which has generated the  event */  
   for (count = 0 ; count < m_numStats; count++) {
	   
    if (cb == m_checkbox[count])	   
     break;

     } //end of for 

   
   // The event came from a checkbox that is not in the list.
   if (count == m_numStats)
     return;

   // The flag is replaced by exactly 1 or 0, which is what the == 1 test in okButton_Action relies
   // on.
   if (cb.getState()) 
    m_flags[count] = 0x1;
  
  else 
    m_flags[count] = 0x0;

  } //end of method



   /** Creates the peer of the dialog, showing the wait
 * cursor on the parent meanwhile. */


 public void addNotify() {

  // The parent shows a wait cursor while the peer is created and gets the default cursor back
  // afterwards.
  this.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

  super.addNotify();

  this.getParent().setCursor(Cursor.getDefaultCursor());

  } //end of method



  /** create the dialog with a specific title and modality.
   */


  public StatDialog(Frame parent, String title, boolean modal) {

   this(parent, modal);

   this.setTitle(title);

   } //end of constructor


public void show() {

	// The dialog is positioned before each show.
	FrameView.autoPosition(this);

	super.show();

 } //end of method



 void Dialog1_WindowClosing(WindowEvent event) {

     this.dispose();

  } //end of method



   /** method for handling the ok button.
       This will start collecting the active statistics  */


  void okButton_Action(ActionEvent event) {
   
   // Nothing is applied unless every interval field parses.
   if (validateIntervals() == false) 
    return;

   GlobalState instance = GlobalState.getInstance();

   for (int i = 0; i < m_numStats; i++) { 

    try {

     // Options are sent for every statistic, but only changed flags and intervals are written to
     // the saved state.
     if ((m_flags[i] & 0x1) != 0)
      m_edb.ObjectSetStatisticOptions(0, m_names[i], 1);

     else 
      m_edb.ObjectSetStatisticOptions(0, m_names[i], 0);

     if (m_intervals[i] != 0) 
      m_edb.ObjectSetStatisticInterval(m_names[i], (int)m_intervals[i]);

     // Saved-state keys use underscores for spaces: "My Stat" is saved as "My_Stat", and its
     // interval as "My_Stat_INTRVL".
     String statNameWithoutSpaces = m_names[i].replace(' ', '_');

     /* check to see if any of the flags have changed state */

     if (m_oldFlags[i] != m_flags[i]) {

       Debug.out.println("Setting " + statNameWithoutSpaces);

	boolean boolVal;

	if (m_flags[i] == 1)
	  boolVal = true;
	else
	  boolVal = false;

       instance.m_savedState.put(statNameWithoutSpaces, boolVal);

     } //end of if

     /* check to see if any of the intervals have changed */

     if (m_oldIntervals[i] != m_intervals[i]) {

      String intName = statNameWithoutSpaces + "_INTRVL";

      int val = (int)m_intervals[i];

      String stringVal = Integer.toString(val);

      instance.m_savedState.put(intName, stringVal);

      } //end of if

   } //end of try

    catch (VTException vte) {

     MessageHandler mh = MessageHandler.getInstance();

     // A failure is reported and the loop goes on with the next statistic; the dialog is still
     // disposed.
     mh.handleMessage(this, new Message(0, vte), null, -1L);

    } //end of catch

   } //end of for

  this.dispose();

 } //end of method



  /** method to validate the interval text box.
       An interval of 0 is raised to 1, since a measurement can't run with an interval of 0.  */


 boolean validateIntervals() {

  double intervalVal;

  for (int i = 0; i < m_numStats; i++) { 

    // Rows without a text field (zero interval or flag 0x4) keep their interval.
    if (m_textField[i] == null)
      continue;

    String interval;

    interval = m_textField[i].getText().trim();

    try {

     Double intervalValue = Double.valueOf(interval);

     intervalVal = intervalValue.doubleValue();

     // Seconds are converted to microseconds: "2.5" gives 2500000. Values that round down to 0,
     // such as "0.0000004", are raised to 1.
     m_intervals[i] = new Double(intervalVal * 1e6).longValue();

     if (m_intervals[i] == 0)  
      m_intervals[i] = 1;

     // The database and the saved state take the interval as an int, about 2147 seconds at most.
     if (m_intervals[i] > Integer.MAX_VALUE)
      throw new NumberFormatException(interval);
  
      } //end try

     catch (NumberFormatException nfe) {

      Toolkit.getDefaultToolkit().beep();

      MessageHandler.getInstance().handleMessage(
        ControlPanel.getInstance(),
        new Message(0, "NotNumber", interval),
        null,
        -1L
      );

      // Focus moves to the first field that fails to parse, and the dialog stays open.
      m_textField[i].requestFocus();

      return false;
        } //end of catch

      } //end of for

  return true;

 } //end of method



  void helpButton_Action(ActionEvent event) {

    VTHelp.getInstance().display(579L);

  } //end of method


 void cancelButton_Action(ActionEvent event) {

  this.dispose();

 } //end of method



  class SymAction implements ActionListener {

   public void actionPerformed(ActionEvent event) {

    Object object = event.getSource();

    if (object == okButton)

      okButton_Action(event);

    else if (object == helpButton)

      helpButton_Action(event);

    else if (object == cancelButton)

      cancelButton_Action(event);

   } //end of method

  } // end of inner class SymAction



  static class SymWindow extends WindowAdapter {

   private StatDialog statDialog;


   public void windowClosing(WindowEvent event) {

     Object object = event.getSource();

    if (object == statDialog)

     statDialog.Dialog1_WindowClosing(event);

   } //end of method


    SymWindow(StatDialog adaptee) {
	  
    statDialog = adaptee;

   } //end of constructor

  } //end of inner class SymWindow

}   // StatDialog
