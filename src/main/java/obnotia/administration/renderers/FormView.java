package obnotia.administration.renderers;

import javax.swing.text.Element;

// The block of a FORM element.
public class FormView extends BlockLayoutView {

  public FormView(Element elem, int axis) {
    super(elem, axis);
  }
}
