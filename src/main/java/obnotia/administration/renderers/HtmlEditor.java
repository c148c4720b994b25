/*
 * A panel that edits HTML in a design view, a JEditorPane driven by an inner HTMLEditorKit, and
 * optionally in a source tab that holds the raw markup in a JTextArea. Every load goes through
 * newDocument, which builds a fresh document and reattaches the undo tracker and the stored
 * document listeners, and then afterLoad, which clears the undo history. Switching tabs serializes
 * the document into the source editor, and reparses it on return if the text changed. Output
 * always goes through the kit's write. The toolbar and menu actions call back into the
 * package-private editing methods, which act on the current selection.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

import obnotia.administration.renderers.html.ParsedText;

public class HtmlEditor extends JPanel {

    public static int counter;
    public static int stateCounter;
    public static int toggleMode;
    public static String environmentName = "";
    public static String baseText;
    public static String fontSizeMode = "";
    public static String defaultFont = "";
    public static String bodyPrefix = "";
    public static String renderMode = "";
    public static boolean underlineEnabled;
    public static boolean keepEmptyLines;
    public static boolean skipCharacterAttributes;
    static boolean inlineStyleMode;
    static boolean fontTagMode;

    /**
     * The design view's mode value. getCurrentMode returns this or sourceMode, so the two must
     * stay different.
     */
    private static final int DESIGN_MODE = 0;
    /**
     * Left-indent change per step. indent clamps the result at zero.
     */
    private static final float INDENT_STEP = 20f;
    private final int sourceMode = 1;

    UndoHistory undo = new UndoHistory();
    UndoHistory sourceUndo = new UndoHistory();
    UndoAction undoAction;
    RedoAction redoAction;
    UndoTracker undoTracker;
    UndoableEdit lastEdit;
    /**
     * Raised while switchView copies the content between the two views, and lowered once the copy
     * is done.
     */
    boolean ignoreEdits;
    JTabbedPane tabs;
    JScrollPane sourceEditorScrollPane;
    JTextArea sourceEditor;
    int pasteMode;
    boolean fontRenderingEnabled;
    Hashtable styleDescriptionsTable = new Hashtable();

    private final EditorKit kit = new EditorKit();
    private boolean wordWrap = true;
    /**
     * Tracking the viewport width when word wrap is on makes lines wrap to the visible width. With
     * wrap off, the pane keeps its preferred width and scrolls horizontally.
     */
    private final JEditorPane editorPane = new EditorContainer() {
        public boolean getScrollableTracksViewportWidth() {
            return wordWrap;
        }
    };
    private final JScrollPane designScrollPane = new JScrollPane(editorPane);
    private final JLabel hintLabel = new JLabel();
    /**
     * Kept so that newDocument can attach each listener again to every replacement document.
     */
    private final Vector documentListeners = new Vector();
    /**
     * The actions that setEditable switches on and off together.
     */
    private final Vector<Action> commands = new Vector<>();
    private JToolBar toolBar;
    private JMenuBar menuBar;
    private JComboBox styleList;
    /**
     * Set each time the kit creates a document, so it always refers to the sheet of the most
     * recently created document.
     */
    private CachingStyleSheet styleSheetCache;
    private URL baseUrl;
    private String sourceText = "";
    private boolean embedImages;
    private boolean spellCheck;

    // the kit of the design view: the tree's views and documents
    class EditorKit extends HTMLEditorKit {
        private final ViewFactory viewFactory = new HtmlViewFactory();

        public ViewFactory getViewFactory() {
            return viewFactory;
        }

        /**
         * The new document's sheet wraps the kit's default sheet. The base is taken from baseUrl
         * at this moment, so setSource has to set baseUrl before it creates the document.
         */
        public Document createDefaultDocument() {
            CachingStyleSheet styleSheet = new CachingStyleSheet();
            styleSheet.addStyleSheet(getStyleSheet());
            styleSheetCache = styleSheet;
            BaseUrlDocument document = new BaseUrlDocument(styleSheet);
            document.setParser(getParser());
            document.setBase(baseUrl);
            return document;
        }

        /**
         * Every serialization, whether the whole document, a copied selection or a raw range, goes
         * through CssHtmlWriter.
         */
        public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
            new CssHtmlWriter(out, (HTMLDocument) doc, pos, len).write();
        }
    }

    public HtmlEditor() {
        this(false, false, false, false);
    }

    public HtmlEditor(boolean showToolBar, boolean showMenuBar, boolean showSourceView, boolean showStyleLists) {
        super(new BorderLayout());
        // The undo tracker must exist before the source editor and newDocument register it as a
        // listener.
        undoAction = new UndoAction(this);
        redoAction = new RedoAction(this);
        undoTracker = new UndoTracker(this);
        editorPane.setEditorKit(kit);
        sourceEditor = new JTextArea();
        sourceEditor.setLineWrap(true);
        sourceEditor.getDocument().addUndoableEditListener(undoTracker);
        sourceEditorScrollPane = new JScrollPane(sourceEditor);
        tabs = new JTabbedPane(JTabbedPane.BOTTOM);
        tabs.addTab("", designScrollPane);
        if (showSourceView)
            tabs.addTab("", sourceEditorScrollPane);
        // Every tab change, whether made by the user or by toggleMode, carries the content across
        // through switchView.
        tabs.addChangeListener(e -> switchView());
        newDocument();
        // The cast requires that the document made by newDocument is a RendererDocument.
        new TrialChecker((RendererDocument) editorPane.getDocument());

        Action paste = new PasteAction(this);
        Action[] editActions = {undoAction, redoAction, new HtmlCutAction(this), new HtmlCopyAction(this), paste,
                new DeleteAction(this)};
        Action[] formatActions = {new AlignLeftAction(this), new AlignCenterAction(this), new AlignRightAction(this),
                new AlignJustifyAction(this), new IndentAction(this), new DecreaseIndentAction(this),
                new SuperscriptAction(this), new InsertBreakAction(this), new InsertParagraphAction(this),
                new InsertWhiteSpaceAction(this), new EditorCommandAction(this)};
        // the commands that change the document: all but copy and the view toggle
        commands.addAll(Arrays.asList(editActions));
        commands.addAll(Arrays.asList(formatActions));
        // These indices point into the two arrays above, so changing the order of either array
        // means changing them too.
        commands.remove(editActions[3]);
        commands.remove(formatActions[10]);
        // Rebinds the standard cut, copy, paste and delete-next keys so that keyboard shortcuts
        // run this editor's actions.
        editorPane.getActionMap().put(DefaultEditorKit.cutAction, editActions[2]);
        editorPane.getActionMap().put(DefaultEditorKit.copyAction, editActions[3]);
        editorPane.getActionMap().put(DefaultEditorKit.pasteAction, paste);
        editorPane.getActionMap().put(DefaultEditorKit.deleteNextCharAction, editActions[5]);

        JPanel top = new JPanel(new BorderLayout());
        if (showMenuBar) {
            menuBar = new JMenuBar();
            menuBar.add(createMenu(editActions));
            menuBar.add(createMenu(formatActions));
            top.add(menuBar, BorderLayout.NORTH);
        }
        if (showToolBar) {
            toolBar = new JToolBar();
            addButtons(editActions);
            toolBar.addSeparator();
            addButtons(formatActions);
            // The font and style lists exist only when the toolbar is shown. Otherwise styleList
            // stays null, and applyStyleSheet checks for that.
            if (showStyleLists) {
                fontRenderingEnabled = true;
                JComboBox fontList = new JComboBox(
                        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
                fontList.setRenderer(new FontListCellRenderer(this));
                fontList.addActionListener(e -> setFontName((String) fontList.getSelectedItem()));
                styleList = new JComboBox();
                styleList.setRenderer(new StyleListCellRenderer(this));
                styleList.addActionListener(e -> {
                    // The model can be replaced with one that has nothing selected, and that case
                    // must not set a class.
                    if (styleList.getSelectedItem() != null)
                        setStyleName((String) styleList.getSelectedItem());
                });
                toolBar.add(fontList);
                toolBar.add(styleList);
            }
            top.add(toolBar, BorderLayout.CENTER);
        }
        add(top, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
        hintLabel.setVisible(false);
        add(hintLabel, BorderLayout.SOUTH);
    }

    private JMenu createMenu(Action[] actions) {
        JMenu menu = new JMenu("");
        for (int i = 0; i < actions.length; i++)
            menu.add(actions[i]);
        return menu;
    }

    private void addButtons(Action[] actions) {
        ToolbarButtonHoverListener hover = new ToolbarButtonHoverListener(this);
        for (int i = 0; i < actions.length; i++) {
            JButton button = toolBar.add(actions[i]);
            // Non-focusable buttons leave the focus, and with it the selection, in the editor when
            // clicked.
            button.setFocusable(false);
            button.setBorderPainted(false);
            button.addMouseListener(hover);
        }
    }

    // a fresh document with the editor's listeners on it
    private HTMLDocument newDocument() {
        // The listeners are added before the document is installed in the pane.
        HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
        document.addUndoableEditListener(undoTracker);
        for (int i = 0; i < documentListeners.size(); i++)
            document.addDocumentListener((DocumentListener) documentListeners.get(i));
        editorPane.setDocument(document);
        return document;
    }

    private HTMLDocument getDocument() {
        return (HTMLDocument) editorPane.getDocument();
    }

    public static boolean isInlineStyleMode() {
        return inlineStyleMode;
    }

    public static boolean isFontTagMode() {
        return fontTagMode;
    }

    static int getSourceMode(HtmlEditor editor) {
        return editor.sourceMode;
    }

    public JEditorPane getEditorPane() {
        return editorPane;
    }

    public CachingStyleSheet getStyleSheetCache() {
        return styleSheetCache;
    }

    public void setEmbedImages(boolean embedImages) {
        this.embedImages = embedImages;
    }

    public void setEditorEnabled(boolean enabled) {
        editorPane.setEditable(enabled);
    }

    public boolean isSuppressed() {
        return !isEnabled();
    }

    public void setContent(String html) {
        HTMLDocument document = newDocument();
        try {
            // A read error leaves whatever was parsed before the failure in place. afterLoad runs
            // either way.
            kit.read(new StringReader(html), document, 0);
        } catch (IOException | BadLocationException e) {
        }
        afterLoad();
    }

    public void setSource(URL url) {
        // Stored before newDocument so that the new document resolves relative links against this
        // address.
        baseUrl = url;
        HTMLDocument document = newDocument();
        try (InputStream in = url.openStream()) {
            kit.read(in, document, 0);
        } catch (IOException | BadLocationException e) {
        }
        afterLoad();
    }

    private void afterLoad() {
        // Clearing the history here keeps a load from being undone step by step.
        undo.discardAllEdits();
        refreshHistory();
        if (spellCheck)
            new TextTokenizer(toHtml());
    }

    public String toHtml() {
        return write(0, getDocument().getLength());
    }

    private String write(int start, int length) {
        StringWriter writer = new StringWriter();
        try {
            // On failure, the result is whatever was written before the error, possibly an empty
            // string.
            kit.write(writer, getDocument(), start, length);
        } catch (IOException | BadLocationException e) {
        }
        return writer.toString();
    }

    public Thread exportPdf(java.io.File file) {
        // The export runs on its own thread. The thread is returned already started, so the caller
        // can join it.
        Thread thread = new Thread(new obnotia.administration.pdfexport.task.PdfExportTask(
                new obnotia.administration.editors.pdfexport.PDFExportSystem(editorPane, file)));
        thread.start();
        return thread;
    }

    public int getCurrentMode() {
        // Returns sourceMode (1) only while the source tab is selected, and DESIGN_MODE (0)
        // otherwise.
        return tabs.getSelectedComponent() == sourceEditorScrollPane ? sourceMode : DESIGN_MODE;
    }

    public void toggleMode() {
        // Does nothing when the editor was built without a source tab.
        if (tabs.indexOfComponent(sourceEditorScrollPane) == -1)
            return;
        tabs.setSelectedComponent(getCurrentMode() == sourceMode ? designScrollPane : sourceEditorScrollPane);
    }

    // carries the edit over when the design view and the source view are switched
    private void switchView() {
        ignoreEdits = true;
        if (getCurrentMode() == sourceMode) {
            // On entering the source view, the current HTML is written into the editor and
            // remembered, and the source undo history is cleared. On leaving it, the text is
            // reparsed only if it differs from what was remembered, so an untouched source keeps
            // the design document and its undo history.
            sourceText = toHtml();
            sourceEditor.setText(sourceText);
            sourceUndo.discardAllEdits();
        } else if (!sourceEditor.getText().equals(sourceText)) {
            setContent(sourceEditor.getText());
        }
        ignoreEdits = false;
        refreshHistory();
    }

    HtmlEditor getActiveHTMLEditor(ActionEvent e, HtmlEditorAction action) {
        // Null unless the action is aimed at the design pane.
        return action.getTargetComponent(e) == editorPane ? this : null;
    }

    HtmlEditor resolveActiveEditor(ActionEvent e, HtmlEditorAction action) {
        // Also accepts the source editor as a target. Any other target falls back to the
        // design-pane check, which gives null.
        return action.getTargetComponent(e) == sourceEditor ? this : getActiveHTMLEditor(e, action);
    }

    void refreshHistory() {
        // While not editable, undo and redo stay as setEditable left them. Otherwise each action
        // recomputes its own enabled state.
        if (!editorPane.isEditable())
            return;
        undoAction.updateEnabled();
        redoAction.updateEnabled();
    }

    void reportError(String message) {
        UIManager.getLookAndFeel().provideErrorFeedback(editorPane);
    }

    private void setParagraphAttribute(Object key, Object value) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        attributes.addAttribute(key, value);
        int start = editorPane.getSelectionStart();
        // The attribute is merged, not replaced. With an empty selection the range has length
        // zero, and the paragraph at the caret still gets it.
        getDocument().setParagraphAttributes(start, editorPane.getSelectionEnd() - start, attributes, false);
    }

    private void setCharacterAttribute(Object key, Object value) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        attributes.addAttribute(key, value);
        int start = editorPane.getSelectionStart();
        int end = editorPane.getSelectionEnd();
        // With no selection, the attribute goes into the kit's input attributes, so it applies to
        // the next text typed.
        if (start == end)
            kit.getInputAttributes().addAttributes(attributes);
        else
            getDocument().setCharacterAttributes(start, end - start, attributes, false);
    }

    void alignLeftParagraph() {
        setParagraphAttribute(StyleConstants.Alignment, StyleConstants.ALIGN_LEFT);
    }

    void alignCenterParagraph() {
        setParagraphAttribute(StyleConstants.Alignment, StyleConstants.ALIGN_CENTER);
    }

    void alignRightParagraph() {
        setParagraphAttribute(StyleConstants.Alignment, StyleConstants.ALIGN_RIGHT);
    }

    void alignJustifyParagraph() {
        setParagraphAttribute(StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED);
    }

    void increaseIndent() {
        indent(INDENT_STEP);
    }

    void decreaseIndent() {
        indent(-INDENT_STEP);
    }

    private void indent(float step) {
        // The new indent comes from the block at the selection start and is applied to every
        // selected paragraph. At 10 with a step of minus 20, the sum is minus 10, clamped to 0.
        Element paragraph = ((BaseUrlDocument) getDocument()).getBlockElement(editorPane.getSelectionStart());
        float left = StyleConstants.getLeftIndent(paragraph.getAttributes());
        setParagraphAttribute(StyleConstants.LeftIndent, Math.max(0f, left + step));
    }

    void setSuperscript() {
        Element run = getDocument().getCharacterElement(editorPane.getSelectionStart());
        // Toggles by the run at the selection start: the whole selection gets the opposite of that
        // run's superscript state.
        setCharacterAttribute(StyleConstants.Superscript, !StyleConstants.isSuperscript(run.getAttributes()));
    }

    void deleteOccured() {
        int start = editorPane.getSelectionStart();
        int end = editorPane.getSelectionEnd();
        // With no selection, one character after the caret is removed. At the document end,
        // nothing is removed.
        if (start == end && end < getDocument().getLength())
            end++;
        try {
            getDocument().remove(start, end - start);
        } catch (BadLocationException e) {
        }
    }

    void insertBreak() {
        try {
            // Pops and pushes nothing, so the break goes into the current paragraph at the caret.
            kit.insertHTML(getDocument(), editorPane.getCaretPosition(), "<" + HTML.Tag.BR + ">", 0, 0, HTML.Tag.BR);
        } catch (BadLocationException | IOException e) {
        }
    }

    void insertParagraph() {
        editorPane.replaceSelection("\n");
    }

    void insertWhiteSpace() {
        editorPane.replaceSelection("\u00a0");
    }

    void performEditorCommand() {
        toggleMode();
    }

    private Clipboard getClipboard() {
        return getToolkit().getSystemClipboard();
    }

    void copyFormattedSelection() {
        int start = editorPane.getSelectionStart();
        // The transferable carries both the selection's HTML and its plain text, and it also
        // serves as its own clipboard owner.
        TextTransferable transferable = new TextTransferable(write(start, editorPane.getSelectionEnd() - start));
        transferable.setContent(editorPane.getSelectedText());
        getClipboard().setContents(transferable, transferable);
    }

    void cutFormattedTextToClipboard() {
        copyFormattedSelection();
        editorPane.replaceSelection("");
    }

    private Object getClipboardData(DataFlavor flavor) {
        try {
            Transferable contents = getClipboard().getContents(this);
            // Null when the clipboard is empty, does not offer the flavor, or throws while being
            // read.
            if (contents != null && contents.isDataFlavorSupported(flavor))
                return contents.getTransferData(flavor);
        } catch (Exception e) {
        }
        return null;
    }

    void pastePlainTextFromClipboard(boolean keepLineBreaks) {
        Object text = getClipboardData(DataFlavor.stringFlavor);
        // Without keepLineBreaks, only '\n' is replaced with a space, so "a\nb" becomes "a b".
        if (text != null)
            editorPane.replaceSelection(keepLineBreaks ? text.toString() : text.toString().replace('\n', ' '));
    }

    void pasteFormattedParagraphsWithoutStyleFromClipboard() {
        Object text = getClipboardData(DataFlavor.stringFlavor);
        if (text == null)
            return;
        // The text is inserted with no attributes at the caret, after the selection has been
        // removed.
        editorPane.replaceSelection("");
        try {
            getDocument().insertString(editorPane.getCaretPosition(), text.toString(), null);
        } catch (BadLocationException e) {
        }
    }

    void pasteFilteredFormattedTextFromClipboard() {
        pasteFormatted(false);
    }

    void pasteFormattedTextFromClipboard() {
        pasteFormatted(true);
    }

    // clipboard RTF goes through ParsedText, HTML is inserted as it is; filtered leaves out the style rules
    private void pasteFormatted(boolean withStyles) {
        String html = null;
        try {
            // RTF is tried first. Creating the flavor can throw ClassNotFoundException, and in
            // that case the code goes on to the HTML flavor.
            Object rtf = getClipboardData(new DataFlavor("text/rtf; class=java.io.InputStream"));
            if (rtf instanceof InputStream) {
                ParsedText parsed = new ParsedText((InputStream) rtf);
                // Only the unfiltered paste adds the parsed style rules to the document's sheet.
                // Both kinds keep the parsed text.
                if (withStyles && parsed.styleBuffer != null)
                    getDocument().getStyleSheet().addRule(parsed.getStyle());
                html = parsed.textBuffer == null ? null : parsed.textBuffer.toString();
            }
        } catch (ClassNotFoundException e) {
        }
        // Falls back to HTML when there is no RTF or the parsed text is empty.
        if (html == null) {
            Object data = getClipboardData(DataFlavor.allHtmlFlavor);
            html = data == null ? null : data.toString();
        }
        // With neither RTF nor HTML available, the plain text is pasted with its line breaks kept.
        if (html == null) {
            pastePlainTextFromClipboard(true);
            return;
        }
        setMarkup(html);
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    public void addDocumentListener(DocumentListener listener) {
        // Stored as well as attached, so the listener carries over to documents loaded later.
        documentListeners.add(listener);
        getDocument().addDocumentListener(listener);
    }

    public JTextComponent getEditingComponent() {
        return editorPane;
    }

    public JTextComponent getTextPane() {
        return editorPane;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editorPane.setEnabled(enabled);
        sourceEditor.setEnabled(enabled);
        if (toolBar != null)
            toolBar.setEnabled(enabled);
    }

    public void setText(String html) {
        setContent(html);
    }

    // turns the commands that change the document off, or back on each to its action's own state
    public void setEditable(boolean editable) {
        editorPane.setEditable(editable);
        sourceEditor.setEditable(editable);
        // Undo and redo are among these commands, so they are switched off too. refreshHistory
        // then restores their real states when editable.
        for (Action command : commands)
            command.setEnabled(editable);
        refreshHistory();
        // Toolbar buttons follow their actions. Other toolbar components, such as the font and
        // style lists, follow the editable flag directly.
        if (toolBar != null)
            for (int i = 0; i < toolBar.getComponentCount(); i++)
                if (!(toolBar.getComponent(i) instanceof JButton))
                    toolBar.getComponent(i).setEnabled(editable);
    }

    public void setReadOnly(boolean readOnly) {
        setEditable(!readOnly);
    }

    private Element getBody() {
        // Looks up the BODY element of the current document. setHeader and setFooter insert
        // relative to it.
        return getDocument().getElement(getDocument().getDefaultRootElement(), StyleConstants.NameAttribute, HTML.Tag.BODY);
    }

    public void setHeader(String html) {
        try {
            // Inserted as the body's first content. setFooter puts its markup at the end of the
            // body instead.
            getDocument().insertAfterStart(getBody(), html);
        } catch (BadLocationException | IOException e) {
        }
    }

    public void setFooter(String html) {
        try {
            getDocument().insertBeforeEnd(getBody(), html);
        } catch (BadLocationException | IOException e) {
        }
    }

    // gives the link at the caret a new text
    public void setLinkText(String text) {
        Element run = getDocument().getCharacterElement(editorPane.getCaretPosition());
        // Acts only when the character run at the caret carries an A attribute.
        if (run.getAttributes().getAttribute(HTML.Tag.A) == null)
            return;
        SimpleAttributeSet attributes = new SimpleAttributeSet(run.getAttributes());
        try {
            // Replaces the whole run with the new text and gives it a copy of the run's
            // attributes, so the link's target is kept.
            getDocument().replace(run.getStartOffset(), run.getEndOffset() - run.getStartOffset(), text, attributes);
        } catch (BadLocationException e) {
        }
    }

    public void setHint(String hint) {
        hintLabel.setText(hint);
        // The label is shown only for a non-empty hint, so both null and "" hide it.
        hintLabel.setVisible(hint != null && hint.length() > 0);
    }

    public void setTooltip(String text) {
        editorPane.setToolTipText(text);
    }

    public void setSpellCheck(boolean spellCheck) {
        this.spellCheck = spellCheck;
        // Turning the check on tokenizes the current HTML straight away, and afterLoad repeats
        // this after every load.
        if (spellCheck)
            new TextTokenizer(toHtml());
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
        sourceEditor.setLineWrap(wordWrap);
        // The revalidate makes the pane lay out again with the changed viewport-width tracking.
        editorPane.revalidate();
    }

    public void setScrollable(boolean scrollable) {
        designScrollPane.setWheelScrollingEnabled(scrollable);
        setScrollbarsVisible(scrollable);
    }

    public void setScrollbarsVisible(boolean visible) {
        designScrollPane.setVerticalScrollBarPolicy(visible ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
                : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        designScrollPane.setHorizontalScrollBarPolicy(visible ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
                : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public void setToolbarVisible(boolean visible) {
        if (toolBar != null)
            toolBar.setVisible(visible);
    }

    // inserts markup at the caret, inside the element that holds it: the insert starts at an empty inline tag put
    // where the markup's body content begins, so no block around the caret is closed. At the start of a block it
    // leaves the elements that hold the character before and enters those that hold the caret's
    public void setMarkup(String markup) {
        editorPane.replaceSelection("");
        // An empty inline TT element that marks where the inserted content starts.
        String start = "<" + HTML.Tag.TT + "></" + HTML.Tag.TT + ">";
        int offset = editorPane.getCaretPosition(), popDepth = 0, pushDepth = 0;
        Element block = getDocument().getParagraphElement(offset);
        // At the start of a block other than the first, popDepth counts the levels to climb from
        // the previous paragraph until an element reaches past the caret. pushDepth counts the
        // levels from the caret's block up to that element. For two sibling paragraphs in the
        // body, both values come out as 1. Mid-paragraph, and at offset 0, both stay 0.
        if (offset > 0 && block.getStartOffset() == offset) {
            Element shared = getDocument().getParagraphElement(offset - 1);
            for (; shared.getEndOffset() <= offset; shared = shared.getParentElement())
                popDepth++;
            for (; block != shared; block = block.getParentElement())
                pushDepth++;
        }
        try {
            // Case-insensitive and dot-all, so a BODY start tag on any line and in any case
            // matches. The TT marker goes right after that tag, or at the very start when there is
            // no body tag.
            kit.insertHTML(getDocument(), offset, markup.replaceFirst("(?is)^(.*<" + HTML.Tag.BODY + "[^>]*>)?",
                    "$1" + start), popDepth, pushDepth, HTML.Tag.TT);
        } catch (BadLocationException | IOException e) {
        }
    }

    public void setStyleName(String className) {
        setParagraphAttribute(HTML.Attribute.CLASS, className);
    }

    public void clearSelection() {
        // Moving the caret to its own position collapses the selection.
        editorPane.setCaretPosition(editorPane.getCaretPosition());
    }

    public void appendText(String text) {
        try {
            getDocument().insertString(getDocument().getLength(), text, null);
        } catch (BadLocationException e) {
        }
    }

    public void selectAll() {
        editorPane.selectAll();
    }

    public int getSelectionStart() {
        return editorPane.getSelectionStart();
    }

    public int getSelectionEnd() {
        return editorPane.getSelectionEnd();
    }

    public String getSelectedText() {
        return editorPane.getSelectedText();
    }

    public String getTextRange(int start, int end) {
        try {
            // Gives "" when the range is out of bounds.
            return getDocument().getText(start, end - start);
        } catch (BadLocationException e) {
            return "";
        }
    }

    public String getRawRange(int start, int end) {
        return write(start, end - start);
    }

    public String getHtml() {
        return toHtml();
    }

    public String getDocumentSource() {
        // In source mode this is the source editor's own text, which is not parsed back into the
        // document until the view is switched.
        return getCurrentMode() == sourceMode ? sourceEditor.getText() : toHtml();
    }

    // the markup inside the body
    public String getBodyText() {
        String html = toHtml();
        // The start is just past the first '>' after "<body", and the end is the last "</body". If
        // no closing tag is found after the start, the result is "".
        int start = html.indexOf('>', html.indexOf("<" + HTML.Tag.BODY)) + 1;
        int end = html.lastIndexOf("</" + HTML.Tag.BODY);
        return start > 0 && end >= start ? html.substring(start, end).trim() : "";
    }

    public String getPlainText() {
        return getDocumentText().trim();
    }

    public String getDocumentText() {
        return getTextRange(0, getDocument().getLength());
    }

    public String getDocumentTitle() {
        Object title = getDocument().getProperty(Document.TitleProperty);
        return title == null ? "" : title.toString();
    }

    public void setTitle(String title) {
        getDocument().putProperty(Document.TitleProperty, title);
    }

    public void setBaseUrl(String url) {
        try {
            baseUrl = new URL(url);
            // A malformed address throws a MalformedURLException, which is an IOException, and
            // leaves both the stored base and the document unchanged.
            getDocument().setBase(baseUrl);
        } catch (IOException e) {
        }
    }

    public void applyStyleSheet(StyleSheet styleSheet, String sheetSource) {
        StyleSheet documentSheet = getDocument().getStyleSheet();
        if (styleSheet != null)
            documentSheet.addStyleSheet(styleSheet);
        if (sheetSource != null)
            documentSheet.addRule(sheetSource);
        if (styleList == null)
            return;
        Vector classNames = new Vector();
        // Offers the sheet's class selectors without their dot, so ".note" shows as "note".
        for (Enumeration names = documentSheet.getStyleNames(); names.hasMoreElements();) {
            String name = names.nextElement().toString();
            if (name.startsWith("."))
                classNames.add(name.substring(1));
        }
        styleList.setModel(new DefaultComboBoxModel(classNames));
    }

    public void setBackgroundImage(String url) {
        // Adds a body rule naming the image URL as given. The repaint shows the new background.
        getDocument().getStyleSheet().addRule(HTML.Tag.BODY + "{" + CSS.Attribute.BACKGROUND_IMAGE + ":url(" + url + ")}");
        editorPane.repaint();
    }

    public void setFontName(String name) {
        setCharacterAttribute(StyleConstants.FontFamily, name);
    }

    public void refresh() {
        int caret = editorPane.getCaretPosition();
        // Rebuilds the document from its own HTML, which also clears the undo history, and puts
        // the caret back, clamped to the new length.
        setContent(toHtml());
        editorPane.setCaretPosition(Math.min(caret, getDocument().getLength()));
    }
}
