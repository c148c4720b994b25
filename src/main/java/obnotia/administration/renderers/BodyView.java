package obnotia.administration.renderers;

import javax.swing.text.Element;

// The block of BODY.
public class BodyView extends BlockLayoutView {
  final HtmlViewFactory factory;

  public BodyView(HtmlViewFactory factory, Element elem, int axis) {
    super(elem, axis);
    this.factory = factory;
  }
}
