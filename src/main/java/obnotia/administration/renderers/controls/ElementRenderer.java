package obnotia.administration.renderers.controls;

import java.awt.Component;

import javax.swing.text.Element;

import obnotia.administration.renderers.BaseUrlDocument;
import obnotia.administration.renderers.EnvironmentSettings;

public class ElementRenderer
{
  boolean enabled = true;
  String text;
  protected Component component;
  Element element;
  public void setEnabled (boolean enabled)
  { this.enabled = enabled;
  }
  public void setText (String text)
  { this.text = text;
  }
  public String getText ()
  { return text;
  }
  public String getValue ()
  { return text;
  }
  public void setComponent (Component component)
  { this.component = component;
  }
  public void attachComponent (Component component)
  { this.component = component;
  }
  public void setElement (Element element)
  { this.element = element;
  }
  public Element getElement ()
  { return element;
  }
  public boolean matchesDocument ()
  { int flag = mode;
    if (((BaseUrlDocument) element.getDocument ()).lookup
        (element.getStartOffset (),
         xorDecode ("")) != null)
      return true;
    if (flag != 0)
      EnvironmentSettings.tally++;
    return false;
  }
  public static int mode;

private static String xorDecode(String encoded) {
    char[] arr = encoded.toCharArray();
    int len = arr.length;
    // XOR each character with a repeating key
    for (int i = 0; i < len; i++) {
        int key;
        switch (i % 5) {
            case 0:
                key = '1';
                break;
            case 1:
                key = '\u001b';
                break;
            case 2:
                key = '\u000b';
                break;
            case 3:
                key = '\u0003';
                break;
            default:
                key = 'B';
        }
        arr[i] = (char)(arr[i] ^ key);
    }
    return new String(arr);
}

}
