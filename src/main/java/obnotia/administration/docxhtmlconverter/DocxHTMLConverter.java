/*
 * Turns a web address, a docx document or assembled markup into HTML text, which is written to a
 * stream or file, returned as a String, or both. The URL entry points choose a route by the ending
 * of the lower-cased address. Some endings wrap the address in markup and send it through
 * generateHTMLFromContent. One ending goes to the docx path built on FontConfig. Any other address
 * is loaded by an HtmlEditor. Most routes end in renderHtml, which parses markup into a
 * BaseUrlDocument, inserts the markup field and serializes the result; the static skipChecks flag,
 * shared by all instances, changes which of these steps run.
 */
package obnotia.administration.docxhtmlconverter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.text.BadLocationException;
import javax.swing.text.View;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.BaseUrlDocument;
import obnotia.administration.renderers.CachingStyleSheet;
import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.HtmlDocumentWriter;
import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.PageLayout;
import obnotia.administration.renderers.html.HtmlParser;
import obnotia.administration.renderers.fonts.FontConfig;

public class DocxHTMLConverter
{
  /**
   * Built once by initialize through the constructor; renderHtml inserts it into every document it
   * renders.
   */
  String markup = null;
  /**
   * Page width from PageLayout; it stays 0 when PageLayout fails, because initialize swallows the
   * Throwable.
   */
  int width;
  /**
   * Handed to every HtmlEditor this class creates.
   */
  boolean embedImages = false;

  /**
   * Gathers pieces between openContentBuffer and a closeBufferAndGenerateHTML call, so a single
   * instance should build only one document at a time.
   */
  StringBuffer contentBuffer = new StringBuffer();

  public static boolean verbose = false;
  /**
   * Static, so setting it affects every converter in the JVM; most methods copy it into a local at
   * entry so the branch they take is fixed for that call.
   */
  public static boolean skipChecks;

  public DocxHTMLConverter() {
    initialize();
  }

  void initialize() {
    try
    {
      // Any failure, even an Error, leaves width at its default 0 rather than stopping
      // construction.
      width = new PageLayout().getWidth();
    }
    catch (Throwable ignored)
    {
    }

    // The width is placed between a fixed prefix and suffix to form the fragment renderHtml
    // inserts.
    setMarkup(new StringBuffer().append(xorDecode("")).append(width).append(xorDecode("")).toString());
  }

  private void setMarkup(String markupValue) {
    markup = markupValue;
  }

  /**
   * Asks the user for a target in a Swing save dialog and writes the HTML there; if the dialog is
   * cancelled, nothing is written. The stream is closed by try-with-resources.
   */
  public void generateHTMLFromURL(String urlString)
    throws UnsupportedEncodingException, IOException
  {
    JFileChooser fileChooser = new JFileChooser();
    if (!skipChecks) {
      fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
    }

    if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
      try (OutputStream outputStream = new FileOutputStream(fileChooser.getSelectedFile())) {
        generateHTMLFromURL(urlString, outputStream);
      }
  }

