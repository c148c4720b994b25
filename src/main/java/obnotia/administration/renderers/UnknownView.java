package obnotia.administration.renderers;

import javax.swing.text.Element;

// TITLE, META, SCRIPT, comments and unregistered tags: kept in the document, not shown.
public class UnknownView extends HiddenView {

  public UnknownView(Element elem) {
    super(elem);
  }
}
