import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

//***************************************************************************
// AbstractRunDialog: the modal base of the dialogs that start a run (Run, Play Trace File,
// Attach). It holds the shared helpers, the trace file field, remembers the field values for
// Cancel, and sets the program image in the event database.
//***************************************************************************
public abstract class AbstractRunDialog extends Dialog
{
	protected ControlPanel	m_cp = ControlPanel.getInstance();
	protected ProgramModel	m_pm = ProgramModel.getInstance();
	protected DETAdapter	m_DETAdapter = DETAdapter.getInstance();
	protected VTComboBox	logComboBox;

	private String			m_logInit;
	private String			m_imageInit;
	private String			m_imageSet;

	protected AbstractRunDialog(Frame parent)
	{
		super(parent, true);
	}

	//***************************************************************************

	/** Remembers the values shown, so that Cancel can put them back. */
	protected void rememberInitialState()
	{
		m_logInit = (logComboBox == null) ? null : logComboBox.getText();
		m_imageInit = m_pm.getStartingProgramFile();
		m_imageSet = null;
	}

	/**
	 * Puts back the remembered values. program is the program shown when the user cancelled: if
	 * setProgram set another image since rememberInitialState, the earlier image is set again.
	 */
	protected void resetInitialState(String program)
	{
		if (logComboBox != null && m_logInit != null)
			logComboBox.setText(m_logInit);
		if (m_imageSet != null && m_imageInit != null && m_imageInit.length() > 0
			&& !m_imageSet.equals(m_imageInit)) {
			Debug.out.println("Cancelled with " + program + "; image back to " + m_imageInit);
			try {
				ProgramModel.getEventDB().ProcessSetImage(m_imageInit);
			} catch (VTException e) {
				Debug.out.println("Could not set the image back: " + e);
			}
		}
		m_imageSet = null;
	}

	/**
	 * Sets the program image in the event database. Returns the name, or null after telling the
	 * user why it cannot be run.
	 */
	protected String setProgram(String program)
	{
		program = (program == null) ? "" : program.trim();
		// RunDialog puts the working directory before an empty name: a directory names no program
		if (program.length() == 0 || new java.io.File(program).isDirectory()) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NoProgram"), null, -1L);
			return null;
		}
		try {
			ProgramModel.getEventDB().ProcessSetImage(program);
		} catch (NoSymbolException e) {
			// the program runs, but its symbols are not known
			Debug.out.println("No symbols in " + program);
		} catch (VTException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(0, "CannotRun", program), e, 1501L);
			return null;
		}
		m_imageSet = program;
		return program;
	}

	/** Adds c to this dialog's GridBagLayout at (x, y); fill HORIZONTAL also takes the extra width. */
	void place(Component c, int x, int y, int width, int fill, Insets insets)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = fill;
		if (fill == GridBagConstraints.HORIZONTAL)
			gbc.weightx = 1.0;
		gbc.insets = insets;
		((GridBagLayout) getLayout()).setConstraints(c, gbc);
		add(c);
	}

	/** Opens the rule setup, unless it is open already (Useage slot 4). */
	void ruleButton_Action(ActionEvent event)
	{
		if (Useage.getInstance().inUse(4))
			return;
		Useage.getInstance().setInUse(4);
		RuleSetupDialog.getInstance().show();
	}
}
