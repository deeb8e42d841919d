/*
 * Modal or modeless notice that names a program image that could not be found. The caller sets the
 * name with setImageName before show, which sizes and places the dialog. OK or closing the window
 * disposes it.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//***************************************************************************
// ImageMissingDialog: the program image named by the events is not found on this machine, so
// its source and symbols cannot be shown. OK closes it.
//***************************************************************************
public class ImageMissingDialog extends Dialog
{
	Label					imageLabel;
	Button					okButton;

	public ImageMissingDialog(Frame parent, boolean modal)
	{
		super(parent, "Program Image Not Found", modal);
		Panel text = new Panel();
		text.setLayout(new GridLayout(0, 1));
		text.add(new Label("The program image named by the events is not found here:"));
		// Empty until setImageName fills it.
		imageLabel = new Label("");
		imageLabel.setFont(Util.getBoldFont());
		text.add(imageLabel);
		text.add(new Label("The events are shown, but source and symbols of the program are not."));
		add("Center", text);
		Panel buttonPanel = new Panel();
		okButton = new Button("OK");
		buttonPanel.add(okButton);
		add("South", buttonPanel);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		addWindowListener(new SymWindow());
	}

	public void setImageName(String name)
	{
		// A null or empty name is shown as "(no name)".
		imageLabel.setText((name == null || name.length() == 0) ? "(no name)" : name);
	}

	public void show()
	{
		// Packing after the name is set sizes the dialog to fit it before it is centred.
		pack();
		FrameView.autoPosition(this);
		super.show();
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			dispose();
		}
	}
}
