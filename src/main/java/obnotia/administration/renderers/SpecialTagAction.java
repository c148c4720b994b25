/*
 * Turns tags without normal handling into special elements of the owning reader. Start passes the
 * tag and its attributes straight through. End builds a fresh attribute set with the end-tag
 * attribute and adds a second special element, so the close is kept as its own element. It skips
 * this only when isHandled claims the tag, which never happens here.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class SpecialTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final StyledHtmlReader owner;

    public SpecialTagAction(StyledHtmlReader owner) {
        owner.super();

        this.owner = owner;
    }

	/**
	 * @see javax.swing.text.html.HTMLDocument.HTMLReader.TagAction#start(Tag, MutableAttributeSet)
	 */
	public void start(HTML.Tag t, MutableAttributeSet a) {
		owner.addSpecialElement(t, a);
	}


	/**
	 * @see javax.swing.text.html.HTMLDocument.HTMLReader.TagAction#end(Tag)
	 */
	public void end(HTML.Tag t) {
        if (!this.isHandled(t)) {
            MutableAttributeSet a = new SimpleAttributeSet();
            // The attribute value comes from decode. BlockTagAction and the other actions test
            // only whether ENDTAG is present, not its value.
            a.addAttribute(HTML.Attribute.ENDTAG, decode(""));

            owner.addSpecialElement(t, a);
        }
	}

	/**
	 * Decides whether an end tag needs no special element. It returns false for every tag.
	 */
	boolean isHandled(HTML.Tag tag)
	{	return false;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(String s) {
		// Each character is XORed once with a key chosen by its index modulo 5, then the result is
		// returned as a new string.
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
						key = 127;
						break;
					case 1:
						key = 126;
						break;
					case 2:
						key = 87;
						break;
					case 3:
						key = 85;
						break;
					default:
						key = 119;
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
