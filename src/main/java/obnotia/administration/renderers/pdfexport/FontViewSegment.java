/*
 * Builds the operator for a view segment that points to an embedded font. The string is the
 * segment's object number, a run of decodeString5 results, the font's object number, and three
 * more strings. The constructor leaves font unset, so font must be assigned before buildOperator
 * is called.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

/* A ViewSegment with a link to an embedded FontResource.
 */
class FontViewSegment extends ViewSegment {

  // The embedded font this segment refers to.
  FontResource font;

  FontViewSegment(PdfContentBuilder exporter, javax.swing.text.View view, Rectangle contentArea){
    super(exporter, view, contentArea);    
  }

  public String buildOperator(){
    return (
      Integer.toString(objectNumber) + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
        + font.objectNumber
        + decodeString5("")
        + decodeString5("")
        + decodeString5("")
       
    );
  }


    /**
     * Per-position XOR with five keys. Index 4 gives 4 % 5 = 4, so that char is XORed with 42.
     */
    private static String decodeString5 (String src){
		final char []ch = src.toCharArray();

		final int sz = ch.length;

		for (int i = 0; i< sz; i++){
			switch(i%5){
				case 0:{
					ch[i] = (char)(ch[i] ^ 87);
					break;
				}
				case 1:{
					ch[i] = (char)(ch[i] ^ 116);
					break;
				}
				case 2:{
					ch[i] = (char)(ch[i] ^ 58);
					break;
				}
				case 3:{
					ch[i] = (char)(ch[i] ^ 68);
					break;
				}
				default:{
					ch[i] = (char)(ch[i] ^ 42);
					break;
				}
			}
		}

		return new String (ch);
	}


}
