package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

/* The font descriptor of the shared encoded font. */
class EncodedFontSegment extends ViewSegment {

    EncodedFontSegment(PdfContentBuilder exporter, View view, Rectangle contentArea) {
        super(exporter, view, contentArea);
    }
}
