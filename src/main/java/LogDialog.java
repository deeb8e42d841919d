import com.dec.vt.lib.VTException;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

//***************************************************************************
// LogDialog: names, checks and opens the trace file that LogFile records, asking for a name with a
// save dialog when needed. ControlPanel creates the one instance.
//***************************************************************************
public class LogDialog
{
	public static LogDialog	m_instance;

	/** getFilenameAndOpen results: the open failed (ask again), the file is open, the user cancelled */
	static final int		OPEN_FAILED = 0;
	static final int		OPENED = 1;
	static final int		CANCELLED = 2;

	Frame					m_frame;

	public LogDialog(Frame frame)
	{
		m_frame = frame;
		m_instance = this;
	}

	//***************************************************************************

	/**
	 * Names the trace file without opening it, closing one that is open. A non-empty name must be
	 * writable (state 2); an empty name clears it (state 0). False after telling the user why.
	 */
	public boolean setAndVerifyFile(String name)
	{
		LogFile lf = LogFile.m_instance;
		name = (name == null) ? "" : name.trim();
		if (name.length() > 0 && !canWrite(name)) {
			MessageHandler.getInstance().handleMessage(m_frame, new Message(0, "CannotWriteTrace", name), null, -1L);
			return false;
		}
		lf.setFilename(name);
		lf.setChecked();
		return true;
	}

	/**
	 * Names and opens the trace file (state 4; the caller turns recording on). With an empty name
	 * the user is asked for one. False after telling the user why, or when the user cancelled.
	 */
	public boolean setAndOpenFile(String name)
	{
		name = (name == null) ? "" : name.trim();
		if (name.length() == 0)
			return getFilenameAndOpen() == OPENED;
		return open(name);
	}

	/**
	 * Asks for a trace file name and opens it. Returns OPENED, CANCELLED, or OPEN_FAILED (0) when
	 * the chosen file could not be opened, so that a caller looping while the result is 0 asks
	 * again until the file is open or the user cancels.
	 */
	public int getFilenameAndOpen()
	{
		FileDialog fd = new FileDialog(m_frame, "Record Trace File", FileDialog.SAVE);
		String init = LogFile.m_instance.getFilename();
		ControlPanel.initFileBrowser(fd, init.length() > 0 ? init : System.getProperty("user.dir"));
		if (init.length() == 0)
			fd.setFile("trace.trc");
		fd.setVisible(true);
		String file = fd.getFile();
		String dir = fd.getDirectory();
		fd.dispose();
		if (file == null)
			return CANCELLED;
		String name = (dir == null) ? file : new File(dir, file).getPath();
		return open(name) ? OPENED : OPEN_FAILED;
	}

	//***************************************************************************

	boolean open(String name)
	{
		if (!setAndVerifyFile(name))
			return false;
		try {
			LogFile.m_instance.openFile();
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(m_frame, new Message(0, "CannotWriteTrace", name), e, -1L);
			return false;
		}
		ControlPanel cp = ControlPanel.getInstance();
		if (cp != null) {
			cp.setWritingFile(name);
			cp.setWritingFileEnable(true);
		}
		return true;
	}

	/** An existing file must be a writable file; a new one needs a writable folder. */
	static boolean canWrite(String name)
	{
		File f = new File(name).getAbsoluteFile();
		if (f.exists())
			return f.isFile() && f.canWrite();
		File dir = f.getParentFile();
		return dir != null && dir.isDirectory() && dir.canWrite();
	}
}
