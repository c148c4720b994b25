package obnotia.administration.renderers;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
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

    /**
     * @return the element that keeps the attributes of the paragraph at offset: the paragraph, or the element
     * (a list item, a table cell) whose only content is the implied paragraph, which the writer leaves out
     */
    public Element getBlockElement(int offset) {
        Element paragraph = getParagraphElement(offset);
        Element parent = paragraph.getParentElement();
        return paragraph.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMPLIED
                && parent.getElementCount() == 1 ? parent : paragraph;
    }

    // sets the attributes on the element that keeps them for each paragraph in the range, as one change
    public void setParagraphAttributes(int offset, int length, AttributeSet s, boolean replace) {
        writeLock();
        try {
            int start = getBlockElement(offset).getStartOffset();
            int end = getBlockElement(offset + length).getEndOffset();
            DefaultDocumentEvent changes = new DefaultDocumentEvent(start, end - start, DocumentEvent.EventType.CHANGE);
            for (int pos = offset; pos <= offset + length; pos = getParagraphElement(pos).getEndOffset()) {
                Element block = getBlockElement(pos);
                MutableAttributeSet attributes = (MutableAttributeSet) block.getAttributes();
                changes.addEdit(new AttributeUndoableEdit(block, s.copyAttributes(), replace));
                if (replace)
                    attributes.removeAttributes(attributes);
                attributes.addAttributes(s);
            }
            changes.end();
            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } finally {
            writeUnlock();
        }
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
