/*
 * Lays out an element as a block whose height depends on a collapsed flag that is stored in the
 * element's attributes. The constructor reads the stored attribute and calls setCollapsed.
 * setCollapsed sets the flag, writes the matching attribute inside the document's
 * beginUpdate/endUpdate pair, and asks for a relayout. While the flag is false, layoutHeight
 * recomputes viewHeight from the first child, and the span getters report that value on the Y
 * axis. While the flag is true, all sizing falls back to the superclass. paint clips the children
 * to viewHeight when the flag is false, then draws a grey label and an L-shaped guide line in the
 * left indent.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;

public class CollapsibleView extends LayoutView {

  /** Fixed view height used while collapsed is false
  * */
  int viewHeight = 50;

  /** Collapsed state flag
  * */
  boolean collapsed = false;

  //for collapsing label
  static Font labelFont = new Font(decode(""),
      Font.BOLD, 11);
  /**
   * Width added to the left inset; the guide line is drawn at indent / 3, which is 6 pixels for 20
   * by integer division.
   */
  short indent = 20;

  /**
   * Updated from the allocation and the label font's metrics on every paint; they stay zero until
   * the first paint.
   */
  public int originX = 0;
  public int originY = 0;
  public int labelWidth = 0;
  public int labelHeight = 0;

  public CollapsibleView(Element elem, int axis) {
    super(elem, axis);

    //check the collapsed state of the element
    if (elem.getAttributes().getAttribute(decode("")) != null) {
      if (elem.getAttributes().isDefined(decode(""))) {
        String value = elem.getAttributes().getAttribute(decode("")).toString();

        if (value.equals(decode(""))) {
          setCollapsed(true);
        } else {
          if (value.equals(decode("")))
            setCollapsed(false);
        }
      }
    }

  }

  /**
   * Returns the fixed view height on the Y axis while collapsed is false.
   */
  public float getMaximumSpan(int axis) {

    // Only the Y axis is overridden, and only while collapsed is false; the X axis and the true
    // state defer to the superclass.
    if (collapsed) {
      return super.getMaximumSpan(axis);
    } else {
      if (axis != View.Y_AXIS) {
        return super.getMaximumSpan(axis);
      } else {
        if (!collapsed) {
          return viewHeight;
        } else {
          return super.getMaximumSpan(axis);
        }
      }
    }
  }

  public float getPreferredSpan(int axis) {
    if (collapsed) {
      return super.getPreferredSpan(axis);
    } else {
      if (axis != View.Y_AXIS) {
        return super.getPreferredSpan(axis);
      } else {
        if (!collapsed) {
          return viewHeight;
        } else {
          return super.getPreferredSpan(axis);
        }
      }
    }
  }

  /**
   * Follows the same rule as getMaximumSpan, so minimum, preferred and maximum height all equal
   * viewHeight when collapsed is false, which pins the height.
   */
  public float getMinimumSpan(int axis) {
    if (collapsed) {
      return super.getMinimumSpan(axis);
    } else {
      if (axis != View.Y_AXIS) {
        return super.getMinimumSpan(axis);
      } else {
        if (!collapsed) {
          return viewHeight;
        } else {
          return super.getMinimumSpan(axis);
        }
      }
    }
  }

  /**
   * With collapsed false, the height is built up in one of three ways. If the first child is an
   * IndentView, it is that child's first inner view's preferred height plus its indent. If the
   * first child is anything else, it is 30. With no children it starts at 0. The top inset is then
   * added in every case, so a 40-pixel inner view with indent 10 and top inset 5 gives 55. The
   * result is stored in viewHeight, which the span getters and paint use.
   */
  int layoutHeight(int targetSpan, int axis, int[] offsets, int[] spans) {

    if (collapsed) {
      return super.layoutHeight(targetSpan, axis, offsets, spans);
    } else {

      viewHeight = 0;
      if (getViewCount() > 0) {
        if (getView(0) instanceof IndentView) {
          viewHeight = ((int) getView(0).getView(0).getPreferredSpan(View.Y_AXIS));
          viewHeight += ((IndentView) getView(0)).getIndent();
        } else {
          viewHeight = 30;
        }
      }

      viewHeight += getTopInset();

      return viewHeight;
    }
  }

  /**
   * Shifts children right by indent beyond the superclass inset, leaving the strip where the guide
   * line is drawn.
   */
  public short getLeftInset() {
    return (short) (super.getLeftInset() + indent);
  }

  /**
   * The flag is set before the attribute is written, so the relayout requested at the end sees the
   * new state. AbstractElement refuses attribute changes from a thread that does not hold the
   * document's write lock, so the write sits between the document's beginUpdate and endUpdate.
   */
  public void setCollapsed(boolean state) {

    this.collapsed = state;
    ((BaseUrlDocument) getDocument()).beginUpdate();

    if (collapsed) {

      ((AbstractDocument.AbstractElement) getElement()).
          addAttribute(decode(""), decode(""));
    } else {
      ((AbstractDocument.AbstractElement) getElement()).
          addAttribute(decode(""), decode(""));
    }

    ((BaseUrlDocument) getDocument()).endUpdate();
    // Tells the parent the height changed, so it lays this view out again and reads the new spans.
    preferenceChanged(null, false, true);
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public void paint(Graphics g, Shape s) {

    Rectangle bounds = (s instanceof Rectangle) ?
        ((Rectangle) s) : s.getBounds();

    // Recorded before any drawing, so the public fields reflect the latest allocation.
    originX = bounds.x;
    originY = bounds.y;

    //pre-calculate label size
    labelWidth = g.getFontMetrics(labelFont).stringWidth(decode(""));
    labelHeight = g.getFontMetrics(labelFont).getHeight();

    // With collapsed false, bounds.height is cut to viewHeight and the clip narrowed to it, so
    // child content below that height is not drawn.
    if (!collapsed) {

      bounds.height = viewHeight;

      // The previous clip is kept and restored after the children paint, so the label and guide
      // line are not limited by the narrowed clip.
      Rectangle clip = (Rectangle) g.getClip();
      g.setClip(bounds);
      super.paint(g, bounds);
      g.setClip(clip);
    } else {
      super.paint(g, bounds);
    }

    //draw label
    g.setFont(labelFont);
    g.setColor(Color.lightGray);

    // The label is drawn after the children so it sits on top in light grey, with its baseline one
    // line height below the top; its text depends on the flag.
    if (collapsed) {
      g.drawString(decode(""),
          bounds.x, bounds.y + g.getFontMetrics().getHeight());
    } else {
      g.drawString(decode(""),
          bounds.x, bounds.y + g.getFontMetrics().getHeight());
    }

    // The guide runs down at x + indent / 3 from just under the label to the bottom of bounds,
    // which is viewHeight tall when collapsed is false, then turns right for 5 pixels.
    g.drawLine(bounds.x + indent / 3, bounds.y + g.getFontMetrics().getHeight() + 2,
        bounds.x + indent / 3, bounds.y + bounds.height);
    g.drawLine(bounds.x + indent / 3, bounds.y + bounds.height,
        bounds.x + indent / 3 + 5, bounds.y + bounds.height);
  }

  /**
   * XORs each character with a key repeating every five positions; empty input returns before the
   * do-while, which would otherwise touch arr[0].
   */
  private static String decode(String enc) {
        if (enc.isEmpty()) return enc;
        char[] arr = enc.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 125;
            }
            arr[i] = (char) (arr[i] ^ key);
            i++;
        } while (i < arr.length);
        return new String(arr);
    }
}
