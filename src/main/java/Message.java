import com.dec.vt.lib.VTException;

/**
 * A message for the user: a severity (0 error, 1 warning, 2 information) and a key of
 * messages.properties with its arguments {0}, {1}..., or a literal text.
 */
public class Message {
    private int m_severity;
    private String m_text;          // key, or literal text when m_isKey is false
    private boolean m_isKey;
    private String[] m_args;

    /** A message without a text of its own (the exception's detail says what happened). */
    public Message(int severity) {
        this(severity, "Unexpected", true, new String[0]);
    }

    /** A key; a text that is no key is shown as it is. */
    public Message(int severity, String key) {
        this(severity, key, true, new String[0]);
    }

    public Message(int severity, String key, String arg0) {
        this(severity, key, true, new String[] {arg0});
    }

    public Message(int severity, String key, String arg0, String arg1) {
        this(severity, key, true, new String[] {arg0, arg1});
    }

    /** isKey false: text is the literal message. */
    public Message(int severity, String text, boolean isKey) {
        this(severity, text, isKey, new String[0]);
    }

    /** The text comes from the exception. */
    public Message(int severity, VTException e) {
        this(severity, e == null ? null : e.getMessage(), false, new String[0]);
        if (m_text == null) {
            String name = e == null ? "Exception" : e.getClass().getName();
            m_text = name.substring(name.lastIndexOf('.') + 1);
        }
    }

    private Message(int severity, String text, boolean isKey, String[] args) {
        m_severity = severity;
        m_text = text;
        m_isKey = isKey;
        m_args = args;
    }

    public int getSeverity() {
        return m_severity;
    }

    /** The message text with its arguments filled in. */
    public String getText() {
        String t = m_isKey ? MessageHandler.getInstance().getString(m_text) : m_text;
        if (t == null)
            t = "";
        for (int i = 0; i < m_args.length; i++)
            t = t.replace("{" + i + "}", String.valueOf(m_args[i]));
        return t;
    }
}
