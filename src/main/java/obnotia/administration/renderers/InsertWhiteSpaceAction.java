/*
 * Inserts white space in the HTML editor that getActiveHTMLEditor picks for the event, and does
 * nothing when that lookup returns null.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class InsertWhiteSpaceAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public InsertWhiteSpaceAction(HtmlEditor htmlEditor) {
		super(htmlEditor, xorText(""));
		this.editor = htmlEditor;
	}

	public void actionPerformed(ActionEvent ev) {
		HtmlEditor lEditor = this.editor.getActiveHTMLEditor(ev,this);
		if (lEditor == null)
			return;

		lEditor.insertWhiteSpace();
	}
	
	/**
	 * XORs each character with one of five keys chosen by index % 5. The empty check guards the
	 * do-while, whose body runs before its length test.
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
				key = 28;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 65;
				break;
			case 3:
				key = 33;
				break;
			default:
				key = 35;
				break;
			}
			chars[loopIterator] = (char) (chars[loopIterator] ^ key);
			loopIterator++;
		} while (loopIterator < strLength);
		return new String(chars);
	}

}
