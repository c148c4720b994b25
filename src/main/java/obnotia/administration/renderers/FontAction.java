/*
 * Handles a FONT start tag inside the reader by turning its COLOR, FACE and SIZE attributes into
 * CSS attributes on the reader's current character attributes. The shared document, style sheet
 * and character attribute set are reached through StyledHtmlReader's static accessors, given the
 * owning reader. Only the attributes the tag actually carries are added.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Character action for FONT: colour, face and size become CSS attributes.
 */
class FontAction extends FontStyleAction {

	private final StyledHtmlReader owner;

	FontAction(StyledHtmlReader owner) {
		super(owner);
		this.owner = owner;
	}

	public void start(HTML.Tag tag, MutableAttributeSet attributes) {
		// The inherited start runs first, before any CSS attributes are added, and it also runs
		// for end tags.
		super.start(tag, attributes);
		// Tags flagged with ENDTAG carry no new formatting, so they stop after the inherited
		// handling.
		if (attributes.getAttribute(HTML.Attribute.ENDTAG) != null)
			return;
		StyleSheet sheet = StyledHtmlReader.getDocument(owner).getStyleSheet();
		MutableAttributeSet charAttr = StyledHtmlReader.getCharAttr(owner);
		Object value = attributes.getAttribute(HTML.Attribute.COLOR);
		if (value != null)
			sheet.addCSSAttribute(charAttr, CSS.Attribute.COLOR, value.toString());
		value = attributes.getAttribute(HTML.Attribute.FACE);
		if (value != null)
			sheet.addCSSAttribute(charAttr, CSS.Attribute.FONT_FAMILY, value.toString());
		value = attributes.getAttribute(HTML.Attribute.SIZE);
		// SIZE goes through addCSSAttributeFromHTML, not addCSSAttribute, because an HTML font
		// size, such as "3" or "+1", has to be mapped to a CSS font size first.
		if (value != null)
			sheet.addCSSAttributeFromHTML(charAttr, CSS.Attribute.FONT_SIZE, value.toString());
	}
}
