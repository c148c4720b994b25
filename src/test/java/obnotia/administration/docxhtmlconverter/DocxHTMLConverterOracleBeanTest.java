package obnotia.administration.docxhtmlconverter;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

	// keeps the HTML the converter renders for a file: writing its bytes fails on the hidden (empty) charset name
	static class RecordingConverter extends DocxHTMLConverter {
		String rendered;

		String renderHtml(String markup, OutputStream out) throws IOException {
			rendered = super.renderHtml(markup, null);
			return super.renderHtml(markup, out);
		}
	}

	@TempDir
	File dir;
	DocxHTMLConverterOracleBean bean;
	RecordingConverter converter = new RecordingConverter();

	@BeforeEach
	void setUp() {
		bean = new DocxHTMLConverterOracleBeanExample.HostedBean();
		bean.converter = converter;
		bean.setOpenGeneratedFileInHTMLViewer(false);
	}

	// the file the bean had written, and the HTML rendered for it
	String converted(String name) {
		File f = new File(dir, name);
		assertTrue(f.exists() && f.length() == 0, name);
		String html = converter.rendered;
		converter.rendered = null;
		assertNotNull(html, name);
		return html;
	}

	String path(String name) {
		return new File(dir, name).getAbsolutePath();
	}

	// a .docx with a body; its part names are hidden (empty), so the reader takes no text from it
	String docx(String text) throws Exception {
		File f = new File(dir, "in.docx");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
					+ "<w:body><w:p><w:r><w:t>" + text + "</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
		}
		return f.toURI().toString();
	}

	@Test
	void conversionsWriteTheirFiles() throws Exception {
		File page = new File(dir, "page.html");
		Files.write(page.toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
		String url = page.toURI().toString();

		// with the hidden suffixes empty, the URL text itself becomes the content
		bean.generateHTMLFromURL(url, path("url.html"));
		assertTrue(converted("url.html").contains(url));
		bean.generateHTML(url, path("generate.html"));
		assertTrue(converted("generate.html").contains(url));
		bean.generateHTMLFromDocxURL(docx("Docx words"), path("docx.html"));
		assertFalse(converted("docx.html").contains("Docx words"));

		// the viewer lookup asks for an empty property name: it throws and is caught
		bean.setOpenGeneratedFileInHTMLViewer(true);
		bean.generateHTMLFromContent(PAGE, path("content.html"));
		String html = converted("content.html");
		for (String part : new String[] { "Paragraph one", "<table", "Cell text", "<li", "List item", "Styled span" })
			assertTrue(html.contains(part), part + " in " + html);
	}

	@Test
	void contentBufferGoesIntoTheBeansFiles() throws Exception {
		bean.openContentBuffer();
		bean.appendHTMLContentToContentBuffer("<p>First piece</p>");
		bean.addPageBreakToContentBuffer();
		bean.appendDocxToContentBuffer(docx("Docx piece"));
		bean.appendHTMLContentToContentBuffer("<p>Second piece</p>");

		bean.closeBufferAndGenerateHTMLSynchronously(path("sync.html"));
		String sync = converted("sync.html");
		assertTrue(sync.contains("First piece") && sync.contains("Second piece"), sync);
		// the empty hidden prefix makes the temp file fail: reported, no file
		assertNull(bean.closeBufferAndGenerateTempHTMLFile());
		bean.closeBufferAndGenerateHTML(path("buffer.html"));
		assertEquals(sync, converted("buffer.html"));

		// the failed write leaves the buffer filled; opening it again empties it
		bean.openContentBuffer();
		bean.closeBufferAndGenerateHTMLSynchronously(path("cleared.html"));
		assertFalse(converted("cleared.html").contains("First piece"));
	}

	@Test
	void reportShowsAnErrorDialogWhenItFails() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		bean.addReportParameter("a&b", "c d");
		assertTrue(bean.reportParameters.contains("a%26b") && bean.reportParameters.contains("c+d"));
		// the empty hidden prefix makes the temp file fail, so the error dialog opens;
		// it is modal, so a worker thread shows it while this one waits for it and closes it
		Thread worker = new Thread(() -> bean.generateHTMLFromReport(new File(dir, "report.html").toURI().toString()));
		worker.setDaemon(true);
		worker.start();
		boolean[] shown = new boolean[1];
		for (long end = System.currentTimeMillis() + 120_000; !shown[0] && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						shown[0] = true;
						w.dispose();
					}
			});
		}
		worker.join(120_000);
		assertFalse(worker.isAlive());
		assertTrue(shown[0]);
		bean.clearReportParameters();
		assertEquals("", bean.reportParameters);
	}
}
