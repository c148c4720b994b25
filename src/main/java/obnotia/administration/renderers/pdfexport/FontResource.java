/*
 * Finds a font file for a text view, loads it, and deflate-compresses its bytes into data.
 * buildOperator builds an operator that points to a separate length object. The constructor does
 * all the loading. It resolves a font name from the document and looks the file up through
 * ExportState.locateFile. If that fails, it retries with a rewritten name ending. If still nothing
 * is found, it takes a font registered in ExportState, or creates one from a file whose path is
 * built from a system property, and caches it under path in ExportState.fontCache. Every failure
 * reaches the caller as a RuntimeException.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import javax.swing.text.View;

/* A PdfTextRun for an embedded TrueType font.
 * 
 */
class FontResource extends ViewSegment {

    /**
     * The resolved font name. It is also the key under which fonts are put into
     * ExportState.fontCache.
     */
    String path;
    /**
     * Compressed font bytes, filled once by the constructor.
     */
    byte[] data;
    /**
     * The constructor does not set this, and buildOperator dereferences it, so it must be assigned
     * before that call.
     */
    LineCounterSegment lengthObject;

    FontResource(PdfContentBuilder exporter, View view, Rectangle contentArea){

        super(exporter, view, contentArea);

        final boolean bypass = ExportState.bypass;

        try {
            path=PdfContentBuilder.getDocument(exporter).resolveFontName(view);
            File file = ExportState.locateFile(PdfContentBuilder.getDocument(exporter), path);
            File found = file;

            // Retry the lookup with a changed name ending.
            located: {
                // A non-null fallbackName only enables the retry. Its value is then replaced by
                // path, and the retried name keeps path up to the last match of the ending and
                // appends a replacement. If path ends with that ending at index 12, the first 12
                // chars are kept.
                if (!bypass) {
                    continue_1: {
                        if (found == null) {
                            String name = PdfContentBuilder.getDocument(exporter).fallbackName;
                            if (!bypass) {
                                if (name == null) {
                                    break continue_1;
                                }
                                name = path;
                            }
                            if (!bypass) {
                                if (!name.endsWith(decodeString7(""))) {
                                    break continue_1;
                                }
                                name = new StringBuffer().append(path.substring(0, path.lastIndexOf(decodeString7(""))))
                                        .append(decodeString7("")).toString();
                            }
                            // A successful retry leaves the labelled block at once. Otherwise
                            // found is set from file, and the next block applies the same test.
                            file = ExportState.locateFile(PdfContentBuilder.getDocument(exporter), name);
                            if (!bypass) {
                                found = file;
                                break located;
                            }
                        }
                    }
                    found = file;
                }
                if (!bypass) {
                    continue_3: {
                        if (found == null) {
                            String name = PdfContentBuilder.getDocument(exporter).fallbackName;
                            if (!bypass) {
                                if (name == null) {
                                    break continue_3;
                                }
                                name = path;
                            }
                            if (!bypass) {
                                if (!name.endsWith(decodeString7(""))) {
                                    break continue_3;
                                }
                                name = new StringBuffer().append(path.substring(0, path.lastIndexOf(decodeString7(""))))
                                        .append(decodeString7("")).toString();
                            }
                            file = ExportState.locateFile(PdfContentBuilder.getDocument(exporter), name);
                            if (!bypass) {
                                found = file;
                                break located;
                            }
                        }
                    }
                    found = file;
                }
                // In this last form of the check, a null fallbackName ends the search with found
                // still null.
                if (!bypass) {
                    if (found == null) {
                        String name = PdfContentBuilder.getDocument(exporter).fallbackName;
                        if (!bypass) {
                            if (name == null) {
                                found = file;
                                break located;
                            }
                            name = path;
                        }
                        if (!bypass) {
                            if (name.endsWith(decodeString7(""))) {
                                name = new StringBuffer().append(path.substring(0, path.lastIndexOf(decodeString7(""))))
                                        .append(decodeString7("")).toString();
                                file = ExportState.locateFile(PdfContentBuilder.getDocument(exporter), name);
                            }
                        } else {
                            file = ExportState.locateFile(PdfContentBuilder.getDocument(exporter), name);
                        }
                        found = file;
                    } else {
                        found = file;
                    }
                }
            }

            // Fall back to a cached font file or to a font file built from a system property.
            loaded: {
                if (!bypass) {
                    systemFont: {
                        if (found == null) {
                            // A non-null fallbackName again only gates this step. The value tested
                            // next is the ExportState.fontFiles entry.
                            Object cached = PdfContentBuilder.getDocument(exporter).fallbackName;
                            if (!bypass) {
                                if (cached == null) {
                                    break systemFont;
                                }
                                cached = ExportState.fontFiles.get(decodeString7(""));
                            }
                            loadUnknown: {
                                if (!bypass) {
                                    if (cached == null) {
                                        break loadUnknown;
                                    }
                                    // Takes the File registered in ExportState.fontFiles and maps
                                    // path to a Font already held in fontCache, so later lookups
                                    // by path find it.
                                    file = (File) ExportState.fontFiles.get(decodeString7(""));
                                    ExportState.fontCache.put(path, (Font) ExportState.fontCache.get(decodeString7("")));
                                }
                                if (!bypass) {
                                    break loaded;
                                }
                            }
                            // Here no registered file exists. The file path is a system property
                            // plus a suffix, and Font.createFont parses that TrueType file before
                            // it is cached under path. The same file is read below as the stream
                            // data.
                            final String fakeFontName = new StringBuffer().append(System.getProperty(decodeString7(""))).append(decodeString7(""))
                            .toString();
                            file = new File(fakeFontName + "" + decodeString7(""));
                            ExportState.fontCache.put(path,
                            Font.createFont(Font.TRUETYPE_FONT,file));
                            if (!bypass) {
                                break loaded;
                            }
                        }
                    }
                    found = file;
                }
                // Reached with found still null when no fallback step above applied. This includes
                // the case where fallbackName is null, so the system-property font becomes the
                // source.
                if (found == null){
                    final String fakeFontName = new StringBuffer().append(System.getProperty(decodeString7(""))).append(decodeString7(""))
                    .toString();
                    file = new File(fakeFontName + "" + decodeString7(""));
                    ExportState.fontCache.put(path,
                    Font.createFont(Font.TRUETYPE_FONT,file));
                }
            }

            // The stream data is initially the font file binary stream.
	    	data=Files.readAllBytes(file.toPath());

			// Compress the font data.
    	    ByteArrayOutputStream baos=new ByteArrayOutputStream();
    	    // Closing the DeflaterOutputStream finishes the deflate stream. Without that,
    	    // toByteArray would lack the final compressed block.
    	    DeflaterOutputStream dos=new DeflaterOutputStream(baos);		    	        
    	    dos.write(data);
    	    dos.flush();
    	    dos.close();
    	    data=baos.toByteArray();
	    	baos.flush();
        	baos.close();
        } catch(Throwable t){
          // Checked exceptions from font creation and file reading come out unchecked, with the
          // original as cause.
          throw new RuntimeException(t);
		}

  }



