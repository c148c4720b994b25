/*
 * Stands for a file embedded from a URL. The constructor takes the last part of the URL string,
 * URL-decodes it as the file name, and appends a reference with that name and this object number
 * to the document's shared content. buildOperator writes the object number, the next object number
 * and the file name twice. When ExportState.bypass is set or the URL is null, the name stays empty
 * and no reference is added.
 */
package obnotia.administration.renderers.pdfexport;

import java.net.URL;

/** A PdfTextRun for an embedded file
 */
class UrlResource extends PdfTextRun{
  
  URL sourceUrl;
  String key;
  String fileName="";
  
  UrlResource(PdfContentBuilder exporter, URL sourceUrl, String key){
    super(exporter, null, null);
    this.sourceUrl=sourceUrl;
    this.key=key;
    if(!ExportState.bypass){
      if(sourceUrl!=null){
        String fullName=sourceUrl.toString(); // The full name of the file ...
        try{
          // If decoding throws, for example on malformed escapes or a charset name the platform
          // rejects, the undecoded tail is used instead.
          fileName=java.net.URLDecoder.decode(fullName.substring(fullName.lastIndexOf("")+1), decodeString(""));
        } catch (Throwable e){
          fileName=fullName.substring(fullName.lastIndexOf("")+1);
        }
      }
    }
    if(!fileName.equals("")) { // If there is a filename ..
      // Append a reference to the file to the document content.
      StringBuffer sb=new StringBuffer();
      // Rebuilds the shared content string with this reference added, so the order in which
      // objects are built sets the order of the references.
      PdfContentBuilder.getDocument(exporter).content=sb.append(PdfContentBuilder.getDocument(exporter).content).append(decodeString("")).append(fileName).append(decodeString("")).append(objectNumber).append(decodeString("")).toString();
    }
  }
  
  String buildOperator(){
    // Cleared first, so the key given to the constructor never appears in the output.
    key="";
    String retVal=Integer.toString(objectNumber);
    retVal += decodeString("");
    retVal += (decodeString("")+key);
    retVal += decodeString("");
    retVal += decodeString("");
    // Points to the object number right after this one, so object 12 writes 13.
    retVal += (objectNumber+1);
    retVal += (decodeString("")+fileName+decodeString("")+fileName);
    retVal += decodeString("");
    retVal += decodeString("");
    return retVal;
  }

    /**
     * Per-position XOR with five keys. Index 5 gives 5 % 5 = 0, so that char is XORed with 45.
     */
    private static String decodeString(String src) {
		final char[] ch = src.toCharArray();

		final int sz = ch.length;

		for (int i = 0; i < sz; i++) {
			switch (i % 5) {
			case 0: {
				ch[i] = (char) (ch[i] ^ 45);
				break;
			}
			case 1: {
				ch[i] = (char) (ch[i] ^ 17);
				break;
			}
			case 2: {
				ch[i] = (char) (ch[i] ^ 1);
				break;
			}
			case 3: {
				ch[i] = (char) (ch[i] ^ 41);
				break;
			}
			default: {
				ch[i] = (char) (ch[i] ^ 43);
				break;
			}
			}
		}

		return new String(ch);
	}

}
