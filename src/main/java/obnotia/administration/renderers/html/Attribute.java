/*
 * Applies, applies with a numeric value, or removes one attribute on a Swing set; BaseRenderer
 * treats true as the keyword being handled.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.MutableAttributeSet;

interface Attribute {
    boolean apply(MutableAttributeSet set);

    boolean applyIndexed(MutableAttributeSet set, int index);

    boolean remove(MutableAttributeSet set);
}
