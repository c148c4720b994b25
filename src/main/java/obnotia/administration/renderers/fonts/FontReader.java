/*
 * Parses XML entries from a zip archive or from an XML string and passes each parsed document to
 * an XmlStyleRenderer, which a DomNodeCursor walks from the root element. An archive comes either
 * as a stream from a URL or as a random-access file. The loaders match entry names against fixed
 * names and against names built from the config's relationships and its header and footer targets.
 * Each parse is stored in the shared document field before applySettings, applyPrefixedSettings or
 * applyItem reads it. The static FontConfig.enabled flag, read once per load, gates the parsing,
 * and failures are printed rather than thrown.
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

public class FontReader
{
  /**
   * Holds the most recent parse; every apply method walks whatever this holds, so a parse must
   * come before the apply call.
   */
  Document document;
  /**
   * Null after the no-arg constructor, in which case the URL loader skips relationship and
   * header/footer matching.
   */
  FontConfig config;
  /**
   * Read by LoaderZipInputStream.close: while false, the per-entry parses cannot shut the archive
   * stream.
   */
  boolean closeEnabled = false;
  /**
   * Built lazily by parseXml and reused by every instance after that, so its resolver and error
   * handler are fixed at first use.
   */
  static DocumentBuilder builder;
  static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
  static QuietEntityResolver resolver = new QuietEntityResolver();

  public FontReader()
  {
  }

  public FontReader(FontConfig config) {  this.config = config;  }

  /**
   * Every failure, including a malformed URL, is printed and swallowed, so the caller gets no
   * signal.
   */
  public void loadUrl(String url)
  {
    try
    {
      loadZipFromUrl(new URL(url));
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  public void loadZipFromUrl(URL url)
  {
    // Read once so the flag cannot change partway through the archive walk.
    boolean enabled = FontConfig.enabled;
    // A fresh factory for each call, separate from the static builder used by parseXml.
    DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
    // Reset so the stream opened below refuses close requests until the finally block runs.
    this.closeEnabled = false;
    ZipInputStream zipStream = null;
    try {
      // Must run before newDocumentBuilder, because the factory applies features when it creates
      // the builder.
      disableExternalEntities(documentFactory);
      DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
      documentBuilder.setEntityResolver(new QuietEntityResolver());
      InputStream inputStream = url.openConnection().getInputStream();
      // Wrapped so that closing the stream after a parse does not end the archive
      zipStream = new LoaderZipInputStream(this, inputStream);

      ZipEntry nextEntry;
      // Entries arrive in archive order; each parse reads from zipStream itself, which yields only
      // the current entry's bytes.
      while ((nextEntry = zipStream.getNextEntry()) != null)
      {
        ZipEntry entry = nextEntry;
        // The name checks run in order, and a match ends handling of that entry through continue.
        if ((!enabled) && 
          (entry != null) && 
          (entry.getName().equals(decodeString(""))))
        {
          this.document = documentBuilder.parse(zipStream);
          applySettings();
          continue;
        }

        if ((!enabled) && 
          (entry != null) && 
          (entry.getName().equals(decodeString(""))))
        {
          this.document = documentBuilder.parse(zipStream);
          // This entry is the only one rendered in prefixed mode.
          applyPrefixedSettings();
          continue;
        }

        if ((!enabled) && 
          (entry != null) && 
          (entry.getName().equals(decodeString(""))))
        {
          this.document = documentBuilder.parse(zipStream);
          applySettings();
          continue;
        }

        if ((!enabled) && 
          (entry != null) && 
          (entry.getName().equals(decodeString(""))))
        {
          this.document = documentBuilder.parse(zipStream);
          applySettings();
          continue;
        }

        // The name appends the relationship value stored under config.partId; if that lookup
        // returns null, StringBuffer appends the text "null".
        if ((!enabled) && 
          (entry != null) && (this.config != null) && 
          (this.config.partId != null) && 
          (entry.getName().equals(new StringBuffer().append(decodeString("")).append((String)this.config.getRelationships().get(this.config.partId)).toString())))
        {
          this.document = documentBuilder.parse(zipStream);
          applySettings();
          continue;
        }

        if ((entry == null) || (this.config == null)) {
          continue;
        }
        // With the flag set, the walk ends at the first entry that gets this far, and the finally
        // block still closes the stream.
        if (enabled) {
          return;
        }

        // There is no break, so every header whose built name matches is parsed and applied, and
        // footers are checked afterwards for the same entry.
        for (int index = 0; index < this.config.headers.size(); index++)
        {
          FontEntry fontEntry = (FontEntry)this.config.headers.elementAt(index);
          if (nextEntry.getName().equals(new StringBuffer().append(decodeString("")).append(fontEntry.target).append(decodeString("")).toString()))
          {
            this.document = documentBuilder.parse(zipStream);
            applyItem(fontEntry);
          }
        }

        for (int index = 0; index < this.config.footers.size(); index++)
        {
          FontEntry fontEntry = (FontEntry)this.config.footers.elementAt(index);
          if (nextEntry.getName().equals(new StringBuffer().append(decodeString("")).append(fontEntry.target).append(decodeString("")).toString()))
          {
            this.document = documentBuilder.parse(zipStream);
            applyItem(fontEntry);
          }
        }
      }
      return;
    } catch (SAXParseException saxParseException) {
      saxParseException.printStackTrace();
    } catch (SAXException saxException) {
      saxException.printStackTrace();
    } catch (ParserConfigurationException parserConfigurationException) {
      parserConfigurationException.printStackTrace();
    } catch (IOException ioException) {
      ioException.printStackTrace();
    } finally {
      // Set before close so that LoaderZipInputStream lets the underlying stream close.
      this.closeEnabled = true;
      try {
        if (zipStream != null) zipStream.close();
      } catch (IOException ioException) {
        ioException.printStackTrace();
      }
    }
  }

  public void loadZipFile(File file)
  {
    boolean enabled = FontConfig.enabled;
    DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
    ZipFile zipFile = null;
    try {
      disableExternalEntities(documentFactory);
      DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
      documentBuilder.setEntityResolver(new QuietEntityResolver());
      zipFile = new ZipFile(file);

      // Random access looks up each name directly, so the order of parsing is fixed by this code
      // and not by the archive layout.
      ZipEntry entry = zipFile.getEntry(decodeString(""));
      // With the flag set, the entry found above skips the three blocks below and reaches the
      // shared block after them.
      if (!enabled)
      {
        if (entry != null)
        {
          InputStream inputStream = zipFile.getInputStream(entry);
          this.document = documentBuilder.parse(inputStream);
          // If parse throws, this close is skipped and zipFile.close in the finally block releases
          // the stream.
          inputStream.close();
          applySettings();
        }

        entry = zipFile.getEntry(decodeString(""));
        if (entry != null)
        {
          InputStream inputStream = zipFile.getInputStream(entry);
          this.document = documentBuilder.parse(inputStream);
          inputStream.close();
          applyPrefixedSettings();
        }

        entry = zipFile.getEntry(decodeString(""));
        if (entry != null)
        {
          InputStream inputStream = zipFile.getInputStream(entry);
          this.document = documentBuilder.parse(inputStream);
          inputStream.close();
          applySettings();
        }

        // This fourth name is only looked up here; the block below parses it, and that block is
        // shared with the flag-set path.
        entry = zipFile.getEntry(decodeString(""));
      }

      if (entry != null)
      {
        InputStream inputStream = zipFile.getInputStream(entry);
        this.document = documentBuilder.parse(inputStream);
        inputStream.close();
        applySettings();
      }

      if ((enabled) || (this.config != null))
      {
        if (this.config.partId != null)
        {
          ZipEntry fileEntry = zipFile.getEntry(new StringBuffer().append(decodeString("")).append((String)this.config.getRelationships().get(this.config.partId)).toString());
          // With the flag set, the relationship entry is looked up and then the method returns
          // without parsing it; finally still closes the archive.
          if (enabled) {
            return;
          }
          if (fileEntry != null)
          {
            InputStream inputStream = zipFile.getInputStream(fileEntry);
            this.document = documentBuilder.parse(inputStream);
            inputStream.close();
            applySettings();
          }
        }
      }
    } catch (SAXParseException saxParseException) {
      saxParseException.printStackTrace();
    } catch (SAXException saxException) {
      saxException.printStackTrace();
    } catch (ParserConfigurationException parserConfigurationException) {
      parserConfigurationException.printStackTrace();
    } catch (IOException ioException) {
      ioException.printStackTrace();
    } finally {
      try {
        if (zipFile != null) zipFile.close();
      } catch (IOException ioException) {
        ioException.printStackTrace();
      }
    }
  }

  public void parseXml(String xml)
  {
    // A decoded prefix is placed on its own line ahead of the caller's XML.
    String text = decodeString("");
    text = new StringBuffer().append(text).append("\n").append(xml).toString();
    try
    {
      if (!FontConfig.enabled)
      {
        // Only the first call hardens and builds the parser; every later call reuses it.
        if (builder == null)
        {
          disableExternalEntities(factory);
          builder = factory.newDocumentBuilder(); 
          builder.setEntityResolver(resolver); 
          builder.setErrorHandler(new LoggingErrorHandler()); 
        }

        // The text goes in through a StringReader, because parse(String) would treat its argument
        // as a URI.
        this.document = builder.parse(new InputSource(new StringReader(text))); 
      }
    } catch (Throwable throwable) {
      // Any failure shows a modal error dialog with the throwable's message appended, and the
      // previous document stays in place because the assignment never happened.
      JOptionPane.showMessageDialog(null, new StringBuffer().append(decodeString("")).append(throwable.getMessage()).toString(), decodeString(""), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Renders with a renderer scoped to one header or footer entry instead of the whole config.
   */
  public void applyItem(FontEntry fontEntry) {
    try {
      DomNodeCursor cursor = new DomNodeCursor(this.document); 
      cursor.setVisitor(new XmlStyleRenderer(fontEntry)); 
      cursor.visit(this.document.getDocumentElement()); 
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace(); 
    }
  }

  /**
   * A null document throws NullPointerException here, which is caught and printed.
   */
  public void applySettings() {
    try {
      DomNodeCursor cursor = new DomNodeCursor(this.document); 
      cursor.setVisitor(new XmlStyleRenderer(this.config)); 
      cursor.visit(this.document.getDocumentElement()); 
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace(); 
    }
  }

  /**
   * Differs from applySettings only in switching the renderer to prefixed mode before the cursor
   * receives it.
   */
  public void applyPrefixedSettings() {
    try {
      DomNodeCursor cursor = new DomNodeCursor(this.document); 
      XmlStyleRenderer renderer = new XmlStyleRenderer(this.config); 
      renderer.setPrefixed(true); 
      cursor.setVisitor(renderer); 
      cursor.visit(this.document.getDocumentElement()); 
    }
    catch (Throwable throwable)
    {
      throwable.printStackTrace(); 
    }
  }

  public static void main(String[] args)
  {
  }

  /**
   * Turns off external general and parameter entities, external DTD loading and XInclude; a
   * factory that rejects a feature throws ParserConfigurationException, which the loaders print.
   */
  private static void disableExternalEntities(DocumentBuilderFactory documentFactory)
    throws ParserConfigurationException
  {
    documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    documentFactory.setXIncludeAware(false);
  }

  private static String decodeString(String encoded)
  {
    // Needed because the do-while below would otherwise index a zero-length array.
    if (encoded.isEmpty()) return encoded;
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    int index = 0;
    // XOR every character with a repeating five-value key
    do
    {
      int key;
      // The key cycles every five characters, for example index 7 gives 7 % 5 = 2 and key 8; XOR
      // undoes itself, so applying this twice returns the input.
      switch (index % 5)
      {
      case 0:
        key = 23;
        break;
      case 1:
        key = 36;
        break;
      case 2:
        key = 8;
        break;
      case 3:
        key = 97;
        break;
      default:
        key = 70;
      }

      chars[index] = ((char)(chars[index] ^ key));
      index++;
    } while (index < length);
    return new String(chars);
  }
}
