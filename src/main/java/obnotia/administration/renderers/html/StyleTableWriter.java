/*
 * Turns the StyleNode entries held in the styles table into Style arrays on the shared
 * RenderState. register installs a new StyleNode bound to this writer as the state's handler.
 * writeTable builds each node's Style, logs it, and sorts it by a type attribute into implicit,
 * regular and orphan groups. Within each group a style sits at the index given by its node's
 * level. Each non-empty group is copied into the matching RenderState array.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Style;

class StyleTableWriter extends RtfWriterBase implements TableWriter
{
  Dictionary styles;
  private final RenderState writer;
  public StyleTableWriter (RenderState writer)
  { super (writer);
    this.writer = writer;
    styles = new Hashtable ();
  }
  public void register ()
  { writer.setHandler (new StyleNode (this));
  }
  public void writeTable ()
  { int flag = RenderFlags.mode;
    Vector regularStyles = new Vector ();
    Vector orphanStyles = new Vector ();
    Vector implicitStyles = new Vector ();
    Enumeration e = styles.elements ();
    int result;
    for (;;) {
      if (! e.hasMoreElements ()) {
        result = regularStyles.isEmpty () ? 1 : 0;
        break;
      }
      StyleNode node = (StyleNode)
        e.nextElement ();
      Style style = node.buildStyle ();
      writer.log (xorDecode
         ("")
         + node.level + xorDecode
         ("") + node.name + xorDecode
         ("") +
                  style);
      String styleType = (String) style.getAttribute
             (xorDecode
                  (""));
      result = styleType.equals (xorDecode
                  ("")) ? 1 : 0;
      if (flag != 0)
        break;
      Vector vector;
      if (result != 0)
        vector = implicitStyles;
      else if (styleType
          .equals (xorDecode
                       ("")))
        vector = regularStyles;
      else
        vector = orphanStyles;
      // Grows the group so the level is a valid index: level 3 into an empty group gives size 4,
      // with slots 0 to 2 left null. Two nodes with the same group and level overwrite each other,
      // and the Hashtable's enumeration order decides which one stays.
      if (vector.size () <= node.level)
        vector.setSize (node.level + 1);
      vector.setElementAt (style, node.level);
    }
    if (flag == 0) {
      if (! regularStyles.isEmpty ()) {
        Style[] regularStyleArray = new Style [regularStyles.size ()];
        regularStyles.copyInto (regularStyleArray);
        writer.regularStyles = regularStyleArray;
      }
      if (! orphanStyles.isEmpty ()) {
        Style[] orphanStyleArray = new Style [orphanStyles.size ()];
        orphanStyles.copyInto (orphanStyleArray);
        writer.orphanStyles = orphanStyleArray;
      }
      // An empty group leaves the corresponding RenderState field as it was rather than clearing
      // it.
      if (implicitStyles.isEmpty ())
        return;
      // result is reused here as the length of the implicit array.
      result = implicitStyles.size ();
    }
    Style[] implicitStyleArray = new Style [result];
    implicitStyles.copyInto (implicitStyleArray);
    writer.implicitStyles = implicitStyleArray;
  }
  static RenderState getWriter (StyleTableWriter styleTableWriter)
  { return styleTableWriter.writer;
  }

/**
 * XORs each character with a five-value key repeating by index, e.g. index 6 uses 0x3b; XOR undoes
 * itself, so the same routine maps a string both ways.
 */
private static String xorDecode(String encoded) {
        char[] arr = encoded.toCharArray();
        int len = arr.length;
        // XOR each character with a repeating key
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x05;
                    break;
                case 1:
                    key = 0x3b;
                    break;
                case 2:
                    key = 0x7b;
                    break;
                case 3:
                    key = 0x22;
                    break;
                default:
                    key = 0x28;
            }
            arr[i] = (char)(arr[i] ^ key);
        }
        return new String(arr);
    }

}
