package obnotia.administration.renderers;

/**
 * Attribute keys the style sheet stores outside the CSS attributes.
 */
public class NonStyleKey {
    public static final Object BACKGROUND_IMAGE = CssProperty.BACKGROUND_IMAGE;
}
