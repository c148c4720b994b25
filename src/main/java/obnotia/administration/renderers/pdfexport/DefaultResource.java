/*
 * Builds the operator string for a UrlResource that has no URL or key. The string is the object
 * number followed by several decodeString4 results.
 */
package obnotia.administration.renderers.pdfexport;

/** A UrlResource without a source URL or key.
 * 
 */
class DefaultResource extends UrlResource{

  DefaultResource(PdfContentBuilder exporter){
    super(exporter,null,null);
  }

  String buildOperator(){
    String retVal=Integer.toString(objectNumber);
    retVal += decodeString4("");
    retVal += (decodeString4("")+
               decodeString4(""));
    retVal += decodeString4("");
    return retVal;
  }

    /**
     * Same per-position XOR as the other decoders, with its own keys. Index 3 gives 3 % 5 = 3, so
     * that char is XORed with 57.
     */
    private static String decodeString4(String src) {
		final char[] ch = src.toCharArray();

		final int sz = ch.length;

		for (int i = 0; i < sz; i++) {
			switch (i % 5) {
			case 0: {
				ch[i] = (char) (ch[i] ^ 104);
				break;
			}
			case 1: {
				ch[i] = (char) (ch[i] ^ 39);
				break;
			}
			case 2: {
				ch[i] = (char) (ch[i] ^ 92);
				break;
			}
			case 3: {
				ch[i] = (char) (ch[i] ^ 57);
				break;
			}
			default: {
				ch[i] = (char) (ch[i] ^ 21);
				break;
			}
			}
		}

		return new String(ch);
	}

}
