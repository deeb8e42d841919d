/*
 * Stand-in for the toolkit (an IDE) that can start the tool with -dethost/-detport and show
 * source files and help topics for it. It listens on 127.0.0.1, answers a connecting VTApp
 * with the program, arguments, working directory and source directories given on its own
 * command line, and prints every request it receives (HELP, SOURCE, BYE) to standard output.
 * Typing "stop" on its standard input sends STOP to the connected VTApp.
 * The line protocol is described at the top of DETAdapter.java.
 *
 *   java -cp target/classes ToolkitStandIn -port 7777 -program /path/prog -args "a b"
 *        -wd /dir -src /dir1 -src /dir2 [-host h] [-user u] [-password p]
 *
 * Port 0 picks a free port; the port used is printed on the first line.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class ToolkitStandIn {

  private static Vector m_setup = new Vector();  // the lines answering HELLO
  private static Writer m_client;                 // the connected VTApp, for STOP

  public static void main(String[] args) throws IOException {
    int port = -1;
    for (int i = 0; i + 1 < args.length; i += 2) {
      String opt = args[i], value = args[i + 1];
      if (opt.equals("-port")) port = Integer.parseInt(value);
      else if (opt.equals("-program")) m_setup.addElement("PROGRAM " + value);
      else if (opt.equals("-args")) m_setup.addElement("ARGS " + value);
      else if (opt.equals("-wd")) m_setup.addElement("WD " + value);
      else if (opt.equals("-src")) m_setup.addElement("SRCDIR " + value);
      else if (opt.equals("-host")) m_setup.addElement("HOST " + value);
      else if (opt.equals("-user")) m_setup.addElement("USER " + value);
      else if (opt.equals("-password")) m_setup.addElement("PASSWORD " + value);
      else port = -1;
      }
    if (port < 0 || args.length % 2 != 0) {
      System.err.println("usage: ToolkitStandIn -port N [-program path] [-args text] [-wd dir]"
        + " [-src dir]... [-host h] [-user u] [-password p]");
      System.exit(1);
      }

    ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
    System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
    System.out.flush();

    Thread console = new Thread() {
      public void run() {
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
          String line;
          while ((line = in.readLine()) != null) {
            if (line.trim().equals("stop")) send("STOP");
            }
          }
        catch (IOException e) {
          }
        }
      };
    console.setDaemon(true);
    console.start();

    while (true) {
      Socket socket = server.accept();
      serve(socket);
      }
    }

  /** Serves one VTApp until it says BYE or closes the connection. */
  private static void serve(Socket socket) {
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
      synchronized (ToolkitStandIn.class) {
        m_client = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
        }
      String line;
      while ((line = in.readLine()) != null) {
        System.out.println(line);
        System.out.flush();
        if (line.equals("HELLO")) {
          for (int i = 0; i < m_setup.size(); i++) send((String) m_setup.elementAt(i));
          send("END");
          }
        else if (line.equals("BYE")) {
          break;
          }
        }
      }
    catch (IOException e) {
      System.out.println("connection failed: " + e.getMessage());
      }
    synchronized (ToolkitStandIn.class) {
      m_client = null;
      }
    try {
      socket.close();
      }
    catch (IOException e) {
      }
    System.out.println("connection closed");
    System.out.flush();
    }

  private static synchronized void send(String line) throws IOException {
    if (m_client == null) {
      System.out.println("no VTApp connected");
      return;
      }
    m_client.write(line + "\n");
    m_client.flush();
    }
  }
