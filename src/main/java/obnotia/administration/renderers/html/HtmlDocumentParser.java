package obnotia.administration.renderers.html;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.*;
import javax.swing.text.html.HTML;
import javax.swing.text.ChangedCharSetException;
import java.io.*;
import java.util.Vector;

// Parses HTML over an HtmlDTD, keeping its open elements on an ElementState stack, and reports to a ParserCallback.
// Adapted from the JDK's javax.swing.text.html.parser.Parser and DocumentParser, whose tag stack is not public.
class HtmlDocumentParser implements DTDConstants {

  private char[] text = new char[1024];
  private int textpos = 0;
  private TagElement last;
  private boolean space;

  private char[] str = new char[128];
  private int strpos = 0;

  protected HtmlDTD dtd = null;
  private int inbody;
  private int intitle;
  private int inhead;
  private int instyle;
  private int inscript;
  private boolean seentitle;
  private HTMLEditorKit.ParserCallback callback = null;
  private boolean ignoreCharSet = false;

  private int ch;
  private int ln;
  private Reader in;

  private Element recent;
  private ElementState stack;
  private boolean skipTag = false;
  private TagElement lastFormSent = null;
  private SimpleAttributeSet attributes = new SimpleAttributeSet();

  private boolean seenHtml = false;
  private boolean seenHead = false;
  private boolean seenBody = false;

  private boolean ignoreSpace;

  boolean blankTwo = false;

  private int crlfCount;

  private int crCount;

  private int lfCount;

  private int currentBlockStartPos;

  private int lastBlockStartPos;

  private static final char[] cp1252Map = {
    8218,  // &#130;
    402,   // &#131;
    8222,  // &#132;
    8230,  // &#133;
    8224,  // &#134;
    8225,  // &#135;
    710,   // &#136;
    8240,  // &#137;
    352,   // &#138;
    8249,  // &#139;
    338,   // &#140;
    141,   // &#141;
    142,   // &#142;
    143,   // &#143;
    144,   // &#144;
    8216,  // &#145;
    8217,  // &#146;
    8220,  // &#147;
    8221,  // &#148;
    8226,  // &#149;
    8211,  // &#150;
    8212,  // &#151;
    732,   // &#152;
    8482,  // &#153;
    353,   // &#154;
    8250,  // &#155;
    339,   // &#156;
    157,   // &#157;
    158,   // &#158;
    376    // &#159;
  };

  public HtmlDocumentParser(HtmlDTD dtd) {
    this.dtd = dtd;
  }