  /**
   * The file is opened before the address is parsed, so a malformed URL still leaves a created or
   * truncated empty file behind.
   */
  public void generateHTMLFromURL(String urlString, String fileName)
    throws MalformedURLException, UnsupportedEncodingException, IOException
  {
    File outputFile = new File(fileName);
    try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
      generateHTMLFromURL(new URL(urlString), outputStream);
      outputStream.flush();
    }
  }

  /**
   * Flushes but never closes the caller's stream; closing stays the caller's job.
   */
  public void generateHTMLFromURL(String urlString, OutputStream outputStream)
    throws MalformedURLException, UnsupportedEncodingException, IOException
  {
    System.currentTimeMillis();
    generateHTMLFromURL(new URL(urlString), outputStream);
    outputStream.flush();
  }

  public void generateHTMLFromURL(String urlString, File outputFile)
    throws MalformedURLException, UnsupportedEncodingException, IOException
  {
    try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
      generateHTMLFromURL(new URL(urlString), outputStream);
      outputStream.flush();
    }
  }

  /**
   * Chooses the route for a URL: with skipChecks set, the lower-cased address text becomes the
   * content; otherwise the ending of the lower-cased address decides the route.
   */
  public void generateHTMLFromURL(URL url, OutputStream outputStream)
    throws UnsupportedEncodingException, IOException
  {
    boolean checksSkipped = skipChecks;
    String content;
    if (checksSkipped) {
      // with checks skipped the lower-cased address itself is used as content
      content = url.toString().toLowerCase();
    } else {
      String lowerUrl = url.toString().toLowerCase();
      // True when the lower-cased address ends with any of eight endings.
      boolean wrapUrl = lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""));
      if (wrapUrl) {
        // The wrapper surrounds the original-case address, not lowerUrl.
        content = new StringBuffer().append(xorDecode("")).append(url.toString()).append(xorDecode("")).toString();
      } else if (lowerUrl.endsWith(xorDecode(""))) {
        // The docx route writes to the stream itself, so this method returns without reaching
        // generateHTMLFromContent.
        generateHTMLFromDocxURL(url, outputStream);
        return;
      } else {
        // For any other address, the editor loads the URL and its toHtml output is rendered again
        // through renderHtml.
        HtmlEditor htmlEditor = new HtmlEditor();
        htmlEditor.setEmbedImages(embedImages);
        htmlEditor.setEditorEnabled(true);
        htmlEditor.setSource(url);
        renderHtml(htmlEditor.toHtml(), outputStream);
        return;
      }
    }
    generateHTMLFromContent(content, outputStream);
  }

  /**
   * Same routing as the stream version, but renders with a null stream so the HTML is only
   * returned.
   */
  public String generateHTMLFromURL(URL url)
    throws UnsupportedEncodingException, IOException
  {
    boolean checksSkipped = skipChecks;
    String content;
    if (checksSkipped) {
      // with checks skipped the lower-cased address itself is used as content
      content = url.toString().toLowerCase();
    } else {
      String lowerUrl = url.toString().toLowerCase();
      boolean wrapUrl = lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""))
        || lowerUrl.endsWith(xorDecode(""));
      if (wrapUrl) {
        content = new StringBuffer().append(xorDecode("")).append(url.toString()).append(xorDecode("")).toString();
      } else if (lowerUrl.endsWith(xorDecode(""))) {
        return generateHTMLFromDocxURL(url);
      } else {
        HtmlEditor htmlEditor = new HtmlEditor();
        htmlEditor.setEmbedImages(embedImages);
        htmlEditor.setEditorEnabled(true);
        htmlEditor.setSource(url);
        return renderHtml(htmlEditor.toHtml(), null);
      }
    }
    return generateHTMLFromContent(content);
  }

  public void generateHTMLFromDocxURL(String urlString, String fileName)
    throws MalformedURLException, UnsupportedEncodingException, IOException
  {
    try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileName))) {
      generateHTMLFromDocxURL(new URL(urlString), outputStream);
      outputStream.flush();
    }
  }

  public void generateHTMLFromDocxURL(String urlString, File outputFile)
    throws MalformedURLException, UnsupportedEncodingException, IOException
  {
    try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
      generateHTMLFromDocxURL(new URL(urlString), outputStream);
      outputStream.flush();
    }
  }

  public void generateHTMLFromDocxURL(URL url, File outputFile)
    throws UnsupportedEncodingException, IOException
  {
    try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
      generateHTMLFromDocxURL(url, outputStream);
      outputStream.flush();
    }
  }

  /**
   * Joins header, body and footer, preferring getHeaderOrDefault and using getHeader only when the
   * first is null; with header "H", text "T" and footer "F" the rendered input is "HTF". With
   * skipChecks set, nothing is rendered or written.
   */
  public void generateHTMLFromDocxURL(URL url, OutputStream outputStream)
    throws UnsupportedEncodingException, IOException
  {
    boolean checksSkipped = skipChecks;
    FontConfig fontConfig = new FontConfig(url);
    String fullText = fontConfig.getFullText();
    String header = fontConfig.getHeaderOrDefault();
    String fallbackHeader = fontConfig.getHeader();
    String footer = fontConfig.getFooter();
    if (!checksSkipped) {
      if (header != null) {
        fullText = new StringBuffer().append(header).append(fullText).toString();
      } else if (fallbackHeader != null) {
        fullText = new StringBuffer().append(fallbackHeader).append(fullText).toString();
      }
      if (footer != null) {
        fullText = new StringBuffer().append(fullText).append(footer).toString();
      }
      renderHtml(fullText, outputStream);
    }
    // Whenever HtmlEditor.counter is nonzero, skipChecks is set to the opposite of the value read
    // at entry; generateHTMLFromContent raises that counter while skipChecks is set.
    if (HtmlEditor.counter != 0) skipChecks = !checksSkipped;
  }

  /**
   * With skipChecks set, returns the unrendered getHeaderOrDefault value; otherwise it returns the
   * rendered joined text.
   */
  public String generateHTMLFromDocxURL(URL url)
    throws UnsupportedEncodingException, IOException
  {
    boolean checksSkipped = skipChecks;
    FontConfig fontConfig = new FontConfig(url);
    String fullText = fontConfig.getFullText();
    String header = fontConfig.getHeaderOrDefault();
    String fallbackHeader = fontConfig.getHeader();
    String footer = fontConfig.getFooter();
    String html = header;
    if (!checksSkipped) {
      if (header != null) {
        fullText = new StringBuffer().append(header).append(fullText).toString();
      } else if (fallbackHeader != null) {
        fullText = new StringBuffer().append(fallbackHeader).append(fullText).toString();
      }
      if (footer != null) {
        fullText = new StringBuffer().append(fullText).append(footer).toString();
      }
      html = renderHtml(fullText, null);
    }
    return html;
  }

  public String generateHTMLFromDocxURL(String urlString)
    throws UnsupportedEncodingException, IOException, MalformedURLException
  {
    return generateHTMLFromDocxURL(new URL(urlString));
  }

  /**
   * Parses markupContent into a fresh BaseUrlDocument and returns it serialized as HTML; the bytes
   * are also written when outputStream is not null.
   */
  String renderHtml(String markupContent, OutputStream outputStream)
    throws UnsupportedEncodingException, IOException
  {
    BaseUrlDocument baseUrlDocument = null;
    HtmlEditor htmlEditor = new HtmlEditor();
    StyleSheet styleSheet = ((HTMLEditorKit)htmlEditor.getEditorPane().getEditorKit()).getStyleSheet();
    CachingStyleSheet cachedStyleSheet = htmlEditor.getStyleSheetCache();
    // Chains the editor kit's style sheet into the cache, and the cache into the document's sheet,
    // so the parsed document resolves the same rules.
    cachedStyleSheet.addStyleSheet(styleSheet);
    baseUrlDocument = new BaseUrlDocument(cachedStyleSheet);
    baseUrlDocument.getStyleSheet().addStyleSheet(cachedStyleSheet);
    HtmlParser htmlParser = new HtmlParser();
    baseUrlDocument.setParser(htmlParser);
    HTMLEditorKit.Parser parser = htmlParser;
    HTMLEditorKit.ParserCallback callback = baseUrlDocument.getReader(0);
    // The reader starts at offset 0, and the third argument tells the parser to ignore charset
    // declarations in the markup.
    parser.parse(new StringReader(markupContent), callback, true);
    try {
      // The callback buffers parsed content, so it must be flushed before the current element's
      // offsets are read.
      callback.flush();
      if (!skipChecks) {
        if (markup != null) {
          // The start is inserted before the end offset is read, so the end offset used next
          // already counts the first insertion.
          baseUrlDocument.insertMarkup(markup, baseUrlDocument.getCurrentElement().getStartOffset());
          baseUrlDocument.insertMarkup(markup, baseUrlDocument.getCurrentElement().getEndOffset());
        }
      }
      else
        baseUrlDocument.insertMarkup(markup, baseUrlDocument.getCurrentElement().getEndOffset());
    }
    catch (BadLocationException e)
    {
      // Wrapping BadLocationException lets callers handle one checked exception type.
      throw new IOException(e);
    }
    StringWriter stringWriter = new StringWriter();
    // Serializes the whole document, from offset 0 to getLength.
    HtmlDocumentWriter writer = new HtmlDocumentWriter(stringWriter, baseUrlDocument, 0, baseUrlDocument.getLength());
    try
    {
      writer.write();
    }
    catch (BadLocationException e)
    {
      throw new IOException(e);
    }
    String renderedHtml = stringWriter.toString();
    if (outputStream != null) {
      // Encodes with the charset named by the decoded string; an unknown name raises
      // UnsupportedEncodingException. The stream is written but not flushed; callers flush it.
      byte[] htmlBytes = renderedHtml.getBytes(xorDecode(""));
      outputStream.write(htmlBytes, 0, htmlBytes.length);
    }
    return renderedHtml;
  }

  public void openContentBuffer() {
    contentBuffer.setLength(0);
  }

  /**
   * Encodes the HTML fragment with encodeContent before buffering it.
   */
  public void appendHTMLContentToContentBuffer(String htmlContent)
  {
    contentBuffer.append(encodeContent(htmlContent));
  }

  public void appendDocxToContentBuffer(URL docxUrl)
  {
    // Only the full text is appended, without the header and footer the docx routes add.
    FontConfig fontConfig = new FontConfig(docxUrl, true);
    contentBuffer.append(fontConfig.getFullText());
  }

  public void appendDocxToContentBuffer(File docxFile)
  {
    FontConfig fontConfig = new FontConfig(docxFile, true);
    contentBuffer.append(fontConfig.getFullText());
  }

  public void addPageBreakToContentBuffer()
  {
    contentBuffer.append(xorDecode(""));
  }

  /**
   * Renders and then clears the buffer; if rendering throws, clearContentBuffer is skipped and the
   * buffer keeps its content.
   */
  public void closeBufferAndGenerateHTML(OutputStream outputStream)
    throws UnsupportedEncodingException, IOException
  {
    generateHTMLFromContent(contentBuffer.toString(), outputStream);
    clearContentBuffer();
  }

  public void closeBufferAndGenerateHTML(String fileName)
    throws UnsupportedEncodingException, IOException
  {
    generateHTMLFromContent(contentBuffer.toString(), fileName);
    clearContentBuffer();
  }

  public String closeBufferAndGenerateHTML()
    throws UnsupportedEncodingException, IOException
  {
    String htmlContent = generateHTMLFromContent(contentBuffer.toString());
    clearContentBuffer();
    return htmlContent;
  }

  public void clearContentBuffer()
  {
    contentBuffer.setLength(0);
  }

  /**
   * Order matters: the second replace sees the output of the first, and the substitution runs
   * last, replacing its match with an empty string.
   */
  String encodeContent(String originalContent) {
    String firstPass = CssUtils.replace(originalContent, xorDecode(""), xorDecode(""));
    String secondPass = CssUtils.replace(firstPass, xorDecode(""), xorDecode(""));

    return CssUtils.substitute(secondPass, xorDecode(""), "");
  }

  /**
   * With skipChecks set, the content is loaded into the editor but not rendered or written;
   * HtmlEditor.counter is raised instead.
   */
  public void generateHTMLFromContent(String content, OutputStream outputStream)
    throws UnsupportedEncodingException, IOException
  {
    boolean checksSkipped = skipChecks;

    HtmlEditor htmlEditor = new HtmlEditor();
    htmlEditor.setEditorEnabled(true);
    htmlEditor.setEmbedImages(embedImages);
    htmlEditor.setContent(content);
    View rootView = htmlEditor.getEditorPane().getUI().getRootView(htmlEditor.getEditorPane());
    if (!checksSkipped) {
      if (rootView != null) {
        // Lays out the root view at its preferred width with Integer.MAX_VALUE height before
        // toHtml runs.
        rootView.setSize(rootView.getPreferredSpan(View.X_AXIS), Integer.MAX_VALUE);
      }
      renderHtml(htmlEditor.toHtml(), outputStream);
    }
    if (checksSkipped)
      HtmlEditor.counter += 1;
  }

  /**
   * Unlike the stream version, always renders, whatever skipChecks is.
   */
  public String generateHTMLFromContent(String content)
    throws UnsupportedEncodingException, IOException
  {
    HtmlEditor htmlEditor = new HtmlEditor();
    htmlEditor.setEditorEnabled(true);
    htmlEditor.setEmbedImages(embedImages);
    htmlEditor.setContent(content);
    View rootView = htmlEditor.getEditorPane().getUI().getRootView(htmlEditor.getEditorPane());
    if (skipChecks) {
      rootView.setSize(rootView.getPreferredSpan(View.X_AXIS), Integer.MAX_VALUE);
    }
    else if (rootView != null) {
      rootView.setSize(rootView.getPreferredSpan(View.X_AXIS), Integer.MAX_VALUE);
    }
    return renderHtml(htmlEditor.toHtml(), null);
  }

  public void generateHTMLFromContent(String content, String fileName)
    throws FileNotFoundException, UnsupportedEncodingException, IOException
  {
    try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileName))) {
      generateHTMLFromContent(content, outputStream);
      outputStream.flush();
    }
  }

  public void generateHTMLFromContent(String content, File outputFile)
    throws FileNotFoundException, UnsupportedEncodingException, IOException
  {
    try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
      generateHTMLFromContent(content, outputStream);
      outputStream.flush();
    }
  }

  /**
   * Command line: exactly two arguments are taken as source URL and output file name, and any
   * failure is printed. Any other nonzero count prints three lines and returns. No arguments
   * prints three lines and then calls System.exit(0); with skipChecks set, only the exit runs.
   */
  public static void main(String[] args) {
    boolean checksSkipped = skipChecks;
    System.currentTimeMillis();
    DocxHTMLConverter converter = new DocxHTMLConverter();
    System.currentTimeMillis();
    if (!checksSkipped) {
      if ((args != null) && (args.length > 0)) {
        if (args.length == 2) {
          try
          {
            converter.generateHTMLFromURL(args[0], args[1]);
          } catch (Throwable e) {
            e.printStackTrace();
          }
          return;
        }
        System.out.println(xorDecode(""));
        System.out.println(xorDecode(""));
        System.out.println(xorDecode(""));
        return;
      }
      System.out.println(xorDecode(""));
      System.out.println(xorDecode(""));
      System.out.println(xorDecode(""));
    }

    System.exit(0);
  }

  /**
   * XORs each character with a five-character repeating key chosen by index mod 5; index 7, for
   * example, uses key case 2. The empty-input guard is needed because the do-while would otherwise
   * read chars[0] of an empty array.
   */
  private static String xorDecode(String encoded) {
    if (encoded.isEmpty()) return encoded;
    char[] chars = encoded.toCharArray();
    int len = chars.length;
    int i = 0;
    do {
      char keyChar;
      switch (i % 5) {
      case 0:
        keyChar = '\b';
        break;
      case 1:
        keyChar = '6';
        break;
      case 2:
        keyChar = 'Q';
        break;
      case 3:
        keyChar = 'v';
        break;
      default:
        keyChar = '@';
      }

      char decodedChar = (char)(chars[i] ^ keyChar);
      chars[i] = decodedChar;

      i++;
    } while (i < len);
    return new String(chars);
  }
}
