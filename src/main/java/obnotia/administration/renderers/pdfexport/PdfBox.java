package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.text.View;

/* Base of the PDF objects: a view, its area on the page and the object's number. */
class PdfBox {
    View view;
    Rectangle bounds;
    PageFormat pageFormat;
    int objectNumber;
    int streamNumber;

    PdfBox(PdfContentBuilder builder, View view, Rectangle bounds) {
        this.view = view;
        this.bounds = bounds;
        ExportState doc = PdfContentBuilder.getDocument(builder);
        pageFormat = doc.pageFormat;
        objectNumber = ++doc.objectCounter;
    }
}
