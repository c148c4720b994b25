/*
 * Extends the Swing parser DTD with a name-keyed cache of instances, case-insensitive element
 * lookup and a hook on element definition. When certain element names are defined, defElement also
 * defines further elements with the same arguments, and in one branch it keeps those arguments in
 * fields as a template. HtmlParser later reads that template to define any enabled name that
 * elementExists does not find. Which extra elements get defined depends on
 * EnvironmentSettings.versionString.
 */
package obnotia.administration.renderers.html;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;

import obnotia.administration.renderers.EnvironmentSettings;

class HtmlDTD extends DTD {
  /**
   * Static, so one cache serves all instances and threads; Hashtable synchronizes each single get
   * or put.
   */
  static Hashtable dtdCache = new Hashtable();

  /**
   * Template fields set by defElement; until then they hold the defaults 0, false and null.
   */
  int elementType;
  boolean omitStart;
  boolean omitEnd;
  ContentModel content;
  String[] exclusionNames;
  String[] inclusionNames;
  AttributeList attributes;

  public HtmlDTD(String str){
    super(str);
  }

  public Element getElement(String str){
    // Lower-casing with Locale.US keeps names such as "TITLE" matching under locales with other
    // case rules, such as the Turkish dotted i.
    return super.getElement(str.toLowerCase(Locale.US));
  }

  boolean elementExists(String elementName){
    int m = HtmlParser.mode;
    String element = elementName.toLowerCase(Locale.US);
    // In mode 0 a fixed set of names counts as present without a lookup; any other name must be in
    // elementHash under its lower-cased form.
    boolean exists = element.equals(decode(""));
    if (m == 0){
      if (exists) return true;
      exists = element.equals(decode(""));
      if (exists) return true;
      exists = element.equals(decode(""));
      if (exists) return true;
      exists = element.equals(decode(""));
      if (exists) return true;
      exists = element.equals(decode(""));
      if (exists) return true;
      exists = element.equals(decode(""));
      if (exists) return true;
      exists = element.equals(decode(""));
      if (exists) return true;
      exists = element.equals(decode(""));
    }
    if (exists) return true;
    Element e = (Element)elementHash.get(element);
    return e != null;
  }

  public static DTD getDTD(String name)
          throws IOException{
    HtmlDTD dtd = null;
    String dtdName = name.toLowerCase(Locale.US);
    // The key is lower-cased here, so an entry that registerDTD stored under a mixed-case name is
    // never found.
    dtd = (HtmlDTD)dtdCache.get(dtdName);
    // A miss in mode 0 creates a new DTD that is not put into the cache; in other modes a miss
    // returns null.
    if (HtmlParser.mode == 0) if (dtd == null)
      dtd = new HtmlDTD(dtdName);
    return dtd;
  }

  public static void registerDTD(String name, DTD dtd){
    dtdCache.put(name, dtd);
  }

  public Element defElement(String name
          , int type
          , boolean omitStart
          , boolean omitEnd
          , ContentModel content
          , String[] exclusions
          , String[] inclusions
          , AttributeList atts){
    int m = HtmlParser.mode;
    try{
      // Extra element definitions depend on the runtime version prefix and on the name being defined
      boolean register = EnvironmentSettings.versionString.startsWith(decode(""));
      // register starts as the result of a version-prefix test and is then reused for successive
      // name tests, each of which decides whether the extra definitions right after it run.
      if (m == 0){
        if (!register) register = EnvironmentSettings.versionString.startsWith(decode(""));
        if (!register){
          register = name.equalsIgnoreCase(decode(""));
        }else{
          register = name.equalsIgnoreCase(decode(""));
          // The extra elements reuse every argument of this call, so they share its type, omission
          // flags, content model, exclusions, inclusions and attributes.
          if (register) super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
          register = name.equalsIgnoreCase(decode(""));
        }
      }
      if (m == 0){
        if (register) super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        register = name.equalsIgnoreCase(decode(""));
      }
      if (m == 0){
        if (register){
          super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
          super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
          super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
          super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        }
        register = name.equalsIgnoreCase(decode(""));
      }
      if (register){
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        super.defElement(decode(""), type, omitStart, omitEnd, content, exclusions, inclusions, atts);
        // Only this branch fills the template that HtmlParser.defineElements copies; if it never
        // runs, those copies get the default field values.
        this.elementType = type;
        this.omitStart = omitStart;
        this.omitEnd = omitEnd;
        this.content = content;
        this.exclusionNames = exclusions;
        this.inclusionNames = inclusions;
        attributes = atts;
      }
    }
    catch (Throwable th){
    }
    // Reached whether or not the block above threw, so the requested element is always defined and
    // returned.
    return super.defElement(name, type, omitStart, omitEnd, content, exclusions, inclusions, atts);
  }

  // XOR-decodes an obfuscated string literal with a five-value rolling key
  private static String decode(String str){
    // The early return is needed because the do-while runs its body once before testing and would
    // index an empty array.
    if (str.isEmpty()) return str;
    char[] x = str.toCharArray();
    int i = 0;
    do{
      int key;
      switch(i%5){
        case 0:key=57;break;
        case 1:key=59;break;
        case 2:key=16;break;
        case 3:key=24;break;
        default:key=69;break;
      }
      x[i]=(char)(x[i]^key);
      i++;
    }while (i<x.length);
    return new String(x);
  }
}
