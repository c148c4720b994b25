/*
 * Base text run for a Swing text View and its rectangle. Its buildOperator writes the object
 * number followed by twelve decodeString results, and FontResource, FontViewSegment and
 * LineCounterSegment replace it with their own.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

/*
    A PdfTextRun for a text View and its area.
 */
class ViewSegment extends PdfTextRun {

 
 ViewSegment(PdfContentBuilder exporter, javax.swing.text.View view, Rectangle contentArea){
    super(exporter, view, contentArea);
  }

  public String  buildOperator(){    
    return (
        Integer.toString(objectNumber) 
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
        + decodeString("")
    );
  }

    /**
     * Per-position XOR with five keys. Index 8 gives 8 % 5 = 3, so that char is XORed with 47.
     */
    private static String decodeString (String src){
		final char []ch = src.toCharArray();

		final int sz = ch.length;

		for (int i = 0; i< sz; i++){
			switch(i%5){
				case 0:{
					ch[i] = (char)(ch[i] ^ 112);
					break;
				}
				case 1:{
					ch[i] = (char)(ch[i] ^ 51);
					break;
				}
				case 2:{
					ch[i] = (char)(ch[i] ^ 88);
					break;
				}
				case 3:{
					ch[i] = (char)(ch[i] ^ 47);
					break;
				}
				default:{
					ch[i] = (char)(ch[i] ^ 74);
					break;
				}
			}
		}

		return new String (ch);
	}

}
