/*
 * Paints a horizontal rule as a gray line over a white one, centered in its height, stretched
 * across its row.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;

// HR: a rule across the width it is given; the PDF export leaves it out.
public class PdfHiddenView extends HiddenView {
  static final int RULE_HEIGHT = 2;

  public PdfHiddenView(Element elem) {
    super(elem);
  }

  public float getPreferredSpan(int axis) {
    // X asks for 1, but resize weight 1 lets the row stretch it; Y is the 2 pixel rule plus 8 of
    // space.
    return axis == X_AXIS ? 1 : RULE_HEIGHT + 8;
  }

  public int getResizeWeight(int axis) {
    return axis == X_AXIS ? 1 : 0;
  }

  public int getBreakWeight(int axis, float pos, float len) {
    return axis == X_AXIS ? ForcedBreakWeight : BadBreakWeight;
  }

  public void paint(Graphics g, Shape a) {
    Rectangle r = a.getBounds();
    // With height 10, y is r.y + 4.
    int y = r.y + (r.height - RULE_HEIGHT) / 2;
    g.setColor(Color.gray);
    g.drawLine(r.x, y, r.x + r.width - 1, y);
    g.setColor(Color.white);
    g.drawLine(r.x, y + 1, r.x + r.width - 1, y + 1);
  }
}
