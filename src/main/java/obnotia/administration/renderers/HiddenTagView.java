package obnotia.administration.renderers;

import javax.swing.text.Element;

// A registered tag that is hidden.
public class HiddenTagView extends HiddenView {

  public HiddenTagView(Element elem) {
    super(elem);
  }
}
