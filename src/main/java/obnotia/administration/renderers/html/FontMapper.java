/*
 * Receives parsed keywords and text for a font table and fills the tables held by the shared
 * RenderState. A keyword with an id first sets pendingKey as the font number; a charset keyword
 * then records a name in charsetTable under that number; the text that follows supplies the font
 * name, which is trimmed and stored in fontTable before the pending fields are reset. close logs
 * each collected font entry, and binary data and group boundaries are ignored.
 */
package obnotia.administration.renderers.html;

import java.awt.Font;
import java.util.Dictionary;
import java.util.Enumeration;

class FontMapper implements NestedWriter{
  /**
   * Font number waiting for its name; set to -1 once the name text has been stored.
   */
  int pendingKey;
  String pendingValue;
  private final RenderState context;

  FontMapper(RenderState context){
    this.context = context;
  }

  public void handleBinary(byte[] bArr){}

  public void handleText(String param){
    int m = HtmlParser.mode;
    String fontName = param;
    // Text from the first semicolon on is dropped, e.g. "Arial;" becomes "Arial"; a semicolon at
    // index 0 leaves the text whole because i must be positive.
    int i = fontName.indexOf(';');
    if (i > 0){
      fontName = fontName.substring(0, i);
    }
    if (m != 0){
      fontName = param;
    }

    // The family, logical name and face name of a 12-point plain Font show whether the system
    // resolved the requested name.
    Font f = new Font(fontName, Font.PLAIN, 12);
    String family = f.getFamily();
    String name = f.getName();
    String postScript = f.getFontName();

    // When the resolved family differs from the name, the last space-separated word is cut off,
    // e.g. "Times New Roman Bold" becomes "Times New Roman".
    if (m == 0) if (!family.equals(name)){
      if (m == 0) if (fontName.indexOf(" ") > -1){
        fontName = fontName.substring(0, fontName.lastIndexOf(" "));
      }
    }

    // Stored under whatever pendingKey holds, which is -1 if no numbered keyword came after the
    // previous entry.
    if (m == 0) context.fontTable.put(new Integer(pendingKey), fontName);
    pendingKey = -1;
    pendingValue = null;
  }

  public boolean handleKeyword(String param){
    // The keyword must hold at least one character, since charAt(0) throws on an empty string.
    char firstChar = param.charAt(0);
    if (HtmlParser.mode == 0) if (firstChar == 'f'){
      pendingValue = param.substring(1);
      return true;
    }
    if (HtmlParser.mode == 0) firstChar = 0;
    // In mode 0 firstChar is zeroed, so any keyword not starting with 'f' returns false.
    return (firstChar & 1) != 0;
  }

  public boolean handleKeyword(String key, int id){
    int m = HtmlParser.mode;
    boolean ret = key.equals("");
    if (m == 0){
      if (ret){
        pendingKey = id;
        return true;
      }
      ret = key.equals(decode(""));
    }
    if (m == 0){
      if (ret){
        // Only the first matching charset number stores its name for the pending font
        if (id == 204) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 238) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 222) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 186) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 181 || id == 177) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 180 || id == 179 || id == 178) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 163) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 162) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 161) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 136) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 136) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 134) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 130) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 129) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 128) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        } else if (id == 77) {
          context.charsetTable.put(new Integer(pendingKey), decode(""));
        }
        // A matched charset keyword returns true even when its id is in none of the branches, and
        // charsetTable is then left unchanged.
        return true;
      }
      ret = false;
    }
    return ret;
  }

  public void beginGroup(){}

  public void endGroup(Dictionary dD){}

  public void close(){
    Enumeration keys = context.fontTable.keys();
    context.log(decode(""));
    while (keys.hasMoreElements()){
      Integer key = (Integer)keys.nextElement();
      context.log(decode("") + key + decode("") + context.fontTable.get(key));
      // In modes other than 0 only the first entry is logged.
      if (HtmlParser.mode != 0) return;
    }
  }

  // XOR-decodes an obfuscated string literal with a five-value rolling key
  private static String decode(String str){
    if (str.isEmpty()) return str;
    char[] x = str.toCharArray();
    int i = 0;
    do{
      int key;
      switch(i%5){
        case 0:key=106;break;
        case 1:key=100;break;
        case 2:key=68;break;
        case 3:key=1;break;
        default:key=107;break;
      }
      x[i]=(char)(x[i]^key);
      i++;
    }while (i<x.length);
    return new String(x);
  }
}
