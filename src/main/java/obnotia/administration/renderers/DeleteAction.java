/*
 * Handles a delete command. When an active HTML editor is resolved for the event, the deletion
 * goes to its deleteOccured. Otherwise the action works on the target JEditorPane's document
 * directly, removing the selected range or the one character after the caret.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class DeleteAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public DeleteAction(HtmlEditor htmlEditor) {
		super(htmlEditor, xorText(""));
		this.editor = htmlEditor;
	}

	public void actionPerformed(ActionEvent ev) {
		// The resolver receives this action as well as the event. A non-null result handles the
		// whole delete, and the Swing text path below is skipped.
		HtmlEditor lEditor = this.editor.getActiveHTMLEditor(ev,this);
		if (lEditor != null) {
			lEditor.deleteOccured();
			return;
		}

		JTextComponent lTextComponent = getTargetComponent(ev);
		if (lTextComponent == null)
			return;

		if (!(lTextComponent instanceof JEditorPane))
			return;

		int start;
		try {
			// Taking the lower and higher selection ends gives a forward range whichever way the
			// selection was made; if reading them throws, nothing is deleted.
			start = Math.min(lTextComponent.getSelectionStart(), lTextComponent.getSelectionEnd());
		} catch (Throwable error) {
			return;
		}
		try {
			int end = Math.max(lTextComponent.getSelectionStart(), lTextComponent.getSelectionEnd());
			if (start == end) { // no selection
				// With nothing selected and the caret at the end of the document (e.g. length 10,
				// caret 10), there is no following character, so the look and feel signals an
				// error instead of removing anything.
				if (start == lTextComponent.getDocument().getLength()) {
					UIManager.getLookAndFeel().provideErrorFeedback(lTextComponent);
				} else {
					lTextComponent.getDocument().remove(start, 1); // delete one char forwards
				}
			} else { // range remove
				lTextComponent.getDocument().remove(start, end - start);
			}
		} catch (Throwable error) {
		}
	}

	/**
	 * XORs each character with a key that cycles every five positions; index 7 uses the key for 7
	 * % 5 = 2. The empty check is needed because the do-while body runs before its first test.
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
				key = 75;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 22;
				break;
			}
			chars[loopIterator] = (char) (chars[loopIterator] ^ key);
			loopIterator++;
		} while (loopIterator < strLength);
		return new String(chars);
	}
}
