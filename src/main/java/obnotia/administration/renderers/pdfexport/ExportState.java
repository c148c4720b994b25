/*
 * Builds one PDF document from Swing views. addPage walks a view tree for one page band and feeds
 * visible leaf views, span boxes and CSS block or table boxes to a new PdfContentBuilder. write
 * then serialises the builders list as PDF 1.4 with a byte-accurate xref. Object numbers come from
 * the shared objectCounter, which PdfBox constructors and write both advance, so write belongs
 * after the last addPage. The static font maps are shared by every instance, and the helpers
 * measure and escape text using the HTMLDocument style sheet behind each view.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Font;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JEditorPane;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.CssBlockView;
import obnotia.administration.renderers.PdfHiddenView;
import obnotia.administration.renderers.TableView;

/* The state of one PDF export: the page builders, the object counter, the font and image tables. */
public class ExportState {

    /**
     * Static, so shared by every export: maps a name to its font File, and locateFile reads it.
     */
    public static Map fontFiles = new HashMap();
    public static Map fonts = new HashMap();
    static Map fontCache = new HashMap();
    static boolean bypass;
    static boolean branchFlag;
    static boolean toggleState;
    static int imageCounter;
    static Class cachedClass;

    /**
     * Factor that measureSpan applies to a view's preferred width; 1.0 keeps Swing's units.
     */
    public double scale = 1.0;
    public double pageHeight;
    final PageFormat pageFormat;
    final JEditorPane editorPane;
    final ImageObserver observer;
    final MediaTracker tracker;
    /**
     * One PdfContentBuilder per page, in output order; write walks this list twice and
     * allocateResourceId uses its last entry.
     */
    final List builders = new ArrayList();
    /**
     * Last object number handed out; it is pre-incremented, so numbers start at 1 and the xref
     * holds objectCounter + 1 entries.
     */
    int objectCounter;
    int resourceCount;
    Hashtable fontMap = new Hashtable();
    Map styleResources = new HashMap();
    List textViews = new ArrayList();
    Map imageObjects = new HashMap();
    String fontEncoding;
    String mode;
    String fallbackName;
    String currentFontKey;
    String lastValue;
    /**
     * This string goes verbatim into the catalog's /Dests name array, and content goes into
     * /EmbeddedFiles, so both must already be valid name-tree entries.
     */
    String text = "";
    String content = "";
    double letterSpacing;
    double spacingFactor = -1.0;

    /**
     * The pane also serves as image observer and MediaTracker component, and it supplies the font
     * metrics for measureText and textOf.
     */
    public ExportState(JEditorPane editorPane, PageFormat pageFormat) {
        this.editorPane = editorPane;
        this.pageFormat = pageFormat;
        observer = editorPane;
        tracker = new MediaTracker(editorPane);
    }

    /* Adds a page: the views of the band [0, pageSpan) of the allocation. */
    public void addPage(View root, Rectangle allocation, int pageSpan) {
        walk(new PdfContentBuilder(this), root, allocation, pageSpan);
    }

    private void walk(PdfContentBuilder builder, View view, Rectangle r, int pageSpan) {
        // Stops at null allocations, PdfHiddenView subtrees and views wholly outside the band:
        // with pageSpan 800, y 790 height 50 is kept and y 800 is skipped; y -60 height 50 (bottom
        // -10) is skipped while y -50 height 50 is kept.
        if (r == null || view instanceof PdfHiddenView || r.y >= pageSpan || r.y + r.height < 0) {
            return;
        }
        if (view.getViewCount() == 0) {
            // A childless view is emitted only if its top lies inside the band, so one that
            // straddles the top edge is dropped here.
            if (r.y >= 0 && view.getElement().isLeaf()) {
                builder.addViewContent(view, r);
            }
            return;
        }
        // A view whose first child maps to a leaf element is emitted as one span box and its
        // children are not walked; this happens only when its top is at or below 0.
        if (view.getView(0).getElement().isLeaf()) {
            if (r.y >= 0) {
                builder.addSpanBox(view, r);
            }
            return;
        }
        // Block and table boxes are added before their children are walked, so a box precedes its
        // contents in the builder; views without a grandparent get no box.
        if ((view instanceof CssBlockView || view instanceof TableView) && view.getParent().getParent() != null) {
            builder.addBox(view, r);
        }
        for (int i = 0; i < view.getViewCount(); i++) {
            // Child bounds come from the parent's allocation; a null shape is passed on as null
            // and stopped by the first check.
            Shape child = view.getChildAllocation(i, r);
            walk(builder, view.getView(i), child == null ? null : child.getBounds(), pageSpan);
        }
    }

