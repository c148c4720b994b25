package obnotia.administration.renderers.html;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DocumentParser;

// The JDK's document parser over the project's HtmlDTD; strictMode is the strictness HtmlParser asks for.
class HtmlDocumentParser extends DocumentParser{
  boolean strictMode = false;

  public HtmlDocumentParser(HtmlDTD dtd){
    super(dtd);
  }

  public void parse(Reader in, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException{
    strict = strictMode;
    super.parse(in, callback, ignoreCharSet);
  }
}
