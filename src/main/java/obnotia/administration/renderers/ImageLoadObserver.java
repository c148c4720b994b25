/*
 * Receives AWT image-loading callbacks. Once ALLBITS reports a complete image, it stores the image
 * as an ImageIcon on its BackgroundPainter and calls BackgroundPainter.preferenceChanged so the
 * painter can update.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

class ImageLoadObserver implements ImageObserver {

    private final BackgroundPainter painter;

    ImageLoadObserver(BackgroundPainter painter) {
        this.painter = painter;
    }

    /**
     * A false return tells AWT to stop sending updates and true keeps them coming, so updates stop
     * when flowFlag is nonzero or the image is complete, and continue through partial progress.
     */
    public boolean imageUpdate(Image image, int infoflags, int x, int y, int w, int h) {
        System.out.println(decodeString(""));
        if (BaseUrlDocument.flowFlag != 0)
            return false;
        if ((infoflags & ImageObserver.ALLBITS) != 0) {
            painter.backgroundIcon = new ImageIcon(image);
            System.out.println(decodeString(""));
            BackgroundPainter.preferenceChanged(painter);
            return false;
        }
        return true;
    }

    // Декодирование строки: XOR каждого символа с ключом по позиции
    private static String decodeString(String str) {
        char[] simbArr = str.toCharArray();
        int i = 0, len = simbArr.length;
        for (; i < len; i++)
            simbArr[i] ^= i % 5 == 0 ? (char)0x6e : i % 5 == 1 ? (char)0x69 : i % 5 == 2 ? (char)0x07 : i % 5 == 3 ? (char)0x02 : (char)0x63;
        return new String(simbArr);
    }
}
