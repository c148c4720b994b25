/*
 * Produces the drawing content for one view. It fits a font size to the document scale, maps the
 * view's bounds to bottom-up page coordinates, and emits either image placement or text
 * positioning with an encoded style. Before that content it may add a background colour and area,
 * then adds the foreground colour and an optional underline. The result is wrapped with this
 * object's number and the content's byte length. The font and image ids are copied from the
 * builder at construction, so the run uses the ids that were current when it was added.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;

import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.ImageAwareView;

class PdfTextRun extends PdfBox {

    int fontId;
    int imageId;
    private final PdfContentBuilder builder;

    PdfTextRun(PdfContentBuilder pdfcontentbuilder, View v, java.awt.Rectangle r) {
        super(pdfcontentbuilder, v, r);
        fontId = 0;
        imageId = 0;
        builder = pdfcontentbuilder;
        // This is a snapshot: later changes to the builder's current ids do not reach this run.
        fontId = pdfcontentbuilder.currentFontId;
        imageId = pdfcontentbuilder.currentImageId;
    }

    /**
     * Any Throwable during the build is printed and the method returns an empty string, so a
     * failing view adds no content.
     */
    String buildOperator() {
        StringBuffer text = new StringBuffer();
        try {
            text.append(Integer.toString(objectNumber)).append(decodeText(""));
            Font font = ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes());
            FontMetrics fmetrics = ((HTMLDocument) view.getDocument()).getStyleSheet().getFontMetrics(font);
            double scale = PdfContentBuilder.getDocument(builder).scale;
            int textWidth = fmetrics.stringWidth(decodeText(""));
            // The target width is the sample string measured in the unscaled font, multiplied by
            // scale.
            double maxWidth = textWidth * scale;
            Font scaledFont = font.deriveFont((float) (font.getSize() * PdfContentBuilder.getDocument(builder).scale));
            int scaledWidth = ((HTMLDocument) view.getDocument()).getStyleSheet().getFontMetrics(scaledFont).stringWidth(decodeText(""));
            // The size is scaled straight from the attributes and truncated to an int: 12 pt at
            // scale 0.75 gives 9.
            int scaledSize = (int) (((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes()).getSize() * PdfContentBuilder.getDocument(builder).scale);
            // shrink the scaled font until the text is no wider than at the original size
            while (true) {
                if (scaledWidth <= maxWidth) {
                    break;
                }
                scaledFont = scaledFont.deriveFont((float) (scaledFont.getSize() - 1));
                scaledWidth = ((HTMLDocument) view.getDocument()).getStyleSheet().getFontMetrics(scaledFont).stringWidth(decodeText(""));
            }
            int fontSize = scaledFont.getSize();
            // The smaller of the fitted size and the directly scaled size is kept, so shrinking
            // can lower the size but never push it above size times scale.
            if (scaledSize < scaledFont.getSize()) {
                fontSize = scaledSize;
            }
            CssUtils.measureView(view);
            int x = bounds.x;
            // Horizontal position is the view's x scaled and shifted by the imageable left margin.
            double left = (x * PdfContentBuilder.getDocument(builder).scale) + pageFormat.getImageableX();
            int offsetY = -((int) pageFormat.getImageableY());
            double bottom = (PdfContentBuilder.getDocument(builder).pageHeight + offsetY) - (pageFormat.getImageableHeight() + bounds.y * PdfContentBuilder.getDocument(builder).scale);
            // top reduces to pageHeight - imageableY - y * scale, which flips Swing's downward y.
            // For example, pageHeight 842, imageableY 36, y 100 and scale 0.5 give 756.
            int top = (int) (pageFormat.getImageableHeight() + bottom);
            Font lineFont = ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes());
            int lineHeight = (int) (((HTMLDocument) view.getDocument()).getStyleSheet().getFontMetrics(lineFont).getHeight() * PdfContentBuilder.getDocument(builder).scale);
            // The baseline sits one scaled line height below top.
            int baseline = top - lineHeight;
            StringBuffer stringbuffer = new StringBuffer();
            if (view instanceof ImageAwareView) {
                Image image = ((ImageAwareView) view).getImage();
                stringbuffer.append(decodeText("")).append(image.getWidth(PdfContentBuilder.getDocument(builder).observer) * PdfContentBuilder.getDocument(builder).scale).append(decodeText(""));
                stringbuffer.append(image.getHeight(PdfContentBuilder.getDocument(builder).observer) * PdfContentBuilder.getDocument(builder).scale).append(" ").append(left).append(" ");
                // baseline - imageHeight * scale + lineHeight equals top - imageHeight * scale, so
                // the image's upper edge meets the view's top.
                stringbuffer.append((int) (baseline - image.getHeight(PdfContentBuilder.getDocument(builder).observer) * PdfContentBuilder.getDocument(builder).scale + lineHeight))
                        .append(decodeText("")).append(imageId).append(decodeText(""));
            } else {
                stringbuffer.append(decodeText("")).append(left).append(" ");
                stringbuffer.append(baseline).append(decodeText(""));
                stringbuffer.append(fontId).append(" ").append(fontSize).append(decodeText(""));
                stringbuffer.append("");
                stringbuffer.append(ExportState.encodeStyle(PdfContentBuilder.getDocument(builder), view.getElement(), view)).append(decodeText(""));
                stringbuffer.append(decodeText(""));
            }
            String content = "";
            Object background = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (background != null) {
                // isDefined checks only attributes set on this view itself, so a background
                // inherited from a parent is not emitted again here.
                if (view.getAttributes().isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
                    javax.swing.text.html.StyleSheet styleSheet = ((HTMLDocument) view.getDocument()).getStyleSheet();
                    Color color = styleSheet.stringToColor(background.toString());
                    // Components map to the range 0 to 1: 255 gives 1.0 and 128 gives about 0.502.
                    double red = color.getRed() / 255.0;
                    double green = color.getGreen() / 255.0;
                    double blue = color.getBlue() / 255.0;
                    content = new StringBuffer().append(content).append("").append(red).append(" ").append(green).append(" ").append(blue).append(decodeText("")).append(red).append(" ").append(green).append(" ").append(blue).append(decodeText("")).toString();
                    // The background area starts at left and baseline + lineHeight, which is the
                    // view's top, and takes its width and height from the scaled bounds.
                    content = new StringBuffer().append(content).append(decodeText("")).append(left).append(" ")
                            .append(baseline + lineHeight).append(" ").append(PdfContentBuilder.getDocument(builder).scale * bounds.width).append(decodeText(""))
                            .append(bounds.height * PdfContentBuilder.getDocument(builder).scale).append(decodeText("")).toString();
                }
            }
            Color foreground = ((HTMLDocument) view.getElement().getDocument()).getForeground(view.getAttributes());
            double fgRed = foreground.getRed() / 255.0;
            double fgGreen = foreground.getGreen() / 255.0;
            double fgBlue = foreground.getBlue() / 255.0;
            content = new StringBuffer().append(content).append("").append(fgRed).append(" ").append(fgGreen).append(" ").append(fgBlue).append(decodeText("")).append(fgRed).append(" ").append(fgGreen).append(" ").append(fgBlue).append(decodeText("")).toString();
            boolean underline = StyleConstants.isUnderline(view.getAttributes());
            if (underline) {
                // When the view is underlined, two points 2 units below the baseline are appended:
                // left, and left plus the scaled view width truncated to an int.
                content = new StringBuffer().append(content).append(decodeText("")).append(left).append(" ")
                        .append(baseline - 2).append(decodeText(""))
                        .append((int) (left + PdfContentBuilder.getDocument(builder).scale * bounds.width)).append(" ").append(baseline - 2).append(decodeText("")).toString();
            }
            content = new StringBuffer().append(content).append(stringbuffer.toString()).toString();
            // The length is the byte count of content in the platform default charset, so it has
            // to be taken after every part of content is appended.
            String result = new StringBuffer().append(text.toString()).append(decodeText("")).append(content.getBytes().length).append(decodeText("")).toString();
            result = new StringBuffer().append(result).append(decodeText("")).toString();
            result = new StringBuffer().append(result).append(content).toString();
            result = new StringBuffer().append(result).append(decodeText("")).toString();
            result = new StringBuffer().append(result).append(decodeText("")).toString();
            text = new StringBuffer().append(result);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "";
        }
        return text.toString();
    }

    /**
     * Uses the same five-position XOR scheme as PdfContentBuilder, but with its own key.
     */
    private static String decodeText(String encoded) {
        char[] data = encoded.toCharArray();
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 9 : i % 5 == 1 ? 110 : i % 5 == 2 ? 62 : i % 5 == 3 ? 31 : 76));
        }
        return new String(data);
    }
}
