package obnotia.administration.renderers;

import javax.swing.text.Element;

// Stands for an element no view could be made for.
public class FallbackView extends HiddenView {

  public FallbackView(Element elem) {
    super(elem);
  }
}
