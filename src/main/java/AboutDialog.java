/*
 * Builds a small About box: a centred column of labels over an OK button, with colours taken from
 * ColorDatabase and the font from Util. The labels give the name in 16-point bold Dialog, the
 * version, the purpose and the Java version that is running. show places the dialog against its
 * owner before showing it. The OK button and the window's close box both dispose the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Help > About: the program's name and purpose, with an OK button.
 */
public class AboutDialog extends Dialog {
    private Button okButton;

    public AboutDialog(Frame parent, boolean modal) {
        super(parent, "About", modal);
        setLayout(new BorderLayout(10, 10));
        setBackground(ColorDatabase.getInstance().getBackground());
        setForeground(ColorDatabase.getInstance().getForeground());
        setFont(Util.getDefaultFont());

        // GridLayout(0, 1) means one column with as many rows as there are labels, so adding a
        // label needs no other change.
        Panel text = new Panel(new GridLayout(0, 1));
        Label name = new Label("Thread event viewer", Label.CENTER);
        name.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 16));
        text.add(name);
        text.add(new Label("Version 1.0", Label.CENTER));
        text.add(new Label("Watches the thread events of a multithreaded program,", Label.CENTER));
        text.add(new Label("live or from a recorded trace file.", Label.CENTER));
        // The Java version is read from the running JVM when the dialog is built.
        text.add(new Label("Java " + System.getProperty("java.version"), Label.CENTER));
        Panel tp = new Panel(new FlowLayout(FlowLayout.CENTER, 20, 15));
        tp.add(text);
        add("Center", tp);

        okButton = new Button("OK");
        Panel bp = new Panel(new FlowLayout(FlowLayout.CENTER, 8, 8));
        bp.add(okButton);
        add("South", bp);
        okButton.addActionListener(new SymAction());
        addWindowListener(new SymWindow());
        // pack sizes the dialog to fit its panels, so it must come after every add.
        pack();
    }

    /**
     * The dialog is positioned against getOwner(), which is the parent frame passed to the
     * constructor.
     */
    public void show() {
        FrameView.autoPosition(this, getOwner());
        super.show();
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            dispose();
        }
    }

    /**
     * Closing the window from its frame does the same as pressing OK.
     */
    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            dispose();
        }
    }
}
