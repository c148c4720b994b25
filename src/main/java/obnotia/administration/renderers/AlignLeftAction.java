/*
 * Swing action that resolves the event to the active editor and tells it to left-align the current
 * paragraph. The name handed to TextAction is run through decodeText, which XORs each character
 * with a key chosen from five by its position.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class AlignLeftAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public AlignLeftAction(HtmlEditor editor) {
		super(editor, decodeText(""));
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		HtmlEditor edt = this.editor.getActiveHTMLEditor(e, this);
		// The call happens only for a non-null editor while FontConstants.flag is zero.
		if ((FontConstants.flag != 0) || (!(edt == null))) {
			edt.alignLeftParagraph();
		}
	}

	// XOR-decodes an embedded string with a five-value key
	private static String decodeText(String encoded) {
		// An empty string is returned unchanged, since the do-while would otherwise index an empty
		// array.
		if (encoded.isEmpty()) return encoded;
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			char[] buffer = chars;
			int index = i;

			while (true) {
				int key;
				switch (i % 5) {
				case 0: {
					key = 46;
					break;
				}
				case 1: {
					key = 100;
					break;
				}
				case 2: {
					key = 3;
					break;
				}
				case 3: {
					key = 121;
					break;
				}
				default: {
					key = 10;
				}
				}
				buffer[index] = (char) (buffer[index] ^ key);
				i++;
				// length is never zero at this point, so each pass handles one character.
				if (length != 0) {
					break;
				}
				index = length;
				buffer = chars;
			}
		} while (i < length);
		return new String(chars);
	}
}
