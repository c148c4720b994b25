/*
 * Forwards an action event to the editor chosen by resolveActiveEditor and calls
 * performEditorCommand on it. When no editor is resolved the event is dropped, with no fallback
 * path.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

public class EditorCommandAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public EditorCommandAction(HtmlEditor htmlEditor) {
		super(htmlEditor, xorText(""));
		this.editor = htmlEditor;
	}

	public void actionPerformed(ActionEvent ev) {
		HtmlEditor lEditor = this.editor.resolveActiveEditor(ev,this);
		if (lEditor == null)
			return;

		lEditor.performEditorCommand();
	}
	
	/**
	 * Uses the same five-key rotating XOR as the other actions, with its own key values. Empty
	 * input returns at once because the do-while would otherwise read index 0.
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
				key = 23;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 104;
				break;
			default:
				key = 104;
				break;
			}
			chars[loopIterator] = (char) (chars[loopIterator] ^ key);
			loopIterator++;
		} while (loopIterator < strLength);
		return new String(chars);
	}

}
