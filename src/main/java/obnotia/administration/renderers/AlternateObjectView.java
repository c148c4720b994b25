package obnotia.administration.renderers;

import javax.swing.text.Element;

public class AlternateObjectView extends EmbeddedObjectView {

  public AlternateObjectView(Element elem) {
    super(elem);
  }
}
