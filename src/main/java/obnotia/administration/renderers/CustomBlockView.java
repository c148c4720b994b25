/*
 * Creates a block view for an element on the vertical axis.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;

public class CustomBlockView extends BlockLayoutView {

  public CustomBlockView(Element elem) {
    super(elem, Y_AXIS);
  }
}
