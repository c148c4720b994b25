/*
 * Reads a zip archive from a URL or a local file, parses selected XML entries into a DOM document,
 * and renders each one by walking it with a DomNodeCursor that drives a DocxNodeRenderer, sending
 * the output to a FontConfig. The loading methods set the fields sourceUrl, zipFile and zipStream,
 * parse an entry into the document field, and then call a process method that renders whatever
 * that field holds, so each parse must come before its process call. Every process method gives
 * the renderer the open zip file when there is one, and otherwise the source URL. The static flag
 * FontConfig.enabled is read once per call and changes which steps run.
 */
package obnotia.administration.renderers.fonts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Loader for archives containing document content.
 */
public class ArchiveLoader {
	/**
	 * The most recently parsed XML tree. Each parse overwrites it, and every process method
	 * renders whatever it holds at the time of the call.
	 */
	Document document;
	/**
	 * Set only by the one-argument constructor. The load method reads its headers and footers
	 * lists, and processResult, processAndAppend and processWithoutOutput render into it.
	 */
	FontConfig config;
	/**
	 * Reset to false at the start of load, and set to true in its finally block before the stream
	 * is closed when the enabled flag is false.
	 */
	boolean closeEnabled = false;
	ZipInputStream zipStream;
	URL sourceUrl;
	/**
	 * Set by loadFile and cleared by load. The process methods test it for null to choose between
	 * the zip file and sourceUrl.
	 */
	ZipFile zipFile;
	/**
	 * Created lazily by parseString and then reused by every instance, while load and loadFile
	 * build a fresh parser on each call.
	 */
	static DocumentBuilder sharedBuilder;
	static DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	static SilentEntityResolver resolver = new SilentEntityResolver();

	/**
	 * Creates a new instance.
	 */
	public ArchiveLoader() {

	}

	/**
	 * Creates a new instance with specified config.
	 */
	public ArchiveLoader(FontConfig config) {
		this.config = config;
	}

