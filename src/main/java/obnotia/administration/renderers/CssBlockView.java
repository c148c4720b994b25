/*
 * Renders an HTML block element in a Swing text editor as a vertically stacked box view.
 * getAttributes caches the style sheet's view attributes and rebuilds them only when the element's
 * or its grandparent's attributes change. paint uses those attributes to draw the background,
 * children, a dashed guide outline, CSS borders and a highlight overlay in that order, then
 * restores the graphics state. The layout overrides shift children by vertical alignment, and the
 * span methods widen or clamp sizes for certain element attributes and environments.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class CssBlockView extends BlockLayoutView {
  AttributeSet viewAttributes;
  StyleSheet styleSheet;
  AttributeSet cachedElementAttributes;
  AttributeSet parentAttributes;
  boolean drawBorder = true;
  Rectangle allocation;
  BackgroundPainter painter;
  /**
   * Dash pattern for the guide outline: a single value of 2 gives 2 pixels drawn, then 2 pixels
   * skipped.
   */
  static float[] dashPattern = {2f};
  static BasicStroke dashStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT,
                                                  BasicStroke.JOIN_MITER, 1f,
                                                  dashPattern, 0f);

  /**
   * Highlight colour channels are read once, when the class loads, so later changes to the system
   * colour are not picked up.
   */
  static int highlightRed = SystemColor.textHighlight.getRed();
  static int highlightGreen = SystemColor.textHighlight.getGreen();
  static int highlightBlue = SystemColor.textHighlight.getBlue();
  /**
   * The alpha of 125 out of 255 makes the highlight roughly half transparent, so block content
   * still shows through the fill.
   */
  static Color selectionColor = new Color(highlightRed, highlightGreen, highlightBlue, 125);
  /**
   * Holds the minor-axis target span from the previous layout; -1 means no layout has run yet, so
   * the first layout never triggers a height notification.
   */
  int lastTargetSpan = -1;

  public short getLeftInset() {
    // The horizontal insets include margin plus padding, while the top and bottom insets use the
    // margin alone. Each part is narrowed to short before adding, so values outside the short
    // range wrap.
    return (short) ((short) getLeftMargin() + (short) getLeftPadding());
  }

  public short getRightInset() {
    return (short) ((short) getRightMargin() + (short) getRightPadding());
  }

  public short getTopInset() {
    return (short) getTopMargin();
  }

  public short getBottomInset() {
    return (short) getBottomMargin();
  }

  public void layout(int width, int height) {
    super.layout(width, height);
  }

  /**
   * The grandparent element must exist, because the cache check and the rebuild both dereference
   * getElement().getParentElement().getParentElement().
   */
  public AttributeSet getAttributes() {
    if (styleSheet==null) {
      styleSheet = getStyleSheet();
    }
    // The cache is reused only when nothing has flagged a change and both stored copies still
    // equal the live attribute sets. Copies are compared because holding the live sets would
    // always compare equal to themselves.
    if (!attributesChanged && viewAttributes!=null &&
        cachedElementAttributes.equals(getElement().getAttributes())&&
        parentAttributes.equals(getElement().getParentElement().
                                getParentElement().getAttributes())) {
      attributesChanged = false;
      return viewAttributes;
    }
    viewAttributes = styleSheet.getViewAttributes(this);
    // Copies are taken after the view attributes are fetched, so the next call compares against
    // the exact state these attributes were built from.
    cachedElementAttributes = getElement().getAttributes().copyAttributes();
    parentAttributes = getElement().getParentElement().getParentElement().
        getAttributes().copyAttributes();
    attributesChanged = false;
    return viewAttributes;
  }


  public void paint(Graphics g, Shape allocation) {
    if (!isVisible()) {
      return;
    }
    Shape oldClip = g.getClip();
    Rectangle a = (Rectangle) allocation;
    AffineTransform oldTransform = (AffineTransform) ( (Graphics2D) g).getTransform().
        clone();
    prepareGraphics(g, a);
    // The stored rectangle is reused and overwritten in place on later paints, so anything holding
    // it sees the latest allocation.
    if (this.allocation == null) {
      this.allocation = new Rectangle(a.x, a.y, a.width, a.height);
    }
    else {
      this.allocation.x = a.x;
      this.allocation.y = a.y;
      this.allocation.width = a.width;
      this.allocation.height = a.height;
    }
    boolean backgroundImageDrawed = false;
    // When the grandparent element, or failing that the grandparent view's attributes, carry a
    // matching value, borders are prepared and the rectangle keeps its full size. Otherwise the
    // rectangle is shrunk by padding, e.g. (0,0,100,50) with padding 5 on each side becomes
    // (5,5,90,40).
    if (getParent().getParent().getElement().getAttributes().getAttribute(xorDecode("")) != null &&
        getParent().getParent().getElement().getAttributes().getAttribute(xorDecode("")).
        toString().equals(xorDecode(""))) {
      BorderPainter.prepareBorders(getAttributes(), getElement());
      backgroundImageDrawed = true;
    }
    else {
      if (getParent().getParent().getAttributes().getAttribute(xorDecode("")) !=
          null && getParent().getParent().getAttributes().getAttribute(xorDecode(
          "")).toString().equals(xorDecode(""))) {
        BorderPainter.prepareBorders(getAttributes(), getElement());
        backgroundImageDrawed = true;
      }
      else {
        a = new Rectangle(a.x + getLeftPadding(),
                                 a.y + getTopPadding(),
                                 a.width - getHorizontalPadding(),
                                 a.height - getVerticalPadding());
      }

    }

    // A new background painter is built only when none exists or its attributes no longer equal
    // the current view attributes.
    if (painter == null ||
        !painter.attributes.equals(getAttributes())) {
      painter = new BackgroundPainter(getAttributes(), getStyleSheet(), this);
    }
    if (backgroundImageDrawed) {
      painter.paintBackground(g, a.x, a.y,
                                     a.width, a.height, this);
    }
    else {
      painter.paintBackground(g, a.x, a.y,
                                     a.width, a.height, this);
    }
    int n = getViewCount();

    for (int i = 0; i < n; i++) {
      try {
        // Children are laid out against the method's allocation parameter, not the padded
        // rectangle. A failing child is printed and skipped so the remaining children still paint.
        getView(i).paint(g, getChildAllocation(i, allocation));
      }
      catch (Throwable ex) {
        ex.printStackTrace();
      }
    }
    boolean print = getContainer() != null &&
        ( (EditorContainer) getContainer()).isPrinting();
    // The dashed light-gray outline is a screen-only editing guide. It is left out while the
    // container reports printing, and the previous stroke is restored afterwards.
    if (!print && drawBorder) {
      g.setColor(Color.lightGray);
      Stroke oldStroke = ( (Graphics2D) g).getStroke();
      ( (Graphics2D) g).setStroke(dashStroke);
      g.drawRect(a.x, a.y, a.width - 1, a.height - 1);
      ( (Graphics2D) g).setStroke(oldStroke);
    }
    try {
      if (backgroundImageDrawed) {
        // The rectangle is widened by the border widths, e.g. a at (10,10,100,50) with widths 2
        // and 2 gives (8,8,102,52). The origin moves back by one width and the size grows by one
        // width.
        BorderPainter.paintBorders(this,
            new Rectangle(a.x - BorderPainter.getHorizontalBorderWidth(getAttributes(),
                                      getElement()),
                          a.y - BorderPainter.getVerticalBorderWidth(getAttributes(),
                                    getElement()),
                          a.width + BorderPainter.getHorizontalBorderWidth(getAttributes(),
                                         getElement()),
                          a.height + BorderPainter.getVerticalBorderWidth(getAttributes(),
                                          getElement())),
                 g);
      }
      else {
        BorderPainter.paintBorders(this,
            a,
            g);
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }

    // Elements listed in the document's highlightedElements get a translucent fill over the whole
    // box. setPaintMode resets the Graphics to overwrite mode afterwards.
    if (((BaseUrlDocument) getDocument()).highlightedElements.contains(getElement())) {
      g.setColor(selectionColor);
      g.fillRect(a.x, a.y, a.width, a.height);
      g.setPaintMode();
    }
    // restore the graphics state
    ( (Graphics2D) g).setTransform(oldTransform);
    // The transform and clip captured on entry are put back so that changes made while painting
    // this block do not carry over to whatever is painted next.
    g.setClip(oldClip);
  }

  public CssBlockView(Element elem) {
    // Y_AXIS makes the children stack vertically, so the major axis is vertical and the minor axis
    // horizontal.
    super(elem, Y_AXIS);
  }

  protected void layoutMajorAxisAligned(int targetSpan, int axis, int[] offsets,
                                        int[] spans) {
    // After the normal layout, the furthest child end (offset + span) is compared with targetSpan.
    // If the content already fills or exceeds it, the offsets are left unchanged.
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);

    if (offsets == null || offsets.length == 0) {
      return;
    }

    int max = 0;
    int n = spans.length;
    int offset = 0;
    for (int i = 0; i < n; i++) {
      if ( (offsets[i] + spans[i]) > max) {
        max = offsets[i] + spans[i];
      }
    }

    if (!(max < targetSpan)) {
      return;
    }

    // Alignment comes first from the element's HTML valign, then the parent element's HTML valign,
    // then the CSS vertical-align of this view.
    String valign = (String) this.getElement().getAttributes().getAttribute(
        HTML.Attribute.VALIGN);
    if (valign == null) {
      valign = (String) this.getElement().getParentElement().getAttributes().
          getAttribute(HTML.Attribute.VALIGN);
      if (valign == null) {
        Object o = this.getAttributes().getAttribute(CSS.Attribute.
            VERTICAL_ALIGN);
        if (o != null) {
          valign = o.toString();
        }
      }
    }

    // With targetSpan 100 and content ending at 60, a missing or first-matched value centers
    // (offset 20), the second value aligns to the end (offset 40), and the third keeps the
    // children at the start. Unmatched values also leave the offset at 0.
    if (valign == null || valign.equals(xorDecode(""))) {
      offset = (targetSpan - max) / 2;
    }
    else if (valign.equals(xorDecode(""))) {
      offset = targetSpan - max;
    }
    else if (valign.equals(xorDecode(""))) {
      offset = 0;
      offsets[0] = 0;
    }

    // The same offset is added to every child, so their relative spacing is preserved.
    if (offset > 0) {
      for (int j = 0; j < n; j++) {
        offsets[j] += offset;
      }
    }
  }

  protected void layoutMinorAxisAligned(int targetSpan, int axis, int[] offsets,
                                        int[] spans) {

    super.layoutMinorAxis(targetSpan, axis, offsets, spans);

    if (offsets == null || offsets.length == 0) {
      return;
    }

    int max = 0;
    int n = spans.length;
    int offset = 0;
    for (int i = 0; i < n; i++) {
      if (offsets[i] + spans[i] > max) {
        max = offsets[i] + spans[i];
      }
      // From the second child on, cell margins are counted into the used extent, but only when
      // neither this child nor the previous one has margin or padding in either its view or
      // element attributes.
      if (i > 0) {
        // check whether the margin should be added
        View child = getView(i);
        AttributeSet childAttributes = child.getAttributes();
        AttributeSet childElementAttributes = child.getElement().getAttributes();
        View previous = getView(i -1);
        AttributeSet previousAttributes = previous.getAttributes();
        AttributeSet previousElementAttributes = previous.getElement().getAttributes();

        if (i > 0) {
          if (!(BorderPainter.hasMargin(childAttributes, this.getStyleSheet()) ||
              BorderPainter.hasMargin(childElementAttributes, this.getStyleSheet()) ||
              BorderPainter.hasPadding(childAttributes, this.getStyleSheet()) ||
              BorderPainter.hasPadding(childElementAttributes, this.getStyleSheet()) ||
              BorderPainter.hasMargin(previousAttributes, this.getStyleSheet()) ||
              BorderPainter.hasMargin(previousElementAttributes, this.getStyleSheet()) ||
              BorderPainter.hasPadding(previousAttributes, this.getStyleSheet()) ||
              BorderPainter.hasPadding(previousElementAttributes, this.getStyleSheet()))) {
            int leftCellMargin = 0;
            int previousRightCellMargin = 0;
            int rightCellMargin = 0;
            if (child instanceof LayoutView) {
              leftCellMargin = ( (LayoutView) child).getLeftCellMargin();
              rightCellMargin = ( (LayoutView) child).getRightCellMargin();
            }
            else if (child instanceof IndentView) {
              leftCellMargin = ( (IndentView) child).getLeftCellMargin();
              rightCellMargin = ( (IndentView) child).getRightCellMargin();
            }
            if (i > 0 && (getView(i - 1) instanceof LayoutView)) {
              previousRightCellMargin = ( (LayoutView) getView(i - 1)).getRightCellMargin();
            }
            else if (i > 0 && (getView(i - 1) instanceof IndentView)) {
              previousRightCellMargin = ( (IndentView) getView(i - 1)).getRightCellMargin();
            }
            // Adjacent margins collapse: only the larger of the previous right margin and this
            // child's left margin is added. For example, a previous right margin of 4 and a left
            // margin of 6 add 6. The last child also adds its own right margin.
            if (previousRightCellMargin >= leftCellMargin) {
              if (i > 0) {
                max += previousRightCellMargin;
              }
            }
            else {
              if (i > 0) {
                max += leftCellMargin;
              }
            }
            if (i == n - 1) {
              max += rightCellMargin;
            }
          }
        }
      }
    }

    // This is the same alignment lookup and offset rule as on the major axis, but applied against
    // the extent that includes the collapsed cell margins.
    if (max < targetSpan) {
      // valign
      String valign = (String) this.getElement().getAttributes().getAttribute(
          HTML.Attribute.VALIGN);
      if (valign == null) {
        valign = (String) this.getElement().getParentElement().getAttributes().
            getAttribute(HTML.Attribute.VALIGN);
        if (valign == null) {
          Object o = this.getAttributes().getAttribute(CSS.Attribute.
              VERTICAL_ALIGN);
          if (o != null) {
            valign = o.toString();
          }
        }
      }

      if (valign == null || valign.equals(xorDecode(""))) {
        offset = (targetSpan - max) / 2;
      }
      else if (valign.equals(xorDecode(""))) {
        offset = targetSpan - max;
      }
      else if (valign.equals(xorDecode(""))) {
        offset = 0;
        offsets[0] = 0;
      }
    }

    if (offset > 0) {
      for (int j = 0; j < n; j++) {
        offsets[j] += offset;
      }
    }
    // A change in target span from the previous layout asks the parent to recompute this view's
    // height. The first layout only records the span.
    if (lastTargetSpan != -1) {
      if (lastTargetSpan != targetSpan) {
        notifyHeightChanged();
      }
    }
    lastTargetSpan = targetSpan;

  }

  protected SizeRequirements calculateMajorAxisRequirements(int axis,
      SizeRequirements r) {
    SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);

    // The maximum is made unbounded so the block can stretch along the major axis.
    req.maximum = Integer.MAX_VALUE;
    // In environments whose name starts with the given prefix, the vertical minimum becomes the
    // sum of the children's minimum heights. This matches computeMinimumSpan.
    if (axis == Y_AXIS &&
        HtmlEditor.environmentName.startsWith(xorDecode(""))) {
      int h = 0;
      for (int i = 0; i < getViewCount(); i++) {
        h += getView(i).getMinimumSpan(axis);
      }
      req.minimum = h;
    }

    return req;
  }

  private void notifyHeightChanged() {
    // The arguments mark only the height as changed (width false, height true) and pass no child
    // view.
    this.preferenceChanged(null, false, true);
  }

  private void notifyWidthChanged() {
    this.preferenceChanged(null, true, false);
  }

  public float getMaximumSpan(int axis) {
    // Each span getter delegates to its compute method, so the attribute-based rules below apply
    // wherever Swing queries spans.
    return computeMaximumSpan(axis);
  }

  public float computeMaximumSpan(int axis) {
    float mx = -1;
    boolean subTableInside = false;

    if (axis == X_AXIS) {
      // subTableInside is set when the element attribute equals a given value and another element
      // attribute is defined and contained with its own value, or, failing that, when the view
      // attributes hold a matching value.
      if (getElement().getAttributes().getAttribute(xorDecode("")) != null &&
          getElement().getAttributes().getAttribute(xorDecode("")).equals(
              xorDecode("")) &&
          this.getElement().getAttributes().isDefined(xorDecode("")) &&
          this.getElement().getAttributes().containsAttribute(
              xorDecode(""), this.getElement().getAttributes().getAttribute(
                  xorDecode("")))) {
        subTableInside = true;
      }
      else if (getAttributes().getAttribute(xorDecode("")) != null &&
               getAttributes().getAttribute(xorDecode("")).equals(xorDecode(""))) {
        subTableInside = true;
      }
      if (!subTableInside) {
        mx = super.getMaximumSpan(axis);
      }
      else {
        // With subTableInside, a specified width is returned with both margins added, e.g. width
        // 200 plus margins 5 and 5 gives 210. A width of -1 falls back to the normal maximum.
        mx = getSpecifiedWidth();
        if (mx != -1) {
          float span = mx + getLeftMargin() + getRightMargin();
          if (span != -1) {
            return span;
          }
        }
        mx = super.getMaximumSpan(axis);
      }
    }
    else {
      mx = super.getMaximumSpan(axis);
    }

    // In the matching environment, the vertical maximum is never allowed below the minimum height.
    if (axis == Y_AXIS &&
        HtmlEditor.environmentName.startsWith(xorDecode(""))) {
      float minheight = getMinimumSpan(axis);
      if (mx < minheight) {
        mx = minheight;
      }

    }

    return mx;
  }

  public float getPreferredSpan(int axis) {
    return computePreferredSpan(axis);
  }

  public float computePreferredSpan(int axis) {
    float mx = -1;
    boolean subTableInside = false;
    if (axis == X_AXIS) {
      if (getElement().getAttributes().getAttribute(xorDecode("")) != null &&
          getElement().getAttributes().getAttribute(xorDecode("")).equals(
              xorDecode("")) &&
          this.getElement().getAttributes().isDefined(xorDecode("")) &&
          this.getElement().getAttributes().containsAttribute(
              xorDecode(""), this.getElement().getAttributes().getAttribute(
                  xorDecode("")))) {
        subTableInside = true;
      }
      else if (getAttributes().getAttribute(xorDecode("")) != null &&
               getAttributes().getAttribute(xorDecode("")).equals(xorDecode(""))) {
        subTableInside = true;
      }

      if (!subTableInside) {
        mx = super.getPreferredSpan(axis);
      }
      else {
        mx = getSpecifiedWidth();
        if (mx != -1) {
          float span = mx + getLeftMargin() + getRightMargin();
          if (span != -1) {
            return span;
          }
        }
        mx = super.getPreferredSpan(axis);
      }
    }
    else {
      mx = super.getPreferredSpan(axis);
    }

    if (axis == Y_AXIS) {
      // For Y_AXIS, the value computed above is replaced by the children's span total from
      // sumSpans plus vertical padding. The result is then raised to the minimum in the matching
      // environment.
      mx = sumSpans(0, getViewCount(), childSpans, childOffsets) + getVerticalPadding();
      if (HtmlEditor.environmentName.startsWith(xorDecode(""))) {
        float min = getMinimumSpan(axis);
        if (mx < min) {
          mx = min;
        }
      }
    }

    return mx;
  }

  public float getMinimumSpan(int axis) {
    return computeMinimumSpan(axis);
  }

  public float computeMinimumSpan(int axis) {
    // Both horizontal checks return the default minimum, as does the final fall-through, so the
    // horizontal minimum is always the default.
    if (axis == X_AXIS) {
      if (getElement().getAttributes().getAttribute(xorDecode("")) != null &&
          getElement().getAttributes().getAttribute(xorDecode("")).equals(xorDecode("")) &&
          this.getElement().getAttributes().isDefined(xorDecode("")) &&
          this.getElement().getAttributes().containsAttribute(xorDecode(""),
              getElement().getAttributes().getAttribute(xorDecode("")))) {
        return super.getMinimumSpan(axis);
      }
      if (getAttributes().getAttribute(xorDecode("")) != null &&
          getAttributes().getAttribute(xorDecode("")).equals(xorDecode(""))) {
        return super.getMinimumSpan(axis);
      }
    }

    if (axis == Y_AXIS) {
      // In the matching environment, the vertical minimum is the children's minimum heights added
      // together, as they are stacked.
      if (HtmlEditor.environmentName.startsWith(xorDecode(""))) {
        float h = 0;
        for (int i = 0; i < getViewCount(); i++) {
          h += getView(i).getMinimumSpan(axis);
        }
        return h;
      }
      else {
        return super.getMinimumSpan(axis);
      }
    }
    return super.getMinimumSpan(axis);
  }

  protected SizeRequirements calculateMinorAxisRequirements(int axis,
      SizeRequirements r) {

    // The minor-axis minimum is capped at the largest child minimum. For example, a computed
    // minimum of 300 with children needing 120 and 80 becomes 120, letting the block shrink to its
    // widest child.
    SizeRequirements req = super.calculateMinorAxisRequirements(axis, r);
    int max = 0;

    int n = getViewCount();
    for (int i = 0; i < n; i++) {
      View v = getView(i);
      max = Math.max( (int) v.getMinimumSpan(axis), max);
    }
    req.minimum = Math.min(req.minimum, max);
    return req;
  }

  // decodes the obfuscated string constants
  private static String xorDecode(String st) {
    // An empty input is returned unchanged. This also keeps the do-while from indexing an empty
    // array, since its body runs before the length check.
    if (st.isEmpty()) return st;
    char [] cA=st.toCharArray();
    int i=0;
    do {
      // Each character is XORed with a key value picked by its position modulo 5, so the key
      // repeats every five characters.
      cA[i]^=((i%5)==0) ? 0x70 : ((i%5)==1) ? 0x32 : ((i%5)==2) ? 0x3a : ((i%5)==3) ? 0x04 : 0x3a ;
      i++;
    } while (i<cA.length);
    return new String(cA);
  }
}
