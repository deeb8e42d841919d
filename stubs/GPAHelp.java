/*
 * Stand-in for GPAHelp, the wrapper of the native help-viewer library that VTHelp loads to
 * show help topics from a help file. This plain AWT version opens one small window that
 * names the help file and the topic asked for; later topics reuse that window.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

public class GPAHelp {

  private Frame m_parent;
  private String m_helpFile;
  private Frame m_window;
  private Label m_topicLabel;

  public GPAHelp(Frame parent, String helpFile) {
    m_parent = parent;
    m_helpFile = helpFile;
    }

  /** Shows the topic with this help index (0 or less: the contents). */
  public void helpOn(long topic) {
    if (m_window == null) {
      m_window = new Frame("Help - " + m_helpFile);
      m_window.setLayout(new BorderLayout(10, 10));
      m_window.add(new Label("Help file: " + m_helpFile), BorderLayout.NORTH);
      m_topicLabel = new Label();
      m_window.add(m_topicLabel, BorderLayout.CENTER);
      Button closeButton = new Button("Close");
      Panel buttons = new Panel();
      buttons.add(closeButton);
      m_window.add(buttons, BorderLayout.SOUTH);
      SymAction lSymAction = new SymAction();
      closeButton.addActionListener(lSymAction);
      m_window.addWindowListener(new SymWindow());
      }
    m_topicLabel.setText("Topic: " + (topic > 0 ? Long.toString(topic) : "contents"));
    m_window.pack();
    if (m_parent != null && m_parent.isShowing()) {
      m_window.setLocationRelativeTo(m_parent);
      }
    m_window.setVisible(true);
    m_window.toFront();
    }

  public void helpQuit() {
    if (m_window != null) {
      m_window.dispose();
      m_window = null;
      }
    }

  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      m_window.setVisible(false);
      }
    }

  class SymWindow extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      m_window.setVisible(false);
      }
    }
  }
