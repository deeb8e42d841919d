/*
 * Loads the tips once in the constructor, keeping each non-blank line that does not start with #.
 * Each nextTip moves a shared index forward modulo the tip count and stores it as TipIndex in the
 * in-memory saved state. displayWhenVisible waits until the given window is showing, then queues
 * display on the event thread, and only if ShowTips is on. The checkbox writes ShowTips each time
 * it changes, so it takes effect at the next start-up check.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The tip of the day: one tip of resource /tips.txt (one tip a line) at a time, with Next and
 * Close, and a checkbox that turns the tips at start-up on or off (saved state "ShowTips").
 * The next start shows the tip after the last one seen ("TipIndex").
 */
public class TipOfTheDay extends Dialog {
    private Vector m_tips = new Vector();
    private int m_index;
    private TextArea tipText;
    private Checkbox showCheckbox;
    private Button nextButton;
    private Button closeButton;

    public TipOfTheDay(Frame parent) {
        super(parent, "Tip of the Day", false);
        readTips();
        SavedState state = GlobalState.getInstance().m_savedState;
        // The default of -1 makes the first nextTip show tip 0.
        m_index = state.getIntProperty("TipIndex", -1);

        setLayout(new BorderLayout(8, 8));
        setBackground(ColorDatabase.getInstance().getBackground());
        setForeground(ColorDatabase.getInstance().getForeground());
        setFont(Util.getDefaultFont());
        Label title = new Label("Did you know...");
        title.setFont(Util.getBoldFont());
        add("North", title);
        tipText = new TextArea("", 5, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
        tipText.setEditable(false);
        tipText.setBackground(ColorDatabase.getInstance().getTextBackground());
        tipText.setForeground(ColorDatabase.getInstance().getTextForeground());
        add("Center", tipText);

        Panel south = new Panel(new BorderLayout());
        showCheckbox = new Checkbox("Show tips at start-up", state.getBooleanProperty("ShowTips", true));
        south.add("West", showCheckbox);
        Panel bp = new Panel(new FlowLayout(FlowLayout.RIGHT, 8, 8));
        nextButton = new Button("Next Tip");
        closeButton = new Button("Close");
        bp.add(nextButton);
        bp.add(closeButton);
        south.add("East", bp);
        add("South", south);

        SymAction lSymAction = new SymAction();
        nextButton.addActionListener(lSymAction);
        closeButton.addActionListener(lSymAction);
        showCheckbox.addItemListener(new SymItem());
        addWindowListener(new SymWindow());
        pack();
    }

    private void readTips() {
        // If the resource is missing the list stays empty, and nextTip then shows a fixed message
        // instead of a tip.
        InputStream in = TipOfTheDay.class.getResourceAsStream("/tips.txt");
        if (in == null)
            return;
        try {
            // The file is read explicitly as UTF-8, whatever the platform's default charset.
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#"))
                    m_tips.addElement(line);
            }
            r.close();
        } catch (java.io.IOException e) {
            Debug.out.println("cannot read tips: " + e);
        }
    }

    /** Shows the next tip. */
    public void display() {
        nextTip();
        // The dialog is positioned only when it first appears, so asking for another tip while it
        // is open does not move it.
        if (!isVisible())
            FrameView.autoPosition(this, getOwner());
        setVisible(true);
        toFront();
    }

    private void nextTip() {
        if (m_tips.size() == 0) {
            tipText.setText("No tips available.");
            return;
        }
        // The index wraps at the end: with 5 tips, a saved 4 gives 0. A saved 9 left by a longer
        // tip file gives 10 % 5 = 0. A bad negative such as -3 gives -2, which is then clamped to
        // 0.
        m_index = (m_index + 1) % m_tips.size();
        if (m_index < 0)
            m_index = 0;
        tipText.setText((String) m_tips.elementAt(m_index));
        // This only updates the SavedState in memory; the file changes only when saveState runs.
        GlobalState.getInstance().m_savedState.put("TipIndex", Integer.toString(m_index));
    }

    /**
     * Shows a tip once w is first visible, unless the user turned the tips off.
     */
    public void displayWhenVisible(Window w) {
        // The flag is read from the saved state, the same key the checkbox writes.
        if (!GlobalState.getInstance().m_savedState.getBooleanProperty("ShowTips", true))
            return;
        // A window that is already showing will send no windowOpened event, so the tip is queued
        // right away.
        if (w.isShowing()) {
            displayLater();
            return;
        }
        w.addWindowListener(new SymWindowOpened());
    }

    private void displayLater() {
        // Queuing lets the window finish opening before the dialog is shown and brought to the
        // front.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                display();
            }
        });
    }

    /** Shows the tip when the window it waits for opens, once. */
    class SymWindowOpened extends WindowAdapter {
        public void windowOpened(WindowEvent event) {
            // The listener removes itself, so only the window's first opening shows a tip.
            event.getWindow().removeWindowListener(this);
            displayLater();
        }
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Only Next and Close register this listener, so any other source here means Close.
            if (event.getSource() == nextButton)
                nextTip();
            else
                setVisible(false);
        }
    }

    class SymItem implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            GlobalState.getInstance().m_savedState.put("ShowTips", showCheckbox.getState());
        }
    }

    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            setVisible(false);
        }
    }
}
