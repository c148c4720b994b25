/*
 * Builds an image object for a FormFieldView, storing the captured image as full-quality JPEG
 * bytes through an ImageIO writer. It inherits the fields and numbering of ImageObject. Its
 * constructor takes a second resource number after the parent's, so each instance uses two numbers
 * and keeps the later one. buildOperator returns header text with the object number, image number,
 * size and the exact byte count.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.text.View;

import obnotia.administration.renderers.FormFieldView;

class JpegImageObject extends ImageObject {
    private final PdfContentBuilder exporter2;

    JpegImageObject(PdfContentBuilder exporter2, View view, Rectangle rect) {
        super(exporter2, view, rect);
        this.exporter2 = exporter2;
        // The parent constructor has already advanced the counter once, so this advances it again.
        // For example, a count of 4 becomes 5 in super and 6 here, and imageNumber ends as 6.
        PdfContentBuilder.getDocument(exporter2).resourceCount++;
        exporter2.currentImageId = PdfContentBuilder.getDocument(exporter2).resourceCount;
        this.imageNumber = exporter2.currentImageId;
    }

    String buildOperator() {
        boolean branchFlag = ExportState.branchFlag;
        try {
            String operator = Integer.toString(this.objectNumber) + decodeString3("");
            int llx = (int) (this.bounds.x
                    * PdfContentBuilder.getDocument(this.exporter2).scale
                    + this.pageFormat.getImageableX());
            int ury = (int) (this.pageFormat.getImageableHeight()
                    + (-((int) this.pageFormat.getImageableY())
                    + PdfContentBuilder.getDocument(this.exporter2).pageHeight
                    - (this.pageFormat.getImageableHeight()
                    + this.bounds.y
                    * PdfContentBuilder.getDocument(this.exporter2).scale)));
            Image img = ((FormFieldView) this.view).captureImage();
            int width = 0;
            int height = 0;
            // A missing image yields empty bytes and a size of 0 by 0, unless the flag forces the
            // encoding path.
            if (!branchFlag && img == null) {
                this.imageBytes = new byte[0];
            } else {
                if (!branchFlag) {
                    // These first sizes are scaled by the document scale. They stay in the output
                    // only if building the buffer fails. For example, a 200-pixel width at scale
                    // 0.5 remains 100 in that case, but becomes 200 once the buffer is built.
                    width = (int) (img.getWidth(
                            PdfContentBuilder.getDocument(this.exporter2).observer)
                            * PdfContentBuilder.getDocument(this.exporter2).scale);
                }
                int width2 = img.getWidth(
                        PdfContentBuilder.getDocument(this.exporter2).observer);
                height = (int) (img.getHeight(
                        PdfContentBuilder.getDocument(this.exporter2).observer)
                        * PdfContentBuilder.getDocument(this.exporter2).scale);
                int height2 = img.getHeight(
                        PdfContentBuilder.getDocument(this.exporter2).observer);
                try {
                    Image img2 = img;
                    // As in the parent, a fresh shared tracker ID makes the export wait until this
                    // image is fully loaded before drawing it.
                    ExportState.imageCounter++;
                    PdfContentBuilder.getDocument(this.exporter2).tracker.addImage(img2,
                            ExportState.imageCounter);
                    PdfContentBuilder.getDocument(this.exporter2).tracker
                            .waitForID(ExportState.imageCounter);
                    BufferedImage bufImg = new BufferedImage(width2, height2, BufferedImage.TYPE_INT_RGB);
                    // From here on the header reports the buffer's real pixel size, which is the
                    // size of the JPEG that is written.
                    width = width2;
                    height = height2;
                    Graphics g = bufImg.createGraphics();
                    g.setColor(Color.white);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(img2, 0, 0,
                            PdfContentBuilder.getDocument(this.exporter2).observer);
                    // Disposing the Graphics releases its resources before encoding, since nothing
                    // more is drawn.
                    g.dispose();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // next() throws when no writer matches the format name. The catch below turns
                    // that into empty image bytes.
                    ImageWriter writer = ImageIO
                            .getImageWritersByFormatName(
                                    decodeString3(""))
                            .next();
                    // The try-with-resources closes the output stream and the finally disposes the
                    // writer, whether or not the write succeeds.
                    try (ImageOutputStream output = ImageIO.createImageOutputStream(baos)) {
                        writer.setOutput(output);
                        JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(
                                Locale.getDefault());
                        jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                        // With MODE_EXPLICIT, the quality value is applied, and 1.0 asks the
                        // writer for its highest JPEG quality.
                        jpegParams.setCompressionQuality(1.0f);
                        writer.write(null, new IIOImage(bufImg, null, null),
                                jpegParams);
                    } finally {
                        writer.dispose();
                    }
                    this.imageBytes = baos.toByteArray();
                    baos.flush();
                    baos.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                    this.imageBytes = new byte[0];
                }
                // When the flag is set, the encoded bytes are thrown away, so the count written is
                // 0.
                if (branchFlag) {
                    this.imageBytes = new byte[0];
                }
            }
            String operator3 = (((((((operator
                    + decodeString3("") + this.imageNumber)
                    + "\n")
                    + decodeString3("") + width)
                    + "\n")
                    + decodeString3("") + height)
                    + "\n")
                    + decodeString3(""))
                    + decodeString3("");
            // Unlike the parent class, the count here is the exact byte length, with no extra one
            // added.
            String operator4 = (operator3
                    + decodeString3("") + decodeString3("") + this.imageBytes.length)
                    + decodeString3("");
            return operator4 + decodeString3("");
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    // XOR-decodes the characters with a key that repeats every five positions.
    private static String decodeString3(String str) {
        // The guard is needed because the do-while loop would index an empty array before checking
        // its length.
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int index = 0;
        do {
            int magic;
            switch (index % 5) {
                case 0:
                    magic = 34;
                    break;
                case 1:
                    magic = 66;
                    break;
                case 2:
                    magic = 113;
                    break;
                case 3:
                    magic = 36;
                    break;
                default:
                    magic = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ magic);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
