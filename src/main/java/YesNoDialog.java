import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;

/**
 * A modal Yes/No question. Read getAnswer() after setVisible(true) returns.
 */
public class YesNoDialog extends Dialog {
    private QuestionDialog m_question;

    /**
     * @param image an Image shown beside the text, or null
     * @param question the question
     * @param line2 a second line of text, or null
     * @param yesLabel label of the Yes button, or null for "Yes"
     * @param noLabel label of the No button, or null for "No"
     * @param unused not used
     * @param help help index for a Help button, or -1
     */
    public YesNoDialog(Frame owner, String title, Object image, String question, Object line2,
                       Object yesLabel, Object noLabel, Object unused, long help) {
        super(owner, title, true);
        String[] lines = line2 == null ? new String[] {question} : new String[] {question, line2.toString()};
        String[] buttons = {yesLabel == null ? "Yes" : yesLabel.toString(),
                            noLabel == null ? "No" : noLabel.toString()};
        m_question = new QuestionDialog(owner, title, image instanceof Image ? (Image) image : null,
                                        lines, buttons, 0, help);
    }

    /** Asks the question (modal) instead of showing this dialog itself. */
    public void show() {
        m_question.setVisible(true);
    }

    public void dispose() {
        m_question.dispose();
        super.dispose();
    }

    /** True when the user chose Yes. */
    public boolean getAnswer() {
        return m_question.getAnswer() == 0;
    }
}
