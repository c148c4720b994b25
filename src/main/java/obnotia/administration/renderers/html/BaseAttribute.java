package obnotia.administration.renderers.html;

/**
 * A keyword attribute: the set it belongs to, the Swing attribute it sets and its keyword.
 */
abstract class BaseAttribute implements Attribute {
    static final int CHARACTER = 0;
    static final int PARAGRAPH = 1;
    static final int SECTION = 2;

    final int level;
    final Object key;
    final String keyword;

    BaseAttribute(int level, Object element, String keyword) {
        this.level = level;
        this.key = element;
        this.keyword = keyword;
    }
}
