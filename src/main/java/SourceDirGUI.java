/*
 * Keeps a working copy of the search directories in an AWT List, which Add, Remove, Move Up and
 * Move Down edit in place. After each edit, updateButtons sets which buttons are enabled from the
 * current selection. OK rebuilds the SourceDirList from the copy in list order and persists it,
 * while Cancel and closing the window only hide the dialog. The next show reloads from the
 * SourceDirList, so unconfirmed edits are lost.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Enumeration;

/**
 * Setup &gt; Source Directories...: edits the list of directories that
 * SourceDirList.canon searches for source files. The list is copied in when the dialog is
 * shown and written back to the SourceDirList (and the saved state) only by OK.
 */
public class SourceDirGUI extends Dialog {

  private SourceDirList m_sourceDirList;

  List dirList;
  Button addButton;
  Button removeButton;
  Button upButton;
  Button downButton;
  Button okButton;
  Button cancelButton;

  public SourceDirGUI(SourceDirList sourceDirList, Frame parent, boolean modal) {
    super(parent, "Source Directories", modal);
    m_sourceDirList = sourceDirList;

    setLayout(new BorderLayout(6, 6));
    add(new Label("Directories searched for source files, in this order:"), BorderLayout.NORTH);
    dirList = new List(10, false);
    add(dirList, BorderLayout.CENTER);

    Panel sideButtons = new Panel(new GridLayout(0, 1, 0, 6));
    addButton = new Button("Add...");
    removeButton = new Button("Remove");
    upButton = new Button("Move Up");
    downButton = new Button("Move Down");
    sideButtons.add(addButton);
    sideButtons.add(removeButton);
    sideButtons.add(upButton);
    sideButtons.add(downButton);
    Panel side = new Panel(new BorderLayout());
    side.add(sideButtons, BorderLayout.NORTH);
    add(side, BorderLayout.EAST);

    Panel bottom = new Panel(new FlowLayout(FlowLayout.CENTER, 12, 6));
    okButton = new Button("  OK  ");
    cancelButton = new Button("Cancel");
    bottom.add(okButton);
    bottom.add(cancelButton);
    add(bottom, BorderLayout.SOUTH);
    setSize(520, 300);

    SymAction lSymAction = new SymAction();
    addButton.addActionListener(lSymAction);
    removeButton.addActionListener(lSymAction);
    upButton.addActionListener(lSymAction);
    downButton.addActionListener(lSymAction);
    okButton.addActionListener(lSymAction);
    cancelButton.addActionListener(lSymAction);
    dirList.addItemListener(new SymItem());
    addWindowListener(new SymWindow());
    }

  /** Shows the current list of the SourceDirList. */
  public void show() {
    // The dialog object is reused, so the old rows are cleared first; null and empty entries of
    // the SourceDirList are not copied in.
    dirList.removeAll();
    for (Enumeration e = m_sourceDirList.getDirList(); e.hasMoreElements(); ) {
      String dir = (String) e.nextElement();
      if (dir != null && dir.length() > 0) {
        dirList.add(dir);
        }
      }
    // The rebuilt list has no selection, so this leaves only Add, OK and Cancel enabled.
    updateButtons();
    super.show();
    }

  private void updateButtons() {
    // getSelectedIndex is -1 with no selection. For example, with 3 rows and row 2 selected,
    // Remove and Move Up are enabled but Move Down is not.
    int sel = dirList.getSelectedIndex();
    removeButton.setEnabled(sel >= 0);
    upButton.setEnabled(sel > 0);
    downButton.setEnabled(sel >= 0 && sel < dirList.getItemCount() - 1);
    }

  /**
   * Selecting from code does not raise an ItemEvent, so SymItem never sees it and the buttons are
   * updated here directly.
   */
  private void select(int index) {
    dirList.select(index);
    dirList.makeVisible(index);
    updateButtons();
    }

  void addButton_Action() {
    // The chooser opens at the selected directory, or at the process's working directory when
    // nothing is selected.
    String initialPath = dirList.getSelectedItem();
    if (initialPath == null) {
      initialPath = System.getProperty("user.dir");
      }
    String dir = new VTUnixDirectoryDialog("Add Source Directory", (Frame) getOwner(), true,
      VTUnixDirectoryDialog.DIRS_ONLY).displayDialog(initialPath, "*");
    // A null or blank result adds nothing.
    if (dir == null || dir.trim().length() == 0) {
      return;
      }
    // The duplicate test is exact string equality on the trimmed text, so two spellings of one
    // directory, such as with and without a trailing separator, both get added.
    dir = dir.trim();
    // A directory already in the list is selected rather than added twice.
    for (int i = 0; i < dirList.getItemCount(); i++) {
      if (dirList.getItem(i).equals(dir)) {
        select(i);
        return;
        }
      }
    dirList.add(dir);
    select(dirList.getItemCount() - 1);
    }

  void removeButton_Action() {
    int sel = dirList.getSelectedIndex();
    if (sel < 0) {
      return;
      }
    dirList.remove(sel);
    if (dirList.getItemCount() > 0) {
      // Keeps the selection at the same place, or on the new last row. For example, removing row 2
      // of 3 leaves 2 rows and selects min(2, 1) = 1.
      select(Math.min(sel, dirList.getItemCount() - 1));
      }
    else {
      // With the list empty there is nothing to select, and this disables Remove, Move Up and Move
      // Down.
      updateButtons();
      }
    }

  /** Moves the selected entry by delta places (-1 up, +1 down). */
  void move(int delta) {
    int sel = dirList.getSelectedIndex();
    int to = sel + delta;
    // Moving the first row up (to = -1) or the last row down does nothing.
    if (sel < 0 || to < 0 || to >= dirList.getItemCount()) {
      return;
      }
    String dir = dirList.getItem(sel);
    // After the removal the later rows shift down by one, so inserting at to still lands exactly
    // there. For example, [a, b, c] with b moved down becomes [a, c] and then [a, c, b].
    dirList.remove(sel);
    dirList.add(dir, to);
    select(to);
    }

  void okButton_Action() {
    // Clearing first makes the list order, top to bottom, the new search order.
    m_sourceDirList.clear();
    for (int i = 0; i < dirList.getItemCount(); i++) {
      m_sourceDirList.addDirectory(dirList.getItem(i));
      }
    m_sourceDirList.writeProperties();
    // The List keeps its rows after hiding, but show rebuilds them before the next use.
    setVisible(false);
    }

  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object object = event.getSource();
      if (object == addButton)
        addButton_Action();
      else if (object == removeButton)
        removeButton_Action();
      else if (object == upButton)
        move(-1);
      else if (object == downButton)
        move(1);
      else if (object == okButton)
        okButton_Action();
      else if (object == cancelButton)
        setVisible(false);
      }
    }

  class SymItem implements java.awt.event.ItemListener {
    public void itemStateChanged(java.awt.event.ItemEvent event) {
      updateButtons();
      }
    }

  class SymWindow extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      // Closing the window is the same as Cancel: nothing is written back.
      setVisible(false);
      }
    }
  }
