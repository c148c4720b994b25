package obnotia.administration.renderers;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * HTML document that reads through the StyledHtmlReader and keeps the base URL,
 * class styles and image maps the reader uses.
 */
public class BaseUrlDocument extends RendererDocument {
    private static final char[] NEWLINE = {'\n'};

    // tag-typed keys, so writers never write them out as attributes
    public static final Object elementIdKey = new HTML.Tag("") {};
    public static final Object fontAttributeKey = new HTML.Tag("") {};
    public static boolean enableStyleRules;
    public static int flag;
    public static int flowFlag;
    public static int flowState;
    public static int guard;

    public String defaultFontFamily;
    public boolean skipBlank;
    public boolean hideUnknown;
    public Vector styleLinks = new Vector();
    public URL baseUrl;
    public Hashtable classStyles;
    public ImageMap currentMap;
    public Hashtable maps = new Hashtable();
    public int elementCounter;
    public Collection highlightedElements = new Vector();
    public Collection selectedCells = new Vector();

    /**
     * The document gets its own sheet which links the given one.
     */
    public BaseUrlDocument(StyleSheet styles) {
        super(new CachingStyleSheet());
        getStyleSheet().addStyleSheet(styles);
    }

    static char[] newlineChars() {
        return NEWLINE;
    }

    public HTMLEditorKit.ParserCallback getReader(int pos) {
        return new StyledHtmlReader(this, pos);
    }

    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        return new StyledHtmlReader(this, pos, popDepth, pushDepth, insertTag);
    }

    protected void create(ElementSpec[] data) {
        super.create(data);
    }

    protected void insert(int offset, ElementSpec[] data) throws BadLocationException {
        super.insert(offset, data);
    }

    public void insertMarkup(String html, int offset) throws BadLocationException, IOException {
        HTMLEditorKit.ParserCallback reader = getReader(offset, 0, 0, null);
        getParser().parse(new StringReader(html), reader, true);
        reader.flush();
    }

    /**
     * @return the body element, or the root when there is none
     */
    public Element getCurrentElement() {
        Element root = getDefaultRootElement();
        for (int i = 0; i < root.getElementCount(); i++) {
            if (root.getElement(i).getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
                return root.getElement(i);
            }
        }
        return root;
    }

    public void beginUpdate() {
        writeLock();
    }

    public void endUpdate() {
        writeUnlock();
    }

    public void lockEdits() {
        writeLock();
    }

    public void unlockEdits() {
        writeUnlock();
    }

    /**
     * @return the innermost element around offset named key, or null
     */
    public Object lookup(int offset, String key) {
        for (Element e = getCharacterElement(offset); e != null; e = e.getParentElement()) {
            if (key.equalsIgnoreCase(e.getName())) {
                return e;
            }
        }
        return null;
    }

    public Element findListElement(int offset) {
        for (Element e = getCharacterElement(offset); e != null; e = e.getParentElement()) {
            Object tag = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (tag == HTML.Tag.UL || tag == HTML.Tag.OL) {
                return e;
            }
        }
        return null;
    }

    public Element findListItemElement(int offset) {
        for (Element e = getCharacterElement(offset); e != null; e = e.getParentElement()) {
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.LI) {
                return e;
            }
        }
        return null;
    }
}
