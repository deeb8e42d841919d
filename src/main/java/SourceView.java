import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Frame type to view source files.<p> */

public class SourceView extends FrameView {

  /** Single instance of a SourceView. */
  private static SourceView m_instance = new SourceView();

  /** Width of the source window. */
  private int m_sourceWidth;

   /** Height of the source window. */
  private int m_sourceHeight;

  /**
   * Return the static instance of the source view.
   * <br>
   *
   * @return static instance of the source view
   */

  public static SourceView getInstance() {
    // One shared frame, built at class load; the titled constructor creates separate frames.
    return m_instance;
    }

  private SourceView() {

    super();

    setLayout(new BorderLayout());
    // Starts hidden; showSource() makes it visible.
    setVisible(false);
    actionPanel = new java.awt.Panel();
    actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    add(actionPanel, "South");
    dismissButton = new java.awt.Button("Dismiss");
    actionPanel.add(dismissButton);
    sourceText = new java.awt.TextArea("", 20, 80);
    add(sourceText,"Center");

    addWindowListener(new SymWindow(this));

    setBackground
      (ColorDatabase.getInstance().getBackground());

    setForeground
      (ColorDatabase.getInstance().getForeground());

    setFont(Util.getDefaultFont());

    sourceText.setBackground
      (ColorDatabase.getInstance().getTextBackground());

    sourceText.setForeground
      (ColorDatabase.getInstance().getTextForeground());

    sourceText.setEditable(false);

    dismissButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Dismiss only hides the frame so the same instance can be shown again.
        setVisible(false);
        }
      });

    pack();
    }

  public SourceView(String title) {

    this(); /* call the no-parameter constructor */
    this.setTitle(title);
    }

  /** Creates the peer of the component and sets the
      font of the source text.
     */

  public void addNotify() {
    // The text font is applied once the peer exists.
    super.addNotify();

    Font textFont = Util.getTextFont();
    sourceText.setFont(textFont);
    }

  void Frame1_WindowClosing(WindowEvent event) {
    this.setVisible(false); 
    }

  private void closeWindow() {
    this.setVisible(false);
    }

  java.awt.Panel actionPanel;
  java.awt.Button dismissButton;
  java.awt.TextArea sourceText;

  private void setSource(String name)
    throws FileNotFoundException, IOException {

    ProgramModel.getInstance();
    // Replaces the whole text area contents with the file as read through the event database.
    char[] charContents = ProgramModel.getEventDB().getContents(name);
    this.sourceText.setText(String.valueOf(charContents));
    }

    /** gotoLine sets the text cursor to the appropriate line
        number and selects that line.
        @param lineNumber the line number to set selected; 1 is the first line
    */

    private void gotoLine(int lineNumber) {
      int lineCount = 0;
      int startSel = 0;
      int endSel = 0;
      int index;
      String sourceString = sourceText.getText();
      int length = sourceString.length();

      // bound the location
      if (lineNumber > length || lineNumber <= 0) {
        sourceText.setCaretPosition(startSel);
        Debug.out.println("Invalid line number (going to top): " + lineNumber);
        return;
        }

      // count forward looking for the correct line
      for (index = 0; index < length; index++) {
        if (sourceString.charAt(index) == '\n') {
          lineCount++;
          startSel = endSel;
          endSel = index;
          if (lineCount == lineNumber) {
            break;
            }
          }
        }

      // a last line with no \n after it runs to the end of the text
      if (lineCount == lineNumber - 1 && endSel < length - 1) {
        startSel = endSel;
        endSel = length;
        }

      // for all but the first line, we go past the \n
      if (startSel != 0) {
        startSel += 1;    // skip over the \n
        }

      // for all but the last line, we go past the \n 
      if (endSel != length) {
        endSel += 1;
        }

      sourceText.setCaretPosition(startSel);
      sourceText.select(startSel, endSel);
      }

  /** showSource shows a source file at a particular line number.
    The file is either handed to the attached toolkit or loaded into
    this scrollable window, which is raised to the top.<p>

    @param filename either the module name or the
    fully qualified source name.
    @param lineNumber line number to select.
    @exception FileNotFoundException the file could not be found.
    @exception IOException error reading the file.
  */

  public void showSource(String filename, int lineNumber)
  	throws FileNotFoundException, IOException {

    DETAdapter detAdapter;
    String canonName;

    ViewHandler.getInstance().setWaitCursor(true);

    detAdapter = DETAdapter.getInstance();

    try {
      /** Canonicalize the file name to ensure that it really exists; if it
          does not, throw an exception.
      */
      canonName = SourceDirList.getInstance().canon(filename);
      // An unresolved name fails here, before anything is displayed.
      if (canonName == null) {
        throw new FileNotFoundException(filename);
        }
  
      if (detAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED) {
        try {
	  // In attached mode the toolkit shows the file, and this window is left as it is.
	  detAdapter.displaySource(canonName, lineNumber);
	  }
        catch (java.io.IOException ioe) {
	  // The toolkit's java.io.IOException is rethrown as the library IOException declared by this
	  // method.
	  throw new IOException(
	    "toolkit IO broken on display of " + filename);
	  }
        }
      else {
        this.setTitle(canonName);

        /* Display the view if it is not already shown. */      

        if (!this.isVisible()) {
          // Packed only on first show; an already visible frame keeps its size.
          this.pack();
          this.setVisible(true);
          }
        else {
          // Hidden while the text is replaced and the line selected, then shown again below.
          sourceText.setVisible(false);
          }

        this.setSource(canonName);
        this.gotoLine(lineNumber);

        sourceText.setVisible(true);
        this.toFront(); // raise to top
        }
      } /* end try */
    finally {
      // The wait cursor is cleared even when the name cannot be resolved or reading fails.
      ViewHandler.getInstance().setWaitCursor(false);
      }
    }

  static class SymWindow extends WindowAdapter {

    private SourceView sourceView;

    public void windowClosing(WindowEvent event) {

      Object object = event.getSource();

      if (object == sourceView) {
        // Closing the frame only hides it, like Dismiss.
        sourceView.Frame1_WindowClosing(event);
        }
      }

    SymWindow(SourceView adaptee) {
      sourceView = adaptee;
      }

    }

  }
