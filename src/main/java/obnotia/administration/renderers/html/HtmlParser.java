/*
 * Swing ParserDelegator that parses with one HtmlDTD shared by the whole class and built on first
 * use. Before each parse, defineElements adds enabled names from PropertyRegistry to that DTD,
 * copying the template element that HtmlDTD captured. The parse itself runs in a new
 * HtmlDocumentParser that uses this object's strict setting.
 */
package obnotia.administration.renderers.html;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import obnotia.administration.renderers.PropertyRegistry;

public class HtmlParser extends ParserDelegator{
  private static HtmlDTD dtd = null;
  HTMLEditorKit.ParserCallback callback;
  public boolean strict = false;
  /**
   * Global switch read by every class here: 0 selects the full checks and any other value the
   * other branches.
   */
  public static int mode;

  /**
   * Synchronized so that two first-time constructors cannot both build the DTD; getDTD may hand
   * back a fresh uncached instance for createDTD to fill.
   */
  protected static synchronized void initDTD(){
    if (dtd == null){
      HtmlDTD htmlDTD = null;
      String name = decode("");
      try{
        htmlDTD = (HtmlDTD)HtmlDTD.getDTD(name);
      }catch (IOException ignore){
        ignore.printStackTrace();
      }
      dtd = createHtmlDTD(htmlDTD, name);
    }
  }

  protected static HtmlDTD createHtmlDTD(HtmlDTD htmlDTD, String name){
    return (HtmlDTD)createDTD(htmlDTD, name);
  }

  public HtmlParser(){
    // The unsynchronized null test only avoids the call; initDTD tests again under the lock.
    if (dtd == null) initDTD();
  }

  void defineElements(){
    int m = mode;
    // Runs on every parse, so a flag enabled later adds its element on the next parse; names
    // already present are skipped through elementExists.
    for (Enumeration keys=PropertyRegistry.getFlags().keys(); keys.hasMoreElements(); ){
      Object k = keys.nextElement();
      boolean ok = PropertyRegistry.containsFlag((String)k);
      if (m==0){
        if (ok) ok=PropertyRegistry.resolveFlag((String)k);
        // Enabled names missing from the DTD are defined like the stored template element
        if (ok) if (!dtd.elementExists((String)k))
          dtd.defElement((String)k, dtd.elementType, dtd.omitStart, dtd.omitEnd
                  , dtd.content, dtd.exclusionNames, dtd.inclusionNames, dtd.attributes);
      }else if (!ok){
        dtd.defElement((String)k, dtd.elementType, dtd.omitStart, dtd.omitEnd
                , dtd.content, dtd.exclusionNames, dtd.inclusionNames, dtd.attributes);
      }
      // In modes other than 0 the loop stops after the first key.
      if (m != 0) break;
    }
  }

  public void parse(Reader reader, HTMLEditorKit.ParserCallback cb, boolean ignore)
          throws IOException{
    defineElements();
    // A new document parser for each call, so parses share only the static DTD.
    HtmlDocumentParser parser = new HtmlDocumentParser(dtd);
    parser.strictMode = strict;
    parser.parse(reader, cb, ignore);
  }

  // XOR-decodes an obfuscated string literal with a five-value rolling key
  private static String decode(String str){
    if (str.isEmpty()) return str;
    char[] x = str.toCharArray();
    int i = 0;
    do{
      int key;
      switch(i%5){
        case 0:key=18;break;
        case 1:key=29;break;
        case 2:key=17;break;
        case 3:key=43;break;
        default:key=42;break;
      }
      x[i]=(char)(x[i]^key);
      i++;
    }while (i<x.length);
    return new String(x);
  }
}
