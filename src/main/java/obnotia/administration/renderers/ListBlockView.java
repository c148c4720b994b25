/*
 * Paints a vertical list block with a marker beside each child, using the style sheet's list
 * painter. Each paint first refreshes the painter from the current attributes, then the superclass
 * paints the children through paintChild. paintChild draws the marker at the left edge, or at the
 * right edge when the dir attribute matches a stored value, and then paints the child.
 * computeMarkerY sets the marker's height: the child's top, or centred on a leading list item's
 * first inner child when that content is taller than a 12-point font's ascent. A UL with no type,
 * or a matching type, gets antialiased markers.
 */
package obnotia.administration.renderers;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class ListBlockView extends BlockView {

    /**
     * Refreshed on each paint before any child is painted, so style changes reach the markers.
     */
    private StyleSheet.ListPainter listPainter;

    public ListBlockView(Element element) {
        super(element, View.Y_AXIS);
    }

    /**
     * Centred on both axes; any other axis value throws IllegalArgumentException with the axis
     * appended to the message.
     */
    public float getAlignment(int axis) {
        switch (axis) {
            case View.X_AXIS:
                return 0.5F;

            case View.Y_AXIS:
                return 0.5F;
        }
        throw new IllegalArgumentException(decode("") + axis);
    }

    public void paint(Graphics g, Shape a) {
        setPropertiesFromAttributes();
        super.paint(g, a);
    }

    protected void paintChild(Graphics g, Rectangle r, int n) {

        //check for list type
        //looking for <ul>
        Object type = getElement().getAttributes().
                        getAttribute(HTML.Attribute.TYPE);

        // Antialiasing is switched on only for a UL whose type is absent or equals a stored value.
        // The hint is reset to the default after the marker is drawn, so the child's own painting
        // runs without it.
        if (((type == null) ||
                 (getElement().getAttributes().
                      getAttribute(HTML.Attribute.TYPE).
                          equals(decode("")))) &&
                (getElement().getAttributes().
                     getAttribute(StyleConstants.NameAttribute) ==
                         HTML.Tag.UL)) {
            ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // the marker goes to the right edge when the direction matches
            boolean markerOnRight = false;

            if (getElement().getAttributes().
                    getAttribute(HTML.Attribute.DIR) != null) {
                // The comparison ignores case; a missing dir keeps the marker on the left.
                markerOnRight = getElement().getAttributes().
                                getAttribute(HTML.Attribute.DIR).toString().
                                equalsIgnoreCase(decode(""));
            }

            int markerY = computeMarkerY(n, r);
            // For the right side the painter receives r.x + r.width, the child's far edge, instead
            // of r.x.
            if (markerOnRight) {
                listPainter.paint(g, r.x + r.width, markerY, r.width,
                                 r.height, this, n);
            } else {
                listPainter.paint(g, r.x, markerY, r.width, r.height, this, n);
            }
            ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_DEFAULT);
            super.paintChild(g, r, n);

        } else {

            // Other lists take the same marker path but leave the rendering hints unchanged.
            boolean markerOnRight = false;

            if (getElement().getAttributes().
                    getAttribute(HTML.Attribute.DIR) != null) {
                markerOnRight = getElement().getAttributes().
                                getAttribute(HTML.Attribute.DIR).toString().
                                equalsIgnoreCase(decode(""));
            }

            int markerY = computeMarkerY(n, r);
            if (markerOnRight) {
                listPainter.paint(g, r.x + r.width, markerY, r.width,
                                 r.height, this, n);
            } else {
                listPainter.paint(g, r.x, markerY, r.width, r.height, this, n);
            }
            super.paintChild(g, r, n);
        }
    }

    /**
     * Returns a.y unless child n's first view is a ListItemView with children; markerHeight is the
     * ascent of a 12-point font from the default toolkit.
     */
    int computeMarkerY(int n, Rectangle a) {
        int markerY = a.y;
        View childView = getView(n);
        int markerHeight = 0;
        Font f = new Font(decode(""), Font.PLAIN, 12);

        if (f != null) {
            markerHeight =
                    Toolkit.getDefaultToolkit().getFontMetrics(f).getAscent();
        }

        // If the first child is a list item, align the marker to its
        // first inner child
        if ((childView.getViewCount() > 0) &&
                (childView.getView(0) instanceof ListItemView)) {
            ((ListItemView) childView.getView(0)).prepareMarker();
            View itemView = childView.getView(0);
            // The item's allocation is taken within a, then its first child's within that, so
            // innerChildAlloc uses the same coordinates as r.
            Rectangle itemAlloc =
                    (Rectangle) childView.getChildAllocation(0, a);

            if (itemView.getViewCount() > 0) {
                View innerChild = itemView.getView(0);
                Rectangle innerChildAlloc =
                        (Rectangle) itemView.getChildAllocation(0, itemAlloc);

                Object tagName =
                        itemView.getElement().getAttributes().
                                getAttribute(StyleConstants.NameAttribute);

                // Taller inner content centres the marker: with y 100, height 40 and ascent 12 it
                // goes to 100 + 20 - 6 = 114, capped at a.y + a.height. Content no taller than the
                // ascent puts the marker at its top.
                if (innerChildAlloc.height > markerHeight) {
                    // possibly multiline, so align about the center
                    markerY =
                            Math.min(
                                    innerChildAlloc.y +
                                            (innerChildAlloc.height / 2) -
                                            (markerHeight / 2),
                                    a.y + a.height);
                } else {
                    // align top
                    markerY = innerChildAlloc.y;
                }
            }
        }
        return markerY;
    }

    /**
     * Fetches a new ListPainter for the current attributes after the superclass has read its own
     * properties.
     */
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        listPainter = getStyleSheet().getListPainter(getAttributes());
    }

    /**
     * XORs each character with a key repeating every five positions; an empty string returns early
     * because the do-while would otherwise index arr[0].
     */
    private static String decode(String enc) {
        if (enc.isEmpty()) return enc;
        char[] arr = enc.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 116;
            }
            arr[i] = (char) (arr[i] ^ key);
            i++;
        } while (i < arr.length);
        return new String(arr);
    }

}
