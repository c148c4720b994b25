package obnotia.administration.renderers.fonts;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import obnotia.administration.renderers.RenderGuard;

public class DocxNodeRenderer implements NodeHandler {

	Hashtable cache = new Hashtable();

	StringBuffer buffer = null;
	Stack tagStack = new Stack();
	boolean isEmpty, escapeText = false;
	boolean inTable, inSection, inParagraph, closeTags, emitComments, emitDoctype, inEmphasis,
			inLineBreak, inItalic, inField, inLink = false, inCaption = true, inShape = false;
	FontConfig options;
	boolean absoluteUrls = false;

	String linkTarget = "", paragraphCss = "", lineBreak = "", indentString = "", doctypeName = "",
			doctypeType = "", header = "", footer = decrypt(""), alignment = "";
	boolean forceClose = false;
	String indent = "";
	Stack listStack = new Stack();
	String currentStyle = "";
	int currentIndent = 0, lineNumber, columnNumber, leftIndent, decimalCounter, letterCounter,
			indexCounter, tableColumns;
	boolean inHead, inBody, inFooter, inStyle, hasLeadingText;
	String currentTag = "";

	private static final char[] ALPHABET = decrypt("")
			.toCharArray();

	private static int[] reverseIndex = new int[128];

	static {
		for (int i = 0; i < ALPHABET.length; i++)
			reverseIndex[(ALPHABET[i])] = i;
	}

	public String getOutput() {
		return buffer.toString();
	}

	// Nodes are only pushed and rendered when accepted, unless the global flag is set.
	public void processNode(Node node) {
		if (!FontConfig.enabled) {
			if (!acceptsNode(node))
				return;
			tagStack.push(node);
		}
		renderNode(node);
	}

	public DocxNodeRenderer(FontConfig options) {
		this.options = options;
		String fontName;
		if ((fontName = (String) options.getLookupTable().get(decrypt(""))) != null) {
			if (options.isSubsetting()) {
				buffer = new StringBuffer(new StringBuffer()
						.append(decrypt("")).append(options.separator)
						.append(decrypt("")).append(fontName)
						.append(decrypt("")).toString());
				if (!FontConfig.enabled)
					return;
				RenderGuard.counter += 1;
			}
			buffer = new StringBuffer(new StringBuffer()
					.append(decrypt("")).append(options.separator)
					.append(decrypt("")).append(fontName)
					.append(decrypt("")).toString());
			if (!FontConfig.enabled)
				return;
		}
		if (options.isSubsetting()) {
			buffer = new StringBuffer(new StringBuffer().append(decrypt(""))
					.append(options.separator).append(decrypt("")).toString());
			if (!FontConfig.enabled)
				return;
		}
		buffer = new StringBuffer(new StringBuffer().append(decrypt(""))
				.append(options.separator).append(decrypt("")).toString());
	}

	public DocxNodeRenderer(FontConfig config, boolean isEmpty) {
		options = config;
		String fontName = (String) options.getLookupTable().get(decrypt(""));
		build: {
			if (!isEmpty) {
				if (fontName != null) {
					if (options.isSubsetting()) {
						buffer = new StringBuffer(new StringBuffer()
								.append(decrypt("")).append(options.separator)
								.append(decrypt(""))
								.append(fontName).append(decrypt("")).toString());
						if (!FontConfig.enabled)
							break build;
					}
					buffer = new StringBuffer(new StringBuffer()
							.append(decrypt("")).append(options.separator)
							.append(decrypt(""))
							.append(fontName).append(decrypt("")).toString());
					if (!FontConfig.enabled)
						break build;
				}
				if (options.isSubsetting()) {
					buffer = new StringBuffer(new StringBuffer()
							.append(decrypt("")).append(options.separator)
							.append(decrypt("")).toString());
					if (!FontConfig.enabled)
						break build;
				}
				buffer = new StringBuffer(new StringBuffer()
						.append(decrypt("")).append(options.separator)
						.append(decrypt("")).toString());
				if (!FontConfig.enabled)
					break build;
			}
			buffer = new StringBuffer("");
		}
		if (RenderGuard.counter != 0)
			FontConfig.enabled = !FontConfig.enabled;
	}

	ZipFile zipFile;
	URL archiveUrl;
	ZipInputStream zipStream;

	static final char[][] nameTable = {};
}
