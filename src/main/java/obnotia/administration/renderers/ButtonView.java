/*
 * Renders an element as a Swing button inside a block layout: createComponent builds a JButton
 * whose label comes from the private decoder, and paint hands all drawing to the superclass.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.Element;

public class ButtonView extends BlockLayoutView {
  public ButtonView(Element element, int axis) {
    super(element, axis);
  }

  /**
   * Each call builds a new JButton rather than reusing one.
   */
  protected Component createComponent() {
    getElement().getAttributes();
    return new JButton(decode(""));
  }

  public void paint(Graphics g, Shape a) {
    Rectangle bounds = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();

    super.paint(g, a);
  }

  /**
   * Applies a per-character XOR with a key that cycles every five positions; empty input returns
   * at once, since the do-while body would otherwise read arr[0] of an empty array.
   */
  private static String decode(String enc) {
        if (enc.isEmpty()) return enc;
        char[] arr = enc.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 99;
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
