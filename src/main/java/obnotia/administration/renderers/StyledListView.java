/*
 * Standard Swing HTML list view, constructed for the given element.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.ListView;

public class StyledListView extends ListView {

  public StyledListView(Element elem) {
    super(elem);
  }
}
