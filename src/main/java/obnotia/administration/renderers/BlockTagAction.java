/*
 * Passes each parsed block tag to the owning reader. A start call that carries the end-tag
 * attribute is treated as a close, any other start is an open, and an end call always closes.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class BlockTagAction extends HTMLDocument.HTMLReader.BlockAction {

    private final StyledHtmlReader owner;

	public BlockTagAction(StyledHtmlReader owner) {
		owner.super();

		this.owner = owner;
	}

	public void start(HTML.Tag t, MutableAttributeSet a) {
		if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
			this.owner.blockClose(t);
		} else {
		    this.owner.blockOpen(t, a);
		}
	}

	public void end(HTML.Tag t) {
        this.owner.blockClose(t);
	}

}
