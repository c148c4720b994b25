/*
 * Makes a named unknown HTML tag break flow and act as a block, and keeps the reader passed to its
 * constructor.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class FlowBlockTag extends HTML.UnknownTag {

  private final StyledHtmlReader owner;

  FlowBlockTag(StyledHtmlReader reader, String name) {
    super(name);
    this.owner = reader;
  }

  public boolean breaksFlow() {
    return true;
  }

  public boolean isBlock() {
    return true;
  }

}
