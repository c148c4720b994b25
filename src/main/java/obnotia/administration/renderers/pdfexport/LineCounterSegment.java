/*
 * Writes an object whose body is a length plus one, on its own line, between decodeString6
 * results.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

/* A ViewSegment that writes a length, plus one.
 * 
 */

class LineCounterSegment extends ViewSegment {

  // The length of the font data, written plus one.
  int length = 0;

  LineCounterSegment(PdfContentBuilder exporter, javax.swing.text.View view, Rectangle contentArea){
    super(exporter,view,contentArea);
  
  }

  /**
   * With length 250, the number written is 251, followed by a newline.
   */
  public String buildOperator(){
    return (
            Integer.toString(objectNumber) + decodeString6("") 
            +(length+1) + "\n"
            + decodeString6("")    
    );
  }


        /**
         * Per-position XOR with five keys. Index 7 gives 7 % 5 = 2, so that char is XORed with 89.
         */
        private static String decodeString6 (String src){
		final char []ch = src.toCharArray();

		final int sz = ch.length;

		for (int i = 0; i< sz; i++){
			switch(i%5){
				case 0:{
					ch[i] = (char)(ch[i] ^ 4);
					break;
				}
				case 1:{
					ch[i] = (char)(ch[i] ^ 110);
					break;
				}
				case 2:{
					ch[i] = (char)(ch[i] ^ 89);
					break;
				}
				case 3:{
					ch[i] = (char)(ch[i] ^ 118);
					break;
				}
				default:{
					ch[i] = (char)(ch[i] ^ 94);
					break;
				}
			}
		}

		return new String (ch);
	}

}
