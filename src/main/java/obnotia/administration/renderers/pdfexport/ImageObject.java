/*
 * Builds the text of one exported object that carries a raster image taken from an ImageAwareView.
 * The constructor bumps the document's shared resource counter and stores the new value in both
 * the builder's currentImageId and imageNumber, so each image gets its own number. buildOperator
 * then waits for the image to load through the document's tracker, paints it onto a white RGB
 * buffer and encodes it into imageBytes. The text it returns carries the object number, the image
 * number, the pixel size and a count of imageBytes.length + 1.
 */
package obnotia.administration.renderers.pdfexport;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.text.View;

import obnotia.administration.renderers.ImageAwareView;

class ImageObject extends PdfTextRun {
    byte[] imageBytes = null;

    int imageNumber = 0;

    private final PdfContentBuilder exporter;

    ImageObject(PdfContentBuilder exporter2, View view, Rectangle rect) {
        super(exporter2, view, rect);
        this.exporter = exporter2;
        // The counter lives on the shared document, so every object that takes a number this way
        // advances the same sequence. For example, a count of 4 becomes 5, and both currentImageId
        // and imageNumber become 5.
        PdfContentBuilder.getDocument(exporter2).resourceCount++;
        exporter2.currentImageId = PdfContentBuilder.getDocument(exporter2).resourceCount;
        this.imageNumber = exporter2.currentImageId;
    }

    String buildOperator() {
        boolean branchFlag = ExportState.branchFlag;
        try {
            // With no bounds, or when the flag is set, a zero rectangle is used, so the coordinate
            // math below reads 0 for x and y instead of failing on null.
            if (branchFlag || this.bounds == null) {
                this.bounds = new Rectangle(0, 0, 0, 0);
            }
            String operator2 = Integer.toString(this.objectNumber) + decodeString("");
            double llx = this.bounds.x
                    * PdfContentBuilder.getDocument(this.exporter).scale
                    + this.pageFormat.getImageableX();
            double ury = this.pageFormat.getImageableHeight()
                    + (-this.pageFormat.getImageableY()
                    + PdfContentBuilder.getDocument(this.exporter).pageHeight
                    - (this.pageFormat.getImageableHeight()
                    + this.bounds.y
                    * PdfContentBuilder.getDocument(this.exporter).scale));
            Image img = ((ImageAwareView) this.view).getImage();
            double widthValue = ((ImageAwareView) this.view).imageScale
                    * PdfContentBuilder.getDocument(this.exporter).scale;
            // Image.getWidth and getHeight return -1 while the size is still unknown, and a
            // missing image gives 0 here.
            int width = img == null ? 0 : img.getWidth(
                    PdfContentBuilder.getDocument(this.exporter).observer);
            double height1Value = ((ImageAwareView) this.view).imageScale
                    * PdfContentBuilder.getDocument(this.exporter).scale;
            int height = img == null ? 0 : img.getHeight(
                    PdfContentBuilder.getDocument(this.exporter).observer);
            // The image is encoded only when it exists and has a known size. Otherwise imageBytes
            // is empty and the count written below is 1.
            if (img != null && width >= 0 && (branchFlag || height >= 0)) {
                try {
                    Image img2 = img;
                    // The shared static counter gives each image a fresh tracker ID, and waiting
                    // on that ID holds the export until this image has loaded.
                    ExportState.imageCounter++;
                    PdfContentBuilder.getDocument(this.exporter).tracker.addImage(img2,
                            ExportState.imageCounter);
                    PdfContentBuilder.getDocument(this.exporter).tracker
                            .waitForID(ExportState.imageCounter);
                    // BufferedImage rejects a width or height of 0 by throwing. The catch below
                    // then leaves imageBytes empty. TYPE_INT_RGB has no alpha channel, so the
                    // white fill becomes the background behind any transparent pixels.
                    BufferedImage bufImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                    Graphics g = bufImg.createGraphics();
                    g.setColor(Color.white);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(img2, 0, 0,
                            PdfContentBuilder.getDocument(this.exporter).observer);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(bufImg, decodeString(""),
                                baos);
                    } catch (Throwable th) {
                        // Only a thrown error switches to the JPEG codec encoder. A normal return
                        // from ImageIO.write keeps whatever bytes it wrote.
                        JPEGImageEncoder encoder = JPEGCodec
                                .createJPEGEncoder(baos);
                        JPEGEncodeParam param = encoder
                                .getDefaultJPEGEncodeParam(bufImg);
                        param.setQuality(1.0f, true);
                        encoder.encode(bufImg);
                    }
                    this.imageBytes = baos.toByteArray();
                    baos.flush();
                    baos.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                    this.imageBytes = new byte[0];
                }
            } else {
                this.imageBytes = new byte[0];
            }
            String operator4 = (operator2
                    + decodeString("") + this.imageNumber)
                    + "\n";
            String operator5 = ((((operator4
                    + decodeString("")
                    + width)
                    + "\n")
                    + decodeString("")
                    + height)
                    + "\n")
                    + decodeString("");
            // The count is one more than the encoded size. For example, 2048 bytes gives 2049, and
            // an empty result gives 1.
            String operator6 = (operator5 + (this.imageBytes.length + 1))
                    + decodeString("");
            return operator6 + decodeString("");
        } catch (Throwable th2) {
            th2.printStackTrace();
            // Any failure gives an empty string, so this object adds no text to the output.
            return "";
        }
    }

    // XOR-decodes the characters with a key that repeats every five positions.
    private static String decodeString(String str) {
        // The do-while loop reads chars[0] before it checks the length, so an empty string has to
        // be returned here to avoid an index error.
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int index = 0;
        do {
            int magic;
            switch (index % 5) {
                case 0:
                    magic = 106;
                    break;
                case 1:
                    magic = 78;
                    break;
                case 2:
                    magic = 34;
                    break;
                case 3:
                    magic = 112;
                    break;
                default:
                    magic = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ magic);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
