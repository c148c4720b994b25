/*
 * Declares a block HTML tag that breaks flow, with one shared instance whose name comes from
 * decode, which XORs each character with one of five fixed keys chosen by its position modulo
 * five.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class ObnotiaTag extends HTML.Tag {
  public static ObnotiaTag instance = new ObnotiaTag(decode(""), true, true);

  public ObnotiaTag(String name, boolean breakFlow, boolean block) {
    super(name, breakFlow, block);
  }

  private static String decode(String enc) {
        // The do-while runs its body before checking, so empty input must return here or arr[0]
        // would throw.
        if (enc.isEmpty()) return enc;
        char[] arr = enc.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 6;
            }
            arr[i] = (char) (arr[i] ^ key);
            i++;
        } while (i < arr.length);
        return new String(arr);
    }

}
