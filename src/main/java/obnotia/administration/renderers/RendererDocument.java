package obnotia.administration.renderers;

import javax.swing.text.html.StyleSheet;

/**
 * Editor document that the views update and the trial check reports on.
 */
public class RendererDocument extends EditorDocument {
    public static int skipChecks;

    public boolean updatingViews;
    public int evalDaysLeft;

    public RendererDocument(StyleSheet styles) {
        super(styles);
    }
}
