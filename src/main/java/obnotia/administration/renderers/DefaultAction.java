/*
 * Handles an HTML tag while the document is read. start numbers the element through the document's
 * counter and marks content pending. For a tag that is not an end tag, it pushes a style and then
 * either opens a block, when the CSS check says the tag needs one, or records the attributes as
 * character attributes. end adds any pending space, pops the style and closes the block that start
 * opened.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class DefaultAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader owner;

	/**
	 * Set by start only when it opens a block, so that end knows to close it.
	 */
	boolean blockOpened;

	DefaultAction(StyledHtmlReader owner)
    {
        owner.super();

        this.owner = owner;

        blockOpened = false;
    }

	public void start(HTML.Tag tag, MutableAttributeSet attributes) {

		// The count is kept on the document, not in this action.
		StyledHtmlReader.getDocument(owner).elementCounter++;
		attributes.addAttribute(BaseUrlDocument.elementIdKey,
							new Integer(StyledHtmlReader.getDocument(owner).elementCounter));

		owner.contentPending = true;

		// An ENDTAG attribute makes this start pop a style instead of pushing one.
		if (attributes.getAttribute(HTML.Attribute.ENDTAG) != null)
			StyledHtmlReader.popStyle(owner);
        else {
            StyledHtmlReader.pushStyle(owner);

            MutableAttributeSet mas = (MutableAttributeSet) attributes.copyAttributes();
            // The tag name is added only to the copy, so requiresBlock is asked about this tag
            // while the caller's attributes stay without it.
            mas.addAttribute(StyleConstants.NameAttribute, tag);

            if (CssUtils.requiresBlock(mas, StyledHtmlReader.getDocument(owner).getStyleSheet())) {
                this.owner.blockOpen(tag, attributes);
                this.blockOpened = true;

                mas = (MutableAttributeSet) attributes.copyAttributes();
                mas.addAttribute(decode(""), decode(""));
                StyledHtmlReader.getCharAttr(owner).addAttribute(tag, mas);

                return;
            }

            StyledHtmlReader.getCharAttr(owner).addAttribute(
                    HTML.Tag.A, attributes.copyAttributes());
        }
    }


	public void end(HTML.Tag tag) {
        if (owner.contentPending)
            owner.addSpace();
        StyledHtmlReader.popStyle(owner);

        if (!this.blockOpened)
            return;

        this.owner.blockClose(tag);
		this.blockOpened = false;
    }

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(String s) {
		// Empty input returns here, because the loop would otherwise read index 0 of an empty
		// array and throw.
		if (s.isEmpty()) return s;
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		int state;
		if (length <= 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state != 0) {
				if (index >= length) {
					return new String(chars);
				}
				state = 0;
				continue;
			}
			char[] target = chars;
			int position = index;
			while (true) {
				char c = target[position];
				int key;
				switch (index % 5) {
					case 0:
						key = 24;
						break;
					case 1:
						key = 78;
						break;
					case 2:
						key = 51;
						break;
					case 3:
						key = 113;
						break;
					default:
						key = 35;
						break;
				}
				target[position] = (char) (c ^ key);
				index++;
				if (length != 0) {
					state = 1;
					break;
				}
				target = chars;
				position = length;
			}
		}
	}


}
