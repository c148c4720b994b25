/*
 * Pastes into the resolved HTML editor in a form chosen by the shared editor's pasteMode. It falls
 * back to the Swing DefaultEditorKit paste on a JEditorPane target when no editor is resolved or
 * FontConstants.flowFlag is non-zero.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class PasteAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public PasteAction(HtmlEditor htmlEditor) {
		super(htmlEditor, xorText(""));
		this.editor = htmlEditor;
	}

	/**
	 * Pastes clipboard content according to the editor's paste mode.
	 */
	public void actionPerformed(ActionEvent ev) {
		HtmlEditor lEditor = this.editor.getActiveHTMLEditor(ev, this);
		if (lEditor != null) {
			// pasteMode is read from the editor given at construction, not from the resolved
			// lEditor. Modes 1, 2 and 3 pick plain text, paragraphs without style, or filtered
			// formatted text. Any other value, e.g. 0, reaches the full formatted paste.
			if (this.editor.pasteMode == 1) {
				lEditor.pastePlainTextFromClipboard(true);
				// With flowFlag 0, each branch returns after its own paste. Otherwise the later
				// checks also run, so mode 1 continues to the formatted paste and then to the
				// Swing paste.
				if (FontConstants.flowFlag == 0)
					return;
			}
			if (this.editor.pasteMode == 2) {
				lEditor.pasteFormattedParagraphsWithoutStyleFromClipboard();
				if (FontConstants.flowFlag == 0)
					return;
			}
			if (this.editor.pasteMode == 3) {
				lEditor.pasteFilteredFormattedTextFromClipboard();
				if (FontConstants.flowFlag == 0)
					return;
			}
			lEditor.pasteFormattedTextFromClipboard();
			if (FontConstants.flowFlag == 0)
				return;
		}

		JTextComponent lTextComponent = getTargetComponent(ev);
		if (lTextComponent == null)
			return;

		if (!(lTextComponent instanceof JEditorPane))
			return;
		else {
			(new DefaultEditorKit.PasteAction()).actionPerformed(ev);
		}
	}

	/**
	 * Five-key rotating XOR per character. Returns empty input unchanged because the do-while
	 * would otherwise index an empty array.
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
				key = 118;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 117;
				break;
			default:
				key = 116;
				break;
			}
			chars[loopIterator] = (char) (chars[loopIterator] ^ key);
			loopIterator++;
		} while (loopIterator < strLength);
		return new String(chars);
	}
}
