package obnotia.administration.renderers;

import javax.swing.text.Element;

// The block of a registered tag while the registry is off and the tag has no value.
public class ButtonFallbackView extends ButtonView {

  public ButtonFallbackView(Element elem, int axis) {
    super(elem, axis);
  }
}
