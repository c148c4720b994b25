package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

// The CSS borders of a block, and whether it has margins or paddings.
class BorderPainter {
  static final CSS.Attribute[] MARGINS = {CSS.Attribute.MARGIN, CSS.Attribute.MARGIN_TOP,
      CSS.Attribute.MARGIN_RIGHT, CSS.Attribute.MARGIN_BOTTOM, CSS.Attribute.MARGIN_LEFT};
  static final CSS.Attribute[] PADDINGS = {CSS.Attribute.PADDING, CSS.Attribute.PADDING_TOP,
      CSS.Attribute.PADDING_RIGHT, CSS.Attribute.PADDING_BOTTOM, CSS.Attribute.PADDING_LEFT};
  static Element preparedElement;
  static int horizontalWidth;
  static int verticalWidth;

  // resolves the border widths of the element once for the calls that follow
  static void prepareBorders(AttributeSet a, Element e) {
    horizontalWidth = CssUtils.getLeftBorderWidth(a, e) + CssUtils.getRightBorderWidth(a, e);
    verticalWidth = CssUtils.getTopBorderWidth(a, e) + CssUtils.getBottomBorderWidth(a, e);
    preparedElement = e;
  }

  static int getHorizontalBorderWidth(AttributeSet a, Element e) {
    if (e != preparedElement) {
      prepareBorders(a, e);
    }
    return horizontalWidth;
  }

  static int getVerticalBorderWidth(AttributeSet a, Element e) {
    if (e != preparedElement) {
      prepareBorders(a, e);
    }
    return verticalWidth;
  }

  static void paintBorders(View v, Rectangle r, Graphics g) {
    CssUtils.paintBorders(v, r, g);
  }

  static boolean hasMargin(AttributeSet a, StyleSheet styleSheet) {
    return isAnyDefined(a, MARGINS);
  }

  static boolean hasPadding(AttributeSet a, StyleSheet styleSheet) {
    return isAnyDefined(a, PADDINGS);
  }

  private static boolean isAnyDefined(AttributeSet a, CSS.Attribute[] keys) {
    for (CSS.Attribute key : keys) {
      if (a.getAttribute(key) != null) {
        return true;
      }
    }
    return false;
  }
}
