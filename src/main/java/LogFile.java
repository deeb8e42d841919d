import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.VTException;

//***************************************************************************
// LogFile: the trace file being recorded. States: 0 no name, 1 named, 2 named and checked
// writable, 3 open and recording, 4 open and paused. ControlPanel creates the one instance.
//***************************************************************************
public class LogFile
{
	public static LogFile	m_instance;

	private String			m_filename = "";
	private int				m_state = 0;

	public LogFile()
	{
		m_instance = this;
	}

	public int getState()
	{
		return m_state;
	}

	boolean isOpen()
	{
		return m_state == 3 || m_state == 4;
	}

	public String getFilename()
	{
		return m_filename;
	}

	/** Names the file (state 1, or 0 for an empty name); an open file is closed first. */
	public void setFilename(String name)
	{
		closeFile();
		m_filename = (name == null) ? "" : name.trim();
		m_state = (m_filename.length() == 0) ? 0 : 1;
	}

	/** The named file was found writable (state 2). */
	void setChecked()
	{
		if (m_state == 1)
			m_state = 2;
	}

	/** Creates the named file for writing; it is open and paused (state 4) until setLogging(true). */
	public void openFile() throws VTException
	{
		if (isOpen())
			return;
		if (m_state == 0)
			throw new LogFileException("No trace file name");
		ProgramModel.getEventDB().FileCreate(m_filename);
		m_state = 4;
		Debug.out.println("LogFile: opened " + m_filename);
	}

	/** Turns recording on (state 3) or off (state 4); nothing happens unless the file is open. */
	public void setLogging(boolean on)
	{
		if (!isOpen())
			return;
		ProgramModel.getEventDB().FileSetLogging(on);
		m_state = on ? 3 : 4;
	}

	/** Closes an open file; the name stays (state 1). */
	public void closeFile()
	{
		if (!isOpen())
			return;
		ProgramModel.getEventDB().FileClose();
		m_state = 1;
		Debug.out.println("LogFile: closed " + m_filename);
	}
}
