package obnotia.administration.renderers;

import javax.swing.text.Element;

// The block of HTML, DIV, LI and the like; subclasses decide its laid out height.
public class LayoutView extends BlockLayoutView implements PdfSwitchView {

  public LayoutView(Element elem, int axis) {
    super(elem, axis);
  }

  int getLeftCellMargin() {
    return getLeftMargin();
  }

  int getRightCellMargin() {
    return getRightMargin();
  }

  protected void layoutMajorAxisAligned(int targetSpan, int axis, int[] offsets, int[] spans) {
    super.layoutMajorAxisAligned(targetSpan, axis, offsets, spans);
    if (axis == Y_AXIS) {
      layoutHeight(targetSpan, axis, offsets, spans);
    }
  }

  int layoutHeight(int targetSpan, int axis, int[] offsets, int[] spans) {
    return sumSpans(0, spans.length, spans, offsets);
  }
}
