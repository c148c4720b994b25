/*
 * Defines a custom HTML tag that the Swing reader treats as a block element that breaks the text
 * flow.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class BlockBreakTag extends HTML.UnknownTag {

    private final StyledHtmlReader owner;

	BlockBreakTag(StyledHtmlReader owner, String name) {
         super(name);

		this.owner = owner;
	}

	public boolean breaksFlow()
	{	return true;
	}

	public boolean isBlock()
	{	return true;
	}

}
