/*
 * Writes HTML to a temp file, loads it into HtmlEditor, waits for images, exports a PDF and
 * inspects the raw PDF as text with regexes. objects() rebuilds the object map from the
 * cross-reference table, lineOf and yOf find a run's content line and its y coordinate, and
 * count() counts matches. The tests check text order and position, page count, fonts, image
 * XObjects, link annotations, colours, and that layout for export runs on the event thread.
 * ISO-8859-1 maps each byte to one char, so xref byte offsets equal string indices.
 */
package obnotia.administration.renderers.pdfexport;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.renderers.BaseUrlDocument;
import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.ImageAwareView;

class PdfExportTest {

    @TempDir
    Path dir;

    private String export(String html) throws Exception {
        File page = dir.resolve("doc.html").toFile();
        Files.write(page.toPath(), html.getBytes(StandardCharsets.ISO_8859_1));
        HtmlEditor editor = new HtmlEditor();
        editor.setSource(page.toURI().toURL());
        JEditorPane pane = editor.getEditorPane();
        // Called only for its side effect: asking for the preferred size lays the views out, so
        // the image views exist before the wait loop checks them.
        pane.getPreferredSize();
        // images load on threads of their own once laid out: export when they are there, as a user would
        for (int i = 0; i < 100 && !imagesLoaded(pane.getUI().getRootView(pane)); i++) {
            Thread.sleep(50);
        }
        File pdf = dir.resolve("out.pdf").toFile();
        // join blocks until the export has finished, so the file is complete before it is read.
        editor.exportPdf(pdf).join();
        return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * Walks the view tree recursively; a single unloaded image anywhere makes the whole tree not
     * ready.
     */
    private static boolean imagesLoaded(View view) {
        if (view instanceof ImageAwareView) {
            // an image without a source has nothing to load
            return ((ImageAwareView) view).getImage() != null || ((ImageAwareView) view).getImageUrl() == null;
        }
        for (int i = 0; i < view.getViewCount(); i++) {
            if (!imagesLoaded(view.getView(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts non-overlapping matches of regex in s.
     */
    private static int count(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    // the objects by number, from the cross-reference table; each starts with its number
    private static Map<Integer, String> objects(String pdf) {
        // Takes the offset after the final startxref. The file must end exactly in "%%EOF\n",
        // otherwise replaceAll leaves the text unchanged and parseInt throws
        // NumberFormatException.
        int xref = Integer.parseInt(pdf.replaceAll("(?s).*startxref\n(\\d+)\n%%EOF\n$", "$1"));
        // The offset must point exactly at the table, whose only subsection starts at object 0.
        assertTrue(pdf.startsWith("xref\n0 ", xref));
        // Each entry is a 10-digit offset, a 5-digit generation, n or f, then a space and a
        // newline.
        Matcher entries = Pattern.compile("(\\d{10}) (\\d{5}) ([nf]) \n").matcher(pdf.substring(xref));
        Map<Integer, String> objects = new HashMap<>();
        // Entries are numbered from 0, so n is the object number; free entries advance n but are
        // not stored.
        for (int n = 0; entries.find(); n++) {
            if (entries.group(3).equals("n")) {
                // Runs from the object's offset up to the xref table, so the string also holds
                // every later object; callers check only its start.
                String object = pdf.substring(Integer.parseInt(entries.group(1)), xref);
                assertTrue(object.startsWith(String.valueOf(n)), "object " + n);
                objects.put(n, object);
            }
        }
        assertFalse(objects.isEmpty());
        return objects;
    }

    @Test
    void exportFromEditorWritesTextPagesImageLinkAndFonts() throws Exception {
        // A 7×5 PNG with one red pixel, saved next to doc.html so the relative src resolves
        // against the page's file URL.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, Color.red.getRGB());
        ImageIO.write(image, "png", dir.resolve("dot.png").toFile());
        String pdf = export("<html><body><h1>Heading one</h1>"
                + "<p style=\"color: #ff0000\">Red text</p>"
                + "<p style=\"color: #0000ff; font-weight: bold\">Bold blue text</p>"
                + "<ul><li>First item</li><li>Second item</li></ul>"
                + "<table border=\"1\" style=\"background-color: #00ff00\"><tr><td>Cell text</td></tr></table>"
                + "<p><img src=\"dot.png\"></p>"
                + "<p><a href=\"http://example.org/page\">Link</a></p></body></html>");
        Map<Integer, String> objects = objects(pdf);

        assertTrue(pdf.startsWith("%PDF-1.4\n"));
        // the texts in document order, each line further down the page (PDF y grows upwards)
        String[] texts = {"Heading one", "Red text", "Bold blue text", "First item", "Second item", "Cell text", "Link"};
        for (int i = 1; i < texts.length; i++) {
            assertTrue(pdf.indexOf(texts[i]) > pdf.indexOf(texts[i - 1]), texts[i]);
            assertTrue(yOf(pdf, texts[i]) < yOf(pdf, texts[i - 1]), texts[i]);
        }
        // The trailing space keeps "/Type /Pages" from matching.
        assertEquals(1, count(pdf, "/Type /Page "));
        assertTrue(pdf.contains("/Count 1 "));
        // each font resource /F<n> names a font object that writes n; plain and bold are two fonts
        Matcher fonts = Pattern.compile("/F(\\d+) (\\d+) 0 R").matcher(pdf);
        int fontCount = 0;
        while (fonts.find()) {
            // For example "/F1 5 0 R" requires object 5 to begin with "51" and a newline.
            assertTrue(objects.get(Integer.parseInt(fonts.group(2))).startsWith(fonts.group(2) + fonts.group(1) + "\n"));
            fontCount++;
        }
        assertTrue(fontCount >= 2, "fonts: " + fontCount);
        // the image object: its index, pixel size, and its data (the hidden image format writes none: /Length 0+1)
        Matcher images = Pattern.compile("/XObject << /Im(\\d+) (\\d+) 0 R >>").matcher(pdf);
        assertTrue(images.find());
        // For example "/Im2 8 0 R" requires object 8 to begin "82", then the width 7, the height
        // 5, a 1, and endstream with no data between.
        assertTrue(objects.get(Integer.parseInt(images.group(2))).startsWith(images.group(2) + images.group(1) + "\n7\n5\n1\nendstream"));
        // the link: an annotation with its target
        Matcher annots = Pattern.compile("/Annots \\[ (\\d+) 0 R \\]").matcher(pdf);
        assertTrue(annots.find());
        assertTrue(objects.get(Integer.parseInt(annots.group(1))).contains("example.org/page"));
        // the runs' colours (r g b); the table's background gives none: its colour spec starts with the hidden prefix
        assertTrue(lineOf(pdf, "Red text").contains("1.0 0.0 0.0"));
        assertTrue(lineOf(pdf, "Bold blue text").contains("0.0 0.0 1.0"));
    }

    private static String lineOf(String pdf, String text) {
        int at = pdf.indexOf(text);
        // A text at the first line gives lastIndexOf -1, so the line starts at 0; a missing text
        // gives at = -1, and substring throws.
        return pdf.substring(pdf.lastIndexOf('\n', at) + 1, at);
    }

    // the y of the line's text position: "x y" written before the run's colour "r g b"
    private static int yOf(String pdf, String text) {
        // The group drops the last integer digit of y. For example "72.0 745.3 " yields 74, so y
        // is compared in steps of ten units, and the last match on the line wins.
        Matcher m = Pattern.compile("\\d+\\.\\d (\\d+)\\d\\.\\d ").matcher(lineOf(pdf, text));
        int y = -1;
        while (m.find()) {
            y = Integer.parseInt(m.group(1));
        }
        // y stays -1 when no position is found on the line.
        assertTrue(y > 0, text);
        return y;
    }

    @Test
    void imageWithoutSourceKeepsItsLineAndWritesAnEmptyImageObject() throws Exception {
        String pdf = export("<html><body><p>Before <img alt=\"pic\"> after</p><p>Next line</p></body></html>");
        Map<Integer, String> objects = objects(pdf);
        assertTrue(pdf.contains("Before ") && pdf.contains(" after") && pdf.contains("Next line"));
        // the image has no pixels: its object is written with no size and no data
        Matcher images = Pattern.compile("/XObject << /Im(\\d+) (\\d+) 0 R >>").matcher(pdf);
        assertTrue(images.find());
        // Zero width and zero height before the 1, and no data.
        assertTrue(objects.get(Integer.parseInt(images.group(2))).startsWith(images.group(2) + images.group(1) + "\n0\n0\n1\nendstream"));
    }

    @Test
    void longDocumentTakesOnePagePerBuilder() throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        // 120 paragraphs, enough to overflow a single page.
        for (int i = 0; i < 120; i++) {
            html.append("<p>Line ").append(i).append("</p>");
        }
        String pdf = export(html.append("</body></html>").toString());
        int pages = count(pdf, "/Type /Page ");
        assertTrue(pages > 1);
        // The page tree's /Count must equal the number of page objects written.
        assertTrue(pdf.contains("/Count " + pages + " "));
        assertTrue(pdf.contains("Line 0") && pdf.contains("Line 119"));
        // the first line is on the first page, the last on the last
        assertTrue(pdf.indexOf("Line 0") < pdf.indexOf("/Type /Page ", pdf.indexOf("/Type /Page ") + 1));
        assertTrue(pdf.indexOf("Line 119") > pdf.lastIndexOf("/Type /Page "));
        // Called only for the cross-reference checks it asserts.
        objects(pdf);
    }

    @Test
    void exportLaysOutTheEditorsViewsOnTheEventThread() throws Exception {
        // Synchronized because layout may run on threads other than the test thread.
        List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<>());
        HtmlEditor editor = new HtmlEditor();
        // the editor's document, whose body view notes the thread of each layout
        editor.getEditorPane().setEditorKit(new HTMLEditorKit() {
            public Document createDefaultDocument() {
                // Sets up the document with the kit's style sheet and parser, so setText below can
                // parse the HTML.
                BaseUrlDocument document = new BaseUrlDocument(getStyleSheet());
                document.setParser(getParser());
                return document;
            }

            public ViewFactory getViewFactory() {
                return new HTMLFactory() {
                    public View create(Element elem) {
                        // Only the body element gets the recording view; every other element keeps
                        // the factory's usual view.
                        if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BODY) {
                            return super.create(elem);
                        }
                        return new BlockView(elem, View.Y_AXIS) {
                            protected void layout(int width, int height) {
                                onEventThread.add(SwingUtilities.isEventDispatchThread());
                                super.layout(width, height);
                            }
                        };
                    }
                };
            }
        });
        editor.getEditorPane().setText("<html><body><p>Some text</p></body></html>");
        File pdf = dir.resolve("out.pdf").toFile();
        editor.exportPdf(pdf).join();
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("Some text"));
        assertFalse(onEventThread.isEmpty());
        // At least one body layout happened, and none of them ran off the event dispatch thread.
        assertFalse(onEventThread.contains(false));
    }
}