  public void parse(Reader in, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException {
    this.ignoreCharSet = ignoreCharSet;
    this.callback = callback;
    parse(in);
    callback.handleEndOfLineString(getEndOfLineString());
  }

  protected int getCurrentLine() {
    return ln;
  }

  int getBlockStartPosition() {
    return Math.max(0, lastBlockStartPos - 1);
  }

  protected TagElement makeTag(Element elem, boolean fictional) {
    return new TagElement(elem, fictional);
  }

  protected TagElement makeTag(Element elem) {
    return makeTag(elem, false);
  }

  protected SimpleAttributeSet getAttributes() {
    return attributes;
  }

  protected void flushAttributes() {
    attributes.removeAttributes(attributes);
  }

  protected void handleText(char[] data) {
    if (data != null) {
      if (inscript != 0) {
        callback.handleComment(data, getBlockStartPosition());
        return;
      }
      if (inbody != 0 || ((instyle != 0) ||
                ((intitle != 0) && !seentitle))) {
        callback.handleText(data, getBlockStartPosition());
      }
    }
  }

  protected void handleTitle(char[] text) {
    handleText(text);
  }

  protected void handleComment(char[] text) {
    callback.handleComment(text, getBlockStartPosition());
  }

  protected void handleEOFInComment() {

    int commentEndPos = strIndexOf('\n');
    if (commentEndPos >= 0) {
      handleComment(getChars(0, commentEndPos));
      try {
        in.close();
        in = new CharArrayReader(getChars(commentEndPos + 1));
        ch = '>';
      } catch (IOException e) {
        error("ioexception");
      }

      resetStrBuffer();
    } else {
      error("eof.comment");
    }
  }

  protected void handleEmptyTag(TagElement tag) throws ChangedCharSetException {

    Element elem = tag.getElement();
    if (elem == dtd.meta && !ignoreCharSet) {
      SimpleAttributeSet atts = getAttributes();
      if (atts != null) {
        String content = (String)atts.getAttribute(HTML.Attribute.CONTENT);
        if (content != null) {
          if ("content-type".equalsIgnoreCase((String)atts.getAttribute(HTML.Attribute.HTTPEQUIV))) {
            if (!content.equalsIgnoreCase("text/html") &&
                !content.equalsIgnoreCase("text/plain")) {
              throw new ChangedCharSetException(content, false);
            }
          } else if ("charset" .equalsIgnoreCase((String)atts.getAttribute(HTML.Attribute.HTTPEQUIV))) {
            throw new ChangedCharSetException(content, true);
          }
        }
      }
    }
    if (inbody != 0 || elem == dtd.meta || elem == dtd.base || elem == dtd.isindex || elem == dtd.getElement("style") || elem == dtd.getElement("link")) {
      if (tag.fictional()) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED,
                 Boolean.TRUE);
        callback.handleSimpleTag(tag.getHTMLTag(), attrs,
                    getBlockStartPosition());
      } else {
        callback.handleSimpleTag(tag.getHTMLTag(), getAttributes(),
                    getBlockStartPosition());
        flushAttributes();
      }
    }
  }

  protected void handleStartTag(TagElement tag) {

    Element elem = tag.getElement();
    if (elem == dtd.body) {
      inbody++;
    } else if (elem == dtd.html) {
    } else if (elem == dtd.head) {
      inhead++;
    } else if (elem == dtd.title) {
      intitle++;
    } else if (elem == dtd.getElement("style")) {
      instyle++;
    } else if (elem == dtd.getElement("script")) {
      inscript++;
    }
    if (tag.fictional()) {
      SimpleAttributeSet attrs = new SimpleAttributeSet();
      attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED,
               Boolean.TRUE);
      callback.handleStartTag(tag.getHTMLTag(), attrs,
                  getBlockStartPosition());
    } else {
      callback.handleStartTag(tag.getHTMLTag(), getAttributes(),
                  getBlockStartPosition());
      flushAttributes();
    }
  }

  protected void handleEndTag(TagElement tag) {
    Element elem = tag.getElement();
    if (elem == dtd.body) {
      inbody--;
    } else if (elem == dtd.title) {
      intitle--;
      seentitle = true;
    } else if (elem == dtd.head) {
      inhead--;
    } else if (elem == dtd.getElement("style")) {
      instyle--;
    } else if (elem == dtd.getElement("script")) {
      inscript--;
    }
    callback.handleEndTag(tag.getHTMLTag(), getBlockStartPosition());

  }

  protected void handleError(int ln, String errorMsg) {

    callback.handleError(errorMsg, getCurrentPos());
  }

  void handleText(TagElement tag) {
    if (tag.breaksFlow()) {
      space = false;
      if (!blankTwo) {
        ignoreSpace = true;
      }
    }
    if (textpos == 0) {
      if ((!space) || (stack == null) || last.breaksFlow() ||
        !stack.allowsElement(dtd.pcdata)) {
        last = tag;
        space = false;
        lastBlockStartPos = currentBlockStartPos;
        return;
      }
    }
    if (space) {
      if (!ignoreSpace) {
        if (textpos + 1 > text.length) {
          char[] newtext = new char[text.length + 200];
          System.arraycopy(text, 0, newtext, 0, text.length);
          text = newtext;
        }

        text[textpos++] = ' ';
        if (!blankTwo && !tag.getElement().isEmpty()) {
          ignoreSpace = true;
        }
      }
      space = false;
    }
    char[] newtext = new char[textpos];
    System.arraycopy(text, 0, newtext, 0, textpos);
    if (tag.getElement().getName().equals("title")) {
      handleTitle(newtext);
    } else {
      handleText(newtext);
    }
    lastBlockStartPos = currentBlockStartPos;
    textpos = 0;
    last = tag;
    space = false;
  }

  protected void error(String err, String arg1, String arg2,
    String arg3) {
    handleError(ln, err + " " + arg1 + " " + arg2 + " " + arg3);
  }

  protected void error(String err, String arg1, String arg2) {
    error(err, arg1, arg2, "?");
  }

  protected void error(String err, String arg1) {
    error(err, arg1, "?", "?");
  }

  protected void error(String err) {
    error(err, "?", "?", "?");
  }

  protected void startTag(TagElement tag) throws ChangedCharSetException {
    Element elem = tag.getElement();

    if (!elem.isEmpty() ||
          ((last != null) && !last.breaksFlow()) ||
          (textpos != 0)) {
      handleText(tag);
    } else {
      last = tag;
      space = false;
    }
    lastBlockStartPos = currentBlockStartPos;

    for (AttributeList a = elem.atts ; a != null ; a = a.next) {
      if ((a.modifier == REQUIRED) &&
        ((attributes.isEmpty()) ||
        ((!attributes.isDefined(a.name)) &&
         (!attributes.isDefined(HTML.getAttributeKey(a.name)))))) {
        error("req.att ", a.getName(), elem.getName());
      }
    }

    if (elem.isEmpty()) {
      handleEmptyTag(tag);

    } else {
      recent = elem;
      stack = new ElementState(tag, stack);
      handleStartTag(tag);
    }
  }

  protected void endTag(boolean omitted) {
    handleText(stack.tag);

    if (omitted && !stack.element.omitEnd()) {
      error("end.missing", stack.element.getName());
    } else if (!stack.canBeEmpty()) {
      error("end.unexpected", stack.element.getName());
    }

    handleEndTag(stack.tag);
    stack = stack.parent;
    recent = (stack != null) ? stack.element : null;
  }

  boolean ignoreElement(Element elem) {

    String stackElement = stack.element.getName();
    String elemName = elem.getName();

    if ((elemName.equals("html") && seenHtml) ||
      (elemName.equals("head") && seenHead) ||
      (elemName.equals("body") && seenBody)) {
      return true;
    }
    if (elemName.equals("dt") || elemName.equals("dd")) {
      ElementState s = stack;
      while (s != null && !s.element.getName().equals("dl")) {
        s = s.parent;
      }
      if (s == null) {
        return true;
      }
    }

    if (((stackElement.equals("table")) &&
      (!elemName.equals("#pcdata")) && (!elemName.equals("input"))) ||
      ((elemName.equals("font")) &&
      (stackElement.equals("ul") || stackElement.equals("ol"))) ||
      (elemName.equals("meta") && stack != null) ||
      (elemName.equals("style") && seenBody) ||
      (stackElement.equals("table") && elemName.equals("a"))) {
      return true;
    }
    return false;
  }

  protected void markFirstTime(Element elem) {
    String elemName = elem.getName();
    if (elemName.equals("html")) {
      seenHtml = true;
    } else if (elemName.equals("head")) {
      seenHead = true;
    } else if (elemName.equals("body")) {
      if (buf.length == 1) {
        char[] newBuf = new char[256];

        newBuf[0] = buf[0];
        buf = newBuf;
      }
      seenBody = true;
    }
  }

  boolean legalElementContext(Element elem) throws ChangedCharSetException {

    if (stack == null) {
      if (elem != dtd.html) {
        startTag(makeTag(dtd.html, true));
        return legalElementContext(elem);
      }
      return true;
    }

    if (stack.allowsElement(elem)) {
      markFirstTime(elem);
      return true;
    }
    boolean insertTag = false;

    String stackElemName = stack.element.getName();
    String elemName = elem.getName();

    if (!blankTwo &&
      ((stackElemName.equals("table") && elemName.equals("td")) ||
      (stackElemName.equals("table") && elemName.equals("th")) ||
      (stackElemName.equals("tr") && !elemName.equals("tr")))){
      insertTag = true;
    }

    if (!blankTwo && !insertTag && (stack.element.getName() != elem.getName() ||
                   elem.getName().equals("body"))) {
      if (skipTag = ignoreElement(elem)) {
        error("tag.ignore", elem.getName());
        return skipTag;
      }
    }

    if (!blankTwo && stackElemName.equals("table") &&
      !elemName.equals("tr") && !elemName.equals("td") &&
      !elemName.equals("th") && !elemName.equals("caption")) {
      Element e = dtd.getElement("tr");
      TagElement t = makeTag(e, true);
      legalTagContext(t);
      startTag(t);
      error("start.missing", elem.getName());
      return legalElementContext(elem);
    }

    if (!insertTag && stack.canBeEmpty() && (!blankTwo || stack.element.omitEnd())) {
      for (ElementState s = stack.parent ; s != null ; s = s.parent) {
        if (s.allowsElement(elem)) {
          while (stack != s) {
            endTag(true);
          }
          return true;
        }
        if (!s.canBeEmpty() || (blankTwo && !s.element.omitEnd())) {
          break;
        } else if (s.canBeEmpty() && !s.element.omitEnd()) {
          return false;
        }
      }
    }

    Element next = stack.getContentElement();
    if (next != null && (!blankTwo || next.omitStart()) &&
     !(next==dtd.head && elem==dtd.pcdata) ) {
      TagElement t = makeTag(next, true);
      legalTagContext(t);
      startTag(t);
      if (!next.omitStart()) {
        error("start.missing", elem.getName());
      }
      return legalElementContext(elem);
    }

    if (!blankTwo) {
      ContentModel content = stack.getContentModel();
      Vector<Element> elemVec = new Vector<Element>();
      if (content != null) {
        content.getElements(elemVec);
        for (Element e : elemVec) {
          if (stack.isExcluded(e.getIndex())) {
            continue;
          }

          boolean reqAtts = false;

          for (AttributeList a = e.getAttributes(); a != null ; a = a.next) {
            if (a.modifier == REQUIRED) {
              reqAtts = true;
              break;
            }
          }
          if (reqAtts) {
            continue;
          }

          ContentModel m = e.getContent();
          if (m != null && m.first(elem)) {
            TagElement t = makeTag(e, true);
            legalTagContext(t);
            startTag(t);
            error("start.missing", e.getName());
            return legalElementContext(elem);
          }
        }
      }
    }

    if (stack.canBeEmpty() && (stack.element != dtd.body) && (!blankTwo || stack.element.omitEnd())) {
      if (!stack.element.omitEnd()) {
        error("end.missing", elem.getName());
      }

      endTag(true);
      return legalElementContext(elem);
    }

    return false;
  }

  void legalTagContext(TagElement tag) throws ChangedCharSetException {
    if (legalElementContext(tag.getElement())) {
      markFirstTime(tag.getElement());
      return;
    }

    if (tag.breaksFlow() && (stack != null) && !stack.tag.breaksFlow()) {
      endTag(true);
      legalTagContext(tag);
      return;
    }

    for (ElementState s = stack ; s != null ; s = s.parent) {
      if (s.tag.getElement() == dtd.head) {
        while (stack != s) {
          endTag(true);
        }
        endTag(true);
        legalTagContext(tag);
        return;
      }
    }

    error("tag.unexpected", tag.getElement().getName());
  }

  void errorContext() throws ChangedCharSetException {
    for (; (stack != null) && (stack.tag.getElement() != dtd.body) ; stack = stack.parent) {
      handleEndTag(stack.tag);
    }
    if (stack == null) {
      legalElementContext(dtd.body);
      startTag(makeTag(dtd.body, true));
    }
  }

  void addString(int c) {
    if (strpos  == str.length) {
      char[] newstr = new char[str.length + 128];
      System.arraycopy(str, 0, newstr, 0, str.length);
      str = newstr;
    }
    str[strpos++] = (char)c;
  }

  String getString(int pos) {
    char[] newStr = new char[strpos - pos];
    System.arraycopy(str, pos, newStr, 0, strpos - pos);
    strpos = pos;
    return new String(newStr);
  }

  char[] getChars(int pos) {
    char[] newStr = new char[strpos - pos];
    System.arraycopy(str, pos, newStr, 0, strpos - pos);
    strpos = pos;
    return newStr;
  }

  char[] getChars(int pos, int endPos) {
    char[] newStr = new char[endPos - pos];
    System.arraycopy(str, pos, newStr, 0, endPos - pos);
    return newStr;
  }

  void resetStrBuffer() {
    strpos = 0;
  }

  int strIndexOf(char target) {
    for (int i = 0; i < strpos; i++) {
      if (str[i] == target) {
        return i;
      }
    }

    return -1;
  }

  void skipSpace() throws IOException {
    while (true) {
      switch (ch) {
       case '\n':
        ln++;
        ch = readCh();
        lfCount++;
        break;

       case '\r':
        ln++;
        if ((ch = readCh()) == '\n') {
          ch = readCh();
          crlfCount++;
        }
        else {
          crCount++;
        }
        break;
       case ' ':
       case '\t':
        ch = readCh();
        break;

       default:
        return;
      }
    }
  }

  boolean parseIdentifier(boolean lower) throws IOException {
    switch (ch) {
     case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
     case 'G': case 'H': case 'I': case 'J': case 'K': case 'L':
     case 'M': case 'N': case 'O': case 'P': case 'Q': case 'R':
     case 'S': case 'T': case 'U': case 'V': case 'W': case 'X':
     case 'Y': case 'Z':
      if (lower) {
        ch = 'a' + (ch - 'A');
      }
      break;

     case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
     case 'g': case 'h': case 'i': case 'j': case 'k': case 'l':
     case 'm': case 'n': case 'o': case 'p': case 'q': case 'r':
     case 's': case 't': case 'u': case 'v': case 'w': case 'x':
     case 'y': case 'z':
      break;

     default:
      return false;
    }

    while (true) {
      addString(ch);

      switch (ch = readCh()) {
       case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
       case 'G': case 'H': case 'I': case 'J': case 'K': case 'L':
       case 'M': case 'N': case 'O': case 'P': case 'Q': case 'R':
       case 'S': case 'T': case 'U': case 'V': case 'W': case 'X':
       case 'Y': case 'Z':
        if (lower) {
          ch = 'a' + (ch - 'A');
        }
        break;

       case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
       case 'g': case 'h': case 'i': case 'j': case 'k': case 'l':
       case 'm': case 'n': case 'o': case 'p': case 'q': case 'r':
       case 's': case 't': case 'u': case 'v': case 'w': case 'x':
       case 'y': case 'z':

       case '0': case '1': case '2': case '3': case '4':
       case '5': case '6': case '7': case '8': case '9':

       case '.': case '-':

       case '_': // not officially allowed
        break;

       default:
        return true;
      }
    }
  }

  private char[] parseEntityReference() throws IOException {
    int pos = strpos;

    if ((ch = readCh()) == '#') {
      int n = 0;
      ch = readCh();
      if ((ch >= '0') && (ch <= '9') ||
          ch == 'x' || ch == 'X') {

        if ((ch >= '0') && (ch <= '9')) {
          while ((ch >= '0') && (ch <= '9')) {
            n = (n * 10) + ch - '0';
            ch = readCh();
          }
        } else {
          ch = readCh();
          char lch = (char) Character.toLowerCase(ch);
          while ((lch >= '0') && (lch <= '9') ||
              (lch >= 'a') && (lch <= 'f')) {
            if (lch >= '0' && lch <= '9') {
              n = (n * 16) + lch - '0';
            } else {
              n = (n * 16) + lch - 'a' + 10;
            }
            ch = readCh();
            lch = (char) Character.toLowerCase(ch);
          }
        }
        switch (ch) {
          case '\n':
            ln++;
            ch = readCh();
            lfCount++;
            break;

          case '\r':
            ln++;
            if ((ch = readCh()) == '\n') {
              ch = readCh();
              crlfCount++;
            }
            else {
              crCount++;
            }
            break;

          case ';':
            ch = readCh();
            break;
        }
        char[] data = mapNumericReference(n);
        return data;
      }
      addString('#');
      if (!parseIdentifier(false)) {
        error("ident.expected");
        strpos = pos;
        char[] data = {'&', '#'};
        return data;
      }
    } else if (!parseIdentifier(false)) {
      char[] data = {'&'};
      return data;
    }

    boolean semicolon = false;

    switch (ch) {
     case '\n':
      ln++;
      ch = readCh();
      lfCount++;
      break;

     case '\r':
      ln++;
      if ((ch = readCh()) == '\n') {
        ch = readCh();
        crlfCount++;
      }
      else {
        crCount++;
      }
      break;

     case ';':
      semicolon = true;

      ch = readCh();
      break;
    }

    String nm = getString(pos);
    Entity ent = dtd.getEntity(nm);

    if (!blankTwo && (ent == null)) {
      ent = dtd.getEntity(nm.toLowerCase());
    }
    if ((ent == null) || !ent.isGeneral()) {

      if (nm.length() == 0) {
        error("invalid.entref", nm);
        return new char[0];
      }

      String str = "&" + nm + (semicolon ? ";" : "");

      char[] b = new char[str.length()];
      str.getChars(0, b.length, b, 0);
      return b;
    }
    return ent.getData();
  }

  private char[] mapNumericReference(int c) {
    char[] data;
    if (c >= 0xffff) { // outside unicode BMP.
      try {
        data = Character.toChars(c);
      } catch (IllegalArgumentException e) {
        data = new char[0];
      }
    } else {
      data = new char[1];
      data[0] = (c < 130 || c > 159) ? (char) c : cp1252Map[c - 130];
    }
    return data;
  }

  void parseComment() throws IOException {

    while (true) {
      int c = ch;
      switch (c) {
       case '-':

        if (!blankTwo && (strpos != 0) && (str[strpos - 1] == '-')) {
          if ((ch = readCh()) == '>') {
            return;
          }
          if (ch == '!') {
            if ((ch = readCh()) == '>') {
              return;
            } else {

              addString('-');
              addString('!');
              continue;
            }
          }
          break;
        }

        if ((ch = readCh()) == '-') {
          ch = readCh();
          if (blankTwo || ch == '>') {
            return;
          }
          if (ch == '!') {
            if ((ch = readCh()) == '>') {
              return;
            } else {

              addString('-');
              addString('!');
              continue;
            }
          }

          addString('-');
        }
        break;

       case -1:
         handleEOFInComment();
         return;

       case '\n':
        ln++;
        ch = readCh();
        lfCount++;
        break;

       case '>':
        ch = readCh();
        break;

       case '\r':
        ln++;
        if ((ch = readCh()) == '\n') {
          ch = readCh();
          crlfCount++;
        }
        else {
          crCount++;
        }
        c = '\n';
        break;
       default:
        ch = readCh();
        break;
      }

      addString(c);
    }
  }

  void parseLiteral(boolean replace) throws IOException {
    while (true) {
      int c = ch;
      switch (c) {
       case -1:
        error("eof.literal", stack.element.getName());
        endTag(true);
        return;

       case '>':
        ch = readCh();
        int i = textpos - (stack.element.name.length() + 2), j = 0;

        if ((i >= 0) && (text[i++] == '<') && (text[i] == '/')) {
          while ((++i < textpos) &&
             (Character.toLowerCase(text[i]) == stack.element.name.charAt(j++)));
          if (i == textpos) {
            textpos -= (stack.element.name.length() + 2);
            if ((textpos > 0) && (text[textpos-1] == '\n')) {
              textpos--;
            }
            endTag(false);
            return;
          }
        }
        break;

       case '&':
        char[] data = parseEntityReference();
        if (textpos + data.length > text.length) {
          char[] newtext = new char[Math.max(textpos + data.length + 128, text.length * 2)];
          System.arraycopy(text, 0, newtext, 0, text.length);
          text = newtext;
        }
        System.arraycopy(data, 0, text, textpos, data.length);
        textpos += data.length;
        continue;

       case '\n':
        ln++;
        ch = readCh();
        lfCount++;
        break;

       case '\r':
        ln++;
        if ((ch = readCh()) == '\n') {
          ch = readCh();
          crlfCount++;
        }
        else {
          crCount++;
        }
        c = '\n';
        break;
       default:
        ch = readCh();
        break;
      }

      if (textpos == text.length) {
        char[] newtext = new char[text.length + 128];
        System.arraycopy(text, 0, newtext, 0, text.length);
        text = newtext;
      }
      text[textpos++] = (char)c;
    }
  }

  @SuppressWarnings("fallthrough")
  String parseAttributeValue(boolean lower) throws IOException {
    int delim = -1;

    switch(ch) {
     case '\'':
     case '"':
      delim = ch;
      ch = readCh();
      break;
    }

    while (true) {
      int c = ch;

      switch (c) {
       case '\n':
        ln++;
        ch = readCh();
        lfCount++;
        if (delim < 0) {
          return getString(0);
        }
        break;

       case '\r':
        ln++;

        if ((ch = readCh()) == '\n') {
          ch = readCh();
          crlfCount++;
        }
        else {
          crCount++;
        }
        if (delim < 0) {
          return getString(0);
        }
        break;

       case '\t':
         if (delim < 0)
           c = ' ';
       case ' ':
        ch = readCh();
        if (delim < 0) {
          return getString(0);
        }
        break;

       case '>':
       case '<':
        if (delim < 0) {
          return getString(0);
        }
        ch = readCh();
        break;

       case '\'':
       case '"':
        ch = readCh();
        if (c == delim) {
          return getString(0);
        } else if (delim == -1) {
          error("attvalerr");
          if (blankTwo || ch == ' ') {
            return getString(0);
          } else {
            continue;
          }
        }
        break;

      case '=':
        if (delim < 0) {

          error("attvalerr");

          if (blankTwo) {
            return getString(0);
          }
        }
        ch = readCh();
        break;

       case '&':
        if (blankTwo && delim < 0) {
          ch = readCh();
          break;
        }

        char[] data = parseEntityReference();
        for (int i = 0 ; i < data.length ; i++) {
          c = data[i];
          addString((lower && (c >= 'A') && (c <= 'Z')) ? 'a' + c - 'A' : c);
        }
        continue;

       case -1:
        return getString(0);

       default:
        if (lower && (c >= 'A') && (c <= 'Z')) {
          c = 'a' + c - 'A';
        }
        ch = readCh();
        break;
      }
      addString(c);
    }
  }

  void parseAttributeSpecificationList(Element elem) throws IOException {

    while (true) {
      skipSpace();

      switch (ch) {
       case '/':
       case '>':
       case '<':
       case -1:
        return;

       case '-':
        if ((ch = readCh()) == '-') {
          ch = readCh();
          parseComment();
          strpos = 0;
        } else {
          error("invalid.tagchar", "-", elem.getName());
          ch = readCh();
        }
        continue;
      }

      AttributeList att;
      String attname;
      String attvalue;

      if (parseIdentifier(true)) {
        attname = getString(0);
        skipSpace();
        if (ch == '=') {
          ch = readCh();
          skipSpace();
          att = elem.getAttribute(attname);
          attvalue = parseAttributeValue((att != null) && (att.type != CDATA) && (att.type != NOTATION) && (att.type != NAME));
        } else {
          attvalue = attname;
          att = elem.getAttributeByValue(attvalue);
          if (att == null) {
            att = elem.getAttribute(attname);
            if (att != null) {
              attvalue = att.getValue();
            }
            else {
              attvalue = null;
            }
          }
        }
      } else if (!blankTwo && ch == ',') { // allows for comma separated attribute-value pairs
        ch = readCh();
        continue;
      } else if (!blankTwo && ch == '"') { // allows for quoted attributes
        ch = readCh();
        skipSpace();
        if (parseIdentifier(true)) {
          attname = getString(0);
          if (ch == '"') {
            ch = readCh();
          }
          skipSpace();
          if (ch == '=') {
            ch = readCh();
            skipSpace();
            att = elem.getAttribute(attname);
            attvalue = parseAttributeValue((att != null) &&
                        (att.type != CDATA) &&
                        (att.type != NOTATION));
          } else {
            attvalue = attname;
            att = elem.getAttributeByValue(attvalue);
            if (att == null) {
              att = elem.getAttribute(attname);
              if (att != null) {
                attvalue = att.getValue();
              }
            }
          }
        } else {
          char[] str = {(char)ch};
          error("invalid.tagchar", new String(str), elem.getName());
          ch = readCh();
          continue;
        }
      } else if (!blankTwo && (attributes.isEmpty()) && (ch == '=')) {
        ch = readCh();
        skipSpace();
        attname = elem.getName();
        att = elem.getAttribute(attname);
        attvalue = parseAttributeValue((att != null) &&
                       (att.type != CDATA) &&
                       (att.type != NOTATION));
      } else if (!blankTwo && (ch == '=')) {
        ch = readCh();
        skipSpace();
        attvalue = parseAttributeValue(true);
        error("attvalerr");
        return;
      } else {
        char[] str = {(char)ch};
        error("invalid.tagchar", new String(str), elem.getName());
        if (!blankTwo) {
          ch = readCh();
          continue;
        } else {
          return;
        }
      }

      if (att != null) {
        attname = att.getName();
      } else {
        error("invalid.tagatt", attname, elem.getName());
      }

      if (attributes.isDefined(attname)) {
        error("multi.tagatt", attname, elem.getName());
      }
      if (attvalue == null) {
        attvalue = ((att != null) && (att.value != null)) ? att.value :
          HTML.NULL_ATTRIBUTE_VALUE;
      } else if ((att != null) && (att.values != null) && !att.values.contains(attvalue)) {
        error("invalid.tagattval", attname, elem.getName());
      }
      HTML.Attribute attkey = HTML.getAttributeKey(attname);
      if (attkey == null) {
        attributes.addAttribute(attname, attvalue);
      } else {
        attributes.addAttribute(attkey, attvalue);
      }
    }
  }

  public String parseDTDMarkup() throws IOException {

    StringBuilder strBuff = new StringBuilder();
    ch = readCh();
    while(true) {
      switch (ch) {
      case '>':
        ch = readCh();
        return strBuff.toString();
      case -1:
        error("invalid.markup");
        return strBuff.toString();
      case '\n':
        ln++;
        ch = readCh();
        lfCount++;
        break;
      case '"':
        ch = readCh();
        break;
      case '\r':
        ln++;
        if ((ch = readCh()) == '\n') {
          ch = readCh();
          crlfCount++;
        }
        else {
          crCount++;
        }
        break;
      default:
        strBuff.append((char)(ch & 0xFF));
        ch = readCh();
        break;
      }
    }
  }

  protected boolean parseMarkupDeclarations(StringBuffer strBuff) throws IOException {

    if ((strBuff.length() == "DOCTYPE".length()) &&
      (strBuff.toString().toUpperCase().equals("DOCTYPE"))) {
      parseDTDMarkup();
      return true;
    }
    return false;
  }

  void parseInvalidTag() throws IOException {
    while (true) {
      skipSpace();
      switch (ch) {
       case '>':
       case -1:
         ch = readCh();
        return;
       case '<':
         return;
       default:
         ch = readCh();

      }
    }
  }

  @SuppressWarnings("fallthrough")
  void parseTag() throws IOException {
    Element elem;
    boolean net = false;
    boolean warned = false;
    boolean unknown = false;

    switch (ch = readCh()) {
     case '!':
      switch (ch = readCh()) {
       case '-':
        while (true) {
          if (ch == '-') {
            if (!blankTwo || ((ch = readCh()) == '-')) {
              ch = readCh();
              if (!blankTwo && ch == '-') {
                ch = readCh();
              }
              if (textpos != 0) {
                char[] newtext = new char[textpos];
                System.arraycopy(text, 0, newtext, 0, textpos);
                handleText(newtext);
                lastBlockStartPos = currentBlockStartPos;
                textpos = 0;
              }
              parseComment();
              last = makeTag(dtd.getElement("comment"), true);
              handleComment(getChars(0));
              continue;
            } else if (!warned) {
              warned = true;
              error("invalid.commentchar", "-");
            }
          }
          skipSpace();
          switch (ch) {
           case '-':
            continue;
           case '>':
            ch = readCh();
            return;
           case -1:
            return;
           default:
            ch = readCh();
            if (!warned) {
              warned = true;
              error("invalid.commentchar",
                 String.valueOf((char)ch));
            }
            break;
          }
        }

       default:
        StringBuffer strBuff = new StringBuffer();
        while (true) {
          strBuff.append((char)ch);
          if (parseMarkupDeclarations(strBuff)) {
            return;
          }
          switch(ch) {
           case '>':
            ch = readCh();
           case -1:
            error("invalid.markup");
            return;
           case '\n':
            ln++;
            ch = readCh();
            lfCount++;
            break;
           case '\r':
            ln++;
            if ((ch = readCh()) == '\n') {
              ch = readCh();
              crlfCount++;
            }
            else {
              crCount++;
            }
            break;

           default:
            ch = readCh();
            break;
          }
        }
      }

     case '/':
      switch (ch = readCh()) {
       case '>':
        ch = readCh();
       case '<':
        if (recent == null) {
          error("invalid.shortend");
          return;
        }
        elem = recent;
        break;

       default:
        if (!parseIdentifier(true)) {
          error("expected.endtagname");
          return;
        }
        skipSpace();
        switch (ch) {
         case '>':
          ch = readCh();
          break;
         case '<':
          break;

         default:
          error("expected", "'>'");
          while ((ch != -1) && (ch != '\n') && (ch != '>')) {
            ch = readCh();
          }
          if (ch == '>') {
            ch = readCh();
          }
          break;
        }
        String elemStr = getString(0);
        if (!dtd.elementExists(elemStr)) {
          error("end.unrecognized", elemStr);
          if ((textpos > 0) && (text[textpos-1] == '\n')) {
            textpos--;
          }
          elem = dtd.getElement("unknown");
          elem.name = elemStr;
          unknown = true;
        } else {
          elem = dtd.getElement(elemStr);
        }
        break;
      }

      if (stack == null) {
        error("end.extra.tag", elem.getName());
        return;
      }

      if ((textpos > 0) && (text[textpos-1] == '\n')) {
        if (stack.raw) {
          if ((textpos > 1) && (text[textpos-2] != '\n')) {
            textpos--;
          }
        } else {
          textpos--;
        }
      }

      if (unknown) {
        TagElement t = makeTag(elem);
        handleText(t);
        attributes.addAttribute(HTML.Attribute.ENDTAG, "true");
        handleEmptyTag(makeTag(elem));
        unknown = false;
        return;
      }

      if (!blankTwo) {
        String stackElem = stack.element.getName();

        if (stackElem.equals("table")) {
          if (!elem.getName().equals(stackElem)) {
            error("tag.ignore", elem.getName());
            return;
          }
        }

        if (stackElem.equals("tr") ||
          stackElem.equals("td")) {
          if ((!elem.getName().equals("table")) &&
            (!elem.getName().equals(stackElem))) {
            error("tag.ignore", elem.getName());
            return;
          }
        }
      }
      ElementState sp = stack;

      while ((sp != null) && (elem != sp.element)) {
        sp = sp.parent;
      }
      if (sp == null) {
        error("unmatched.endtag", elem.getName());
        return;
      }

      String elemName = elem.getName();
      if (stack != sp &&
        (elemName.equals("font") ||
        elemName.equals("center"))) {

        if (elemName.equals("center")) {
          while(stack.element.omitEnd() && stack != sp) {
            endTag(true);
          }
          if (stack.element == elem) {
            endTag(false);
          }
        }
        return;
      }

      while (stack != sp) {
        endTag(true);
      }

      endTag(false);
      return;

     case -1:
      error("eof");
      return;
    }

    if (!parseIdentifier(true)) {
      elem = recent;
      if ((ch != '>') || (elem == null)) {
        error("expected.tagname");
        return;
      }
    } else {
      String elemStr = getString(0);

      if (elemStr.equals("image")) {
        elemStr = "img";
      }

      if (!dtd.elementExists(elemStr)) {
        error("tag.unrecognized ", elemStr);
        elem = dtd.getElement("unknown");
        elem.name = elemStr;
        unknown = true;
      } else {
        elem = dtd.getElement(elemStr);
      }
    }

    parseAttributeSpecificationList(elem);

    switch (ch) {
     case '/':
      net = true;
     case '>':
      ch = readCh();
      if (ch == '>' && net) {
        ch = readCh();
      }
     case '<':
      break;

     default:
      error("expected", "'>'");
      break;
    }

    if (!blankTwo) {
     if (elem.getName().equals("script")) {
      error("javascript.unsupported");
     }
    }

    if (!elem.isEmpty())  {
      if (ch == '\n') {
        ln++;
        lfCount++;
        ch = readCh();
      } else if (ch == '\r') {
        ln++;
        if ((ch = readCh()) == '\n') {
          ch = readCh();
          crlfCount++;
        }
        else {
          crCount++;
        }
      }
    }

    TagElement tag = makeTag(elem, false);

      if (!unknown) {
        legalTagContext(tag);

        if (!blankTwo && skipTag) {
          skipTag = false;
          return;
        }
      }

    startTag(tag);

    if (!elem.isEmpty()) {
      switch (elem.getType()) {
       case CDATA:
        parseLiteral(false);
        break;
       case RCDATA:
        parseLiteral(true);
        break;
       default:
        if (stack != null) {
          stack.omitted = net;
        }
        break;
      }
    }
  }

  private static final String START_COMMENT = "<!--";
  private static final String END_COMMENT = "-->";
  private static final char[] SCRIPT_END_TAG = "</script>".toCharArray();
  private static final char[] SCRIPT_END_TAG_UPPER_CASE =
                    "</SCRIPT>".toCharArray();

  void parseScript() throws IOException {
    char[] charsToAdd = new char[SCRIPT_END_TAG.length];
    boolean insideComment = false;

    while (true) {
      int i = 0;
      while (!insideComment && i < SCRIPT_END_TAG.length
          && (SCRIPT_END_TAG[i] == ch
          || SCRIPT_END_TAG_UPPER_CASE[i] == ch)) {
        charsToAdd[i] = (char) ch;
        ch = readCh();
        i++;
      }
      if (i == SCRIPT_END_TAG.length) {
        return;
      }

      if (!insideComment && i == 1 && charsToAdd[0] == START_COMMENT.charAt(0)) {
        while (i < START_COMMENT.length()
            && START_COMMENT.charAt(i) == ch) {
          charsToAdd[i] = (char) ch;
          ch = readCh();
          i++;
        }
        if (i == START_COMMENT.length()) {
          insideComment = true;
        }
      }
      if (insideComment) {
        while (i < END_COMMENT.length()
            && END_COMMENT.charAt(i) == ch) {
          charsToAdd[i] = (char) ch;
          ch = readCh();
          i++;
        }
        if (i == END_COMMENT.length()) {
          insideComment = false;
        }
      }

      if (i > 0) {
        for (int j = 0; j < i; j++) {
          addString(charsToAdd[j]);
        }
        continue;
      }
      switch (ch) {
      case -1:
        error("eof.script");
        return;
      case '\n':
        ln++;
        ch = readCh();
        lfCount++;
        addString('\n');
        break;
      case '\r':
        ln++;
        if ((ch = readCh()) == '\n') {
          ch = readCh();
          crlfCount++;
        } else {
          crCount++;
        }
        addString('\n');
        break;
      default:
        addString(ch);
        ch = readCh();
        break;
      } // switch
    } // while
  }

  void parseContent() throws IOException {
    Thread curThread = Thread.currentThread();

    for (;;) {
      if (curThread.isInterrupted()) {
        curThread.interrupt(); // resignal the interrupt
        break;
      }

      int c = ch;
      currentBlockStartPos = currentPosition;

      if (recent == dtd.getElement("script")) { // means: if after starting <script> tag

        parseScript();
        last = makeTag(dtd.getElement("comment"), true);

        String str = new String(getChars(0)).trim();
        int minLength = START_COMMENT.length() + END_COMMENT.length();
        if (str.startsWith(START_COMMENT) && str.endsWith(END_COMMENT)
           && str.length() >= (minLength)) {
          str = str.substring(START_COMMENT.length(),
                   str.length() - END_COMMENT.length());
        }

        handleComment(str.toCharArray());
        endTag(false);
        lastBlockStartPos = currentPosition;

        continue;
      } else {
        switch (c) {
         case '<':
          parseTag();
          lastBlockStartPos = currentPosition;
          continue;

         case '/':
          ch = readCh();
          if ((stack != null) && stack.omitted) {
            endTag(false);
            continue;
          } else if (textpos == 0) {
            if (!legalElementContext(dtd.pcdata)) {
              error("unexpected.pcdata");
            }
            if (last.breaksFlow()) {
              space = false;
            }
          }
          break;

         case -1:
          return;

         case '&':
          if (textpos == 0) {
            if (!legalElementContext(dtd.pcdata)) {
              error("unexpected.pcdata");
            }
            if (last.breaksFlow()) {
              space = false;
            }
          }
          char[] data = parseEntityReference();
          if (textpos + data.length + 1 > text.length) {
            char[] newtext = new char[Math.max(textpos + data.length + 128, text.length * 2)];
            System.arraycopy(text, 0, newtext, 0, text.length);
            text = newtext;
          }
          if (space) {
            space = false;
            text[textpos++] = ' ';
          }
          System.arraycopy(data, 0, text, textpos, data.length);
          textpos += data.length;
          ignoreSpace = false;
          continue;

         case '\n':
          ln++;
          lfCount++;
          ch = readCh();
          if ((stack != null) && stack.raw) {
            break;
          }
          if (textpos == 0) {
            lastBlockStartPos = currentPosition;
          }
          if (!ignoreSpace) {
            space = true;
          }
          continue;

         case '\r':
          ln++;
          c = '\n';
          if ((ch = readCh()) == '\n') {
            ch = readCh();
            crlfCount++;
          }
          else {
            crCount++;
          }
          if ((stack != null) && stack.raw) {
            break;
          }
          if (textpos == 0) {
            lastBlockStartPos = currentPosition;
          }
          if (!ignoreSpace) {
            space = true;
          }
          continue;

         case '\t':
         case ' ':
          ch = readCh();
          if ((stack != null) && stack.raw) {
            break;
          }
          if (textpos == 0) {
            lastBlockStartPos = currentPosition;
          }
          if (!ignoreSpace) {
            space = true;
          }
          continue;

         default:
          if (textpos == 0) {
            if (!legalElementContext(dtd.pcdata)) {
              error("unexpected.pcdata");
            }
            if (last.breaksFlow()) {
              space = false;
            }
          }
          ch = readCh();
          break;
        }
      }

      if (textpos + 2 > text.length) {
        char[] newtext = new char[text.length + 128];
        System.arraycopy(text, 0, newtext, 0, text.length);
        text = newtext;
      }

      if (space) {
        if (textpos == 0) {
          lastBlockStartPos--;
        }
        text[textpos++] = ' ';
        space = false;
      }
      text[textpos++] = (char)c;
      ignoreSpace = false;
    }
  }

  String getEndOfLineString() {
    if (crlfCount >= crCount) {
      if (lfCount >= crlfCount) {
        return "\n";
      }
      else {
        return "\r\n";
      }
    }
    else {
      if (crCount > lfCount) {
        return "\r";
      }
      else {
        return "\n";
      }
    }
  }

  public synchronized void parse(Reader in) throws IOException {
    this.in = in;

    this.ln = 1;

    seenHtml = false;
    seenHead = false;
    seenBody = false;

    crCount = lfCount = crlfCount = 0;

    try {
      ch = readCh();
      text = new char[1024];
      str = new char[128];

      parseContent();
      while (stack != null) {
        endTag(true);
      }
      in.close();
    } catch (IOException e) {
      errorContext();
      error("ioexception");
      throw e;
    } catch (Exception e) {
      errorContext();
      error("exception", e.getClass().getName(), e.getMessage());
      e.printStackTrace();
    } finally {
      for (; stack != null ; stack = stack.parent) {
        handleEndTag(stack.tag);
      }

      text = null;
      str = null;
    }

  }

  private char[] buf = new char[1];
  private int pos;
  private int len;

  private int currentPosition;

  private int readCh() throws IOException {

    if (pos >= len) {

      for (;;) {
        try {
          len = in.read(buf);
          break;
        } catch (InterruptedIOException ex) {
          throw ex;
        }
      }

      if (len <= 0) {
        return -1;      // eof
      }
      pos = 0;
    }
    ++currentPosition;

    return buf[pos++];
  }

  protected int getCurrentPos() {
    return currentPosition;
  }
}

