/*
 * HTML document for the editor, built on the style sheet its caller supplies.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * HTML document of the editor.
 */
public class EditorDocument extends HTMLDocument {

    public EditorDocument(StyleSheet styles) {
        super(styles);
    }
}
