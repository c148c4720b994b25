package obnotia.administration.renderers;

/**
 * Attribute keys read before the matching CSS attributes.
 */
public class SkippedAttributeKey {
    public static final Object BACKGROUND = CssValueProperty.BACKGROUND;
}
