/*
 * Reader action for inline tags that pushes a style on start and pops it on end, tags each element
 * with the next document counter value, and copies its attributes into the current character
 * attributes.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Character action for SPAN and unknown inline tags: the style declaration
 * becomes part of the character attributes.
 */
class SpanAction extends HTMLDocument.HTMLReader.TagAction {

	private final StyledHtmlReader owner;

	SpanAction(StyledHtmlReader owner) {
		owner.super();
		this.owner = owner;
	}

	public void start(HTML.Tag tag, MutableAttributeSet attributes) {
		// An end tag arriving as attributes only pops the style pushed by its start.
		if (attributes.getAttribute(HTML.Attribute.ENDTAG) != null) {
			StyledHtmlReader.popStyle(owner);
			return;
		}
		StyledHtmlReader.pushStyle(owner);
		StyledHtmlReader.getDocument(owner).elementCounter++;
		attributes.addAttribute(BaseUrlDocument.elementIdKey,
				new Integer(StyledHtmlReader.getDocument(owner).elementCounter));
		if (attributes.isDefined(HTMLEditorKit.ParserCallback.IMPLIED))
			attributes.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);

		MutableAttributeSet charAttr = StyledHtmlReader.getCharAttr(owner);
		// Unknown tags are keyed by a NamedTag built from the tag's name instead of by the tag
		// itself.
		Object key = tag instanceof HTML.UnknownTag ? new NamedTag(this, tag.toString()) : tag;
		if (!HtmlEditor.skipCharacterAttributes)
			charAttr.addAttribute(key, attributes.copyAttributes());
		for (Enumeration names = attributes.getAttributeNames(); names.hasMoreElements();) {
			Object name = names.nextElement();
			// CSS values are also copied as separate keys, so they apply directly to the text.
			if (name instanceof CSS.Attribute || name instanceof CssProperty)
				charAttr.addAttribute(name, attributes.getAttribute(name));
		}
	}

	public void end(HTML.Tag tag) {
		StyledHtmlReader.popStyle(owner);
	}
}
