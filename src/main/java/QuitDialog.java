/*
 * Shows a yes/no dialog asking whether to quit. Yes posts a WINDOW_CLOSING event for the parent
 * window on the system event queue, leaving the parent's own closing handling to act; No and
 * closing the dialog only dispose it. Controls are placed by hand with a null layout and shifted
 * once by the window insets in addNotify.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * Quit dialog
 */
public class QuitDialog extends Dialog {

	public QuitDialog(Frame parent, boolean modal) {
		super(parent, modal);
		
		//{{INIT_CONTROLS
		setLayout(null);
		// The 337 by 135 area plus the insets known at this point.
		setSize(getInsets().left + getInsets().right + 337,getInsets().top + getInsets().bottom + 135);
		yesButton = new Button(" Yes ");
		yesButton.setBounds(getInsets().left + 72, getInsets().top + 80, 79, 22);
		add(yesButton);
		noButton = new Button("  No  ");
		noButton.setBounds(getInsets().left + 185, getInsets().top + 80, 79, 22);
		add(noButton);
		label1 = new Label("Do you really want to quit?",Label.CENTER);
		label1.setBounds(78,33,180,23);
		add(label1);
		setTitle("A Basic Application - Quit");
		setResizable(false);
		//}}
		
		//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		noButton.addActionListener(lSymAction);
		yesButton.addActionListener(lSymAction);
		//}}

	}

	public QuitDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
		this.setTitle(title);
	}

	/**
	 * Positions the dialog with FrameView.autoPosition before showing it.
	 */
	public void show() {
		FrameView.autoPosition(this);
		super.show();
	}

	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();
	
		// The size is recorded before the peer is created and then grown by the insets read after
		// it.
		super.addNotify();
	
		// The flag makes the inset shift happen only once if addNotify runs again.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	/**
	 * Acts only on closing events whose source is its own dialog.
	 */
	static class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == owner)
				owner.QuitDialog_WindowClosing(event);
		}
		
		SymWindow(QuitDialog adaptee) {
			owner = adaptee;
		}
		private QuitDialog owner;
	}


	void QuitDialog_WindowClosing(java.awt.event.WindowEvent event) {
		dispose();
	}

	void yesButton_Clicked(java.awt.event.ActionEvent event) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The parent must be a Window; the event goes through the queue, so the parent's window
        // listeners handle it.
        tk.getSystemEventQueue().postEvent(new WindowEvent((Window)getParent(), WindowEvent.WINDOW_CLOSING));
	}

	void noButton_Clicked(java.awt.event.ActionEvent event) {
		dispose();
	}

	//{{DECLARE_CONTROLS
	Button yesButton;
	Button noButton;
	Label label1;
	//}}

	class SymAction implements java.awt.event.ActionListener {
		/**
		 * Dispatches by the button that fired the event.
		 */
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == noButton)
				noButton_Clicked(event);
			else if (object == yesButton)
				yesButton_Clicked(event);
		}
	}
}
