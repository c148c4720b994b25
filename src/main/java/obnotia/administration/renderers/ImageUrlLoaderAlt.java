/*
 * Follows the same flow as ImageUrlLoader, except that the Toolkit fallback only starts the load
 * with prepareImage and does not wait. The image may therefore still be incomplete when it is
 * cached and the view repainted, and later progress goes to view.imageObserver.
 */
package obnotia.administration.renderers;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

class ImageUrlLoaderAlt implements Runnable {

    private final ImageAwareView v;
    private final URL u;

    ImageUrlLoaderAlt(ImageAwareView v, URL u) {
        this.v = v;
        this.u = u;
    }

    public void run() {
        int flag = BaseUrlDocument.flowFlag;
        // The URL is lowercased before the suffix test, and the suffix is decoded with this
        // class's own key.
        boolean b = u.toString().toLowerCase().endsWith(decodeString(""));
        if (flag == 0) {
            if (b) {
                try {
                    ImageIO.scanForPlugins();
                    BufferedImage i = ImageIO.read(u);
                    if (flag != 0)
                        return;
                    if (i != null) {
                        v.image = i;
                        ImageAwareView.updateImage(v);
                        ImageAwareView.repaintView(v);
                        return;
                    }
                } catch (Throwable e) {
                }
            }
            try {
                v.image = Toolkit.getDefaultToolkit().getImage(v.getImageUrl());
                // Width and height of -1 ask prepareImage for the image at its default size.
                Toolkit.getDefaultToolkit().prepareImage(v.image, -1, -1, v.imageObserver);
            } catch (Throwable e) {
                ImageAwareView.updateImage(v);
                ImageAwareView.repaintView(v);
                return;
            }
        }
        try {
            // A failing cache put is swallowed so the update and repaint below still run.
            ImageAwareView.imageCache.put(v.getImageUrl(), v.image);
        } catch (Throwable e) {
        }
        ImageAwareView.updateImage(v);
        ImageAwareView.repaintView(v);
    }

    // Декодирование строки: XOR каждого символа с ключом по позиции
    private static String decodeString(String str) {
        char[] simbArr = str.toCharArray();
        int i = 0, len = simbArr.length;
        for (; i < len; i++)
            simbArr[i] ^= i % 5 == 0 ? (char)0x32 : i % 5 == 1 ? (char)0x2e : i % 5 == 2 ? (char)0x7f : i % 5 == 3 ? (char)0x56 : (char)0x51;
        return new String(simbArr);
    }

}
