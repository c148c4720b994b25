/*
 * Lets the Swing HTML reader treat a custom named tag as a block element that breaks the flow,
 * because both overridden queries return true.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

/**
 * Block tag that breaks the flow.
 */
class BlockTag extends HTML.UnknownTag {

    private final StyledHtmlReader owner;

	BlockTag(StyledHtmlReader owner, String name) {
         super(name);

		this.owner = owner;
	}


    public boolean breaksFlow() {
        return true;
    }


    public boolean isBlock() {
        return true;
    }

}