    /* Writes the header, the page objects, every builder's objects, the page tree, the catalog, the xref and the trailer. */
    public void write(OutputStream out) throws IOException {
        // Counts every byte written through it, so the offsets recorded below are byte positions
        // for the xref.
        Counter pos = new Counter(out);
        Map offsets = new TreeMap();
        // The pages and catalog numbers are taken only now, after all page boxes are numbered;
        // calling write again would allocate two more.
        int pagesId = ++objectCounter;
        int catalogId = ++objectCounter;
        StringBuffer fontRefs = new StringBuffer();
        StringBuffer imageRefs = new StringBuffer();
        StringBuffer kids = new StringBuffer();
        // First pass: the fonts and images of all pages go into one resource list that every page
        // object repeats; a text view with fontNumber 2 and objectNumber 17 adds "/F2 17 0 R ".
        for (int p = 0; p < builders.size(); p++) {
            for (Object op : ((PdfContentBuilder) builders.get(p)).operations) {
                if (op instanceof PdfTextView) {
                    fontRefs.append("/F").append(((PdfTextView) op).fontNumber).append(' ').append(((PdfBox) op).objectNumber).append(" 0 R ");
                } else if (op instanceof ImageObject) {
                    imageRefs.append("/Im").append(((ImageObject) op).imageNumber).append(' ').append(((PdfBox) op).objectNumber).append(" 0 R ");
                }
            }
        }
        pos.write("%PDF-1.4\n");
        for (int p = 0; p < builders.size(); p++) {
            PdfContentBuilder builder = (PdfContentBuilder) builders.get(p);
            StringBuffer contents = new StringBuffer();
            StringBuffer annots = new StringBuffer();
            // Anchors become /Annots references. Exact PdfTextRun instances (not subclasses),
            // layouts, cells, text elements and length objects become /Contents references,
            // through id, so a box with a streamNumber is referenced by that number.
            for (Object op : builder.operations) {
                if (op instanceof PdfAnchorElement) {
                    annots.append(((PdfBox) op).objectNumber).append(" 0 R ");
                } else if (op.getClass() == PdfTextRun.class || op instanceof PdfViewLayout || op instanceof PdfCellBox
                        || op instanceof PdfTextElement || op instanceof StreamLengthObject) {
                    contents.append(id((PdfBox) op)).append(" 0 R ");
                }
            }
            kids.append(builder.objectNumber).append(" 0 R ");
            // Each offset is recorded just before its object's first byte.
            offsets.put(builder.objectNumber, pos.count);
            pos.write(builder.objectNumber + " 0 obj\n<< /Type /Page /Parent " + pagesId + " 0 R /MediaBox [0 0 "
                    + pageFormat.getWidth() + " " + pageFormat.getHeight() + "] /Resources << /Font << " + fontRefs
                    + ">> /XObject << " + imageRefs + ">> >> /Contents [ " + contents + "] /Annots [ " + annots + "] >>\nendobj\n");
            for (Object op : builder.operations) {
                offsets.put(id((PdfBox) op), pos.count);
                // Each operation is written under id(op) with the text from buildOperator; image,
                // font and compressed resources then get their raw bytes, and the stream is closed
                // here.
                pos.write(((PdfTextRun) op).buildOperator());
                byte[] data = op instanceof ImageObject ? ((ImageObject) op).imageBytes
                        : op instanceof FontResource ? ((FontResource) op).data
                        : op instanceof CompressedUrlResource ? ((CompressedUrlResource) op).data
                        : op instanceof PdfCompressedResource ? ((PdfCompressedResource) op).data : null;
                if (data != null) {
                    // The raw bytes bypass Counter.write, so count is advanced by hand to keep
                    // later offsets right.
                    out.write(data);
                    pos.count += data.length;
                    pos.write("\nendstream\nendobj");
                }
                pos.write("\n");
            }
        }
        offsets.put(pagesId, pos.count);
        pos.write(pagesId + " 0 obj\n<< /Type /Pages /Kids [ " + kids + "] /Count " + builders.size() + " >>\nendobj\n");
        offsets.put(catalogId, pos.count);
        pos.write(catalogId + " 0 obj\n<< /Type /Catalog /Pages " + pagesId + " 0 R /Names << /Dests << /Names [ " + text
                + "] >> /EmbeddedFiles << /Names [ " + content + "] >> >> >>\nendobj\n");
        // startxref must point at the byte where the "xref" keyword begins.
        long xref = pos.count;
        // One subsection starting at 0; entry 0 is the head of the free list.
        pos.write("xref\n0 " + (objectCounter + 1) + "\n0000000000 65535 f \n");
        for (int i = 1; i <= objectCounter; i++) {
            Object offset = offsets.get(i);
            // Every number in 1..objectCounter gets exactly one 20-byte entry, marked free if no
            // offset was recorded, so positions stay aligned; offset 1234 becomes "0000001234
            // 00000 n \n".
            pos.write(offset == null ? "0000000000 65535 f \n" : String.format("%010d 00000 n \n", offset));
        }
        pos.write("trailer\n<< /Size " + (objectCounter + 1) + " /Root " + catalogId + " 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        out.flush();
    }

    // the number an object is written under: a row's stream takes its number after its children
    private static int id(PdfBox box) {
        return box.streamNumber != 0 ? box.streamNumber : box.objectNumber;
    }

    private static class Counter {
        final OutputStream out;
        long count;

        Counter(OutputStream out) {
            this.out = out;
        }

        void write(String s) throws IOException {
            // The same default-charset bytes are both written and counted, so count matches the
            // stream.
            byte[] b = s.getBytes();
            out.write(b);
            count += b.length;
        }
    }

    Font fontOf(View view) {
        return ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes());
    }

