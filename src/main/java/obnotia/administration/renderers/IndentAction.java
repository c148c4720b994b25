/*
 * Increases the indent in the HTML editor that getActiveHTMLEditor resolves for the event. If none
 * is resolved nothing happens, since this action has no plain text-component fallback.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class IndentAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public IndentAction(HtmlEditor htmlEditor) {
		super(htmlEditor, xorText(""));
		this.editor = htmlEditor;
	}
	
	public void actionPerformed(ActionEvent ev) {
		HtmlEditor lEditor = this.editor.getActiveHTMLEditor(ev, this);
		if (lEditor == null)
			return;

		lEditor.increaseIndent();
	}

	/**
	 * XORs each character with a key that repeats every five indexes, so index 5 reuses the index
	 * 0 key. The early return keeps the do-while from touching an empty array.
	 */
	private static String xorText(String str) {
		if (str.isEmpty()) return str;
		char[] chars = str.toCharArray();
		int strLength = chars.length;
		int loopIterator = 0;
		do {
			int key;
			switch (loopIterator % 5) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 116;
				break;
			case 2:
				key = 13;
				break;
			case 3:
				key = 53;
				break;
			default:
				key = 76;
				break;
			}
			chars[loopIterator] = (char) (chars[loopIterator] ^ key);
			loopIterator++;
		} while (loopIterator < strLength);
		return new String(chars);
	}
}
