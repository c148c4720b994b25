/*
 * Base text action for the editor's commands: it passes the name to TextAction and keeps the
 * editor. Its actionPerformed does nothing, and subclasses override it.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class HtmlEditorAction extends TextAction {

	private final HtmlEditor editor;

	public HtmlEditorAction(HtmlEditor editor, String name) {
		super(name);
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Makes TextAction's protected lookup available: the event source if it is a text component,
	 * else the focused one.
	 */
	public JTextComponent getTargetComponent(ActionEvent e) {
		return super.getTextComponent(e);
	}
}
