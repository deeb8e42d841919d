import java.awt.Frame;
import java.awt.GraphicsEnvironment;

/**
 * A plain error box with an OK button.
 */
public class ErrorDialog {

    /** Shows text in a modal error box over parent (on standard error when there is no display). */
    public static void show(Frame parent, String text) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("Error: " + text);
            return;
        }
        Util.showQuestionDialog(parent, "Error", Util.getImage(6), new String[] {text},
                                new String[] {"OK"}, 0, -1L);
    }
}
