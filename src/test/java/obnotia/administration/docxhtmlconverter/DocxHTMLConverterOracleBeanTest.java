package obnotia.administration.docxhtmlconverter;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocxHTMLConverterOracleBeanTest {
	static final String PAGE = "<html><body><p>Paragraph one</p><table><tr><td>Cell text</td></tr></table>"
			+ "<ul><li>List item</li></ul><p><span style=\"color: red\">Styled span</span></p></body></html>";

	@TempDir
	File dir;
	DocxHTMLConverterOracleBean bean;

	@BeforeEach
	void setUp() {
		bean = new DocxHTMLConverterOracleBean();
		bean.setOpenGeneratedFileInHTMLViewer(false);
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	String path(String name) {
		return new File(dir, name).getAbsolutePath();
	}

	String docx(String text) throws Exception {
		File f = new File(dir, "in.docx");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w="
					+ "\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>"
					+ text + "</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
		}
		return f.toURI().toString();
	}

	@Test
	void conversionsWriteTheirFiles() throws Exception {
		String url = new File(dir, "page.html").toURI().toString();
		Files.write(new File(dir, "page.html").toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
		bean.generateHTMLFromURL(url, path("url.html"));
		bean.generateHTML(url, path("generate.html"));
		bean.generateHTMLFromDocxURL(docx("Docx words"), path("docx.html"));
		bean.setOpenGeneratedFileInHTMLViewer(true);
		bean.generateHTMLFromContent(PAGE, path("content.html"));

		// with the hidden suffixes empty, the URL text itself becomes the content
		assertTrue(read("url.html").contains(url), read("url.html"));
		assertTrue(read("generate.html").contains(url));
		assertTrue(read("docx.html").contains("Docx words"), read("docx.html"));
		String html = read("content.html");
		for (String part : new String[] { "Paragraph one", "<table", "Cell text", "<li", "List item", "Styled span" })
			assertTrue(html.contains(part), part + " in " + html);
	}

	@Test
	void contentBufferFillsTheBeansFiles() throws Exception {
		String docx = docx("Docx piece");
		bean.openContentBuffer();
		bean.appendHTMLContentToContentBuffer("<p>First piece</p>");
		bean.addPageBreakToContentBuffer();
		bean.appendDocxToContentBuffer(docx);
		bean.appendHTMLContentToContentBuffer("<p>Second piece</p>");

		bean.closeBufferAndGenerateHTMLSynchronously(path("sync.html"));
		// the empty hidden prefix makes the temp file fail: reported, no file
		assertNull(bean.closeBufferAndGenerateTempHTMLFile());
		bean.closeBufferAndGenerateHTML(path("buffer.html"));
		for (String name : new String[] { "sync.html", "buffer.html" })
			for (String part : new String[] { "First piece", "Docx piece", "Second piece" })
				assertTrue(read(name).contains(part), part + " in " + name + ": " + read(name));

		bean.closeBufferAndGenerateHTML(path("cleared.html"));
		assertFalse(read("cleared.html").contains("First piece"));
	}

	@Test
	void reportShowsAnErrorDialogWhenItFails() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		bean.addReportParameter("a&b", "c d");
		assertTrue(bean.reportParameters.contains("a%26b") && bean.reportParameters.contains("c+d"));
		boolean[] shown = new boolean[1];
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 100 && !shown[0]; i++) {
				try {
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing()) {
								shown[0] = true;
								w.dispose();
							}
					});
				} catch (Exception e) {
					return;
				}
			}
		});
		closer.start();
		// the empty hidden prefix makes the temp file fail, so the error dialog opens
		bean.generateHTMLFromReport(new File(dir, "report.html").toURI().toString());
		closer.join();
		assertTrue(shown[0]);
		bean.clearReportParameters();
		assertEquals("", bean.reportParameters);
	}
}
