/*
 * Handles an inline element tag by giving it an id and managing the reader's character style
 * stack. On start it takes a new id from the document's element counter and marks content as
 * pending. It then pops a style if the end-tag attribute is present; otherwise it pushes one and
 * stores a copy of the attributes under the anchor tag key. On end it adds a space if content is
 * still pending, then pops.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class ElementTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader owner;

	boolean active;

	ElementTagAction(StyledHtmlReader owner)
    {
        owner.super();

        this.owner = owner;

        active = false;
    }

	public void start(HTML.Tag tag, MutableAttributeSet attributes) {

		StyledHtmlReader.getDocument(owner).elementCounter++;
		attributes.addAttribute(BaseUrlDocument.elementIdKey,
							new Integer(StyledHtmlReader.getDocument(owner).elementCounter));

		owner.contentPending = true;

		if (attributes.getAttribute(HTML.Attribute.ENDTAG) != null)
			StyledHtmlReader.popStyle(owner);
        else {
            StyledHtmlReader.pushStyle(owner);

            MutableAttributeSet mas = (MutableAttributeSet) attributes.copyAttributes();
            mas.addAttribute(StyleConstants.NameAttribute, tag);
            StyledHtmlReader.getCharAttr(owner).addAttribute(
                    HTML.Tag.A, attributes.copyAttributes());
        }
    }


	public void end(HTML.Tag tag) {
        if (owner.contentPending)
            owner.addSpace();
        StyledHtmlReader.popStyle(owner);
    }


}
