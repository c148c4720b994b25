/*
 * Renders style class names in a list, styling each one like its CSS class rule in the stylesheet
 * of the editor pane's document. It shows the entry's description from styleDescriptionsTable when
 * one exists, and the raw name otherwise. When there is no matching rule, or the value is null,
 * font and colours stay as the previous cell left them. Extra background rules keep white text
 * readable.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.html.StyleSheet;

class StyleListCellRenderer extends JLabel implements ListCellRenderer {
    private final HtmlEditor editor;

    public StyleListCellRenderer(HtmlEditor editor) {
        this.editor = editor;
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        int flag = BaseUrlDocument.flag;
        if (value != null) {
            // The cast requires the pane's document to be a BaseUrlDocument; any other document
            // type throws ClassCastException.
            StyleSheet styleSheet = ((BaseUrlDocument) this.editor.getEditorPane().getDocument()).getStyleSheet();
            // The class name is prefixed with a dot to form a selector, so the value "note" looks
            // up the rule ".note".
            Style rule = styleSheet.getRule(new StringBuffer().append(".").append(value.toString()).toString());
            setOpaque(true);
            if (flag == 0 && this.editor.styleDescriptionsTable != null) {
                // A name with no entry in the table falls back to the name itself.
                String description = (String) this.editor.styleDescriptionsTable.get(value);
                if (description == null) {
                    setText((String) value);
                } else {
                    setText(description);
                }
            } else {
                setText((String) value);
            }
            if (rule != null) {
                setFont(styleSheet.getFont(rule));
                Color foreground = styleSheet.getForeground(rule);
                setForeground(styleSheet.getForeground(rule));
                Color background = styleSheet.getBackground(rule);
                if (flag != 0) {
                    if (isSelected && background == null) {
                        setBackground(Color.black);
                    }
                    setBackground(background);
                } else if (isSelected) {
                    // Selected rows keep the rule's foreground but take the system highlight
                    // background.
                    setBackground(SystemColor.textHighlight);
                } else if (!foreground.equals(Color.white)) {
                    setBackground(background);
                } else if (Color.white.equals(background) || background == null) {
                    // White text with a white or missing background gets black behind it; for
                    // example, foreground white with background null gives black.
                    setBackground(Color.black);
                } else {
                    setBackground(background);
                }
            }
        }
        return this;
    }
}
