/*
 * Emits an object whose body is one integer. buildOperator joins the object number, fixed text
 * pieces and value.
 */
package obnotia.administration.renderers.pdfexport;

class NumberObject extends PdfTextRun {
    int value = 0;

    private final PdfContentBuilder exporter;

    /**
     * No view or rectangle is passed, so this object has no position on a page. It only carries
     * the number given here.
     */
    NumberObject(PdfContentBuilder exporter2, int value2) {
        super(exporter2, null, null);
        this.exporter = exporter2;
        this.value = value2;
    }

    /**
     * The result depends only on objectNumber and value, so the same pair always yields the same
     * text.
     */
    String buildOperator() {
        String operator = Integer.toString(this.objectNumber) + decodeString("");
        String operator2 = (operator
                + decodeString("") + this.value)
                + decodeString("");
        return operator2 + decodeString("");
    }

    // XOR-decodes the characters with a key that repeats every five positions.
    private static String decodeString(String str) {
        // An empty input is returned at once, because the loop below reads the first character
        // before it checks the length.
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int index = 0;
        do {
            int magic;
            switch (index % 5) {
                case 0:
                    magic = 108;
                    break;
                case 1:
                    magic = 63;
                    break;
                case 2:
                    magic = 58;
                    break;
                case 3:
                    magic = 83;
                    break;
                default:
                    magic = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ magic);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
