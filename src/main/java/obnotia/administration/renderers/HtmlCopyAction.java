/*
 * Copy action with two paths: when the event resolves to an active editor, that editor copies its
 * selection with formatting. Otherwise, if the event's text component is a JEditorPane, the
 * standard Swing copy action runs on the same event. The action name is produced by decodeText, an
 * XOR with five keys cycling by position.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class HtmlCopyAction extends HtmlEditorAction {

	private final HtmlEditor editor;

	public HtmlCopyAction(HtmlEditor editor) {
		super(editor, decodeText(""));
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		HtmlEditor edt = this.editor.getActiveHTMLEditor(e, this);
		if ((FontConstants.flag != 0) || (!(edt == null))) {
			edt.copyFormattedSelection();
			// While FontConstants.flag is zero, the formatted copy ends the handling, so the plain
			// fallback runs only when no editor was found.
			if (!(FontConstants.flag != 0)) {
				return;
			}
		}
		JTextComponent component = getTargetComponent(e);
		if ((FontConstants.flag != 0) || (!(component == null))) {
			// Other text components get no copy; DefaultEditorKit.CopyAction finds its own target
			// from the event.
			if (component instanceof JEditorPane) {
				new DefaultEditorKit.CopyAction().actionPerformed(e);
			}
		}
	}

	// XOR-decodes an embedded string with a five-value key
	private static String decodeText(String encoded) {
		// Empty input returns at once because the do-while would otherwise read index 0.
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
					key = 65;
					break;
				}
				case 1: {
					key = 127;
					break;
				}
				case 2: {
					key = 120;
					break;
				}
				case 3: {
					key = 97;
					break;
				}
				default: {
					key = 71;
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
