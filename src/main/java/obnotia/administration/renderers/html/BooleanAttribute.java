/*
 * A true/false attribute that writes Boolean values under its key into a Swing
 * MutableAttributeSet: apply always sets true, applyIndexed turns an index into true or false, and
 * remove writes back the initial value.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.MutableAttributeSet;

class BooleanAttribute
        extends BaseAttribute
        implements Attribute {

    /**
     * Value that remove writes back into the set. In mode 0 it is compared with enabled to decide
     * whether to write it unconditionally.
     */
    boolean initial;
    boolean enabled;

    protected final static Boolean TRUE = Boolean.TRUE;
    protected final static Boolean FALSE = Boolean.FALSE;

    public BooleanAttribute(int level, Object element, String keyword, boolean enabled, boolean initial) {
        super(level, element, keyword);
        this.enabled = enabled;
        this.initial = initial;
    }

    public BooleanAttribute(int level, Object element, String keyword) {
        super(level, element, keyword);
        this.enabled = false;
        this.initial = false;
    }

    public boolean apply(MutableAttributeSet set) {
        set.addAttribute(key, TRUE);
        return true;
    }

    public boolean applyIndexed(MutableAttributeSet set, int index) {
        Boolean value;
        // Any nonzero index, negative ones included, gives true. Only 0 gives false.
        if (index != 0) value = TRUE;
        else value = FALSE;

        set.addAttribute(key, value);
        return true;
    }

    public boolean remove(MutableAttributeSet set) {
        int mode = RenderFlags.mode;
        Object current = this;
        if (mode == 0) {
            // In mode 0 with initial differing from enabled, initial is written whether or not the
            // key is present. With both equal, it is written only when the set already holds the
            // key. In other modes current stays this (non-null), so initial is always written.
            if (initial != enabled) {
                set.addAttribute(key, initial);
                return true;
            }
            current = set.getAttribute(key);
        }
        if (current == null) return true;
        set.addAttribute(key, initial);
        return true;
    }
}
