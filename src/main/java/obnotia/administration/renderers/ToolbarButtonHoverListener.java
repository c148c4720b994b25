/*
 * Paints a JButton's border while the mouse is over it and hides it again on exit, except for
 * selected buttons, which keep it. Sources that are not JButtons are ignored.
 */
package obnotia.administration.renderers;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ToolbarButtonHoverListener extends MouseAdapter {

	private final HtmlEditor editor;

	ToolbarButtonHoverListener(HtmlEditor editor) {
		this.editor = editor;
	}

	public void mouseEntered(MouseEvent ev) {
		if (ev.getSource() instanceof JButton) {
			((JButton) ev.getSource()).setBorderPainted(true);
		}
	}

	public void mouseExited(MouseEvent ev) {
		if (ev.getSource() instanceof JButton) {
			// A selected button returns here and keeps the border it got on entry.
			if (((JButton) ev.getSource()).isSelected())
				return;

			((JButton) ev.getSource()).setBorderPainted(false);
		}
	}

}
