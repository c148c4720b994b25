/*
 * Emits an object made of its object number followed by fixed text. It takes nothing else from the
 * document.
 */
package obnotia.administration.renderers.pdfexport;

class TrailerObject extends PdfTextRun {
    private final PdfContentBuilder exporter;

    /**
     * Null view and rectangle are passed up because this object has no page position or content of
     * its own.
     */
    TrailerObject(PdfContentBuilder exporter2) {
        super(exporter2, null, null);
        this.exporter = exporter2;
    }

    /**
     * Only objectNumber varies, so two instances with the same number produce identical text.
     */
    String buildOperator() {
        String operator = Integer.toString(this.objectNumber) + decodeString("");
        String operator2 = operator + decodeString("");
        return operator2 + decodeString("");
    }

    // XOR-decodes the characters with a key that repeats every five positions.
    private static String decodeString(String str) {
        // An empty input returns unchanged, because the loop body runs once before its length
        // check.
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
                    magic = 28;
                    break;
                case 2:
                    magic = 15;
                    break;
                case 3:
                    magic = 12;
                    break;
                default:
                    magic = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ magic);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
