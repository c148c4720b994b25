/*
 * Holds one package-wide static boolean, controlFlag, false until assigned.
 */
package obnotia.administration.renderers.pdfexport;

class PdfExportState {
    static boolean controlFlag;
}
