/*
 * Builds a modal dialog and records which button ended it. The constructor lays out the image, the
 * text lines and the buttons, and pack() sizes the dialog. show() clears the answer, positions the
 * dialog by its owner and blocks until the dialog is hidden. A button press stores the button's
 * index and hides the dialog. The Help button is not in m_buttons, so it opens help and leaves the
 * dialog up. Closing the window hides it with the answer -1.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog with an optional image, some lines of text and a row of buttons; a Help button
 * is added when the help index is 0 or more. After setVisible(true) returns, getAnswer() gives
 * the index of the chosen button, or -1 when the dialog was closed or hidden otherwise.
 */
public class QuestionDialog extends Dialog {
    /**
     * Starts at -1 and is reset to -1 by show(), so a reused dialog never reports its previous
     * answer.
     */
    private int m_answer = -1;
    private long m_help;
    private Button[] m_buttons;
    private int m_default;

    public QuestionDialog(Frame owner, String title, Image image, String[] lines, String[] buttons,
                          int defaultButton, long help) {
        // Only widens the Frame owner to a Window and delegates.
        this((Window) owner, title, image, lines, buttons, defaultButton, help);
    }

    QuestionDialog(Window owner, String title, Image image, String[] lines, String[] buttons,
                   int defaultButton, long help) {
        // Application modal: a setVisible(true) on this dialog returns only after it is hidden.
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        m_help = help;
        m_default = defaultButton;
        setLayout(new BorderLayout(10, 10));
        setBackground(ColorDatabase.getInstance().getBackground());
        setForeground(ColorDatabase.getInstance().getForeground());
        setFont(Util.getDefaultFont());

        if (image != null) {
            VTImageButton icon = new VTImageButton();
            icon.setImage(image);
            icon.setBorder(false);
            Panel p = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 10));
            p.add(icon);
            add("West", p);
        }
        // One column with as many rows as there are labels.
        Panel text = new Panel(new GridLayout(0, 1));
        for (int i = 0; lines != null && i < lines.length; i++) {
            // The -1 limit keeps trailing empty parts, so "a\n" gives two labels, the second one
            // blank; a null line shows as the text "null".
            String[] parts = String.valueOf(lines[i]).split("\n", -1);
            for (int j = 0; j < parts.length; j++)
                text.add(new Label(parts[j]));
        }
        Panel tp = new Panel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        tp.add(text);
        add("Center", tp);

        SymAction lSymAction = new SymAction();
        Panel bp = new Panel(new FlowLayout(FlowLayout.CENTER, 8, 8));
        // A null button array gives no buttons; the dialog then ends only by closing the window,
        // with answer -1.
        m_buttons = new Button[buttons == null ? 0 : buttons.length];
        for (int i = 0; i < m_buttons.length; i++) {
            m_buttons[i] = new Button(buttons[i]);
            m_buttons[i].addActionListener(lSymAction);
            bp.add(m_buttons[i]);
        }
        // Help gets no index in m_buttons, so SymAction's loop never matches it and falls through
        // to the help display.
        if (help >= 0) {
            Button helpButton = new Button("Help");
            helpButton.setActionCommand("Help");
            helpButton.addActionListener(lSymAction);
            bp.add(helpButton);
        }
        add("South", bp);
        addWindowListener(new SymWindow());
        pack();
    }

    public void show() {
        m_answer = -1;
        FrameView.autoPosition(this, getOwner());
        super.show();
    }

    /** Index of the chosen button; -1 when none was chosen. */
    public int getAnswer() {
        return m_answer;
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Sources are matched by identity; a source that is not in m_buttons can only be the
            // Help button, which shows help index m_help.
            for (int i = 0; i < m_buttons.length; i++) {
                if (event.getSource() == m_buttons[i]) {
                    m_answer = i;
                    setVisible(false);
                    return;
                }
            }
            VTHelp.getInstance().display(m_help);
        }
    }

    class SymWindow extends WindowAdapter {
        public void windowOpened(WindowEvent event) {
            // A default outside the button range, such as -1, leaves the focus wherever AWT puts
            // it.
            if (m_default >= 0 && m_default < m_buttons.length)
                m_buttons[m_default].requestFocus();
        }

        public void windowClosing(WindowEvent event) {
            // Closing the window counts as no choice.
            m_answer = -1;
            setVisible(false);
        }
    }
}
