package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class DecreaseIndentAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public DecreaseIndentAction(HtmlEditor editor) {
		super(editor, decodeText(""));
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		HtmlEditor edt = this.editor.getActiveHTMLEditor(e, this);
		if ((FontConstants.flag != 0) || (!(edt == null))) {
			edt.decreaseIndent();
		}
	}

	// XOR-decodes an embedded string with a five-value key
	private static String decodeText(String encoded) {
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
					key = '\u0003';
					break;
				}
				case 1: {
					key = '\u0007';
					break;
				}
				case 2: {
					key = '\u0004';
					break;
				}
				case 3: {
					key = '>';
					break;
				}
				default: {
					key = '-';
				}
				}
				buffer[index] = (char) (buffer[index] ^ key);
				i++;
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
