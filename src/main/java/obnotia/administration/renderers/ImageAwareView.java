/*
 * Renders an HTML image in a Swing text view, sizing and painting a gray box with the ALT text
 * until an image of positive size is available, then drawing the image scaled to its allocation.
 * setLoading takes the URL from the shared cache or loads it on a daemon thread, and imageObserver
 * pushes layout and repaint requests onto the event thread as image data arrives.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

// IMG: loads its image in the background and shows the ALT text until, or unless, it arrives.
public class ImageAwareView extends ImageView {
  static Hashtable imageCache = new Hashtable();
  static int trackerId;
  static MediaTracker mediaTracker;

  Image image;
  boolean tracking;
  public float spanWidth;
  public double imageScale = 1.0;
  private URL url;

  /**
   * Inside the lambda, this is the enclosing view. Partial data without a finished frame is
   * ignored and updates continue; a finished frame, full image, error or abort queues a relayout
   * and repaint, and only the last three stop further updates.
   */
  ImageObserver imageObserver = (img, flags, x, y, w, h) -> {
    int done = ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT;
    if ((flags & (done | ImageObserver.FRAMEBITS)) == 0) {
      return true;
    }
    updateImage(this);
    repaintView(this);
    return (flags & done) == 0;
  };

  public ImageAwareView(Element elem) {
    super(elem);
    // The view is its own loader and its own SRC change target.
    imageLoader = this;
    target = this;
  }

  public Image getImage() {
    return image;
  }

  public URL getImageUrl() {
    return url;
  }

  void setUrl(URL url) {
    this.url = url;
  }

  void setUrlChanged(boolean changed) {
    if (changed) {
      image = null;
      setLoading(true);
    }
  }

  // starts the load of the URL set last, from the cache or on a thread of its own
  void setLoading(boolean loading) {
    if (!loading || url == null) {
      return;
    }
    Image cached = (Image) imageCache.get(url);
    if (cached != null) {
      image = cached;
      return;
    }
    // A daemon thread, so a pending load never keeps the JVM alive.
    Thread loader = new Thread(new ImageUrlLoader(this, url));
    loader.setDaemon(true);
    loader.start();
  }

  public void setParent(View parent) {
    super.setParent(parent);
    if (parent != null && url == null) {
      // Runs the task on the calling thread, not on a new one.
      new ImageLoadTask(this).run();
    }
  }

  public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
    super.changedUpdate(e, a, f);
    new SourceUrlUpdater(this).run();
  }

  static void updateImage(ImageAwareView v) {
    SwingUtilities.invokeLater(() -> v.preferenceChanged(null, true, true));
  }

  static void repaintView(ImageAwareView v) {
    SwingUtilities.invokeLater(() -> {
      Container c = v.getContainer();
      if (c != null) {
        c.repaint();
      }
    });
  }

  boolean hasImage() {
    // getWidth and getHeight return -1 until the size is known, so a partly loaded image counts as
    // absent.
    return image != null && image.getWidth(imageObserver) > 0 && image.getHeight(imageObserver) > 0;
  }

  String getAltText() {
    Object alt = getElement().getAttributes().getAttribute(HTML.Attribute.ALT);
    return alt == null ? "" : alt.toString();
  }

  private int sizeAttribute(HTML.Attribute key) {
    try {
      // A missing attribute or a value such as "50%" ends in -1, which callers treat as unset.
      return Integer.parseInt(getElement().getAttributes().getAttribute(key).toString().trim());
    } catch (Exception e) {
      return -1;
    }
  }

  private FontMetrics getFontMetrics() {
    HTMLDocument doc = (HTMLDocument) getDocument();
    return doc.getStyleSheet().getFontMetrics(doc.getStyleSheet().getFont(getAttributes()));
  }

  public float getPreferredSpan(int axis) {
    if (hasImage()) {
      int width = sizeAttribute(HTML.Attribute.WIDTH);
      int height = sizeAttribute(HTML.Attribute.HEIGHT);
      int imageWidth = image.getWidth(imageObserver);
      // Example: WIDTH 100 on a 200x150 image with no HEIGHT gives scale 0.5, X span 100 and Y
      // span 75; a HEIGHT attribute is used as is.
      imageScale = width > 0 ? (double) width / imageWidth : 1.0;
      spanWidth = width > 0 ? width : imageWidth;
      if (axis == X_AXIS) {
        return spanWidth;
      }
      return height > 0 ? height : (float) (image.getHeight(imageObserver) * imageScale);
    }
    FontMetrics fm = getFontMetrics();
    // The 4 leaves 2 pixels around the text, matching the offsets in paint.
    spanWidth = fm.stringWidth(getAltText()) + 4;
    return axis == X_AXIS ? spanWidth : fm.getHeight() + 4;
  }

  public float getAlignment(int axis) {
    return axis == Y_AXIS ? 1 : super.getAlignment(axis);
  }

  public void paint(Graphics g, Shape a) {
    Rectangle r = a.getBounds();
    if (hasImage()) {
      g.drawImage(image, r.x, r.y, r.width, r.height, imageObserver);
      return;
    }
    FontMetrics fm = getFontMetrics();
    g.setColor(Color.lightGray);
    g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    g.setColor(Color.black);
    g.setFont(fm.getFont());
    g.drawString(getAltText(), r.x + 2, r.y + 2 + fm.getAscent());
  }

  public Shape modelToView(int pos, Shape a, Position.Bias b) {
    Rectangle r = a.getBounds();
    // Any position after the start maps to the right edge, as a zero width caret box.
    return new Rectangle(pos > getStartOffset() ? r.x + r.width : r.x, r.y, 0, r.height);
  }

  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
    Rectangle r = a.getBounds();
    bias[0] = Position.Bias.Forward;
    // The left half maps to the start offset, the rest to the end; bias must have room for one
    // element.
    return x < r.x + r.width / 2 ? getStartOffset() : getEndOffset();
  }
}
