import com.dec.vt.lib.EventDB;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

/** Command to invoke the SourceDirGUI.
    Also holds the list of source directories.<p>
*/

public class SourceDirList {

  /**
   * Built once at class load, so the ProgramModel, GlobalState and DETAdapter singletons must
   * already be usable at that point.
   */
  private static SourceDirList m_instance = new SourceDirList();

  private Vector m_dirVector;

  private SourceDirGUI m_sourceDirGUI = null;
  private GlobalState m_globalState;
  private DETAdapter m_DETAdapter;
  private EventDB m_eventDB;

  private static final String SOURCEDIR = "SourceDirectory_";
  private static final String SOURCEDIRCOUNT = "SourceDirectoryCount";

  public static SourceDirList getInstance() {
    return m_instance;
  }

  private SourceDirList() {

    m_dirVector = new Vector();

    ProgramModel.getInstance();
    m_eventDB = ProgramModel.getEventDB();
    m_globalState = GlobalState.getInstance();
    m_DETAdapter = DETAdapter.getInstance();

    // In attached mode the list comes from the toolkit's use list; otherwise it comes from the
    // saved properties.
    if (m_DETAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED) {
      readDETSourceList();
      }
    else {
      readProperties();
      }
    }

  /** clear the dirVector.
  */
  public void clear() {
    m_dirVector.removeAllElements();
    }

  /** Add a directory to the list of directory names.
      @param directory name of a directory, full path form
  */
  public void addDirectory(String directory) {

    /* put the directory name into the list */
    m_dirVector.addElement(directory);
    }

  /**
   * Enumerates the live vector, so changing the list while enumerating affects what is seen.
   */
  public Enumeration getDirList() {
    return m_dirVector.elements();
    }

  /**
   * "a/b/c.c" gives "c.c"; a name with no slash is returned whole.
   */
  private String getBaseName(String fileName) {
    int slashPos = fileName.lastIndexOf("/");

    if (slashPos == -1) {
      return fileName;
      }
    else {
      return fileName.substring(slashPos + 1);
      }
    }

  /**
   * "a/b/c.c" gives "a/b" and "/c.c" gives ""; a name with no slash also gives "", which
   * makeFileString replaces with the working directory.
   */
  private String getDirName(String fileName) {
    int slashPos = fileName.lastIndexOf("/");

    if (slashPos == -1) {
      return "";
      }
    else {
      return fileName.substring(0, slashPos);
      }
    }

  private String makeFileString(String dirName, String fileName) {

    // An absolute file name is returned unchanged and the directory is ignored.
    if (fileName.indexOf("/") == 0) {
      return fileName;
      }

    if (dirName == null || dirName.equals("")) {
      dirName = m_eventDB.getWorkingDirectory();
      }

    if (dirName.lastIndexOf("/") != dirName.length() - 1) {
      dirName = dirName + "/";
      }

    return dirName + fileName;
    }
    
