import java.awt.GraphicsEnvironment;

/**
 * Tells the user about an unexpected exception and asks whether to go on.
 */
public class InternalErrorDialog {
    private static final int CONTINUE = 0;
    private static final int PRINT_TRACE = 1;
    private static final int EXIT = 2;

    /**
     * Shows the error; returns CONTINUE (0), PRINT_TRACE (1: the stack trace was printed to
     * standard error) or EXIT (2: the user chose to exit). Without a display the trace is
     * printed and 0 returned.
     */
    public int displayError(Throwable t) {
        Debug.out.println("internal error: " + t);
        if (GraphicsEnvironment.isHeadless()) {
            t.printStackTrace();
            return CONTINUE;
        }
        StackTraceElement[] st = t.getStackTrace();
        String[] lines = new String[] {
            "An unexpected internal error occurred:",
            String.valueOf(t),
            st.length > 0 ? "at " + st[0] : "",
            "",
            "You may continue, but the displays may be wrong. Exit the program?"
        };
        int answer = Util.showQuestionDialog(ControlPanel.getInstance(), "Internal Error",
                                             Util.getImage(6), lines,
                                             new String[] {"Continue", "Print Stack Trace", "Exit"},
                                             0, -1L);
        if (answer == PRINT_TRACE)
            t.printStackTrace();
        return answer < 0 ? CONTINUE : answer;
    }
}
