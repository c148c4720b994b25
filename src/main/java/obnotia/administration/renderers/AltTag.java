/*
 * Defines an HTML tag whose name comes from a private decoder; it is built with both the break and
 * block flags false.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class AltTag extends HTML.Tag {
    public AltTag() {
        super(decode(""), false, false);
    }

    /**
     * XORs each character with a key that repeats every five positions; empty input returns early
     * because the do-while would otherwise read arr[0].
     */
    private static String decode(String enc) {
        if (enc.isEmpty()) return enc;
        char[] arr = enc.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 113;
            }
            arr[i] = (char) (arr[i] ^ key);
            i++;
        } while (i < arr.length);
        return new String(arr);
    }
}