  // Method for embedded font data ...
  public String buildOperator(){
      // Puts lengthObject's object number in twice, between decodeString7 results. The number of
      // bytes itself is written by that object.
      return (
              Integer.toString(objectNumber) + decodeString7("")
              + decodeString7("")
              + lengthObject.objectNumber
              + decodeString7("")
              + decodeString7("")
              + lengthObject.objectNumber
              + decodeString7("")
              + decodeString7("")
              + decodeString7("")
              + decodeString7("")
      );
  }

    /**
     * Per-position XOR with five keys. Index 9 gives 9 % 5 = 4, so that char is XORed with 97.
     */
    private static String decodeString7 (String src){
		final char []ch = src.toCharArray();

		final int sz = ch.length;

		for (int i = 0; i< sz; i++){
			switch(i%5){
				case 0:{
					ch[i] = (char)(ch[i] ^ 124);
					break;
				}
				case 1:{
					ch[i] = (char)(ch[i] ^ 41);
					break;
				}
				case 2:{
					ch[i] = (char)(ch[i] ^ 54);
					break;
				}
				case 3:{
					ch[i] = (char)(ch[i] ^ 126);
					break;
				}
				default:{
					ch[i] = (char)(ch[i] ^ 97);
					break;
				}
			}
		}

		return new String (ch);
	}

}
