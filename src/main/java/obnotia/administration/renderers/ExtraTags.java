/*
 * Defines an HTML.Tag subclass and keeps two shared tag objects in static fields: one of this
 * class and one of AltTag. The constructor builds its tag name by running a literal through
 * decode, and registers the tag as neither a block nor a break. decode XORs each character with a
 * key picked by the character's position modulo five, so the five keys repeat along the string.
 * The result is built from a copy of the input's characters.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class ExtraTags extends HTML.Tag {
    public static HTML.Tag instance = new ExtraTags();
    public static HTML.Tag fallback = new AltTag();
    public ExtraTags() {
        super(decode(""), false, false);
    }

    private static String decode(String enc) {
        // The do-while below reads the first character before it checks the length, so without
        // this early return an empty input would index past the end of the array.
        if (enc.isEmpty()) return enc;
        char[] arr = enc.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 75;
            }
            // The narrowing cast is safe for any key: XOR of a char with a value under 128 stays
            // within the char range.
            arr[i] = (char) (arr[i] ^ key);
            i++;
        } while (i < arr.length);
        return new String(arr);
    }
}
