/*
 * Shows a FRAME element as an embedded, read-only JEditorPane that loads the page named by the
 * element's SRC attribute. The address is resolved against the base URL of the enclosing
 * HTMLDocument.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

// FRAME: a pane showing the page named by SRC.
public class FramePaneView extends ComponentView {

  public FramePaneView(Element elem) {
    super(elem);
  }

  protected Component createComponent() {
    JEditorPane pane = new JEditorPane();
    pane.setEditable(false);
    // Every failure inside this block is swallowed, including a document that isn't an
    // HTMLDocument, a bad address or a failed load. In each case the pane is still returned, just
    // empty.
    try {
      Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
      pane.setPage(new URL(((HTMLDocument) getDocument()).getBase(), (String) src));
    } catch (Exception e) {
    }
    return pane;
  }
}
