/*
 * Loads the image for an ImageAwareView, caches it, then updates and repaints the view. For URLs
 * ending in a particular suffix, it tries ImageIO first, and a non-null result is set and
 * repainted at once without caching. Otherwise, or when ImageIO returns null or throws, it loads
 * through the AWT Toolkit from the view's own getImageUrl and waits via ImageTrackerTask. When
 * flowFlag is nonzero at entry, loading is skipped and whatever view.image already holds is
 * cached.
 */
package obnotia.administration.renderers;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

class ImageUrlLoader implements Runnable {

    private final URL url;
    private final ImageAwareView view;

    ImageUrlLoader(ImageAwareView v, URL u) {
        view = v;
        url = u;
    }

    public void run() {
        int flag = BaseUrlDocument.flowFlag;
        // The suffix test is case-insensitive because the URL is lowercased first.
        boolean b = url.toString().toLowerCase().endsWith(decodeString(""));
        if (flag == 0) {
            if (b) {
                try {
                    // scanForPlugins makes ImageIO look for readers added to the classpath before
                    // read is attempted.
                    ImageIO.scanForPlugins();
                    BufferedImage i = ImageIO.read(url);
                    if (BaseUrlDocument.flowFlag != 0)
                        return;
                    if (i != null) {
                        view.image = i;
                        ImageAwareView.updateImage(view);
                        ImageAwareView.repaintView(view);
                        return;
                    }
                } catch (Throwable e) {
                }
            }
            try {
                view.image = Toolkit.getDefaultToolkit().getImage(view.getImageUrl());
                Toolkit.getDefaultToolkit().prepareImage(view.image, -1, -1, view.imageObserver);
                // run is called directly rather than on a new thread, so this loader blocks until
                // MediaTracker.waitForAll returns.
                new ImageTrackerTask(view, view.image).run();
            } catch (Throwable e) {
                ImageAwareView.updateImage(view);
                ImageAwareView.repaintView(view);
                return;
            }
        }
        try {
            ImageAwareView.imageCache.put(view.getImageUrl(), view.image);
        } catch (Throwable e) {
        }
        // Update and repaint also run after a failed cache put, so the view is refreshed either
        // way.
        ImageAwareView.updateImage(view);
        ImageAwareView.repaintView(view);
    }

    // Декодирование строки: XOR каждого символа с ключом по позиции
    private static String decodeString(String str) {
        char[] simbArr = str.toCharArray();
        int i = 0, len = simbArr.length;
        for (; i < len; i++)
            simbArr[i] ^= i % 5 == 0 ? (char)0x44 : i % 5 == 1 ? (char)0x28 : i % 5 == 2 ? (char)0x5e : i % 5 == 3 ? (char)0x50 : (char)0x17;
        return new String(simbArr);
    }

}
