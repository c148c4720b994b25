/*
 * Subclasses Swing's ObjectView and hands the element straight to it, changing no behaviour.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.ObjectView;

public class EmbeddedObjectView extends ObjectView {

  public EmbeddedObjectView(Element elem) {
    super(elem);
  }
}
