package obnotia.administration.renderers.html;

import java.awt.Color;
import java.util.Dictionary;
import java.util.Vector;

class ColorTableWriter implements TableWriter
{
  Vector colors;
  int green;
  int blue;
  private final RenderState writer;
  int red;
  public ColorTableWriter (RenderState writer)
  {
    this.writer = writer;
    red = green = blue = 0;
    colors = new Vector ();
  }
  public void register ()
  {
  }
  public void parseColors (String string)
  { for (int i = 0; i < string.length (); i++) {
      if (string.charAt (i) == ';') {
        colors.addElement (new Color (red, green, blue));
      }
      if (RenderFlags.mode != 0)
        break;
    }
  }
  public void writeTable ()
  {
    int tableSize = colors.size ();
    writer.log (xorDecode
       ("")
       + tableSize + xorDecode
       (""));
    writer.colorTable = new Color [tableSize];
    colors.copyInto (writer.colorTable);
  }
  public boolean setColorComponent (String name, int value)
  { int flag = RenderFlags.mode;
    boolean handledComponent =
      name.equals
        (xorDecode (""));
    if (flag == 0) {
      if (handledComponent) {
        red = value;
        return true;
      }
      handledComponent =
        name.equals
          (xorDecode (""));
    }
    if (flag == 0) {
      if (handledComponent) {
        green = value;
        return true;
      }
      handledComponent =
        name.equals
          (xorDecode (""));
    }
    if (flag == 0) {
      if (handledComponent) {
        blue = value;
        return true;
      }
      handledComponent = false;
    }
    return handledComponent;
  }
  public void applyAttributes (Dictionary attributes)
  {
  }
  public void applyBytes (byte[] bytes)
  {
  }
  public boolean acceptsName (String name)
  { return false;
  }

private static String xorDecode(String encoded) {
        char[] arr = encoded.toCharArray();
        int len = arr.length;
        // XOR each character with a repeating key
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 'd';
                    break;
                case 1:
                    key = 'x';
                    break;
                case 2:
                    key = '\u000E';
                    break;
                case 3:
                    key = '3';
                    break;
                default:
                    key = '"';
            }
            arr[i] = (char)(arr[i] ^ key);
        }
        return new String(arr);
    }

}
