import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The settings kept between sessions: text properties with typed getters, read from and written
 * to one file (GlobalState uses ~/.vtapp/state.properties).
 */
public class SavedState extends Properties {
    private File m_file;

    /** Reads the file when it exists. */
    public SavedState(File file) {
        m_file = file;
        if (!file.isFile())
            return;
        try {
            InputStream in = new FileInputStream(file);
            try {
                load(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            System.err.println("Cannot read saved state " + file + ": " + e.getMessage());
        }
    }

    public boolean getBooleanProperty(String key, boolean def) {
        String v = getProperty(key);
        return v == null ? def : Boolean.valueOf(v.trim()).booleanValue();
    }

    public int getIntProperty(String key, int def) {
        String v = getProperty(key);
        if (v == null)
            return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        if (value == null)
            super.remove(key);
        else
            super.put(key, value);
    }

    public void put(String key, boolean value) {
        super.put(key, String.valueOf(value));
    }

    public void remove(String key) {
        super.remove((Object) key);
    }

    /** Writes all properties to the file, creating its folder when needed. */
    public void saveState() {
        try {
            File dir = m_file.getParentFile();
            if (dir != null)
                dir.mkdirs();
            OutputStream out = new FileOutputStream(m_file);
            try {
                store(out, "saved state of the thread event viewer");
            } finally {
                out.close();
            }
        } catch (java.io.IOException e) {
            System.err.println("Cannot write saved state " + m_file + ": " + e.getMessage());
        }
    }
}