	/**
	 * Loads document from a URL.
	 */
	public void load(URL url) {
		// Reading the flag once means the whole call sees one value. When it is true, the loop
		// below fetches the first entry and stops before processing anything.
		boolean enabled = FontConfig.enabled;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		closeEnabled = false;
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setEntityResolver(new SilentEntityResolver());
			sourceUrl = url;
			// Clearing this makes the process methods hand the renderer the URL rather than a file
			// left open by an earlier loadFile.
			zipFile = null;
			ZipInputStream in = new GuardedZipInputStream(this, url.openConnection().getInputStream());
			this.zipStream = in;
			ZipEntry nextEntry;
			// Entries are streamed in archive order, and each entry is tested against every name
			// below. Each parse reads the current entry from the zip stream's position.
			while ((nextEntry = in.getNextEntry()) != null && !enabled) {
				if (nextEntry.getName().equals(decode(""))) {
					document = builder.parse(in);
					processResult();
				}
				if (nextEntry.getName().equals(decode(""))) {
					document = builder.parse(in);
					processWithoutOutput();
				}
				if (nextEntry.getName().equals(decode(""))) {
					document = builder.parse(in);
					processAndAppend(true);
				}
				if (nextEntry.getName().equals(decode(""))) {
					document = builder.parse(in);
					processAndAppend(true);
				}
				// Header and footer entries match when the name equals a fixed prefix followed by
				// the FontEntry target. Each match is rendered by processItem into its own
				// configuration.
				for (int j = 0; j < this.config.headers.size(); j++) {
					FontEntry fontEntry = (FontEntry) this.config.headers.elementAt(j);
					if (nextEntry.getName().equals(new StringBuffer().append(decode("")).append(fontEntry.target).toString())) {
						document = builder.parse(in);
						processItem(fontEntry);
					}
				}
				for (int a = 0; a < this.config.footers.size(); a++) {
					FontEntry fontEntry = (FontEntry) this.config.footers.elementAt(a);
					if (nextEntry.getName().equals(new StringBuffer().append(decode("")).append(fontEntry.target).toString())) {
						document = builder.parse(in);
						processItem(fontEntry);
					}
				}
			}

		} catch (SAXParseException spe) {
			spe.printStackTrace();
		} catch (SAXException sxe) {
			sxe.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (!enabled)
					closeEnabled = true;
				if (this.zipStream != null)
					this.zipStream.close();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Loads document from a string.
	 */
	public void loadFromString(String urlStr) {
		try {
			// A malformed string, or any Throwable from load, is printed and not rethrown.
			URL url = new URL(urlStr);
			load(url);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads document from a file.
	 */
	public void loadFile(File file) {
		boolean enabled = FontConfig.enabled;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setEntityResolver(new SilentEntityResolver());
			// Entries are looked up by name instead of streamed, so they are processed in the
			// fixed order below whatever their position in the archive. Each entry stream is
			// closed before rendering.
			this.zipFile = new ZipFile(file);
			ZipEntry zipEntry = this.zipFile.getEntry(decode(""));
			if (zipEntry != null) {
				InputStream in = this.zipFile.getInputStream(zipEntry);
				document = builder.parse(in);
				in.close();
				processResult();
			}
			zipEntry = this.zipFile.getEntry(decode(""));
			if (zipEntry != null) {
				InputStream in = this.zipFile.getInputStream(zipEntry);
				document = builder.parse(in);
				in.close();
				processWithoutOutput();
			}
			zipEntry = this.zipFile.getEntry(decode(""));
			if (zipEntry != null) {
				InputStream in = this.zipFile.getInputStream(zipEntry);
				document = builder.parse(in);
				in.close();
				processAndAppend(true);
			}
			zipEntry = this.zipFile.getEntry(decode(""));
			if (zipEntry != null) {
				InputStream in = this.zipFile.getInputStream(zipEntry);
				document = builder.parse(in);
				in.close();
				processAndAppend(true);
			}
		} catch (SAXParseException spe) {
			spe.printStackTrace();
		} catch (SAXException sxe) {
			sxe.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// When the flag is false, this closes any zipStream left by an earlier load and returns
		// early if zipFile is null because the ZipFile constructor failed.
		try {
			if (!enabled) {
				if (this.zipStream != null) {
					this.closeEnabled = true;
					this.zipStream.close();
				}
				if (this.zipFile == null) {
					return;
				}
			}
			this.zipFile.close();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Build document model using supplied string.
	 */
	public void parseString(String str) {
		// The text to parse is a constant first line, then a newline, then the caller's string.
		String doc = decode("");
		doc = doc + "\n" + str;
		try {
			// When the flag is true, nothing is parsed and document keeps its previous value.
			if (!FontConfig.enabled) {
				if (sharedBuilder == null) {
					sharedBuilder = builderFactory.newDocumentBuilder();
					sharedBuilder.setEntityResolver(resolver);
					sharedBuilder.setErrorHandler(new ParseErrorHandler());
				}
				document = sharedBuilder.parse(new InputSource(new StringReader(doc)));
			}
		} catch (Throwable ex) {
			// Any failure is reported in a modal error dialog showing the exception message,
			// instead of being thrown.
			JOptionPane.showMessageDialog(null, decode("") + ex.getMessage(), decode(""), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Renders the current document for the given entry and passes the
	 * output to a configuration created for it.
	 */
	public void processItem(FontEntry item) {
		boolean enabled = FontConfig.enabled;
		// A fresh EntryFontConfig is built for each entry. The rendered output goes to its
		// setText, not to config.
		FontConfig subConfig = new EntryFontConfig(this, item, item);
		try {
			DomNodeCursor cursor = new DomNodeCursor(document);
			DocxNodeRenderer visitor = new DocxNodeRenderer(subConfig);
			if (!enabled) {
				// The renderer's buffer is replaced with an empty one only when the flag is false.
				visitor.buffer = new StringBuffer("");
				if (zipFile != null)
					visitor.setZipFile(zipFile);
				else
					visitor.setUrl(sourceUrl);
			} else {
				visitor.setUrl(sourceUrl);
			}
			cursor.setVisitor(visitor);
			cursor.visit(document.getDocumentElement());
			subConfig.setText(visitor.getOutput());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Renders the current document and passes the output to a
	 * configuration created for the source URL.
	 */
	public void processAll() {
		boolean enabled = FontConfig.enabled;
		// Output goes to a new UrlFontConfig built for sourceUrl, not to config.
		FontConfig subConfig = new UrlFontConfig(this, sourceUrl);
		try {
			DomNodeCursor cursor = new DomNodeCursor(document);
			DocxNodeRenderer visitor = new DocxNodeRenderer(subConfig);
			if (!enabled) {
				if (zipFile == null) {
					visitor.setUrl(sourceUrl);
				} else {
					visitor.setZipFile(zipFile);
				}
			}
			if (enabled) {
				visitor.setUrl(sourceUrl);
			}

			cursor.setVisitor(visitor);
			cursor.visit(document.getDocumentElement());
			subConfig.setText(visitor.getOutput());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Renders the current document; if requested, appends the output to
	 * the config.
	 */
	public void processAndAppend(boolean appendOutput) {
		boolean enabled = FontConfig.enabled;
		try {
			DomNodeCursor cursor = new DomNodeCursor(document);
			// The flag is passed to the renderer and also decides whether the output is appended;
			// load and loadFile always pass true.
			DocxNodeRenderer visitor = new DocxNodeRenderer(config, appendOutput);
			if (!enabled) {
				if (zipFile == null)
					visitor.setUrl(sourceUrl);
				else
					visitor.setZipFile(zipFile);
			}
			if (enabled) {
				visitor.setUrl(sourceUrl);
			}
			cursor.setVisitor(visitor);
			cursor.visit(document.getDocumentElement());
			if (appendOutput) {
				config.appendText(visitor.getOutput());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Renders the current document for the config without using the
	 * output.
	 */
	public void processWithoutOutput() {
		boolean enabled = FontConfig.enabled;
		try {
			DomNodeCursor cursor = new DomNodeCursor(document);
			// The output is never read, so this call matters only for what the renderer does to
			// config while visiting.
			DocxNodeRenderer visitor = new DocxNodeRenderer(config);
			if (!enabled) {
				if (zipFile == null)
					visitor.setUrl(sourceUrl);
				else
					visitor.setZipFile(zipFile);
			}
			if (enabled) {
				visitor.setUrl(sourceUrl);
			}
			cursor.setVisitor(visitor);
			cursor.visit(document.getDocumentElement());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Renders the current document and sets the output as the config's
	 * text.
	 */
	public void processResult() {
		boolean enabled = FontConfig.enabled;
		try {
			DomNodeCursor cursor = new DomNodeCursor(document);
			DocxNodeRenderer visitor = new DocxNodeRenderer(config);
			if (!enabled) {
				if (zipFile == null)
					visitor.setUrl(sourceUrl);
				else
					visitor.setZipFile(zipFile);
			}
			if (enabled) {
				visitor.setUrl(sourceUrl);
			}
			cursor.setVisitor(visitor);
			cursor.visit(document.getDocumentElement());
			// Unlike processAndAppend, this replaces the config text instead of adding to it.
			config.setText(visitor.getOutput());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void main(String[] args) {

	}

	/**
	 * Reverses the XOR encoding of string constants.
	 */
	private static String decode(String s) {
		// Each character at index i is XORed with a key picked by i % 5 from 17, 98, 104, 66, 4,
		// and the length is kept. For example, code 65 at index 0 becomes 65^17 = 80, and at index
		// 1 it becomes 65^98 = 35. Applying the method twice restores the input.
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 17;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 66;
					break;
				default:
					key = 4;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs);
	}
}
