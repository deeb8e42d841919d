import com.dec.vt.lib.TemplateArg;
import com.dec.vt.lib.Value;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

import jclass.bwt.JCLabel;

/**
 * Subclass this class to provide an editor for a template arg type.
 * You need to subclass for each new arg type.  The derived class must
 * implement the getValue() and setValue() methods, which should contain
 * the logic to get and set values from the underlying UI components.
 */
public abstract class TemplateArgPanel extends VTBorderPanel {
    JCLabel jCLabel1;
    Label label1;
    Frame m_frame;

    public TemplateArgPanel ( Frame f, TemplateArg templateArg,
			      int width, int height ) {
	this ( f, templateArg.m_name, templateArg.m_description,
	       width, height );
    }

    public TemplateArgPanel ( Frame f, String argname, String description,
			      int width, int height ) {
	// The border title is "<argname>", or there is no title when argname is null or empty.
	super ( ( argname != null && argname.length() > 0
		  ? "<" + argname + ">"
		  : null ),
		VTBorderPanel.PLAIN );
	m_frame = f;
	setLayout(new GridBagLayout());
	setSize ( width, height );
	// description must not be null. An empty description adds no label; otherwise the label fills
	// row 0 across three columns.
	if ( description.length() > 0 ) {
	    label1 = new Label ( description );
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth = 3;
	    c.anchor = GridBagConstraints.WEST;
	    c.fill = GridBagConstraints.NONE;
	    c.insets = new Insets(0, 10, 5, 0);
	    ( ( GridBagLayout ) getLayout() ).setConstraints ( label1, c );
	    add ( label1 );
	}
    }


    /**
     * Implement this method to retrieve the value from your derived panel.
     */
    public abstract Value getValue();

    public abstract void setValue ( Value v );

    /**
     * Define the weight of this panel w/r/t to other panels.
     */
    public int getWeight() {
	// The default weight is 1 unless a subclass overrides it.
	return 1;
    }
}
