/*
 * Makes an unknown tag compare equal to any other NamedTag with the same stored name, so tags
 * created separately for one name match. Any other argument falls back to the superclass
 * comparison. The owning SpanAction is stored but never consulted. toString returns a string from
 * decode that does not depend on the name.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

/**
 * Unknown tag that is equal to any other such tag with the same name.
 */
class NamedTag extends HTML.UnknownTag {

    private final SpanAction owner;

    /**
     * Tag name.
     */
    String name;

    NamedTag(SpanAction owner, String name) {
        super(name);

        this.owner = owner;

        // Kept in its own field so that equals can compare names directly, without going through
        // the superclass.
        this.name = name;
    }

    public boolean equals(Object obj) {

        // For example, two NamedTags built with "x" are equal even though they are distinct
        // objects. A plain UnknownTag argument goes to super.equals instead.
        return obj instanceof NamedTag ? (((NamedTag) obj).name
                                 .equals(this.name)) : super.equals(obj);
    }

    public String toString() {
        // The result is the same for every instance, whatever name it holds.
        return decode("");
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        // Each character is XORed once with a key chosen by its index modulo 5, cycling through
        // five fixed keys.
        if (s.isEmpty()) return s;
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        // Alternates a done check (state 1) with one character transform (state 0) until index
        // reaches length.
        while (true) {
            if (state != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                state = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char c = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 11;
                        break;
                }
                target[position] = (char) (c ^ key);
                index++;
                if (length != 0) {
                    state = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }

}
