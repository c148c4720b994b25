/*
 * Inline view that forces a break along the X axis, so the row ends after it; other axes defer to
 * InlineView.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.InlineView;

// BR: ends the row it is in.
public class LineBreakView extends InlineView {

  public LineBreakView(Element elem) {
    super(elem);
  }

  public int getBreakWeight(int axis, float pos, float len) {
    return axis == X_AXIS ? ForcedBreakWeight : super.getBreakWeight(axis, pos, len);
  }
}
