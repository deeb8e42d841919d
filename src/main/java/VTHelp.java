import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/**
 * Implements Help support for VT using HyperHelp.
 */
public final class VTHelp {

    /**
     * Used when HELPFILE is unset, empty, or names a file that does not exist.
     */
    private static final String SYSTEM_HELP_FILE =
        "/usr/opt/VisualThreads/lib/threads.hlp";

    // The following strings provide information specific to using Context
    // Sensitive Help in the DET Environment:

    private static final String VT_ETPREFIX = "_du_vthds_";

    // Value of VT_ETINDEX is used only in DET.
    private static final String VT_ETINDEX = VTHelp.VT_ETPREFIX + "home";

    private GPAHelp m_helpLib; // Object for HyperHelp library

    private DETAdapter m_detAdapter = DETAdapter.getInstance();

    static VTHelp m_VTHelpInstance;


    private VTHelp() {
    }

    /** Get an instance of the VTHelp object. */
    static synchronized VTHelp getInstance() {
        if (m_VTHelpInstance == null)
            m_VTHelpInstance = new VTHelp();
        return m_VTHelpInstance;
    }


    /**
     * Displays help information.
     *
     * @param index The help topic to display.
     */
    public void display(long index) {

        /* Display the help using the ET function, if the appropriate DET mode */
        if (m_detAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED) {
            try {

                // When sent via the DET, one of the VT_ET* constants should be
                // specified, defaulting to VT_ETINDEX:
                String context = VT_ETINDEX; // the default, in case:
                if (index > 0) context = VT_ETPREFIX + index;

                m_detAdapter.displayHelp(context);
            } catch (IOException e) {
                Debug.out.println("Error -- couldn't send help message to DET");
                MessageHandler.getInstance().handleMessage(
                    ControlPanel.getInstance(),
                    new Message(0,
                                "Unable to display the requested help topic.\n\n" +
                                "Failure attempting to communicate with the Enterprise Toolkit."),
                    e,
                    -1L);
            }
            // In attached mode the local help library is never used, even if sending failed.
            return;
        }

        /* Display the help using HyperHelp */
        if (m_helpLib == null) {
            String help_fname = System.getProperty("HELPFILE");
            if (help_fname == null || help_fname.equals(""))
                help_fname = SYSTEM_HELP_FILE;
            // Tell the user if he does not have hyperhelp installed
            if (!new File("/usr/bin/X11/hyperhelp").exists()) {
                MessageHandler.getInstance().handleMessage(
                    ControlPanel.getInstance(), new Message(0, "NoHelp"), null, -1);
                return;
            }
            if ( !(new File(help_fname).exists())) {
                help_fname = SYSTEM_HELP_FILE;  // if they damage HELPFILE
            }
            Debug.out.println("help path is " + help_fname);
            try {
                Frame helpParent = new Frame();
                m_helpLib = new  GPAHelp(helpParent,
                                         help_fname);
            } catch (java.lang.UnsatisfiedLinkError e) {
                // Tell the user we could not find the help library
                MessageHandler.getInstance().handleMessage(
                    ControlPanel.getInstance(), new Message(0, "NoHelp"), null, -1);
                return;
            } catch (java.lang.NoClassDefFoundError e) {
                // Tell the user we could not find the help library
                MessageHandler.getInstance().handleMessage(
                    ControlPanel.getInstance(), new Message(0, "NoHelp"), null, -1);
                return;
            }
        }
        if (m_helpLib == null) return;
        Debug.out.println("displaying help index " + index);
        m_helpLib.helpOn(index);
    }

    /**
     * Does nothing if the help library was never created.
     */
    public void shutDown() {
        if (m_helpLib != null) m_helpLib.helpQuit();
    }

}
