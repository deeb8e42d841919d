import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Shows messages to the user in a modal dialog (on standard error when there is no display).
 * The texts of the message keys come from messages.properties. The instance ControlPanel
 * creates is the one getInstance() returns.
 */
public class MessageHandler {
    private static MessageHandler m_instance;
    private static final String[] m_titles = {"Error", "Warning", "Information"};
    private static final int[] m_images = {6, 8, 10};
    private ResourceBundle m_messages;

    public MessageHandler(Locale locale) {
        try {
            m_messages = ResourceBundle.getBundle("messages", locale);
        } catch (MissingResourceException e) {
            System.err.println("messages.properties not found");
        }
        m_instance = this;
    }

    public static synchronized MessageHandler getInstance() {
        if (m_instance == null)
            new MessageHandler(Locale.getDefault());
        return m_instance;
    }

    /** The text of a key; the key itself when there is no such key. */
    String getString(String key) {
        if (key == null || m_messages == null)
            return key;
        try {
            return m_messages.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Shows the message, with the exception's detail when one is given, and a Help button for
     * a help index of 0 or more. Returns when the user closed the dialog.
     */
    public void handleMessage(Component parent, Message msg, Exception e, long help) {
        int sev = Math.max(0, Math.min(2, msg.getSeverity()));
        String text = msg.getText();
        String detail = e == null ? null
            : e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        String[] lines = detail == null || detail.equals(text)
            ? new String[] {text} : new String[] {text, "", "Detail: " + detail};
        Debug.out.println("message: " + text + (detail == null ? "" : " (" + detail + ")"));
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(m_titles[sev] + ": " + text + (detail == null ? "" : " (" + detail + ")"));
            return;
        }
        Util.showQuestionDialog(parent, m_titles[sev], Util.getImage(m_images[sev]), lines,
                                new String[] {"OK"}, 0, help);
    }
}