    double measureSpan(View view) {
        return view.getPreferredSpan(View.X_AXIS) * scale;
    }

    double measureWidth(View view) {
        return measureSpan(view);
    }

    int measureText(String s, View view, int size) {
        // Derives the view's style-sheet font at the given point size and measures with the pane's
        // metrics, so the result is in the pane's pixel units.
        return editorPane.getFontMetrics(fontOf(view).deriveFont((float) size)).stringWidth(s);
    }

    String buildKey(View view) {
        Font font = fontOf(view);
        // Example: family "Times New Roman" with style BOLD (1) gives "times-new-roman1".
        return (font.getFamily().toLowerCase() + font.getStyle()).replace(' ', '-');
    }

    String buildFallbackKey(View view) {
        Font font = fontOf(view);
        // Unlike buildKey, this keeps case and spaces: font name "Serif" in plain style gives
        // "Serif0".
        return font.getName() + font.getStyle();
    }

    String resolveFontName(View view) {
        return fontOf(view).getFamily().toLowerCase().replace(' ', '-');
    }

    String lineFor(View view) {
        // Side effect: stores the view's buildKey in currentFontKey; the returned font face name
        // has its spaces removed, so "Times New Roman Bold" becomes "TimesNewRomanBold".
        currentFontKey = buildKey(view);
        return fontOf(view).getFontName().replace(" ", "");
    }

    int allocateResourceId() {
        // Delegates to the builder of the page added most recently; before any page exists,
        // get(-1) throws IndexOutOfBoundsException.
        return ((PdfContentBuilder) builders.get(builders.size() - 1)).allocateResourceId();
    }

    static File locateFile(ExportState doc, String name) {
        // Ignores doc and looks the name up in the static fontFiles map; an unknown name yields
        // null.
        return (File) fontFiles.get(name);
    }

    // the widths of the characters 32..255 of the font last named by lineFor, in 1/1000 of its size
    static String textOf(ExportState doc) {
        // The font is built from lastValue at size 1000, so each charWidth already reads in
        // thousandths; the loop produces 224 widths, each followed by a space.
        java.awt.FontMetrics metrics = doc.editorPane.getFontMetrics(new Font(doc.lastValue, Font.PLAIN, 1000));
        StringBuffer widths = new StringBuffer();
        for (char c = 32; c < 256; c++) {
            widths.append(metrics.charWidth(c)).append(' ');
        }
        return widths.toString();
    }

    static String encodeStyle(ExportState doc, Element element, View view) {
        return describeElement(doc, element, view);
    }

    // the text of the view, as the content of a PDF string
    static String describeElement(ExportState doc, Element element, View view) {
        try {
            // Reads the view's own document range; any exception, such as a bad offset, gives an
            // empty string.
            return encodeText(doc, view.getDocument().getText(view.getStartOffset(), view.getEndOffset() - view.getStartOffset()));
        } catch (Exception e) {
            return "";
        }
    }

    static String encodeWith(ExportState doc, String s, View view) {
        return encodeText(doc, s);
    }

    static String encodeText(ExportState doc, String s) {
        // Backslashes are escaped first so that the backslashes added for parentheses are not
        // doubled: a(b)\ becomes a\(b\)\\.
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    static byte[] encodeBytes(ExportState doc, byte[] bytes) {
        // ISO-8859-1 maps each byte to one char and back, so every byte survives and only
        // backslash and parenthesis bytes gain a prefix.
        return encodeText(doc, bytesToString(bytes)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    static String bytesToString(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
            // carries its message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
