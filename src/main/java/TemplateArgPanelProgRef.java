import com.dec.vt.lib.ProgRef;
import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The editor of a program reference (Value type -2): the library in libPanel, the function in a
 * text field, and a Browse... button that picks both from the functionBrowser.
 */
public class TemplateArgPanelProgRef extends TemplateArgPanel {
    /** The library; functionBrowser sets it with setValue(new Value(library)). */
    public TemplateArgPanel libPanel;
    TextField m_function;
    Button m_browseButton;

    public TemplateArgPanelProgRef ( Frame f, TemplateArg templateArg, int width, int height ) {
	super ( f, templateArg.m_name,
		templateArg.m_description == null ? "" : templateArg.m_description, width, height );
	libPanel = new TemplateArgPanelValue ( f, "", "Library", 15, width, height / 2 );
	GridBagConstraints c = new GridBagConstraints ();
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 3;
	c.weightx = 1.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets ( 0, 5, 5, 5 );
	add ( libPanel, c );

	c = new GridBagConstraints ();
	c.gridx = 0;
	c.gridy = 2;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets ( 0, 10, 5, 5 );
	add ( new Label ( "Function" ), c );

	m_function = new TextField ( 20 );
	m_function.setFont ( Util.getTextFont () );
	c = new GridBagConstraints ();
	c.gridx = 1;
	c.gridy = 2;
	c.weightx = 1.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets ( 0, 0, 5, 5 );
	add ( m_function, c );

	m_browseButton = new Button ( "Browse..." );
	c = new GridBagConstraints ();
	c.gridx = 2;
	c.gridy = 2;
	c.insets = new Insets ( 0, 0, 5, 10 );
	add ( m_browseButton, c );
	m_browseButton.addActionListener ( new SymAction () );
    }

    /** The library and function, or null when no function is named. */
    public Value getValue () {
	String fn = m_function.getText ().trim ();
	if ( fn.length () == 0 )
	    return null;
	Value lib = libPanel.getValue ();
	return progRef ( lib == null ? "" : lib.m_string, fn );
    }

    /** A program reference value (type -2) naming the function in the library. */
    static Value progRef ( String library, String function ) {
	Value v = new Value ();
	v.m_type = -2;
	v.m_progRef = new ProgRef ();
	v.m_progRef.m_libraryRef = library;
	v.m_progRef.m_value = function;
	return v;
    }

    public void setValue ( Value v ) {
	String lib = v.m_progRef == null ? null : v.m_progRef.m_libraryRef;
	String fn = v.m_progRef == null ? null : v.m_progRef.m_value;
	libPanel.setValue ( new Value ( lib == null ? "" : lib ) );
	m_function.setText ( fn == null ? "" : fn );
    }

    void browseButton_Action ( ActionEvent event ) {
	functionBrowser fb = new functionBrowser ( m_frame, true, this );
	fb.show ();		// modal: returns when OK or Cancel hides it
	BaseData selected = fb.getSelectedObject ();
	if ( selected != null )
	    m_function.setText ( selected.name () );
	fb.dispose ();
    }

    class SymAction implements ActionListener {
	public void actionPerformed ( ActionEvent event ) {
	    if ( event.getSource () == m_browseButton )
		browseButton_Action ( event );
	}
    }
}
