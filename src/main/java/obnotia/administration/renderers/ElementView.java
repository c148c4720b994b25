package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.BlockView;

// A block whose children are replaced asynchronously (ViewReplacer).
public class ElementView extends BlockView {
  boolean relayoutPending;

  public ElementView(Element elem, int axis) {
    super(elem, axis);
  }
}
