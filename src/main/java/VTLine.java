/*
 * Paints a two-pixel etched separator as a gray row over a white row, each as wide as the
 * component.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A thin etched horizontal separator line.
 */
public class VTLine extends Canvas {

    public Dimension getPreferredSize() {
        return new Dimension(10, 2);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        int w = getSize().width;
        g.setColor(Color.gray);
        g.drawLine(0, 0, w, 0);
        g.setColor(Color.white);
        g.drawLine(0, 1, w, 1);
    }
}
