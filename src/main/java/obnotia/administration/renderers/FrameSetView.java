package obnotia.administration.renderers;

import javax.swing.text.BoxView;
import javax.swing.text.Element;

// FRAMESET: its frames in rows (Y) or columns (X).
public class FrameSetView extends BoxView {

  public FrameSetView(Element elem, int axis) {
    super(elem, axis);
  }
}
