/*
 * Parses RTF character by character with a scanner for text, backslash, control word, parameter,
 * hex escape and binary run. It routes text, control words, groups and binary data to the
 * destination of the current group, a NestedWriter or a TableWriter. Keywords such as rtf, fonttbl
 * or colortbl install a new destination. A closing brace restores the destination recorded when
 * the group opened and closes the one it replaces. groupState holds per-group state and is
 * snapshotted on a stack at each opening brace. close finishes the parse and joins the start and
 * end buffers into headerBuffer and footerBuffer.
 */
package obnotia.administration.renderers.html;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Reads RTF and hands its text, keywords, groups and binary data to the destination of the
 * current group; the destinations write HTML into the buffers.
 */
class RenderState extends EscapingOutputStream {
    static int decodeCount;
    static Class resourceClass;
    /** keyword to {@link BaseAttribute} */
    static final Hashtable attributes = new Hashtable();
    /**
     * Control symbols and words that stand for one piece of text, such as \{ for a brace or
     * \emdash for an em dash, checked before any other keyword handling.
     */
    private static final Hashtable specials = new Hashtable();
    /**
     * Code page for \'hh escapes: each escape is one byte decoded with it.
     */
    private static final Charset ANSI = Charset.forName("windows-1252");

    StyledDocument document;
    Hashtable fontTable = new Hashtable();
    Hashtable charsetTable = new Hashtable();
    Color[] colorTable;
    Style[] regularStyles;
    Style[] orphanStyles;
    Style[] implicitStyles;

    StringBuffer output = new StringBuffer();
    StringBuffer textBuffer;
    StringBuffer startBuffer;
    StringBuffer endBuffer;
    StringBuffer startBodyBuffer;
    StringBuffer endBodyBuffer;
    StringBuffer headerBuffer;
    StringBuffer styleBuffer;
    StringBuffer scriptBuffer;
    StringBuffer footerBuffer;

    boolean paragraphOpen, ignoreText, skipText, preformatted, trimmed, inBody, inList, inHeader, pendingBreak,
            lastWasNewline, sawTag, handleOnce, inputHandled, suppressing, autoFlush, bodyOpen, textOpen,
            listOpen, tableOpen;
    String pendingText = "";
    String lastTag;
    float marginTop = -1f;
    float marginBottom = -1f;
    Hashtable attributesMap = new Hashtable();

    boolean inTable, rowStarted, blockOpen, cellReady, suppressStart, skipping;
    int currentDepth, baseDepth, spacing;
    Vector cells = new Vector();
    Vector rowCells = new Vector();
    Vector colors = new Vector();
    Vector classes = new Vector();
    Vector ids = new Vector();
    /** the destination of the current group */
    Object currentDestination;
    Hashtable nested = new Hashtable();

    /** state of the current group: destination ("dst"), attribute sets, unicode skip ("uc") */
    Hashtable groupState = new Hashtable();
    /**
     * One shallow clone of groupState per open brace, so the attribute sets inside are shared
     * until a destination replaces them.
     */
    private final Stack groups = new Stack();

    private static final int TEXT = 0, BACKSLASH = 1, WORD = 2, NUMBER = 3, HEX = 4, BINARY = 5;
    private int scan = TEXT;
    /**
     * Text gathered since the last flush; it reaches the destination only at a brace, a
     * non-character keyword or close, so runs of characters arrive as one string.
     */
    private final StringBuffer pending = new StringBuffer();
    private final StringBuffer word = new StringBuffer();
    private int number;
    private boolean negative;
    private int hex;
    private int hexDigits;
    private int binaryLeft;
    private ByteArrayOutputStream binary;
    private int skipChars;
    /**
     * Set by \* and cleared by the next keyword; if that keyword goes unhandled, the rest of its
     * group is suppressed.
     */
    private boolean starred;
    /**
     * Right edge of the previous cell in the row, so cellx values can be turned into widths.
     */
    private int cellEdge;
    private Color cellColor;

