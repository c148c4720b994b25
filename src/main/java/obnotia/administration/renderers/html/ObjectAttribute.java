/*
 * An attribute holding one fixed object: apply writes that object under the key, or clears the key
 * when it is null. remove always deletes the key, and applyIndexed does nothing and reports false.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.MutableAttributeSet;

class ObjectAttribute
        extends BaseAttribute
        implements Attribute {

    /**
     * Value to apply; a null value removes the attribute.
     */
    Object value;

    /**
     * Helper, sets value to {@link Boolean#TRUE}.
     */
    public ObjectAttribute(int level, Object element, String keyword) {
        super(level, element, keyword);
        this.value = Boolean.TRUE;
    }

    public ObjectAttribute(int level, Object element, String keyword, Object value) {
        super(level, element, keyword);
        this.value = value;
    }

    /**
     * The index is boxed once here, so apply writes the same Integer object every time.
     */
    public ObjectAttribute(int level, Object element, String keyword, int index) {
        super(level, element, keyword);
        this.value = new Integer(index);
    }

    public boolean apply(MutableAttributeSet set) {
        // With a null value in mode 0, the key is only removed. In other modes execution continues
        // and addAttribute is called with the null value right after the removal.
        if (value == null) {
            set.removeAttribute(key);
            if (RenderFlags.mode == 0) {
                return true;
            }
        }
        set.addAttribute(key, value);
        return true;
    }

    public boolean applyIndexed(MutableAttributeSet set, int index) {
        // object attributes are not indexed
        return false;
    }

    public boolean remove(MutableAttributeSet set) {
        set.removeAttribute(key);
        return true;
    }
}
