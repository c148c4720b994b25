/*
 * Gives an element a view that takes up no space and draws nothing. It still maps positions both
 * ways, so the caret and mouse hits can land on the element.
 */
package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

// An element that takes no room and paints nothing.
public class HiddenView extends View {

  public HiddenView(Element elem) {
    super(elem);
  }

  /**
   * Zero on both axes, so layout gives the element no room at all.
   */
  public float getPreferredSpan(int axis) {
    return 0;
  }

  public void paint(Graphics g, Shape a) {
  }

  public Shape modelToView(int pos, Shape a, Position.Bias b) {
    // The caret rectangle has zero width and sits at the left edge of the allocation, at its full
    // height.
    Rectangle r = a.getBounds();
    return new Rectangle(r.x, r.y, 0, r.height);
  }

  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
    // Any point inside maps to the element's start offset with forward bias. The caller must pass
    // a bias array with at least one slot.
    bias[0] = Position.Bias.Forward;
    return getStartOffset();
  }
}
