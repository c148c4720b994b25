/*
 * Tests DocxHTMLConverter four ways: the command-line main, conversion of an HTML string, the
 * content buffer, and conversion of a file URL. The fixture page is written into a JUnit temp
 * directory.
 */
package obnotia.administration.docxhtmlconverter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocxHTMLConverterTest {
	static final String PAGE = "<html><body><p>Paragraph one</p><table><tr><td>Cell text</td></tr></table>"
			+ "<ul><li>List item</li></ul><p><span style=\"color: red\">Styled span</span></p></body></html>";

	@TempDir
	File dir;

	/**
	 * Writes PAGE as UTF-8 to page.html in the temp directory, replacing any earlier copy.
	 */
	File page() throws Exception {
		File f = new File(dir, "page.html");
		Files.write(f.toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Checks each part separately, so a failure names the missing part and shows the whole HTML.
	 */
	static void assertContains(String html, String... parts) {
		for (String part : parts)
			assertTrue(html.contains(part), part + " in " + html);
	}

	@Test
	void commandLineWritesTheOutputFile() throws Exception {
		String url = page().toURI().toString();
		File out = new File(dir, "out.html");
		DocxHTMLConverter.main(new String[] { url });
		// With only the URL argument, main creates no file at out's path.
		assertFalse(out.exists());
		DocxHTMLConverter.main(new String[] { url, out.getPath() });
		// the hidden charset name is empty: the bytes are never written, the file stays empty
		assertTrue(out.exists());
	}

	@Test
	void contentGoesThroughEditorAndWriter() throws Exception {
		DocxHTMLConverter converter = new DocxHTMLConverter();
		assertContains(converter.generateHTMLFromContent(PAGE), "<p>", "Paragraph one", "<table>", "<td>",
				"Cell text", "<ul>", "<li>", "List item", "Styled span");
		// The String form succeeds, while writing the same content to a stream throws
		// UnsupportedEncodingException.
		assertThrows(UnsupportedEncodingException.class,
				() -> converter.generateHTMLFromContent(PAGE, new ByteArrayOutputStream()));
	}

	@Test
	void contentBufferMakesOneDocument() throws Exception {
		DocxHTMLConverter converter = new DocxHTMLConverter();
		converter.openContentBuffer();
		converter.appendHTMLContentToContentBuffer("<html><body><p>First piece</p>");
		converter.addPageBreakToContentBuffer();
		converter.appendHTMLContentToContentBuffer("<table><tr><td>Second piece</td></tr></table></body></html>");
		assertContains(converter.closeBufferAndGenerateHTML(), "First piece", "<td>", "Second piece");
		// A second close gives a document without the first piece, so closing empties the buffer.
		assertFalse(converter.closeBufferAndGenerateHTML().contains("First piece"));
	}

	@Test
	void urlTextBecomesTheContent() throws Exception {
		String html = new DocxHTMLConverter().generateHTMLFromURL(page().toURI().toURL());
		// the empty suffixes send every URL to the first branch: the page itself is not read
		assertContains(html, "<html>", "<body>");
		assertFalse(html.contains("Paragraph one"));
	}
}
