package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.ParagraphView;

// The paragraph of a list item; its rows place the list marker.
public class ListItemView extends ParagraphView implements FlowView {

  public ListItemView(Element elem) {
    super(elem);
  }

  // lays the rows out so the marker can follow the first one
  void prepareMarker() {
    if (!isAllocationValid()) {
      setSize(getWidth(), getHeight());
    }
  }
}
