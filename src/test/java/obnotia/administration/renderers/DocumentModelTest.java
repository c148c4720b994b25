/*
 * Tests BaseUrlDocument through HTMLEditorKit parsing: the element tree for paragraphs, tables,
 * nested lists and styled spans, and list lookups by offset. It also covers the document's own
 * style sheet, object and map handling, markup insertion, flushing a reader's buffered specs, and
 * TextNormalizer on plain text.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.StringReader;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.junit.jupiter.api.Test;

class DocumentModelTest {

    /**
     * Parses into a BaseUrlDocument built on the kit's shared style sheet, inserting at offset 0.
     */
    private static BaseUrlDocument read(String html) throws Exception {
        HTMLEditorKit kit = new HTMLEditorKit();
        BaseUrlDocument doc = new BaseUrlDocument(kit.getStyleSheet());
        kit.read(new StringReader(html), doc, 0);
        return doc;
    }

    /**
     * Searches depth-first, parent before children, and returns the first element with the tag
     * whose text contains text; an empty text therefore matches the first element of that tag.
     */
    private static Element find(Element e, HTML.Tag tag, String text) throws Exception {
        if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag
                && e.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).contains(text))
            return e;
        for (int i = 0; i < e.getElementCount(); i++) {
            Element found = find(e.getElement(i), tag, text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void readsParagraphTableListsAndStyledSpan() throws Exception {
        BaseUrlDocument doc = read("<html><body><p>Para</p><table><tr><td>Cell</td></tr></table>"
                + "<ul><li><ul><li>Two</li></ul></li></ul><p><span style=\"color: red\">Red</span></p></body></html>");
        Element root = doc.getDefaultRootElement();
        assertSame(root, find(root, HTML.Tag.BODY, "Para").getParentElement());
        assertNotNull(find(root, HTML.Tag.P, "Para"));
        assertNotNull(find(find(find(root, HTML.Tag.TABLE, "Cell"), HTML.Tag.TR, "Cell"), HTML.Tag.TD, "Cell"));
        // The outer LI also contains Two, so the search goes LI, UL, LI to reach the inner item.
        Element innerItem = find(find(find(root, HTML.Tag.LI, "Two"), HTML.Tag.UL, "Two"), HTML.Tag.LI, "Two");
        assertNotNull(innerItem);
        int two = doc.getText(0, doc.getLength()).indexOf("Two");
        // At the offset of Two, both lookups resolve to the innermost list: the inner LI and its
        // UL.
        assertSame(innerItem, doc.findListItemElement(two));
        assertSame(innerItem.getParentElement(), doc.findListElement(two));
        int red = doc.getText(0, doc.getLength()).indexOf("Red");
        // The span's inline colour reaches the character element's attributes.
        assertEquals(Color.RED, doc.getStyleSheet().getForeground(doc.getCharacterElement(red).getAttributes()));
    }

    @Test
    void documentKeepsItsOwnSheetLinkingTheGivenOne() {
        CachingStyleSheet given = new CachingStyleSheet();
        given.addRule("p { color: red }");
        BaseUrlDocument doc = new BaseUrlDocument(given);
        doc.getStyleSheet().addStyleSheet(given);
        // The document keeps its own CachingStyleSheet, distinct from the given one, yet the given
        // sheet's rules are visible after addStyleSheet.
        assertNotSame(given, doc.getStyleSheet());
        assertTrue(doc.getStyleSheet() instanceof CachingStyleSheet);
        assertNotNull(doc.getStyleSheet().getRule("p").getAttribute(CSS.Attribute.COLOR));
    }

    @Test
    void objectKeepsItsActionAndMapCollectsAreas() throws Exception {
        BaseUrlDocument doc = read("<html><body><p>a<object classid=\"x\"></object></p>"
                + "<map name=\"m\"><area href=\"a\"><area href=\"b\"></map></body></html>");
        assertNotNull(find(doc.getDefaultRootElement(), HTML.Tag.OBJECT, ""));
        // Maps are stored under their name attribute, and each collects its AREA entries.
        assertEquals(2, ((ImageMap) doc.maps.get("m")).areas.size());
    }

    @Test
    void insertMarkupAddsContent() throws Exception {
        BaseUrlDocument doc = read("<html><body><p>Para</p></body></html>");
        doc.setParser(new ParserDelegator());
        // Inserts just before the end of the current element, after a parser has been set.
        doc.insertMarkup("<p>More</p>", doc.getCurrentElement().getEndOffset() - 1);
        assertTrue(doc.getText(0, doc.getLength()).contains("More"));
    }

    @Test
    void flushBufferInsertsAtTheReadersPosition() throws Exception {
        BaseUrlDocument doc = read("<html><body><p>abcdef</p></body></html>");
        int pos = doc.getText(0, doc.getLength()).indexOf("def");
        StyledHtmlReader reader = (StyledHtmlReader) doc.getReader(pos);
        SimpleAttributeSet content = new SimpleAttributeSet();
        content.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        // One content spec holding the single character X, queued on a reader positioned before
        // def.
        reader.addSpec(new DefaultStyledDocument.ElementSpec(content, DefaultStyledDocument.ElementSpec.ContentType, "X".toCharArray(), 0, 1));
        reader.flushBuffer(false);
        // A newline lands exactly at the reader's position, followed by X and then the original
        // text.
        assertEquals(pos, doc.getText(0, doc.getLength()).indexOf("\nXdef"));
    }

    @Test
    void textNormalizerKeepsTextWithoutKeywords() {
        // Plain text without keywords comes back unchanged with the flags false and true.
        assertEquals("<p>Some text</p>", new TextNormalizer("<p>Some text</p>", false, true).getNormalized());
    }
}