    static {
        // Keyword table of character toggles and paragraph alignment, indents and spacing; the
        // level tells BaseRenderer which set to change.
        int c = BaseAttribute.CHARACTER, p = BaseAttribute.PARAGRAPH;
        add(new BooleanAttribute(c, StyleConstants.Bold, "b"));
        add(new BooleanAttribute(c, StyleConstants.Italic, "i"));
        add(new BooleanAttribute(c, StyleConstants.Underline, "ul"));
        add(new ObjectAttribute(c, StyleConstants.Underline, "ulnone", Boolean.FALSE));
        add(new BooleanAttribute(c, StyleConstants.StrikeThrough, "strike"));
        add(new BooleanAttribute(c, StyleConstants.Subscript, "sub"));
        add(new BooleanAttribute(c, StyleConstants.Superscript, "super"));
        add(new ObjectAttribute(p, StyleConstants.Alignment, "ql", StyleConstants.ALIGN_LEFT));
        add(new ObjectAttribute(p, StyleConstants.Alignment, "qr", StyleConstants.ALIGN_RIGHT));
        add(new ObjectAttribute(p, StyleConstants.Alignment, "qc", StyleConstants.ALIGN_CENTER));
        add(new ObjectAttribute(p, StyleConstants.Alignment, "qj", StyleConstants.ALIGN_JUSTIFIED));
        add(NumberAttribute.of(p, StyleConstants.LeftIndent, "li", 0));
        add(NumberAttribute.of(p, StyleConstants.RightIndent, "ri", 0));
        add(NumberAttribute.of(p, StyleConstants.FirstLineIndent, "fi", 0));
        add(NumberAttribute.of(p, StyleConstants.SpaceAbove, "sb", 0));
        add(NumberAttribute.of(p, StyleConstants.SpaceBelow, "sa", 0));
        // Pairs of keyword and the text it stands for, read two at a time below.
        String[] symbols = {"\\", "\\", "{", "{", "}", "}", "~", "\u00a0", "_", "\u2011", "tab", "\t",
                "bullet", "\u2022", "emdash", "\u2014", "endash", "\u2013", "lquote", "\u2018", "rquote", "\u2019",
                "ldblquote", "\u201c", "rdblquote", "\u201d"};
        for (int i = 0; i < symbols.length; i += 2) {
            specials.put(symbols[i], symbols[i + 1]);
        }
    }

    private static void add(BaseAttribute attribute) {
        attributes.put(attribute.keyword, attribute);
    }

