package obnotia.administration.renderers;

import javax.swing.text.Element;

// An image view whose target is told when SRC changes (SourceUrlUpdater).
abstract class ImageView extends ImageView2 {
  ImageAwareView target;

  ImageView(Element elem) {
    super(elem);
  }
}
