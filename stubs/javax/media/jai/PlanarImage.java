// Stand-in for JAI's PlanarImage (javax.media:jai_core has no jar in any registry): wraps a decoded image.
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class PlanarImage {
  private final RenderedImage image;

  private PlanarImage(RenderedImage image) {
    this.image = image;
  }

  public static PlanarImage wrapRenderedImage(RenderedImage image) {
    return new PlanarImage(image);
  }

  public BufferedImage getAsBufferedImage() {
    if (image instanceof BufferedImage) {
      return (BufferedImage) image;
    }
    BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
    copy.createGraphics().drawRenderedImage(image, null);
    return copy;
  }
}
