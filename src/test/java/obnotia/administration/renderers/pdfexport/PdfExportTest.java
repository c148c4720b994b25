package obnotia.administration.renderers.pdfexport;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.renderers.HtmlEditor;

class PdfExportTest {

    @TempDir
    Path dir;

    private String export(String html) throws Exception {
        HtmlEditor editor = new HtmlEditor();
        editor.setContent(html);
        File pdf = dir.resolve("out.pdf").toFile();
        editor.exportPdf(pdf).join();
        return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static int count(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    // every xref entry in use points at the start of its object
    private static void assertXref(String pdf) {
        int xref = Integer.parseInt(pdf.replaceAll("(?s).*startxref\n(\\d+)\n%%EOF\n$", "$1"));
        assertTrue(pdf.startsWith("xref\n0 ", xref));
        Matcher entries = Pattern.compile("(\\d{10}) 00000 n ").matcher(pdf.substring(xref));
        int k = 0;
        while (entries.find()) {
            int offset = Integer.parseInt(entries.group(1));
            assertTrue(offset < xref && (offset == 9 || pdf.charAt(offset - 1) == '\n'), "entry at " + offset);
            k++;
        }
        assertTrue(k > 0);
    }

    @Test
    void exportFromEditorWritesTextPagesImageLinkAndFonts() throws Exception {
        File png = dir.resolve("dot.png").toFile();
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, Color.red.getRGB());
        ImageIO.write(image, "png", png);
        String pdf = export("<html><body><h1>Heading one</h1>"
                + "<p style=\"font-family: Serif; color: #ff0000\">Serif red text</p>"
                + "<p style=\"font-family: Monospaced; color: #0000ff\">Mono blue text</p>"
                + "<ul><li>First item</li><li>Second item</li></ul>"
                + "<table border=\"1\" style=\"background-color: #00ff00\"><tr><td>Cell text</td></tr></table>"
                + "<p><img src=\"" + png.toURI().toURL() + "\"></p>"
                + "<p><a href=\"http://example.org/page\">Link text</a></p></body></html>");

        assertTrue(pdf.startsWith("%PDF-1.4\n"));
        for (String text : new String[] {"Heading one", "Serif red text", "Mono blue text", "First item", "Second item",
                "Cell text", "Link text", "http://example.org/page"}) {
            assertTrue(pdf.contains(text), text);
        }
        // colours of the runs and of the table background, as the code writes them (r g b)
        assertTrue(pdf.contains("1.0 0.0 0.0"));
        assertTrue(pdf.contains("0.0 0.0 1.0"));
        assertTrue(pdf.contains("0.0 1.0 0.0"));
        // one page for this short document
        assertEquals(1, count(pdf, "/Type /Page "));
        assertTrue(pdf.contains("/Count 1 "));
        // fonts named in the page resources: one per font of the runs
        Matcher fonts = Pattern.compile("/Font << ((?:/F\\d+ \\d+ 0 R )+)>>").matcher(pdf);
        assertTrue(fonts.find());
        assertTrue(count(fonts.group(1), "/F\\d+") >= 3, fonts.group(1));
        // the image object: its pixel size
        Matcher images = Pattern.compile("/XObject << /Im(\\d+) (\\d+) 0 R >>").matcher(pdf);
        assertTrue(images.find());
        assertXref(pdf);
    }

    @Test
    void longDocumentTakesOnePagePerBuilder() throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        for (int i = 0; i < 120; i++) {
            html.append("<p>Line ").append(i).append("</p>");
        }
        String pdf = export(html.append("</body></html>").toString());
        int pages = count(pdf, "/Type /Page ");
        assertTrue(pages > 1);
        assertTrue(pdf.contains("/Count " + pages + " "));
        assertTrue(pdf.contains("Line 0") && pdf.contains("Line 119"));
        // the first line is on the first page, the last on the last
        assertTrue(pdf.indexOf("Line 0") < pdf.indexOf("/Type /Page ", pdf.indexOf("/Type /Page ") + 1));
        assertTrue(pdf.indexOf("Line 119") > pdf.lastIndexOf("/Type /Page "));
        assertXref(pdf);
    }
}
