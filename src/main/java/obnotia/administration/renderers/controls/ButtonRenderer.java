/*
 * Binds a button element to a Swing component. A JButton target gets this object as its action and
 * mouse listener and a fixed caption. Any other target is treated as a Container that receives an
 * inner TextWidget holding the label and, when enabled, an icon-only JButton. If building or
 * adding the inner widget throws, a MessagePanel holding the label takes its place. The widget
 * class and the icon are cached in static fields, and the static mode inherited from
 * ElementRenderer picks the branch each method takes.
 */
package obnotia.administration.renderers.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import obnotia.administration.renderers.EnvironmentSettings;
import obnotia.common.MessagePanel;
import obnotia.common.TextWidget;

public class ButtonRenderer extends ElementRenderer implements ActionListener, MouseListener
{
  /**
   * Loaded by name the first time setComponent runs with mode 0, then reused by every instance.
   */
  static Class panelClass;
  Component innerComponent;
  String label;
  EnvironmentSettings context;
  /**
   * Shared by every instance; loaded from a class-path resource the first time an icon button is
   * built while mode is 0.
   */
  static ImageIcon icon;
  public void setText (String text)
  { label = text;
    // Until a widget exists, only the label field holds the text; setComponent copies it into the
    // widget it creates.
    if (innerComponent == null && mode == 0)
      return;
    ((TextWidget) innerComponent).setContent (text);
  }
  public String getText ()
  { if (innerComponent != null && mode == 0)
      return (String) ((TextWidget) innerComponent).getContent ();
    return label;
  }
  public String getValue ()
  { if (innerComponent != null && mode == 0)
      return (String) ((TextWidget) innerComponent).getContent ();
    return label;
  }
  public void actionPerformed (ActionEvent event)
  {
  }
  public Component getComponent ()
  { return component;
  }
  /**
   * Adds the inner widget made earlier by setComponent instead of creating one; if that fails, the
   * fallback panel below is built.
   */
  public void attachComponent (Component component)
  { int flag = mode;
    boolean showIcon = component instanceof JButton;
    boolean failed = false;
    if (flag == 0) {
      if (showIcon) {
        ((JButton) component).addActionListener (this);
        ((JButton) component).addMouseListener (this);
        ((JButton) component).setText
          (xorDecode2 (""));
        this.component = component;
        return;
      }
      try {
        ((Container) component).add
          (innerComponent,
           xorDecode2 (""));
        innerComponent.setEnabled (enabled);
        showIcon = enabled;
      }
      catch (Throwable t) {
        failed = true;
      }
    }
    // The fallback panel keeps the label for getText but is not added to the target container.
    if (failed) {
      innerComponent = new MessagePanel
        (xorDecode2 (""));
      ((TextWidget) innerComponent).setContent (label);
    }
    else if (showIcon)
      try {
        if (icon == null && flag == 0)
          icon = new ImageIcon
            (getClass ().getResource
               (xorDecode2 ("")));
        JButton imageButton = new JButton (icon);
        imageButton.setBorder (null);
        imageButton.setContentAreaFilled (false);
        imageButton.setFocusPainted (false);
        imageButton.setToolTipText
          (xorDecode2 (""));
        ((Container) component).add
          (imageButton,
           xorDecode2 (""));
        imageButton.addMouseListener (this);
      }
      catch (Throwable t2) {
      }
    this.component = component;
  }
  /**
   * Creates a new widget on every call, with its toolbar, status bar and menu bar hidden, before
   * adding it to the target.
   */
  public void setComponent (Component component)
  { int flag = mode;
    if (flag != 0 || component instanceof JButton) {
      ((JButton) component).addActionListener (this);
      ((JButton) component).addMouseListener (this);
      ((JButton) component).setText
        (xorDecode2 (""));
    }
    if (flag != 0 || ! (component instanceof JButton))
      try {
        if (panelClass == null && flag == 0)
          panelClass = Class.forName
            (xorDecode2 (""));
        // newInstance needs a public no-argument constructor; a failure here or in the casts below
        // reaches the outer catch.
        innerComponent = (Component) panelClass.newInstance ();
        ((TextWidget) innerComponent).setToolbarVisible (false);
        ((TextWidget) innerComponent).setStatusBarVisible (false);
        ((TextWidget) innerComponent).setMenuBarVisible (false);
        ((TextWidget) innerComponent).setContent (label);
        ((Container) component).add
          (innerComponent,
           xorDecode2 (""));
        innerComponent.setEnabled (enabled);
        if (enabled)
          try {
            if (icon == null && flag == 0)
              icon = new ImageIcon
                (getClass ().getResource
                   (xorDecode2 ("")));
            JButton imageButton = new JButton (icon);
            imageButton.setBorder (null);
            imageButton.setContentAreaFilled (false);
            imageButton.setFocusPainted (false);
            imageButton.setToolTipText
              (xorDecode2 (""));
            ((Container) component).add
              (imageButton,
               xorDecode2 (""));
            imageButton.addMouseListener (this);
          }
          catch (Throwable t2) {
          }
      }
      catch (Throwable t) {
         innerComponent = new MessagePanel
           (xorDecode2 (""));
         ((TextWidget) innerComponent).setContent (label);
       }
    this.component = component;
    // mode is static, so raising it here changes the branches of every renderer, not just this
    // one; tally is raised by ElementRenderer.matchesDocument when a lookup misses while mode is
    // non-zero.
    if (EnvironmentSettings.tally != 0)
      mode = flag + 1;
  }
  public void mouseClicked (MouseEvent event)
  {
  }
  public void mouseEntered (MouseEvent event)
  {
  }
  public void mouseExited (MouseEvent event)
  {
  }
  public void mousePressed (MouseEvent event)
  {
  }
  public void mouseReleased (MouseEvent event)
  {
  }
  /**
   * While mode is 0, a text equal to the fixed constant matches outright and any other text falls
   * back to the superclass lookup at the element's start offset; with mode non-zero only the
   * constant comparison counts.
   */
  public boolean matchesDocument ()
  { boolean hasValue = getText ().equals
      (xorDecode2 (""));
    if (mode == 0) {
      if (hasValue)
        return true;
      hasValue = super.matchesDocument ();
    }
    return hasValue;
  }
  public void setContext (EnvironmentSettings context)
  { this.context = context;
  }

/**
 * Each character is XORed with a key chosen by its index modulo 5, so running it twice restores
 * the input; 'A' (0x41) at index 0 meets 'b' (0x62) and becomes 0x23, '#'.
 */
private static String xorDecode2(String encoded) {
        char[] arr = encoded.toCharArray();
        int len = arr.length;
        // XOR each character with a repeating key
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 'b';
                    break;
                case 1:
                    key = '=';
                    break;
                case 2:
                    key = '\u0012';
                    break;
                case 3:
                    key = '1';
                    break;
                default:
                    key = '@';
            }
            arr[i] = (char)(arr[i] ^ key);
        }
        return new String(arr);
    }

}
