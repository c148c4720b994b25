package obnotia.administration.pdfexport.task;

import obnotia.administration.editors.pdfexport.PDFExportSystem;

class PdfExportTask
  implements Runnable
{
  private final PDFExportSystem exporter;

  PdfExportTask(PDFExportSystem exporter)
  {
    this.exporter = exporter;
  }

  public void run()
  {
    this.exporter.export_();
  }
}
