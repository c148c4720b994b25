package obnotia.administration.editors.pdfexport;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.View;

import obnotia.administration.renderers.pdfexport.ExportState;

/* Exports the document of an editor pane to a PDF file, one page builder per page. */
public class PDFExportSystem {

    private final JEditorPane editorPane;
    private final File file;

    public PDFExportSystem(JEditorPane editorPane, File file) {
        this.editorPane = editorPane;
        this.file = file;
    }

    public void export() {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Swing lays out the pane's views on the event dispatch thread: the export lays them out and reads them there too
            try {
                SwingUtilities.invokeAndWait(this::export);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            PageFormat pageFormat = new PageFormat();
            ExportState state = new ExportState(editorPane, pageFormat);
            int width = editorPane.getWidth() > 0 ? editorPane.getWidth() : (int) pageFormat.getImageableWidth();
            state.scale = pageFormat.getImageableWidth() / width;
            state.pageHeight = pageFormat.getHeight();
            View root = editorPane.getUI().getRootView(editorPane);
            root.setSize(width, Integer.MAX_VALUE);
            int height = (int) root.getPreferredSpan(View.Y_AXIS);
            root.setSize(width, height);
            int pageSpan = (int) (pageFormat.getImageableHeight() / state.scale);
            for (int y = 0; y == 0 || y < height; y += pageSpan) {
                state.addPage(root, new Rectangle(0, -y, width, height), pageSpan);
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                state.write(out);
            } finally {
                out.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
