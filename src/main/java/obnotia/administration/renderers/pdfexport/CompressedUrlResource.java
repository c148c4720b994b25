/*
 * Reads the bytes behind a URL, deflate-compresses them and builds an operator string from the
 * object number and the compressed size plus one. buildOperator fills data as a side effect, so
 * data holds the compressed bytes only after it has run. The bytes start as an empty array when
 * ExportState.bypass is set, when the URL is null, or when reading fails.
 */
package obnotia.administration.renderers.pdfexport;

/** A PdfTextRun for a compressed resource loaded from a URL.
 */
class CompressedUrlResource extends PdfTextRun{
  
  java.net.URL sourceUrl;
  /**
   * Raw bytes while buildOperator runs, then the compressed bytes.
   */
  byte[] data;
  
  CompressedUrlResource(PdfContentBuilder exporter, java.net.URL sourceUrl){
    super(exporter, null, null);
    this.sourceUrl=sourceUrl;
  }
  
  String buildOperator(){
    // Load the resource bytes before compression.
    final boolean bypass = ExportState.bypass;
    boolean useEmptyData = true;
    if(!bypass){
      if(sourceUrl!=null){
        try{
          data=obnotia.administration.renderers.CssUtils.readBytes(sourceUrl.openStream());
          useEmptyData = false;
        } catch (Throwable e){
          e.printStackTrace();
          if(!bypass){
            useEmptyData = true;
          }
        }
      }
    }
    if(useEmptyData){
      data=new byte[0];
    }

    final int oldSize = data.length;

    // If the deflate step throws before its result is copied back, the stack trace is printed and
    // data keeps the uncompressed bytes.
    try{
      java.io.ByteArrayOutputStream baos=new java.io.ByteArrayOutputStream();
      java.util.zip.DeflaterOutputStream dos=new java.util.zip.DeflaterOutputStream(baos);
      dos.write(data);
      dos.flush();
      dos.close();
      data=baos.toByteArray();
      baos.flush();
      baos.close();
    } catch(Throwable t){
      t.printStackTrace();
    }

    final int newSize = data.length;

    String retVal=Integer.toString(objectNumber);
    retVal += decodeString("");
    retVal += decodeString("");
    // The size written is the compressed length plus one, so 10 compressed bytes give 11.
    retVal += (newSize+1);
    retVal += decodeString("");
    return retVal;

  }

    /**
     * XORs each char with one of five keys, picked by index modulo 5. Index 6 gives 6 % 5 = 1, so
     * that char is XORed with 19. The result has the same length as the input.
     */
    private static String decodeString(String src) {
		final char[] ch = src.toCharArray();

		final int sz = ch.length;

		for (int i = 0; i < sz; i++) {
			switch (i % 5) {
			case 0: {
				ch[i] = (char) (ch[i] ^ 127);
				break;
			}
			case 1: {
				ch[i] = (char) (ch[i] ^ 19);
				break;
			}
			case 2: {
				ch[i] = (char) (ch[i] ^ 7);
				break;
			}
			case 3: {
				ch[i] = (char) (ch[i] ^ 56);
				break;
			}
			default: {
				ch[i] = (char) (ch[i] ^ 120);
				break;
			}
			}
		}

		return new String(ch);
	}


}
