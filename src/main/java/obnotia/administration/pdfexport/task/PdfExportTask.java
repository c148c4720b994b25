/*
 * Wraps a PDFExportSystem as a Runnable, so an export can be run on a thread or executor; each run
 * call makes one export call.
 */
package obnotia.administration.pdfexport.task;

import obnotia.administration.editors.pdfexport.PDFExportSystem;

public class PdfExportTask
  implements Runnable
{
  private final PDFExportSystem exporter;

  public PdfExportTask(PDFExportSystem exporter)
  {
    this.exporter = exporter;
  }

  public void run()
  {
    this.exporter.export();
  }
}
