/*
 * Swing action that asks the editor it was built with for the editor active for the event and has
 * that editor center the current paragraph. Its action name comes from decodeText, which XORs each
 * character with one of five keys picked by position.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class AlignCenterAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public AlignCenterAction(HtmlEditor editor) {
		super(editor, decodeText(""));
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		HtmlEditor edt = this.editor.getActiveHTMLEditor(e, this);
		// With FontConstants.flag at zero, a null lookup result skips the call.
		if ((FontConstants.flag != 0) || (!(edt == null))) {
			edt.alignCenterParagraph();
		}
	}

	// XOR-decodes an embedded string with a five-value key
	private static String decodeText(String encoded) {
		// The do-while below runs at least once and would read index 0, so empty input returns
		// early.
		if (encoded.isEmpty()) return encoded;
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			char[] buffer = chars;
			int index = i;

			while (true) {
				switch (i % 5) {
				case 0: {
					key = 22;
					break;
				}
				case 1: {
					key = 51;
					break;
				}
				case 2: {
					key = 71;
					break;
				}
				case 3: {
					key = 64;
					break;
				}
				default: {
					key = 96;
				}
				}
				buffer[index] = (char) (buffer[index] ^ key);
				i += 1;
				// length is nonzero here, so the inner loop exits after one character.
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
