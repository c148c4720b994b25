/*
 * Tests EditorPanel, the wrapper around an HtmlEditor, through its setters and getters. setUp
 * loads PAGE, which holds a title and a single paragraph. Typing is simulated by handing KEY_TYPED
 * events to the pane through the keyboard focus manager, so the key handling runs without a shown
 * window. The tests cover reading and changing content, the round trip through the source view,
 * editing and read-only states, refused changes, event forwarding to a bean host, and the editor
 * document's count of remaining days.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

class EditorPanelTest {
    /**
     * the plain text of this page is "Hello world", and its title is "Notes".
     */
    static final String PAGE = "<html><head><title>Notes</title></head><body><p>Hello world</p></body></html>";

    EditorPanel panel;
    HtmlEditor editor;

    @BeforeEach
    void setUp() {
        panel = new EditorPanel();
        editor = panel.getEditor();
        panel.setText(PAGE);
    }

    @AfterEach
    void closeWindows() {
        for (Window window : Window.getWindows())
            window.dispose();
    }

    void type(JTextComponent pane, char c) {
        // redispatchEvent hands the event straight to pane's handlers without changing focus; a
        // KEY_TYPED event with a character inserts it at the caret.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(pane,
                new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    }

    @Test
    void showsAndEditsHtml() {
        assertEquals("Hello world", panel.getPlainText());
        assertEquals("Notes", panel.getDocumentTitle());
        JTextComponent pane = editor.getTextPane();
        // with the caret at the end of the document, the typed '!' follows "world".
        pane.setCaretPosition(pane.getDocument().getLength());
        type(pane, '!');
        assertEquals("Hello world!", panel.getPlainText());
        assertTrue(panel.getDocumentText().contains("Hello world!"));
        assertTrue(panel.getHtml().contains("Hello world!"));
        assertTrue(panel.getBodyText().startsWith("<p"));
        assertTrue(panel.getDocumentSource().contains("Hello world!"));

        int start = panel.getDocumentText().indexOf("world");
        // getTextRange must return exactly the text in the range, while getRawRange only has to
        // contain it.
        assertEquals("world", panel.getTextRange(start, start + 5));
        assertTrue(panel.getRawRange(start, start + 5).contains("world"));
        panel.selectAll();
        assertTrue(panel.getSelectedText().contains("Hello world!"));
        panel.clearSelection();
        assertNull(panel.getSelectedText());

        panel.appendText(" More");
        assertTrue(panel.getPlainText().endsWith("Hello world! More"));

        panel.setTitle("Other");
        assertEquals("Other", panel.getDocumentTitle());
        panel.setBaseUrl("http://example.org/docs/");
        // the base URL is stored in the HTMLDocument unchanged, trailing slash included.
        assertEquals("http://example.org/docs/", ((HTMLDocument) pane.getDocument()).getBase().toString());
        panel.applyStyleSheet(null, ".note { font-style: italic }");
        panel.setStyleName("note");
        assertTrue(panel.getHtml().contains("class=\"note\""));
        panel.setBackgroundImage("back.png");
        panel.selectAll();
        // after selectAll, the font is read from the character element one past the selection
        // start, which lies inside the selected text.
        panel.setFontName("Serif");
        assertEquals("Serif", StyleConstants.getFontFamily(
                ((HTMLDocument) pane.getDocument()).getCharacterElement(pane.getSelectionStart() + 1).getAttributes()));
        panel.refresh();
        assertTrue(panel.getPlainText().contains("Hello world! More"));
        // the header comes before and the footer after the body text in the plain text.
        panel.setHeader("<p>Top</p>");
        panel.setFooter("<p>Bottom</p>");
        assertTrue(panel.getPlainText().startsWith("Top"));
        assertTrue(panel.getPlainText().endsWith("Bottom"));
        pane.setCaretPosition(panel.getDocumentText().indexOf("Hello"));
        // the markup goes in at the caret, in front of "Hello".
        panel.setMarkup("<b>Bold</b>");
        assertTrue(panel.getPlainText().contains("Bold"));
        panel.setContent("<html><body><p>Replaced</p></body></html>");
        assertEquals("Replaced", panel.getPlainText());
    }

    @Test
    void switchesToSourceAndBackKeepingTheEdit() {
        // toggleMode switches between views; getDocumentSource already reflects an edit made in
        // the source editor, and toggling back rebuilds the design view from it.
        editor.toggleMode();
        assertEquals(HtmlEditor.getSourceMode(editor), editor.getCurrentMode());
        JTextComponent source = editor.sourceEditor;
        assertTrue(source.getText().contains("Hello world"));
        source.setText(source.getText().replace("Hello world", "Hello source"));
        assertTrue(panel.getDocumentSource().contains("Hello source"));
        editor.toggleMode();
        assertEquals("Hello source", panel.getPlainText());
    }

    @Test
    void editingStates() throws Exception {
        panel.setEditable(false);
        assertFalse(editor.getTextPane().isEditable());
        // setReadOnly(false) makes the pane editable again even after setEditable(false).
        panel.setReadOnly(false);
        assertTrue(editor.getTextPane().isEditable());
        panel.setReadOnly(true);
        assertFalse(editor.getTextPane().isEditable());
        // read-only also disables the undo button (toolbar 0).
        assertFalse(editor.getToolBar().getComponent(0).isEnabled());
        panel.setEnabled(false);
        assertFalse(panel.isEnabled());
        // disabling the panel marks the editor as suppressed.
        assertTrue(editor.isSuppressed());
        panel.setToolbarVisible(false);
        assertFalse(editor.getToolBar().isVisible());
        // the scroll pane is found as an ancestor of the text pane; hiding the scrollbars sets the
        // vertical policy to never, and setScrollable(true) restores as-needed with wheel
        // scrolling.
        JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, editor.getTextPane());
        panel.setScrollbarsVisible(false);
        assertEquals(JScrollPane.VERTICAL_SCROLLBAR_NEVER, scroll.getVerticalScrollBarPolicy());
        panel.setScrollable(true);
        assertEquals(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, scroll.getVerticalScrollBarPolicy());
        assertTrue(scroll.isWheelScrollingEnabled());
        panel.setWordWrap(false);
        // with word wrap off, the pane stops tracking the viewport width, so lines can be wider
        // than the view.
        assertFalse(editor.getEditorPane().getScrollableTracksViewportWidth());
        panel.setHint("Type here");
        // the hint is shown in the label at index 2 of the editor.
        assertEquals("Type here", ((JLabel) editor.getComponent(2)).getText());
        panel.setTooltip("Body");
        assertEquals("Body", editor.getTextPane().getToolTipText());
        // the flag count is taken before loading text with the unknown tag mytag and turning on
        // spell checking.
        int flags = PropertyRegistry.getFlags().size();
        panel.setText("<html><body><p>a <mytag>b</mytag></p></body></html>");
        panel.setSpellCheck(true);
        // the hidden keyword test takes every word as known, so none is registered
        assertEquals(flags, PropertyRegistry.getFlags().size());
        panel.setReadOnly(false);
        // "old" is inserted at offset 0 carrying an A attribute, so the caret at 1 sits inside a
        // link; setLinkText then replaces the link's text with "new".
        SimpleAttributeSet link = new SimpleAttributeSet();
        link.addAttribute(HTML.Tag.A, new SimpleAttributeSet());
        editor.getTextPane().setCaretPosition(0);
        editor.getTextPane().getDocument().insertString(0, "old", link);
        editor.getTextPane().setCaretPosition(1);
        panel.setLinkText("new");
        assertTrue(panel.getPlainText().startsWith("new"));
    }

    @Test
    void readOnlyAndNotEditableRefuseEveryChange() throws Exception {
        JTextComponent pane = editor.getTextPane();
        EditorActionsTest.focus(panel, pane);
        pane.setCaretPosition(panel.getDocumentText().indexOf("Hello"));
        JMenuBar menus = editor.getMenuBar();
        // with the panel read-only, two menu items are clicked; with it not editable, the delete
        // button (toolbar 5) is pressed and then the Delete key.
        panel.setReadOnly(true);
        EditorActionsTest.onEdt(menus.getMenu(0).getItem(5)::doClick);
        EditorActionsTest.onEdt(menus.getMenu(1).getItem(1)::doClick);
        panel.setEditable(false);
        EditorActionsTest.onEdt(((JButton) editor.getToolBar().getComponent(5))::doClick);
        EditorActionsTest.onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(pane,
                new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
        // none of those inputs may change the text or add center alignment to the HTML.
        assertEquals("Hello world", panel.getPlainText());
        assertFalse(panel.getHtml().contains("center"));
        panel.setReadOnly(false);
        // each control back at its action's own state: nothing to undo, delete live
        assertFalse(editor.getToolBar().getComponent(0).isEnabled());
        assertTrue(editor.getToolBar().getComponent(5).isEnabled());
    }

    @Test
    void sendsEventsToTheBean() {
        // the panel is placed inside a VBean so that its events can be caught as CustomEvents.
        VBean bean = new VBean();
        List<CustomEvent> events = new ArrayList<>();
        bean.addCustomListener(events::add);
        bean.add(panel);
        JTextComponent pane = editor.getTextPane();
        type(pane, 'x');
        // events are off by default, so typing 'x' sends nothing.
        assertTrue(events.isEmpty());
        panel.setEventsEnabled(true);
        type(pane, 'y');
        pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        // once events are on, the typed key and the click each send at least one event; the source
        // is the panel, and the name contains the AWT event id.
        assertTrue(events.size() >= 2);
        assertSame(panel, events.get(0).getSource());
        assertTrue(events.stream().anyMatch(e -> e.getName().contains("KEY_TYPED")));
        assertTrue(events.stream().anyMatch(e -> e.getName().contains("MOUSE_CLICKED")));
    }

    @Test
    void trialCheckRunsWithTheEditor() {
        HtmlEditor fresh = new HtmlEditor();
        // a newly built editor's document holds the remaining trial days, which must lie in the
        // range 1 to 30.
        int days = ((RendererDocument) fresh.getEditorPane().getDocument()).evalDaysLeft;
        assertTrue(days > 0 && days <= 30);
    }
}
