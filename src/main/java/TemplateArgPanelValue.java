import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.TextField;

/**
 * The editor of a plain template argument: a text (Value types 15, 16, -7) or a number
 * (types 4, 5, 32, -5 hundredths, -6 hundred-thousandths) in one text field.
 */
public class TemplateArgPanelValue extends TemplateArgPanel {
    TextField m_field;
    int m_type;

    public TemplateArgPanelValue ( Frame f, TemplateArg templateArg, int width, int height ) {
	this ( f, templateArg.m_name,
	       templateArg.m_description == null ? "" : templateArg.m_description,
	       templateArg.m_type, width, height );
    }

    public TemplateArgPanelValue ( Frame f, String argname, String description, int type,
				   int width, int height ) {
	super ( f, argname, description, width, height );
	m_type = type;
	m_field = new TextField ( 20 );
	m_field.setFont ( Util.getTextFont () );
	GridBagConstraints c = new GridBagConstraints ();
	c.gridx = 0;
	c.gridy = 1;
	c.gridwidth = 3;
	c.weightx = 1.0;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets ( 0, 10, 5, 10 );
	add ( m_field, c );
    }

    /** The typed value, or null when a number does not parse. */
    public Value getValue () {
	String s = m_field.getText ().trim ();
	try {
	    return parse ( m_type, s );
	} catch ( NumberFormatException e ) {
	    Debug.out.println ( "TemplateArgPanelValue: not a number: " + s );
	    return null;
	}
    }

    /** A plain value of the type from its text; NumberFormatException when a number does not parse. */
    static Value parse ( int type, String s ) {
	Value v = new Value ();
	v.m_type = type;
	switch ( type ) {
	case 4:
	case 5:
	case 32:
	    v.m_long = Long.parseLong ( s );
	    break;
	case -5:
	    v.m_long = Math.round ( Double.parseDouble ( s ) * 100.0 );
	    break;
	case -6:
	    v.m_long = Math.round ( Double.parseDouble ( s ) * 100000.0 );
	    break;
	default:
	    v.m_string = s;
	}
	return v;
    }

    public void setValue ( Value v ) {
	String s;
	switch ( v.m_type ) {
	case 4:
	case 5:
	case 32:
	    s = String.valueOf ( v.m_long );
	    break;
	case -5:
	    s = String.valueOf ( v.m_long / 100.0 );
	    break;
	case -6:
	    s = String.valueOf ( v.m_long / 100000.0 );
	    break;
	default:
	    s = v.m_string == null ? "" : v.m_string;
	}
	m_field.setText ( s );
    }
}
