package obnotia.administration.renderers.html;

import javax.swing.text.MutableAttributeSet;

/**
 * An attribute holding a number, which may be scaled between its stored
 * and its indexed form.
 */
class NumberAttribute
        extends BaseAttribute
        implements Attribute {

    /**
     * Field default value.
     */
    int defaultValue;

    /**
     * Value used when the attribute set holds none.
     */
    Number number;

    /**
     * Factor between the stored value and the indexed value.
     */
    float scale;

    protected NumberAttribute(int level, Object element, String keyword) {
        super(level, element, keyword);
        this.defaultValue = 0;
        this.number = null;
        this.scale = 1f;
    }

    public NumberAttribute(int level, Object element, String keyword, int number, int defaultValue) {
        this(level, element, keyword, new Integer(number), defaultValue, 1f);
    }

    public NumberAttribute(int level, Object element, String keyword, Number number, int defaultValue, float scale) {
        super(level, element, keyword);
        this.number = number;
        this.defaultValue = defaultValue;
        this.scale = scale;
    }

    /**
     * Creates an attribute with a scale of 20 and a fallback value.
     *
     * @param keyword      The keyword of the attribute
     * @param number       The value used when the set holds none
     * @param defaultValue The default value
     */
    public static NumberAttribute ofScaled(int level, Object element, String keyword,
                                           float number, int defaultValue) {
        return new NumberAttribute(level, element, keyword, new Float(number), defaultValue, 20f);
    }

    /**
     * Creates an attribute with a scale of 20 and no fallback value.
     *
     * @param keyword      The keyword of the attribute
     * @param defaultValue The default value
     * @see #ofScaled(int, Object, String, float, int)
     */
    public static NumberAttribute of(int level, Object element, String keyword,
                                     int defaultValue) {
        return new NumberAttribute(level, element, keyword, null, defaultValue, 20f);
    }

    public boolean apply(MutableAttributeSet set) {
        // nothing to be done without an index (instead use applyIndexed)
        return false;
    }

    public boolean applyIndexed(MutableAttributeSet set, int index) {
        Number number;
        if (scale == 1) {
            number = new Integer(index);
            if (RenderFlags.mode == 0) {
                set.addAttribute(key, number);
                return true;
            }
        }
        number = new Float(index / scale);
        set.addAttribute(key, number);
        return true;
    }

    public boolean remove(MutableAttributeSet set) {
        int mode = RenderFlags.mode;
        Number number = (Number) set.getAttribute(key);

        if (mode == 0)
            if (number == null) number = this.number;

        if (number != null) {
            int n = scale > 1f ? 1 : scale == 1f ? 0 : -1;

            if (mode == 0) {
                if (n == 0 && number.intValue() == this.defaultValue) {
                    return true;
                }
                n = Math.round(number.floatValue() * scale);
            }
            if (mode != 0) {
                return ((n & 1) != 0);
            }
            if (n == this.defaultValue) {
                return true;
            }
        }

        // set default
        applyIndexed(set, this.defaultValue);
        return true;
    }
}
