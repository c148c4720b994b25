/*
 * Emits an object that writes a fixed piece of text together with that text's byte length. The
 * length comes before the text in the output, so a reader can find where the text ends.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class StreamLengthObject extends PdfTextRun {
    private final PdfContentBuilder exporter;

    StreamLengthObject(PdfContentBuilder exporter2, View view,
                       Rectangle rect) {
        super(exporter2, view, rect);
        this.exporter = exporter2;
    }

    String buildOperator() {
        String operator = Integer.toString(this.objectNumber) + decodeString("");
        // The text is built once and reused for both the length and the body, so the two always
        // match.
        String dictText = decodeString("");
        // The length counts bytes in the platform default charset, not characters. For example, a
        // five-character ASCII text gives 5, while characters outside ASCII may each count as more
        // than one byte.
        int dictEndIndex = dictText.getBytes().length;
        String operator2 = (((((operator + decodeString("") + dictEndIndex)
                + decodeString(""))
                + decodeString("")) + dictText)
                + decodeString(""));
        return operator2 + decodeString("");
    }

    // XOR-decodes the characters with a key that repeats every five positions.
    private static String decodeString(String str) {
        // The early return keeps the do-while loop from reading index 0 of an empty array.
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int index = 0;
        do {
            int magic;
            switch (index % 5) {
                case 0:
                    magic = 97;
                    break;
                case 1:
                    magic = 31;
                    break;
                case 2:
                    magic = 42;
                    break;
                case 3:
                    magic = 113;
                    break;
                default:
                    magic = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ magic);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
