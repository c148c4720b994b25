/*
 * Tests the HTML editor's actions, toolbar buttons and menus against a document holding one
 * paragraph, "abc". setUp places the caret between "a" and "b". Most tests call an action object
 * directly through run. Others press a real toolbar button or menu item on the event thread, after
 * focus has shown the editor in a frame, because those controls act on the focused text component.
 * Tests that need a display or the system clipboard are skipped when headless. closeWindows
 * disposes every window after each test, so frames from one test do not linger into the next.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obnotia.administration.xmlcomponents.ElementButton;

class EditorActionsTest {
    HtmlEditor editor;
    JTextComponent pane;
    /**
     * document offset of "a" in "abc"; offsets into the document text double as caret positions,
     * so at + 1 lies between "a" and "b" and at + 3 after "c".
     */
    int at;

    @BeforeEach
    void setUp() {
        editor = new HtmlEditor(true, true, true, true);
        editor.setContent("<html><body><p>abc</p></body></html>");
        pane = editor.getTextPane();
        // the offset is taken from the document text, not from the HTML source, because it is fed
        // to setCaretPosition and select below.
        at = editor.getDocumentText().indexOf("abc");
        pane.setCaretPosition(at + 1);
    }

    @AfterEach
    void closeWindows() {
        // Window.getWindows includes frames made by focus; disposing them stops an old frame from
        // taking focus in the next test.
        for (Window window : Window.getWindows())
            window.dispose();
    }

    // shows the editor and gives target the focus, as a click into it does; toolbar and menus then act on it
    static void focus(Component root, JTextComponent target) throws InterruptedException {
        // a frame cannot be shown without a display, so the calling test is skipped rather than
        // failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // a new frame is built only when root is not yet on screen, so a second call in the same
        // test, as in togglesBackFromTheSourceView, just moves the focus.
        if (!root.isShowing()) {
            JFrame frame = new JFrame();
            frame.add(root);
            frame.pack();
            frame.setVisible(true);
        }
        // focus arrives asynchronously; the loop polls up to 250 times at 20 ms, about 5 seconds,
        // then returns whether or not target has the focus.
        target.requestFocus();
        for (int i = 0; i < 250 && !target.hasFocus(); i++)
            Thread.sleep(20);
    }

    // a click or a key goes through the event thread, as the user's does
    static void onEdt(Runnable input) throws Exception {
        // invokeAndWait blocks until input has run, so the assertions after it see its effect; it
        // cannot be called from the event thread itself.
        SwingUtilities.invokeAndWait(input);
    }

    // toolbar: 0 undo, 1 redo, 2 cut, 3 copy, 4 paste, 5 delete, 8 align center, 11 indent, 17 design/source toggle
    void click(int index) throws Exception {
        // doClick fires the button's action as a press would, so the action picks its target the
        // way it does for a real click.
        onEdt(((JButton) editor.getToolBar().getComponent(index))::doClick);
    }

    void run(AbstractAction action) {
        // the pane is the event source, so an action that reads its target from the event gets the
        // design view.
        action.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, ""));
    }

    AttributeSet paragraph() {
        // the paragraph element holding the caret carries the alignment and indent the actions
        // write, so each test reads them back from there.
        return ((HTMLDocument) pane.getDocument()).getParagraphElement(pane.getCaretPosition()).getAttributes();
    }

    String text() {
        return editor.getPlainText();
    }

    @Test
    void alignsParagraphs() {
        // each alignment replaces the previous one on the same paragraph; ending with left shows
        // it can be set back after the others.
        run(new AlignCenterAction(editor));
        assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(paragraph()));
        run(new AlignRightAction(editor));
        assertEquals(StyleConstants.ALIGN_RIGHT, StyleConstants.getAlignment(paragraph()));
        run(new AlignJustifyAction(editor));
        assertEquals(StyleConstants.ALIGN_JUSTIFIED, StyleConstants.getAlignment(paragraph()));
        run(new AlignLeftAction(editor));
        assertEquals(StyleConstants.ALIGN_LEFT, StyleConstants.getAlignment(paragraph()));
    }

    @Test
    void indentsAndOutdents() {
        run(new IndentAction(editor));
        float indented = StyleConstants.getLeftIndent(paragraph());
        // only the direction is checked: indent raises the left indent above zero and outdent
        // lowers it again.
        assertTrue(indented > 0);
        run(new DecreaseIndentAction(editor));
        assertTrue(StyleConstants.getLeftIndent(paragraph()) < indented);
    }

    @Test
    void alignsAndIndentsListItemsAndCellsInTheHtml() throws Exception {
        editor.setContent("<html><body><ul><li>item</li></ul><table><tr><td>cell</td></tr></table></body></html>");
        focus(editor, pane);
        // the caret goes into the list item and then into the table cell; 8 centers the item and
        // 11 indents the cell, and both must show up as attributes in the saved HTML.
        pane.setCaretPosition(editor.getDocumentText().indexOf("item"));
        click(8);
        pane.setCaretPosition(editor.getDocumentText().indexOf("cell"));
        click(11);
        String html = editor.getHtml();
        assertTrue(html.contains("<li align=\"center\">") && html.contains("<td style=\"margin-left: 20.0\">"), html);
    }

    @Test
    void superscriptsTheSelection() {
        // selects only "b", so "a" stays in front of the new sup tag.
        pane.select(at + 1, at + 2);
        run(new SuperscriptAction(editor));
        assertTrue(editor.getHtml().contains("a<sup>"));
    }

    @Test
    void insertsBreakParagraphAndWhiteSpace() {
        run(new InsertWhiteSpaceAction(editor));
        assertEquals("a\u00a0bc", text());
        pane.setCaretPosition(at + 2);
        run(new InsertParagraphAction(editor));
        assertEquals("a\u00a0\nbc", text());
        run(new InsertBreakAction(editor));
        assertTrue(editor.getHtml().contains("<br>"));
    }

    @Test
    void deletesForwardAndTheSelection() {
        // with the caret at at + 1 and no selection, delete removes the following "b", giving
        // "ac"; the next selection at..at + 2 covers all of "ac".
        run(new DeleteAction(editor));
        assertEquals("ac", text());
        pane.select(at, at + 2);
        run(new DeleteAction(editor));
        assertEquals("", text());
    }

    @Test
    void copiesCutsAndPastesInEachMode() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // "bc" is selected; copy puts it on the system clipboard as plain text, and cut leaves "a"
        // while the clipboard still holds "bc".
        pane.select(at + 1, at + 3);
        run(new HtmlCopyAction(editor));
        assertEquals("bc", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        run(new HtmlCutAction(editor));
        assertEquals("a", text());
        // each pass appends "bc" once to the text, starting from "a".
        String[] expected = {"abc", "abcbc", "abcbcbc", "abcbcbcbc"};
        for (int mode = 0; mode < 4; mode++) {
            // (mode + 1) % 4 runs the modes in the order 1, 2, 3, 0.
            editor.pasteMode = (mode + 1) % 4;
            pane.setCaretPosition(pane.getDocument().getLength());
            run(new PasteAction(editor));
            // newlines are stripped so that only characters are compared, whatever block structure
            // a paste mode produces.
            assertEquals(expected[mode], text().replace("\n", ""));
        }
    }

    @Test
    void pastesInsideTheListItemAtTheCaret() throws Exception {
        editor.setContent("<html><body><ul><li>one</li></ul></body></html>");
        focus(editor, pane);
        int one = editor.getDocumentText().indexOf("one");
        pane.select(one, one + 3);
        // "one" is copied with toolbar 3 and pasted with toolbar 4 after its first letter: "o" +
        // "one" + "ne" gives "oonene", all in the same list item.
        click(3);
        pane.setCaretPosition(one + 1);
        click(4);
        assertEquals("oonene", text());
    }

    @Test
    void pastesAtTheStartOfABlockIntoThatBlock() throws Exception {
        editor.setContent("<html><body><p>Alpha</p><p>Beta</p><ul><li>One</li><li>Two</li></ul></body></html>");
        // Alpha and Beta are paragraph starts and Two is the start of a second list item; in each
        // case the inserted markup must join that block instead of opening a new one.
        for (String word : new String[] {"Alpha", "Beta", "Two"}) {
            int start = editor.getDocumentText().indexOf(word);
            pane.setCaretPosition(start);
            editor.setMarkup("<b>NEW</b>");
            Element block = ((HTMLDocument) pane.getDocument()).getParagraphElement(start);
            assertEquals("NEW" + word + "\n", pane.getText(block.getStartOffset(),
                    block.getEndOffset() - block.getStartOffset()));
        }
        // three insertions give four pieces when the body is split on "NEW" with a limit of -1.
        assertEquals(4, editor.getBodyText().split("NEW", -1).length);
    }

    @Test
    void pastesParagraphsWithoutStyleIntoTheHtml() throws Exception {
        focus(editor, pane);
        pane.select(at + 1, at + 3);
        click(3);
        pane.setCaretPosition(at + 3);
        // "bc" is pasted in mode 2 at at + 3, the end of "abc"; the HTML must hold "abcbc" with
        // nothing between the two parts.
        editor.pasteMode = 2;
        click(4);
        assertTrue(editor.getHtml().contains("abcbc"), editor.getHtml());
    }

    @Test
    void pastesClipboardRtfAsHtml() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        byte[] rtf = "{\\rtf1\\ansi {\\b Bold} plain\\par}".getBytes(StandardCharsets.US_ASCII);
        // lists no flavors, yet claims support for any text/rtf mime type and returns a fresh
        // stream on each request, so the paste goes through the RTF path.
        java.awt.datatransfer.Transferable contents = new java.awt.datatransfer.Transferable() {
            public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                return new java.awt.datatransfer.DataFlavor[0];
            }
            public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
                return flavor.getMimeType().startsWith("text/rtf");
            }
            public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) {
                return new ByteArrayInputStream(rtf);
            }
        };
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
        editor.pasteMode = 0;
        run(new PasteAction(editor));
        assertTrue(text().contains("Bold"), text());
    }

    @Test
    void undoesAndRedoesInBothViews() {
        // the same undo and redo actions serve both the design view and the source view.
        UndoAction undo = editor.undoAction;
        RedoAction redo = editor.redoAction;
        // loading content in setUp leaves nothing to undo.
        assertFalse(undo.isEnabled());
        // the X goes in at the caret at + 1, so redo must bring back "aXbc".
        pane.replaceSelection("X");
        assertTrue(undo.isEnabled());
        undo.actionPerformed(null);
        assertEquals("abc", text());
        assertTrue(redo.isEnabled());
        redo.actionPerformed(null);
        assertEquals("aXbc", text());

        // this action switches to the source view, as the next assertion confirms; undo and redo
        // then act on the source text.
        run(new EditorCommandAction(editor));
        assertEquals(HtmlEditor.getSourceMode(editor), editor.getCurrentMode());
        String source = editor.sourceEditor.getText();
        editor.sourceEditor.append("Y");
        undo.actionPerformed(null);
        assertEquals(source, editor.sourceEditor.getText());
        redo.actionPerformed(null);
        assertEquals(source + "Y", editor.sourceEditor.getText());
    }

    @Test
    void readOnlyKeepsUndoOffWhileTheHostEdits() {
        // while read-only, text appended by the host still goes in, yet the undo button (toolbar
        // 0) stays disabled; once editable again it is enabled because the append left an edit to
        // undo.
        editor.setReadOnly(true);
        editor.appendText("host");
        assertFalse(editor.getToolBar().getComponent(0).isEnabled());
        editor.setReadOnly(false);
        assertTrue(editor.getToolBar().getComponent(0).isEnabled());
        assertTrue(text().contains("host"));
    }

    @Test
    void togglesBackFromTheSourceView() throws Exception {
        focus(editor, pane);
        // toolbar 17 switches to source; the menu item is clicked only after the source editor has
        // the focus, since menu actions act on the focused component.
        click(17);
        assertEquals(HtmlEditor.getSourceMode(editor), editor.getCurrentMode());
        focus(editor, editor.sourceEditor);
        onEdt(editor.getMenuBar().getMenu(1).getItem(10)::doClick);
        assertNotEquals(HtmlEditor.getSourceMode(editor), editor.getCurrentMode());
    }

    @Test
    void fontAndStyleListsDrawTheirItems() {
        JList list = new JList();
        // the font renderer shows the font name as given.
        JLabel font = (JLabel) new FontListCellRenderer(editor).getListCellRendererComponent(list, "Serif", 0, true, false);
        assertEquals("Serif", font.getText());
        editor.applyStyleSheet(null, ".plain { font-style: italic }");
        editor.styleDescriptionsTable.put("plain", "Plain text");
        StyleListCellRenderer renderer = new StyleListCellRenderer(editor);
        // a known style is shown by its description and drawn with the font style from the style
        // sheet rule; an unknown name such as "other" is shown as it is.
        JLabel style = (JLabel) renderer.getListCellRendererComponent(list, "plain", 0, false, false);
        assertEquals("Plain text", style.getText());
        assertTrue(style.getFont().isItalic());
        assertEquals("other", ((JLabel) renderer.getListCellRendererComponent(list, "other", 0, false, false)).getText());
    }

    @Test
    void toolbarButtonsShowTheirBorderOnHover() {
        JButton button = (JButton) editor.getToolBar().getComponent(0);
        // toolbar buttons paint their border only while the pointer is over them: on after
        // MOUSE_ENTERED, off again after MOUSE_EXITED.
        assertFalse(button.isBorderPainted());
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        assertTrue(button.isBorderPainted());
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
        assertFalse(button.isBorderPainted());
    }

    @Test
    void elementButtonIsNamedAfterItsElement() {
        ElementButton elementButton = new ElementButton();
        // offset 1 lies in the single p element, and the button created for it is labelled with
        // the tag name.
        elementButton.setElement(((HTMLDocument) pane.getDocument()).getParagraphElement(1));
        assertEquals("p", ((JButton) elementButton.createComponent()).getText());
    }
}
