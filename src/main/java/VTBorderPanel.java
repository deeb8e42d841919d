/*
 * Panel that draws a rectangular border, either beveled (INSET) or in one contrast color (PLAIN),
 * set in from the panel edge, with an optional title cut into the top edge. Insets are thickness
 * plus offset plus inset on every side, so laid-out children stay inside the border. Colors and
 * title metrics are set in addNotify, once font metrics are available, and paint relies on them.
 * NestedBorderPanel adds an inner Panel in the center of a BorderLayout and exposes it through
 * getNestedPanel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

import symantec.itools.awt.util.ColorUtils;

public class VTBorderPanel extends Panel {

    private int borderThickness;
    private int borderOffset;
    private int borderInset;
    private int textHeight;
    private int textWidth;
    private int textYPosition;
    private Insets insets;
    private Color highlightColor;
    private Color darkShadowColor;
    private Color textColor;
    private Style style;
    private String title;

    /**
     * Styles are compared by identity; addNotify tests only for PLAIN, so any other value, null
     * included, is drawn as INSET.
     */
    public static final Style INSET = new Style();
    public static final Style PLAIN = new Style();

    static class Style {}

    public VTBorderPanel() {
        this(null, 1, 1, 1, INSET);
    }

    public VTBorderPanel(int offset, Style style) {
        this(null, offset, 1, 1, style);
    }

    public VTBorderPanel(String title) {
        this(title, 1, 1, 1, INSET);
    }

    public VTBorderPanel(String title, Style style) {
        this(title, 1, 1, 1, style);
    }

    public VTBorderPanel(int offset, int inset) {
        this(null, offset, inset, 1, INSET);
    }

    public VTBorderPanel(int offset, int inset, int thickness) {
        this(null, offset, inset, thickness, INSET);
    }

    public VTBorderPanel(String title, int offset, int inset, 
		       int thickness, Style style) {
	// Offset and inset are clamped to at least 1 and thickness to at least 0; thickness 0 makes
	// paint draw nothing.
	if (offset < 1) {
	    offset = 1;
	}
	if (inset < 1) {
	    inset = 1;
	}
	if (thickness < 0) {
	    thickness = 0;
	}
	this.borderOffset = offset;
	this.borderInset = inset;
	this.borderThickness = thickness;
	this.style = style;
	insets = computeInsets();
	if (title != null) {
	    // One space on each side widens the gap cleared in the border around the title text.
	    this.title = " " + title + " ";
	}
    }

    public static NestedBorderPanel createNestedBorderPanel(String title, int offset,
							    int inset,
							    int thickness,
							    Style style) {
	return new NestedBorderPanel(title, offset, inset, thickness, style);
    }

    /**
     * All four sides are equal, e.g. thickness 1, offset 1, inset 1 gives 3 pixels each.
     */
    private Insets computeInsets() {
	return 	new Insets(borderThickness + borderOffset + borderInset,
			   borderThickness + borderOffset + borderInset,
			   borderThickness + borderOffset + borderInset,
			   borderThickness + borderOffset + borderInset);
    }

    public Insets getInsets() {
	return insets;
    }

    /**
     * Older AWT name for getInsets; both return the same cached Insets object.
     */
    public Insets insets() {
	return insets;
    }

    private boolean isNearlyBlack(Color color) {
	// Near black means every RGB component is 20 or less.
	if ((color.getGreen() > 20) || (color.getRed() > 20) || (color.getBlue() > 20)) {
	    return false;
	}
	return true;
    }

    public void addNotify() {
	super.addNotify();
	// PLAIN uses one color for both highlight and shadow: white on a near-black background,
	// otherwise black. INSET derives lighter and darker shades from the background.
	if (style == PLAIN) {
	    if (isNearlyBlack(getBackground())) {
		highlightColor = darkShadowColor = Color.white;
	    } else {
		highlightColor = darkShadowColor = Color.black;
	    }
	} else {
	    highlightColor = ColorUtils.calculateHilightColor(getBackground());
	    darkShadowColor = ColorUtils.calculateShadowColor(getBackground());
	}

	FontMetrics fm = getFontMetrics(getFont());
	// oldHalf is 0 on the first call because textHeight starts at 0.
	int oldHalf = textHeight/2;
	textHeight = fm.getMaxAscent() + fm.getMaxDescent();
	// Do extra initialization if we have a titled border
	if (title != null) {
	    // Half the text height is added so the border line runs through the middle of the title;
	    // e.g. a text height of 14 turns offset 1 into 8. The half an earlier addNotify added is
	    // taken off first.
	    borderOffset = textHeight/2 + borderOffset - oldHalf;
	    // The inset grows by the same half height so children start below the title, not under it.
	    borderInset = textHeight/2 + borderInset - oldHalf;
	    textWidth = fm.stringWidth(title);
	    // The baseline at max ascent puts the top of the title at y 0.
	    textYPosition = fm.getMaxAscent();
	    if (isNearlyBlack(getBackground())) {
		textColor = Color.white;
	    } else {
		textColor = Color.black;
	    }
	}
	// Offset and inset may have just changed, so the cached insets are rebuilt.
	insets = computeInsets();
    }


    public void paint(Graphics g) {
	if (borderThickness < 1) {
	    return;
	}
	Dimension dim = getSize();

	g.setColor(darkShadowColor);

	// Shadow lines form the top and left edges, one per thickness step, each moving inward by i;
	// e.g. width 100, offset 1, thickness 1 draws the top line from (1,1) to (98,1).
	for(int i = 0; i < borderThickness ; i++) {
	    g.drawLine(i + borderOffset, i + borderOffset, 
		       (dim.width - (i + 1 + borderOffset)), i + borderOffset);
	    g.drawLine(i + borderOffset, i + 1 + borderOffset, 
		       i + borderOffset, dim.height - (i + 1 + borderOffset));
	}
	g.setColor(highlightColor);
	// Highlight lines form the bottom and right edges; with width 100, height 50, offset 1,
	// thickness 1, the bottom runs (1,48)-(98,48) and the right runs (98,1)-(98,48).
	for(int i = 1; i <= borderThickness ; i++) {
	    g.drawLine(i - 1 + borderOffset, dim.height - (i + borderOffset), 
		       dim.width - (i + borderOffset), 
		       dim.height - (i + borderOffset));

	    g.drawLine(dim.width - (i + borderOffset),
		       i + borderOffset - 1, dim.width - (i + borderOffset), 
		       dim.height - (i + borderOffset));
	}
	
	if (title != null) {
	    // Cutout space in border where the optional title goes
	    g.clearRect(borderOffset + borderThickness + 10, 0, 
                textWidth, textHeight);
	    // Print the optional title
	    g.setColor(textColor);
	    // The text starts 10 pixels past the outer border edge, the same x as the cleared
	    // rectangle, so it sits inside the gap.
	    g.drawString(title, borderOffset + borderThickness + 10,
			 textYPosition);
	}
    }

	public static class NestedBorderPanel extends VTBorderPanel {
	private Panel innerPanel = new Panel();

	/**
	 * Private, so instances come only from createNestedBorderPanel.
	 */
	private NestedBorderPanel(String title, int offset, int inset, int thickness,
				  Style style) {
	    super(title, offset, inset, thickness, style);
	    this.setLayout(new BorderLayout());
	    this.add(innerPanel, BorderLayout.CENTER);
	}

	Panel getNestedPanel() {
	    return innerPanel;
	}
    }
} // VTBorderPanel