    RenderState(StyledDocument document) {
        this.document = document;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need no
     * catch.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    void log(String message) {
    }

    void read(InputStream in) throws IOException {
        writeStream(in);
    }

    /** Makes the given destination the one of the current group. */
    void setHandler(Object destination) {
        currentDestination = destination;
        groupState.put("dst", destination);
    }

    protected void writeEscaped(int c) throws IOException {
        writeChar((char) c);
    }

    protected void writeChar(char c) throws IOException {
        switch (scan) {
            // A \bin run takes exactly binaryLeft characters verbatim, braces and backslashes
            // included, then hands all bytes over at once.
            case BINARY:
                binary.write(c);
                if (--binaryLeft == 0) {
                    scan = TEXT;
                    if (currentDestination instanceof NestedWriter) {
                        ((NestedWriter) currentDestination).handleBinary(binary.toByteArray());
                    } else if (currentDestination instanceof TableWriter) {
                        ((TableWriter) currentDestination).applyBytes(binary.toByteArray());
                    }
                }
                return;
            case BACKSLASH:
                // \' starts a two-digit hex escape, a letter starts a control word, and any other
                // character is a control symbol such as \{ or \~, handled at once.
                if (c == '\'') {
                    scan = HEX;
                    hex = hexDigits = 0;
                } else if (Character.isLetter(c)) {
                    word.setLength(0);
                    word.append(c);
                    scan = WORD;
                } else {
                    scan = TEXT;
                    keyword(String.valueOf(c), false, 0);
                }
                return;
            case WORD:
                if (Character.isLetter(c)) {
                    word.append(c);
                    return;
                }
                // A digit or minus ends the letters and starts the parameter; the minus only sets
                // the sign, so \li-360 gives -360.
                if (c == '-' || Character.isDigit(c)) {
                    negative = c == '-';
                    number = negative ? 0 : c - '0';
                    scan = NUMBER;
                    return;
                }
                scan = TEXT;
                keyword(word.toString(), false, 0);
                // A space delimiter belongs to the control word and is dropped; any other
                // terminator is scanned again as ordinary input.
                if (c != ' ') {
                    writeChar(c);
                }
                return;
            case NUMBER:
                if (Character.isDigit(c)) {
                    // Digits accumulate in an int with no limit, so a very long parameter wraps
                    // around.
                    number = number * 10 + (c - '0');
                    return;
                }
                scan = TEXT;
                keyword(word.toString(), true, negative ? -number : number);
                if (c != ' ') {
                    writeChar(c);
                }
                return;
            case HEX:
                // Character.digit gives -1 for a non-hex character, which still counts as a digit;
                // \'e9 gives 14*16+9 = 233, decoded as one windows-1252 byte.
                hex = hex * 16 + Character.digit(c, 16);
                if (++hexDigits == 2) {
                    scan = TEXT;
                    addText(new String(new byte[] {(byte) hex}, ANSI));
                }
                return;
            default:
                if (c == '\\') {
                    scan = BACKSLASH;
                } else if (c == '{') {
                    beginGroup();
                } else if (c == '}') {
                    endGroup();
                } else if (c != '\r' && c != '\n') {
                    addText(String.valueOf(c));
                }
        }
    }

    private void addText(String text) {
        if (skipChars > 0) {
            skipChars--;
        } else {
            pending.append(text);
        }
    }

    private void flushText() {
        if (pending.length() == 0) {
            return;
        }
        String text = pending.toString();
        pending.setLength(0);
        // A NestedWriter receives the text as content, and a TableWriter parses it as color
        // entries; any other destination, or none, loses it.
        if (currentDestination instanceof NestedWriter) {
            ((NestedWriter) currentDestination).handleText(text);
        } else if (currentDestination instanceof TableWriter) {
            ((TableWriter) currentDestination).parseColors(text);
        }
    }

    private void beginGroup() {
        flushText();
        // Unicode fallback skipping never runs past a brace.
        skipChars = 0;
        // The snapshot is pushed before the destination's beginGroup, so it keeps the outer
        // group's sets and destination.
        groups.push(groupState.clone());
        if (currentDestination instanceof NestedWriter) {
            ((NestedWriter) currentDestination).beginGroup();
        } else if (currentDestination instanceof TableWriter) {
            ((TableWriter) currentDestination).register();
        }
    }

    private void endGroup() {
        flushText();
        skipChars = 0;
        // An unmatched closing brace is ignored.
        if (groups.isEmpty()) {
            return;
        }
        Hashtable restored = (Hashtable) groups.pop();
        Object destination = restored.get("dst");
        // A group that installed its own destination ends it here: that destination is closed
        // before the outer one becomes current again.
        if (destination != currentDestination) {
            closeDestination();
            currentDestination = destination;
        }
        groupState = restored;
        if (currentDestination instanceof NestedWriter) {
            ((NestedWriter) currentDestination).endGroup(restored);
        } else if (currentDestination instanceof TableWriter) {
            ((TableWriter) currentDestination).applyAttributes(restored);
        }
    }

    private void closeDestination() {
        if (currentDestination instanceof NestedWriter) {
            ((NestedWriter) currentDestination).close();
        } else if (currentDestination instanceof TableWriter) {
            ((TableWriter) currentDestination).writeTable();
        }
    }

    private void keyword(String keyword, boolean hasNumber, int value) {
        // A control word inside a Unicode fallback counts as one skipped unit and is not acted on.
        if (skipChars > 0) {
            skipChars--;
            return;
        }
        Object special = hasNumber ? null : specials.get(keyword);
        if (special != null) {
            pending.append(special);
            return;
        }
        // The value becomes one UTF-16 code unit; RTF writes values above 32767 as negatives,
        // which the char cast wraps back, so -4064 gives 61472.
        if (hasNumber && keyword.equals("u")) {
            pending.append((char) value);
            Integer skip = (Integer) groupState.get("uc");
            // The group's uc value sets how many fallback units follow; without it, one unit is
            // skipped.
            skipChars = skip == null ? 1 : skip.intValue();
            return;
        }
        flushText();
        // ignorable records whether the keyword just before this one was \*; starred is cleared so
        // it covers only one keyword.
        boolean ignorable = starred;
        starred = false;
        if (keyword.equals("*")) {
            starred = true;
            return;
        }
        if (hasNumber && keyword.equals("uc")) {
            groupState.put("uc", new Integer(value));
            return;
        }
        if (hasNumber && keyword.equals("bin")) {
            // \bin0 or a negative count leaves the scanner in text mode.
            if (value > 0) {
                binary = new ByteArrayOutputStream();
                binaryLeft = value;
                scan = BINARY;
            }
            return;
        }
        if (keyword.equals("shppict")) {
            return;
        }
        // While suppressing is set, no keyword opens a new destination.
        Object destination = suppressing ? null : destination(keyword);
        if (destination != null) {
            setHandler(destination);
            return;
        }
        // Row bookkeeping sees every keyword that gets here, whatever the current destination is.
        table(keyword, value);
        boolean handled = false;
        if (currentDestination instanceof NestedWriter) {
            handled = hasNumber ? ((NestedWriter) currentDestination).handleKeyword(keyword, value)
                    : ((NestedWriter) currentDestination).handleKeyword(keyword);
        } else if (currentDestination instanceof TableWriter) {
            handled = hasNumber ? ((TableWriter) currentDestination).setColorComponent(keyword, value)
                    : ((TableWriter) currentDestination).acceptsName(keyword);
        }
        // An unknown keyword marked with \* sends the rest of its group to a SuppressedWriter;
        // baseDepth records the group depth at that point.
        if (!handled && ignorable) {
            baseDepth = groups.size();
            setHandler(new SuppressedWriter(this, baseDepth));
        }
    }

    /** The destination a keyword opens, or null. */
    private Object destination(String keyword) {
        if (keyword.equals("rtf")) {
            return new HtmlWriter(this);
        } else if (keyword.equals("fonttbl")) {
            return new FontMapper(this);
        } else if (keyword.equals("colortbl")) {
            return new ColorTableWriter(this);
        } else if (keyword.equals("stylesheet")) {
            return new StyleTableWriter(this);
        } else if (keyword.equals("pict")) {
            return new StyledTextRenderer(this);
        } else if (keyword.startsWith("header")) {
            // headerf and footerf pass false as the second argument; every other keyword starting
            // with header or footer passes true.
            return new ParagraphStartWriter(this, !keyword.equals("headerf"));
        } else if (keyword.startsWith("footer")) {
            return new ParagraphEndWriter(this, !keyword.equals("footerf"));
        } else if (keyword.equals("fromhtml")) {
            return new TagFilterWriter(this, true);
        } else if (keyword.equals("trowd")) {
            // A row definition resets the cell edge, widths and colors before its cellx keywords
            // arrive.
            cellEdge = 0;
            rowCells.removeAllElements();
            colors.removeAllElements();
            return new ParagraphWriter(this);
        } else if (keyword.equals("info") || keyword.equals("nonshppict")) {
            baseDepth = groups.size();
            return new SuppressedWriter(this, baseDepth);
        }
        return null;
    }

    /** Keeps the cells of the current table row. */
    private void table(String keyword, int value) {
        if (keyword.equals("intbl")) {
            suppressStart = true;
        } else if (keyword.equals("clcbpat") && colorTable != null && value >= 0 && value < colorTable.length) {
            cellColor = colorTable[value];
        } else if (keyword.equals("cellx")) {
            // cellx gives a cell's right edge from the row start, so widths are differences:
            // cellx1440 then cellx4320 give 1440 and 2880.
            rowCells.addElement(new Integer(value - cellEdge));
            // The color from the last clcbpat before this cellx, or null; it is cleared so it does
            // not carry into the next cell.
            colors.addElement(cellColor);
            cellEdge = value;
            cellColor = null;
        }
    }

    public void close() throws IOException {
        // A control word still being read at the end of input is finished as if a delimiter
        // followed.
        if (scan == WORD || scan == NUMBER) {
            boolean hasNumber = scan == NUMBER;
            scan = TEXT;
            keyword(word.toString(), hasNumber, negative ? -number : number);
        }
        flushText();
        // Every open group is closed, so each nested destination gets its close or writeTable
        // call.
        while (!groups.isEmpty()) {
            endGroup();
        }
        closeDestination();
        currentDestination = null;
        textBuffer = output;
        // Missing start or end buffers add nothing, so headerBuffer and footerBuffer are never
        // null after close.
        headerBuffer = join(startBuffer, startBodyBuffer);
        footerBuffer = join(endBodyBuffer, endBuffer);
        styleBuffer = new StringBuffer();
        scriptBuffer = new StringBuffer();
    }

    private static StringBuffer join(StringBuffer first, StringBuffer second) {
        StringBuffer joined = new StringBuffer();
        if (first != null) {
            joined.append(first);
        }
        if (second != null) {
            joined.append(second);
        }
        return joined;
    }
}
