/*
 * Tests for the .docx reading path. docx() writes a small archive into the JUnit temp directory
 * through part(). Each test feeds that archive, or a hand-built DOM, to FontConfig,
 * DocxHTMLConverter, the XML parsers, DocxNodeRenderer or DomNodeCursor and checks the result. The
 * expected values pin the reader's current behaviour: empty text, a null header and footer, and
 * HTML that is the same whatever the body text. Each test builds its own files, so the tests share
 * no state beyond their own temp directory.
 */
package obnotia.administration.renderers.fonts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import obnotia.administration.docxhtmlconverter.DocxHTMLConverter;

class DocxReaderTest {
	/**
	 * Namespace declaration spliced into every root element, so the w: prefixed elements parse
	 * with a bound namespace.
	 */
	static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
	/**
	 * Opening tag of a relationships part with its namespace; callers append Relationship entries
	 * and the closing tag themselves.
	 */
	static final String R = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">";

	/**
	 * JUnit injects a fresh temporary directory for each test and removes it afterwards, so
	 * archive names such as a.docx can repeat across tests.
	 */
	@TempDir
	File dir;

	// a small .docx: body, styles, relationships, a header and a footer with its own relationships, an empty image
	File docx(String name, String bodyText) throws Exception {
		File f = new File(dir, name);
		// Closing the stream in try-with-resources writes the zip's central directory; the file is
		// only a readable archive once this block has ended.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			part(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>");
			// rId1 and rId2 tie the document to header1.xml and footer1.xml. Only rId1 is
			// referenced from sectPr, so the footer is reachable only through this relationships
			// part.
			part(zip, "word/_rels/document.xml.rels", R
					+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/header\" Target=\"header1.xml\"/>"
					+ "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer\" Target=\"footer1.xml\"/>"
					+ "</Relationships>");
			part(zip, "word/styles.xml", "<w:styles " + W + "><w:style w:styleId=\"Normal\"/></w:styles>");
			// bodyText is inserted unescaped into a single run, so callers must pass text without
			// < or &.
			part(zip, "word/document.xml", "<w:document " + W + "><w:body><w:p><w:r><w:t>" + bodyText
					+ "</w:t></w:r></w:p><w:sectPr><w:headerReference w:type=\"default\" r:id=\"rId1\" xmlns:r=\"r\"/>"
					+ "<w:pgMar w:top=\"1440\"/></w:sectPr></w:body></w:document>");
			part(zip, "word/header1.xml", "<w:hdr " + W + "><w:p><w:r><w:t>Head</w:t></w:r></w:p></w:hdr>");
			// The header's own relationship points at the media image and carries no Type
			// attribute.
			part(zip, "word/_rels/header1.xml.rels", R + "<Relationship Id=\"rId9\" Target=\"media/image1.png\"/></Relationships>");
			part(zip, "word/footer1.xml", "<w:ftr " + W + "><w:p><w:r><w:t>Foot</w:t></w:r></w:p></w:ftr>");
			// A zero-length entry; emptyImageGetsNoStaleByte loads exactly this part.
			part(zip, "word/media/image1.png", "");
		}
		return f;
	}

	/**
	 * Writes one entry per call, bracketed by putNextEntry and closeEntry, with the text encoded
	 * as UTF-8; passing the same name twice makes ZipOutputStream throw a ZipException.
	 */
	static void part(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	@Test
	void docxUrlToHtml() throws Exception {
		URL url = docx("a.docx", "Hello").toURI().toURL();
		// the part names the reader matches are hidden (empty): no part is read, body and header/footer stay empty
		FontConfig config = new FontConfig(url);
		assertEquals("", config.getFullText());
		assertNull(config.getHeaderOrDefault());
		assertNull(config.getFooter());
		assertTrue(config.headers.isEmpty() && config.footers.isEmpty());

		DocxHTMLConverter converter = new DocxHTMLConverter();
		String html = converter.generateHTMLFromDocxURL(url);
		assertNotNull(html);
		// The String overload must produce exactly what the URL overload produced.
		assertEquals(html, converter.generateHTMLFromDocxURL(url.toString()));
		// A second archive with a different body still renders identically, which matches nothing
		// being read from the parts.
		assertEquals(html, converter.generateHTMLFromDocxURL(docx("b.docx", "Other").toURI().toURL()));
		// the stream overloads render the same, then fail on the hidden (empty) charset name when writing the bytes
		assertThrows(UnsupportedEncodingException.class, () -> converter.generateHTMLFromDocxURL(url, new ByteArrayOutputStream()));
	}

	@Test
	void xmlStringKeepsCharactersAboveLatin1() {
		// read as bytes, 'Ł' (U+0141) would come out as 'A'
		ArchiveLoader loader = new ArchiveLoader(new FontConfig((FontEntry) null));
		loader.parseString("<a>Łask</a>");
		assertEquals("Łask", loader.document.getDocumentElement().getTextContent());
		FontReader reader = new FontReader(new FontConfig((FontEntry) null));
		reader.parseXml("<a>Łask</a>");
		assertEquals("Łask", reader.document.getDocumentElement().getTextContent());
	}

	@Test
	void appendDocxToContentBuffer() throws Exception {
		File file = docx("a.docx", "Hello");
		DocxHTMLConverter converter = new DocxHTMLConverter();
		// Output of a fresh converter with nothing appended, used as the baseline for the two
		// appends below.
		String empty = converter.closeBufferAndGenerateHTML();
		converter.appendDocxToContentBuffer(file.toURI().toURL());
		converter.appendDocxToContentBuffer(file);
		// Appending through both the URL and the File overload must leave the generated HTML equal
		// to the empty baseline.
		assertEquals(empty, converter.closeBufferAndGenerateHTML());
		assertEquals("", new FontConfig(file, true).getFullText());
	}

	@Test
	void paragraphEndOnEmptyBuffer() throws Exception {
		// a part node under the hidden (empty) paragraph name, in a note part whose buffer starts empty
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// A Proxy handler returning null for any unlisted method would throw NullPointerException
		// on methods with primitive results, so the test relies on the visit calling only the
		// listed ones. hashCode and equals are by identity so the node can sit in hashed
		// collections.
		Node paragraph = (Node) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Text.class },
				(p, m, a) -> switch (m.getName()) {
					case "getNodeName" -> "";
					case "getData" -> "x";
					// A new Document has no children, so this gives an empty child list.
					case "getChildNodes" -> doc.getChildNodes();
					case "hasChildNodes" -> false;
					case "hashCode" -> System.identityHashCode(p);
					case "equals" -> p == a[0];
					default -> null;
				});
		DocxNodeRenderer renderer = new DocxNodeRenderer(new FontConfig((FontEntry) null), true);
		DomNodeCursor cursor = new DomNodeCursor(doc);
		cursor.setVisitor(renderer);
		// Visiting the paragraph must end it without output and without leaving an open tag on the
		// renderer's stack.
		cursor.visit(paragraph);
		assertEquals("", renderer.getOutput());
		assertTrue(renderer.tagStack.isEmpty());
	}

	@Test
	void emptyImageGetsNoStaleByte() throws Exception {
		DocxNodeRenderer renderer = new DocxNodeRenderer(new FontConfig((FontEntry) null), true);
		renderer.setUrl(docx("a.docx", "Hello").toURI().toURL());
		// System.err is swapped so anything the loader prints can be captured; the finally block
		// restores it even if loadFromUrl throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log));
		try {
			// a stale byte would be base64-encoded with the hidden (empty) alphabet and fail
			renderer.loadFromUrl("word/media/image1.png");
		} finally {
			System.setErr(err);
		}
		// An empty log means no error was printed while loading the zero-length image.
		assertEquals("", log.toString());
		assertEquals("", renderer.getOutput());
	}

	@Test
	void cursorStepsThroughSubtreesAndBack() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream("<a><b><c/>t</b>u<d/></a>".getBytes(StandardCharsets.UTF_8)));
		DomNodeCursor cursor = new DomNodeCursor(doc);
		// Labels used in the trace: "-" for null, the value for a text node, otherwise the element
		// name.
		java.util.function.Function<Node, String> name = n -> n == null ? "-" : n instanceof Text ? n.getNodeValue() : n.getNodeName();
		StringBuilder steps = new StringBuilder();
		// each step: the node moved to, the current node, the node before it
		for (Node n = cursor.rewind(); n != null; n = cursor.nextNode())
			steps.append(name.apply(n) + "/" + name.apply(cursor.current()) + "/" + name.apply(cursor.previousNode()) + " ");
		// Depth-first document order: a, b, c, then text t inside b, then u and d after leaving b.
		// previousNode is the node visited just before, and is "-" right after rewind.
		assertEquals("a/a/- b/b/a c/c/b t/t/c u/u/t d/d/u ", steps.toString());
	}
}
