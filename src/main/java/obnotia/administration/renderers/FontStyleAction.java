/*
 * Applies a font-style tag to the reader's character attributes. An end-tag attribute on start, or
 * any end call, pops the style stack. Any other start pushes a style, gives the tag a new element
 * id and removes the implied marker. Unless HtmlEditor.skipCharacterAttributes is set, it also
 * stores a copy of the attributes under the tag.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class FontStyleAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader owner;

	FontStyleAction(StyledHtmlReader owner) {
        owner.super();

        this.owner = owner;
    }

	public void start(HTML.Tag tag, MutableAttributeSet attributes) {
		if (attributes.getAttribute(HTML.Attribute.ENDTAG) != null) {
			StyledHtmlReader.popStyle(owner);
		} else {
			StyledHtmlReader.pushStyle(owner);
    		// Only opening tags take an id. Closes signalled through the end-tag attribute use
    		// none.
    		StyledHtmlReader.getDocument(owner).elementCounter++;
    		attributes.addAttribute(BaseUrlDocument.elementIdKey,
								new Integer(StyledHtmlReader.getDocument(owner).elementCounter));

			// The implied marker is removed before the copy below, so it does not travel into the
			// character attributes.
			if (attributes.isDefined(HTMLEditorKit.ParserCallback.IMPLIED))
				attributes.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);

			if (!HtmlEditor.skipCharacterAttributes)
				StyledHtmlReader.getCharAttr(owner).addAttribute(tag, attributes.copyAttributes());

			// For B the font weight value comes from decode. It is added to the character
			// attributes even when skipCharacterAttributes is set.
			if (tag == HTML.Tag.B)
				StyledHtmlReader.getDocument(owner).getStyleSheet()
                		  .addCSSAttribute(StyledHtmlReader.getCharAttr(owner), CSS.Attribute.FONT_WEIGHT,
                				  decode(""));
		}
	}

	/**
	 * @see javax.swing.text.html.HTMLDocument.HTMLReader.TagAction#end(Tag)
	 */
	public void end(HTML.Tag t) {
		StyledHtmlReader.popStyle(owner);
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(String s) {
		// Each character is XORed once with a key chosen by its index modulo 5. The five keys here
		// differ from those in EditorPanel and the other classes.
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
		// Alternates a done check (state 1) with one character transform (state 0) until index
		// reaches length.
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
						key = 3;
						break;
					case 1:
						key = 94;
						break;
					case 2:
						key = 19;
						break;
					case 3:
						key = 124;
						break;
					default:
						key = 57;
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
