/*
 * Emits an object whose text refers to the two object numbers right after its own. It therefore
 * needs those two objects to be numbered consecutively after it.
 */
package obnotia.administration.renderers.pdfexport;

class ReferenceListObject extends PdfTextRun {
    private final PdfContentBuilder exporter;

    /**
     * Passing null for view and rectangle gives this object no page position. It needs only its
     * object number.
     */
    ReferenceListObject(PdfContentBuilder exporter2) {
        super(exporter2, null, null);
        this.exporter = exporter2;
    }

    String buildOperator() {
        String operator = Integer.toString(this.objectNumber) + decodeString("");
        // The references are computed, not looked up. For example, object 7 names 8 and 9, so
        // inserting another object between them would point to the wrong ones.
        int i = this.objectNumber + 1;
        String operator2 = (operator
                + decodeString("") + i)
                + decodeString("");
        int i2 = this.objectNumber + 2;
        String operator3 = (operator2 + i2)
                + decodeString("");
        return operator3 + decodeString("");
    }

    // XOR-decodes the characters with a key that repeats every five positions.
    private static String decodeString(String str) {
        // Empty text skips the loop, which would otherwise index the first character of an empty
        // array.
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int index = 0;
        do {
            int magic;
            switch (index % 5) {
                case 0:
                    magic = 35;
                    break;
                case 1:
                    magic = 61;
                    break;
                case 2:
                    magic = 48;
                    break;
                case 3:
                    magic = 3;
                    break;
                default:
                    magic = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ magic);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
