package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.View;

// Base of the image views: imageLoader is the view that takes the resolved URL (ImageLoadTask).
abstract class ImageView2 extends View {
  ImageAwareView imageLoader;

  ImageView2(Element elem) {
    super(elem);
  }
}
