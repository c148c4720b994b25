package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.InlineView;

// A run of content; relayoutPending marks a replacement still to be laid out.
public class ContainerView extends InlineView {
  boolean relayoutPending;

  public ContainerView(Element elem) {
    super(elem);
  }
}
