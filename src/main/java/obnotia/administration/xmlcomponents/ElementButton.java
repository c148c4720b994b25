package obnotia.administration.xmlcomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.HtmlEditor;

/**
 * Creates borderless, link-styled buttons that stand for a document element.
 */
public class ElementButton
{  
  /**
   * Element shown by the button.
   */
   public Element element;
   /**
    * Text given at construction.
    */
   public String text;  

   public static int counter;

   public ElementButton()
   {
   }   
   /**
    * Sets the element shown by the button.
    *@param element the element
    */
   public void setElement(Element element)
   {
     this.element = element;
   }
   /**
    * Returns the element shown by the button.
    *@return the element
    */
   public Element getElement()
   {
     return element;
   }

   public ElementButton(String text)
   {
     this.text = text;
   }
   
   /**
    * Creates the button, named after the element when one is set.
    *@return the button
    */
   public Component createComponent()
   {
     Component comp;
     
     if (counter == 0 && element != null)
       comp = createNamedButton();
     else
       comp = createButton(decode(""));
       
     return comp;  
   }
   
  /**
   * Creates a button labelled with the element's name attribute.
   */
   public Component createNamedButton()
   {
     int val = counter;
     JButton button = new JButton(
       decode("") + getElement().getAttributes().getAttribute(StyleConstants.NameAttribute).toString() + decode("")
     );
     button.setUI(new BasicButtonUI());
     button.setBorderPainted(false);
     button.setForeground(Color.blue);
     button.setMargin(new Insets(0, 0, 0, 0));
     button.setPreferredSize(button.getMinimumSize());
     button.setMaximumSize(button.getMinimumSize());

     if (val != 0)
       HtmlEditor.stateCounter++;
 
     return button;
   }
   
  /**
   * Creates a button labelled with the given text.
   */
   Component createButton(String text)
   {
     int val = counter;
     
     JButton button = new JButton(
       decode("") + text + decode("")
     );
     button.setUI(new BasicButtonUI());
     button.setBorderPainted(false);
     button.setForeground(Color.blue);
     button.setMargin(new Insets(0, 0, 0, 0));
     button.setPreferredSize(button.getMinimumSize());
     button.setMaximumSize(button.getMinimumSize());

     if (HtmlEditor.stateCounter != 0)
       counter = val + 1;
     
     return button;
   }
   
   /**
    * Decodes a string by XOR with a repeating five-value key.
    */
   private static String decode(String val)
   {
     if (val.isEmpty()) return val;
     char[] chars = val.toCharArray();
     int length = chars.length;
     int i = 0;
     do
     {
       int key;
       switch (i % 5)
       {
         case 0:
           key = 116;
           break;
         case 1:
           key = 43;
           break;
         case 2:
           key = 18;
           break;
         case 3:
           key = 114;
           break;
         default:
           key = 72;
           break;
       }
       chars[i] = (char) (chars[i] ^ key);
       i++;
     }
     while (i < length);
     return new String(chars);
   }
}
