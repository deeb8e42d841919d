/*
 * Starts the application: the constructor parses command-line options and, when both -dethost and
 * -detport are given, takes its connection settings from DETAdapter. It then shows the
 * ControlPanel, connects ProgramModel with the collected host, user, password and RemoteExec, and
 * calls finishInit on the panel last. main only builds a VTApp. Any ExceptionInInitializerError,
 * InternalError or Exception thrown during startup becomes a console message, an error popup from
 * Util.showInternalError and exit status -1.
 */
import com.dec.vt.lib.RemoteExec;

public class VTApp
{

private ControlPanel m_controlPanel;
private DETAdapter m_DETAdapter = DETAdapter.getInstance();

public VTApp(String[] args) throws Exception {

    // -1 means "no port given", and DET mode below requires a value other than -1, so an explicit
    // "-detport -1" counts as absent.
    int detPort = -1;
    String host = null;
    String user = null;
    String password = null;
    String detHost = null;
    RemoteExec remoteExec = null;

    /*
     * Argument parsing
     */
    for (int i=0; i<args.length; i++) {
        // Each option that takes a value advances i past it; when the value is missing the process
        // exits with status 1 instead of reading past the array.
        if (args[i].equals("-detport")) {
            i++;
            if (i >= args.length) {
                System.err.println("no argument to -detport provided");
                System.exit(1);
            }
            String sPort = args[i];
            try {
                detPort = Integer.parseInt(sPort);
            } catch (NumberFormatException nfe) {
                System.err.println(
                    "Argument to -detport, " + sPort  +
                    ", is not a valid port number");
                System.exit(1);
            }
        } else if (args[i].equals("-h")) {
            i++;
            if (i >= args.length) {
                System.err.println("Required parm missing for " + args[i-1]);
                System.exit(1);
            }
            host = args[i];
        } else if (args[i].equals("-l")) {
            i++;
            if (i >= args.length) {
                System.err.println("Required parm missing for " + args[i-1]);
                System.exit(1);
            }
            user = args[i];
        } else if (args[i].equals("-dethost")) {
            i++;
            if (i >= args.length) {
                System.err.println("Required parm missing for " + args[i-1]);
                System.exit(1);
            }
            detHost = args[i];
        } else {
            // Unknown options are only reported; parsing continues and startup is not stopped.
            System.err.println("illegal command line argument " + args[i]);
        }
    }
    // If -dethost and -detport were set, we are in DET mode. This demands some
    // additional value-changing and initialization:
    if ((detHost != null) && (detPort != -1)) {
        m_DETAdapter.createToolkitObjects(detHost, detPort);
        // In DET mode the adapter's host always replaces -h, while -l is kept unless the adapter
        // returns a user. Outside DET mode password and remoteExec stay null.
        host = m_DETAdapter.getRemoteHost();
        String detUser = m_DETAdapter.getRemoteUser();
        if (detUser != null) {
            user = detUser;
        }
        password = m_DETAdapter.getRemotePassword();
        remoteExec = m_DETAdapter.getRemoteExec();
    }

    
    // Start running with the control panel
    m_controlPanel = new ControlPanel();
    m_controlPanel.setVisible(true);

    // Without DET mode and without -h or -l, host and user are still null here and are passed on
    // as null.
    ProgramModel.getInstance().connectTo(host, user, password, remoteExec);

    // Needs to be called at the end when everything else is up and running
    m_controlPanel.finishInit();

}   // VTApp::VTApp()

public static void main(String[] args)
{
    try
    {
        new VTApp(args);
    } catch (ExceptionInInitializerError e) {
        e.printStackTrace();
        Throwable e1 = e.getException();

        //console output
        String mssg = e1.getMessage();
        // A message containing "X11" is printed alone without a stack trace; any other failure
        // gets the generic text plus a trace.
        if (mssg != null && e1.getMessage().indexOf("X11") >= 0)
            System.err.println("dxthreads: " + mssg);
        else {
            System.err.println("dxthreads: Unexpected internal exception.");
            e1.printStackTrace();
        }
        //pop
        Util.showInternalError("Visual Threads Unexpected Internal Exception", 
            new String[] { "Exception in initializer" }, e1);
        // Each of the three handlers ends the process with the same status -1 after the popup.
        System.exit (-1);
    } catch (InternalError e) {
        //console
        String mssg = e.getMessage();
        if (mssg != null && e.getMessage().indexOf("X11") >= 0)
            System.err.println("dxthreads: " + mssg);
        else {
            System.err.println("dxthreads: Unexpected internal exception.");
            e.printStackTrace();
        }
        //pop
        Util.showInternalError("Visual Threads Unexpected Internal Exception", 
            null, e);
        System.exit (-1);
    } catch (Exception e) {
        //console
        String mssg = e.getMessage();
        if (mssg != null && e.getMessage().indexOf("X11") >= 0)
            System.err.println("dxthreads: " + mssg);
        else {
            System.err.println("dxthreads: Unexpected internal exception.");
            e.printStackTrace();
        }
        //pop
        Util.showInternalError("Visual Threads Unexpected Internal Exception", 
            null, e);
        System.exit (-1);
    }
}
}
