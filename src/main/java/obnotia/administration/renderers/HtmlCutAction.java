/*
 * Cut action: if the event resolves to an active editor, that editor cuts its selection to the
 * clipboard with formatting. Otherwise the standard Swing cut action runs, but only when the
 * event's text component is a JEditorPane. decodeText supplies the action name by XORing each
 * character with one of five position-cycled keys.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class HtmlCutAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public HtmlCutAction(HtmlEditor editor) {
		super(editor, decodeText(""));
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		HtmlEditor edt = this.editor.getActiveHTMLEditor(e, this);
		if ((FontConstants.flag != 0) || (!(edt == null))) {
			edt.cutFormattedTextToClipboard();
			// With FontConstants.flag at zero, a formatted cut returns here, so the plain cut
			// below never runs as well.
			if (!(FontConstants.flag != 0)) {
				return;
			}
		}
		JTextComponent component = getTargetComponent(e);
		if ((FontConstants.flag != 0) || (!(component == null))) {
			// Text components that are not JEditorPane are left alone.
			if (component instanceof JEditorPane) {
				new DefaultEditorKit.CutAction().actionPerformed(e);
			}
		}
	}

	// XOR-decodes an embedded string with a five-value key
	private static String decodeText(String encoded) {
		// The guard stops the do-while from indexing an empty array.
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
					key = 75;
					break;
				}
				case 1: {
					key = 118;
					break;
				}
				case 2: {
					key = 16;
					break;
				}
				case 3: {
					key = 11;
					break;
				}
				default: {
					key = 22;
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
