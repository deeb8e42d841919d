import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Tracing output. {@link #out} prints to standard output only in debug mode (system property
 * vt.debug=true); otherwise everything written to it is discarded.
 */
public class Debug {
    public static boolean m_debugMode = "true".equals(System.getProperty("vt.debug"));

    public static PrintStream out = m_debugMode ? System.out : new PrintStream(new OutputStream() {
        public void write(int b) {}
        public void write(byte[] b, int off, int len) {}
    });
}
