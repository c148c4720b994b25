package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;

// A CSS block whose subclasses adjust the laid out spans and read margins and paddings.
public class BlockLayoutView extends BlockView implements PdfBoxView {
  boolean attributesChanged;
  int[] childOffsets;
  int[] childSpans;
  // set while a hook runs: its call back into layoutMajorAxis/layoutMinorAxis lays out as BoxView does
  private boolean aligning;

  public BlockLayoutView(Element elem, int axis) {
    super(elem, axis);
  }

  static int cssLength(View v, CSS.Attribute key) {
    Object value = v.getAttributes().getAttribute(key);
    return value == null ? 0 : Math.max(0, (int) CssUtils.parseLength(value.toString()));
  }

  public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    attributesChanged = true;
    super.changedUpdate(e, a, f);
  }

  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    if (aligning) {
      super.layoutMajorAxis(targetSpan, axis, offsets, spans);
      return;
    }
    aligning = true;
    try {
      layoutMajorAxisAligned(targetSpan, axis, offsets, spans);
    } finally {
      aligning = false;
    }
    childOffsets = offsets;
    childSpans = spans;
  }

  protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    if (aligning) {
      super.layoutMinorAxis(targetSpan, axis, offsets, spans);
      return;
    }
    aligning = true;
    try {
      layoutMinorAxisAligned(targetSpan, axis, offsets, spans);
    } finally {
      aligning = false;
    }
  }

  protected void layoutMajorAxisAligned(int targetSpan, int axis, int[] offsets, int[] spans) {
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);
  }

  protected void layoutMinorAxisAligned(int targetSpan, int axis, int[] offsets, int[] spans) {
    super.layoutMinorAxis(targetSpan, axis, offsets, spans);
  }

  // the laid out spans while the layout holds, else the children's preferred spans
  int sumSpans(int from, int to, int[] spans, int[] offsets) {
    int sum = 0;
    boolean laidOut = spans != null && spans.length >= to && (spans != childSpans || isLayoutValid(getAxis()));
    for (int i = from; i < to; i++) {
      sum += laidOut ? spans[i] : (int) getView(i).getPreferredSpan(getAxis());
    }
    return sum;
  }

  protected int getSpan(int axis, int childIndex) {
    return super.getSpan(axis, childIndex);
  }

  void prepareGraphics(Graphics g, Rectangle a) {
    g.clipRect(a.x, a.y, a.width, a.height);
  }

  float getSpecifiedWidth() {
    Object width = getAttributes().getAttribute(CSS.Attribute.WIDTH);
    return width == null ? -1 : CssUtils.parseLength(width.toString());
  }

  int getContentWidth() {
    return getWidth() - getLeftInset() - getRightInset();
  }

  public int getHeightInset() {
    return getTopInset() + getBottomInset();
  }

  public short getLeftInset() {
    return super.getLeftInset();
  }

  public int rightInset() {
    return getRightInset();
  }

  int getLeftMargin() {
    return cssLength(this, CSS.Attribute.MARGIN_LEFT);
  }

  int getRightMargin() {
    return cssLength(this, CSS.Attribute.MARGIN_RIGHT);
  }

  int getTopMargin() {
    return cssLength(this, CSS.Attribute.MARGIN_TOP);
  }

  int getBottomMargin() {
    return cssLength(this, CSS.Attribute.MARGIN_BOTTOM);
  }

  int getLeftPadding() {
    return cssLength(this, CSS.Attribute.PADDING_LEFT);
  }

  int getTopPadding() {
    return cssLength(this, CSS.Attribute.PADDING_TOP);
  }

  int getRightPadding() {
    return cssLength(this, CSS.Attribute.PADDING_RIGHT);
  }

  int getHorizontalPadding() {
    return getLeftPadding() + getRightPadding();
  }

  int getVerticalPadding() {
    return getTopPadding() + cssLength(this, CSS.Attribute.PADDING_BOTTOM);
  }
}
