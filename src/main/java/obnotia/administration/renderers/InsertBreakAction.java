/*
 * Inserts a line break. The resolved HTML editor's insertBreak runs first. The Swing
 * DefaultEditorKit insert-break action is then used on a JEditorPane target when no HTML editor is
 * resolved or FontConstants.flowFlag is not 0.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class InsertBreakAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public InsertBreakAction(HtmlEditor htmlEditor) {
		super(htmlEditor, xorText(""));
		this.editor = htmlEditor;
	}
	
	public void actionPerformed(ActionEvent ev) {
		HtmlEditor lEditor = this.editor.getActiveHTMLEditor(ev, this);
		if (lEditor != null) {
			lEditor.insertBreak();
			// With flowFlag at 0, the HTML editor's break is the only effect. Any other value lets
			// control continue to the Swing path as well.
			if (FontConstants.flowFlag == 0)
				return;
		}

		JTextComponent lTextComponent = getTargetComponent(ev);
		if (lTextComponent == null)
			return;

		// Targets that are not a JEditorPane get no break from this path.
		if (!(lTextComponent instanceof JEditorPane))
			return;
		else {
			(new DefaultEditorKit.InsertBreakAction()).actionPerformed(ev);
		}
	}

	/**
	 * Five-key rotating XOR per character; empty input skips the do-while, which would otherwise
	 * index past the end.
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
				key = 2;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 13;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 80;
				break;
			}
			chars[loopIterator] = (char) (chars[loopIterator] ^ key);
			loopIterator++;
		} while (loopIterator < strLength);
		return new String(chars);
	}
}