  /** canonicalize a file name by searching appropriate paths for a file
      match to the given name.
      @param fileName the name to canonicalize (can be anything
                      including a bare file name, relative path, or absolute path).
      @return the canonical file name (a full path to a file), or
              null if the file cannot be found.
  */
  String canon(String fileName) {

    String[] basePaths;    /* search paths for the file's base name */
    String[] matchPaths;   /* search paths for the basePaths entries */
    String matchFileName = null;
    final String ALT_MARKER = "~alt~";
    // The marker is searched only in the base name. "dir/foo.c~alt~2" gives a second pass with
    // base "foo.c" and match path "dir/foo.c". The exact name is always tried fully before the
    // trimmed one.
    int markerPos =
      getBaseName(fileName).lastIndexOf(ALT_MARKER);

    if (markerPos != -1) {
      basePaths = new String[2];
      matchPaths = new String[2];
      }
    else {
      basePaths = new String[1];
      matchPaths = new String[1];
      }

    matchPaths[0] = new String(fileName);/* first path to check is the fully qualified name */
    basePaths[0] = getBaseName(fileName);/* second path to check is the base (last part of the name) */
                                       /* followed by a match based on the initial part of the token */

    if (markerPos != -1) {
      basePaths[1] = basePaths[0].substring(0, markerPos);
      matchPaths[1] = fileName.substring(0, fileName.lastIndexOf(ALT_MARKER));
      }

    for (int i = 0; i < basePaths.length; i++) {
  
      /*
	Try to match the entire file name including the directory.
	If it is not starting from root, use each entry in the
	source directory list.
	*/
    
      if (matchPaths[i].indexOf("/") == 0 &&
          Util.fileExists(m_eventDB, matchPaths[i])) {
        return matchPaths[i];
        }
    
      if (matchPaths[i].indexOf("/") != 0) {
        for (Enumeration e = m_dirVector.elements (); e.hasMoreElements(); ) {
	  matchFileName = makeFileString((String) e.nextElement(), matchPaths[i]);
	  if (Util.fileExists (m_eventDB, matchFileName)) {
	    return matchFileName;
	  }
	}
      }
      
      /**
	 If that failed, cycle through all the source directories
	 looking for the base version of the file name (i.e. trim off
	 the first part of the directory name and search again).
	 */
      
      for (Enumeration e = m_dirVector.elements (); e.hasMoreElements(); ) {
        matchFileName = makeFileString ((String) e.nextElement(), basePaths[i]);
	if (Util.fileExists (m_eventDB, matchFileName)) {
	  return matchFileName;
	}
      }

      /**
	 Next try the full name and the base name in the directory of
	 the starting program file.
	 */

      String startingProgFile = ProgramModel.getInstance().getStartingProgramFile();
      matchFileName = null;
    
      if (matchFileName == null && matchPaths[i].indexOf("/") != 0) {
        matchFileName = makeFileString (getDirName (startingProgFile), matchPaths[i]);
        if (Util.fileExists (m_eventDB, matchFileName)) {
	  return matchFileName;
	}
      }
      matchFileName = makeFileString (getDirName (startingProgFile), basePaths[i]);
      if (Util.fileExists (m_eventDB, matchFileName)) {
        return matchFileName;
      }

      /**
	 Try again in the directory of the current program file.
	 */
    
      String progFile = ProgramModel.getInstance().getProgramFile();
      matchFileName = null;

      if (matchFileName == null && matchPaths[i].indexOf("/") != 0) {
        progFile = ProgramModel.getInstance().getProgramFile();
	matchFileName = makeFileString (getDirName (progFile), matchPaths[i]);
	
        if (Util.fileExists (m_eventDB, matchFileName)) {
	  return matchFileName;
        }
      }

      matchFileName = makeFileString (getDirName (progFile), basePaths[i]);
      if (Util.fileExists (m_eventDB, matchFileName)) {
	return matchFileName;
      }

      /**
	 and also the working directory.
	 */
    
      matchFileName = null;
      if (matchFileName == null && matchPaths[i].indexOf("/") != 0) {
        matchFileName = makeFileString(m_eventDB.getWorkingDirectory(), matchPaths[i]);
	if (Util.fileExists(m_eventDB, matchFileName)) {
	  return matchFileName;
	}
      }
    
      matchFileName = makeFileString(m_eventDB.getWorkingDirectory(), basePaths[i]);
      if (Util.fileExists(m_eventDB, matchFileName)) {
        return matchFileName;
      }
      } //end for

    return null;
    }

  /**
   * show the source directory dialog
   * <br>
   *
   * @param parentView window which forms the context for this command GUI
   */
  void showDialog(Frame parentView) {

    // The GUI is built once and reused by later calls.
    if (m_sourceDirGUI == null) {
      m_sourceDirGUI = new SourceDirGUI(this, parentView, true);
      }

    FrameView.autoPosition(m_sourceDirGUI);
    m_sourceDirGUI.setVisible(true);
    }

  private void readDETSourceList() {
    String[] objList = m_DETAdapter.getUseList();

    // Replaces the whole list with the toolkit's entries, in the same order.
    m_dirVector.setSize(objList.length);

    for (int i = 0; i < objList.length; i++) {
      m_dirVector.setElementAt(objList[i], i);
      }
    }

  /** Read the source directory list from the properties file.
      The properties are entered in a key/value pair.  The
      key is SOURCEDIR followed by the index; the value is the directory name.
  */
  private void readProperties() {

    // Keys are SourceDirectory_0 through SourceDirectory_(n-1). A missing count reads as -1 and
    // gives an empty list.
    int numStoredValues =
      m_globalState.m_savedState.getIntProperty(
        SOURCEDIRCOUNT, -1);

    if (numStoredValues < 0) {
      numStoredValues = 0;
      }

    m_dirVector.setSize(numStoredValues);

    for (int i = 0; i < numStoredValues; i++) {
      String value = m_globalState.m_savedState.getProperty(SOURCEDIR + i);

      m_dirVector.setElementAt(value, i);
      }

    }

  /** Write the source directory list back to the properties file.
      The properties are entered in a key/value pair.  The
      key is SOURCEDIR followed by the index; the value is the directory name.
  */
  public void writeProperties() {

    int oldNumStoredValues = m_globalState.m_savedState.getIntProperty(SOURCEDIRCOUNT, -1);

    int newNumStoredValues = m_dirVector.size();
    // Null entries are stored as "" so that every index below the count has a key.
    m_globalState.m_savedState.put(SOURCEDIRCOUNT, Integer.toString(newNumStoredValues));
  
    for (int i = 0; i < newNumStoredValues; i++) {
      String directory = (String) m_dirVector.elementAt(i);
      m_globalState.m_savedState.put(SOURCEDIR + i, (directory != null ? directory : ""));
      }

    /* remove extras */
    for (int i = newNumStoredValues; i < oldNumStoredValues; i++) {
      m_globalState.m_savedState.remove(SOURCEDIR + i);
      }
    }
  }
