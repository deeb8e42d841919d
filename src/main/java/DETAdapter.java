import com.dec.vt.lib.RemoteExec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Vector;

/**
 * Connection to the toolkit (DET) that may start this program with
 * <code>-dethost host -detport port</code>. The toolkit can start the tool and show source
 * files and help for it. Without those options the adapter is not attached
 * (DETMODE_NONE) and every caller takes its other path.
 * <p>
 * Protocol: one TCP connection to host:port, UTF-8 text, one message a line; a message is a
 * word, and for most words one space and a value that runs to the end of the line.
 * <pre>
 *   client:  HELLO
 *   toolkit: HOST &lt;host&gt;          remote host of the engine (optional)
 *            USER &lt;user&gt;          remote user (optional)
 *            PASSWORD &lt;password&gt;  remote password (optional)
 *            PROGRAM &lt;path&gt;       the program to run
 *            ARGS &lt;arguments&gt;     its arguments, as one line
 *            WD &lt;directory&gt;       its working directory
 *            SRCDIR &lt;directory&gt;   a source directory (repeated, in search order)
 *            END                  end of the setup
 *   later, client:  HELP &lt;topic&gt;          show a help topic
 *                   SOURCE &lt;file&gt; &lt;line&gt;  show a source file at a line (the number is the last word)
 *                   BYE                   the client is leaving; then it closes the connection
 *   any time, toolkit: STOP    the toolkit has stopped the tool's engine (see getStoppedByDET)
 * </pre>
 * Unknown lines are ignored. The toolkit does not answer HELP, SOURCE or BYE.
 */
public class DETAdapter {

  public static final int DETMODE_NONE = 0;
  public static final int DETMODE_ATTACHED = 1;

  private static DETAdapter m_instance = new DETAdapter();

  private int m_detMode = DETMODE_NONE;
  private Socket m_socket;
  private BufferedWriter m_out;
  private volatile boolean m_closed = false;
  private volatile boolean m_stoppedByDET = false;

  private String m_remoteHost;
  private String m_remoteUser;
  private String m_remotePassword;
  private String m_executable = "";
  private String m_args = "";
  private String m_workingDir = "";
  private Vector m_useList = new Vector();

  public static DETAdapter getInstance() {
    return m_instance;
    }

  /** Package-private so that the protocol can be tested on a fresh adapter. */
  DETAdapter() {
    }

  /**
   * Connects to the toolkit and reads its setup. If the toolkit cannot be reached the
   * reason is printed and the adapter stays unattached.
   */
  public void createToolkitObjects(String host, int port) {
    try {
      m_socket = new Socket(host, port);
      BufferedReader in = new BufferedReader(
        new InputStreamReader(m_socket.getInputStream(), "UTF-8"));
      m_out = new BufferedWriter(new OutputStreamWriter(m_socket.getOutputStream(), "UTF-8"));
      send("HELLO");
      readSetup(in);
      m_detMode = DETMODE_ATTACHED;
      Debug.out.println("DETAdapter: attached to " + host + ":" + port);
      Thread listener = new Thread(new Listener(in), "DETAdapter listener");
      listener.setDaemon(true);
      listener.start();
      }
    catch (IOException e) {
      System.err.println("Cannot connect to the toolkit at " + host + ":" + port + ": " + e.getMessage());
      closeSocket();
      }
    }

  /** Reads the toolkit's answer to HELLO, up to END. */
  void readSetup(BufferedReader in) throws IOException {
    String line;
    while ((line = in.readLine()) != null) {
      if (!parseLine(line)) {
        return;
        }
      }
    throw new IOException("the toolkit closed the connection during setup");
    }

  /** Takes one line from the toolkit; returns false for END. */
  boolean parseLine(String line) {
    int space = line.indexOf(' ');
    String word = (space < 0) ? line : line.substring(0, space);
    String value = (space < 0) ? "" : line.substring(space + 1);

    if (word.equals("END")) {
      return false;
      }
    if (word.equals("HOST")) {
      m_remoteHost = nullIfEmpty(value);
      }
    else if (word.equals("USER")) {
      m_remoteUser = nullIfEmpty(value);
      }
    else if (word.equals("PASSWORD")) {
      m_remotePassword = nullIfEmpty(value);
      }
    else if (word.equals("PROGRAM")) {
      m_executable = value;
      }
    else if (word.equals("ARGS")) {
      m_args = value;
      }
    else if (word.equals("WD")) {
      m_workingDir = value;
      }
    else if (word.equals("SRCDIR")) {
      m_useList.addElement(value);
      }
    else if (word.equals("STOP")) {
      m_stoppedByDET = true;
      }
    else {
      Debug.out.println("DETAdapter: ignored line from toolkit: " + line);
      }
    return true;
    }

  private static String nullIfEmpty(String s) {
    return s.length() == 0 ? null : s;
    }

  private synchronized void send(String line) throws IOException {
    if (m_out == null || m_closed) {
      throw new IOException("no connection to the toolkit");
      }
    m_out.write(line);
    m_out.write('\n');
    m_out.flush();
    }

  public void displayHelp(String topic) throws IOException {
    send("HELP " + topic);
    }

  public void displaySource(String fileName, int lineNumber) throws IOException {
    send("SOURCE " + fileName + " " + lineNumber);
    }

  /** Says BYE and closes the connection. */
  public void closeToolkit() {
    if (m_socket == null) {
      return;
      }
    try {
      send("BYE");
      }
    catch (IOException e) {
      Debug.out.println("DETAdapter: BYE not sent: " + e);
      }
    closeSocket();
    }

  private void closeSocket() {
    m_closed = true;
    if (m_socket != null) {
      try {
        m_socket.close();
        }
      catch (IOException e) {
        }
      }
    }

  public int getDETMode() {
    return m_detMode;
    }

  public String getRemoteHost() {
    return m_remoteHost;
    }

  public String getRemoteUser() {
    return m_remoteUser;
    }

  public String getRemotePassword() {
    return m_remotePassword;
    }

  /** The protocol carries no remote-execution setup, so this is always null. */
  public RemoteExec getRemoteExec() {
    return null;
    }

  public String getExecutable() {
    return m_executable;
    }

  public String getArgs() {
    return m_args;
    }

  public String getWorkingDir() {
    return m_workingDir;
    }

  /** The toolkit's source directories, in search order. */
  public String[] getUseList() {
    String[] list = new String[m_useList.size()];
    m_useList.copyInto(list);
    return list;
    }

  /** True once the toolkit has sent STOP. */
  public boolean getStoppedByDET() {
    return m_stoppedByDET;
    }

  /**
   * Whether the engine has exited. ControlPanel asks this after EventDB.VTServerExit(); the
   * engine stand-in runs in this process and is gone once that call returns, so it is true.
   */
  public boolean vtServerExited() {
    return true;
    }

  /** Reads what the toolkit sends after the setup (STOP) until the connection ends. */
  class Listener implements Runnable {
    private BufferedReader m_in;

    Listener(BufferedReader in) {
      m_in = in;
      }

    public void run() {
      try {
        String line;
        while ((line = m_in.readLine()) != null) {
          parseLine(line);
          }
        }
      catch (IOException e) {
        }
      Debug.out.println("DETAdapter: toolkit connection ended");
      m_closed = true;
      }
    }
  }
