/*
 * Turns one run of styled text into markup appended to the RenderState output buffer. writeText
 * reads background, underline, strike-through, an extra named attribute, font family, size,
 * colour, bold, italic, superscript and subscript from the AttributeSet. It joins them into an
 * opening string, wraps the data with matching closing pieces, and builds each fixed fragment
 * through the private unscramble helper. RenderFlags.mode selects between the full path (mode 0)
 * and a reduced one. writeStyle and lineBreak emit nothing.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssUtils;

/**
 * Writes styled text as markup into the document's text buffer.
 */
class HtmlWriter
        extends ParagraphRenderer
        implements NestedWriter {

    /**
     * Shared with the ParagraphRenderer superclass; writeText reads its preformatted flag and
     * appends to its output buffer.
     */
    private final RenderState state;

    HtmlWriter(RenderState state) {
        super(state);
        this.state = state;
    }

    public void writeText(String data, AttributeSet a) {
        int mode = RenderFlags.mode;
        String back = "";
        // A background entry is emitted only when the set yields a Background value, so runs
        // without one carry no background colour.
        if (a.getAttribute(StyleConstants.Background) != null) {
            back = unscramble("") + CssUtils.colorToString(StyleConstants.getBackground(a));
        }
        String underline = "";
        boolean underlined = StyleConstants.isUnderline(a);
        // Outside mode 0 underline stays empty, so struck text gets only the strike value there.
        if (mode == 0 && underlined)
            underline = unscramble("");
        String strike = "";
        boolean struck = StyleConstants.isStrikeThrough(a);
        // underline and strike-through together share one value
        if (mode == 0 && struck && underlined)
            underline = unscramble("");
        else if (struck)
            strike = unscramble("");
        String special = "";
        if (mode == 0 && a.getAttribute(unscramble("")) != null)
            special = unscramble("") + (String) a.getAttribute(unscramble(""));
        String face = null;
        face = StyleConstants.getFontFamily(a);
        String fontStart = "";
        // Presence is tested with getAttribute because StyleConstants.getFontFamily returns a
        // default family even when none is set. Only in mode 0 with no family does the opening
        // string leave out the face.
        if (a.getAttribute(StyleConstants.FontFamily) == null && mode == 0) {
            fontStart =
                    (unscramble("") + StyleConstants.getFontSize(a) +
                    unscramble("") + CssUtils.colorToString(StyleConstants.getForeground(a)) +
                    back +
                    underline +
                    strike +
                    unscramble("")
                    + (StyleConstants.isBold(a) ? unscramble("") : unscramble("")) +
                    unscramble("") +
                    (StyleConstants.isItalic(a) ? unscramble("") : unscramble("")) +
                    special + unscramble(""));
        } else {
            // Every mode other than 0 lands here; the bold and italic slots are then filled with
            // empty strings.
            fontStart =
                    (new StringBuffer().append(unscramble("")).append(face).
                    append(unscramble("")).append(StyleConstants.getFontSize(a)).append(unscramble("")).
                    append(CssUtils.colorToString(StyleConstants.getForeground(a))).
                    append(back).append(underline).
                    append(strike)).append(unscramble("")).
                    append(mode == 0 ? (StyleConstants.isBold(a) ? unscramble("") : unscramble("")) : "").
                    append(unscramble("")).
                    append(mode == 0 ? (StyleConstants.isItalic(a) ? unscramble("") : unscramble("")) : "").
                    append(special).
                    append(unscramble("")).toString();

        }
        String superStart = "";
        String superEnd = "";

        // Outside mode 0 superStart stays empty while superEnd is still set, so only the closing
        // piece is written.
        if (mode == 0) {
            if (StyleConstants.isSuperscript(a)) {
                superStart = unscramble("");
                superEnd = unscramble("");
            }
        } else superEnd = unscramble("");

        String subStart = "";
        String subEnd = "";
        // Starts as the subscript flag. In mode 0 it is recomputed from the data after rewriting,
        // so there it ends up meaning "whitespace only". In other modes it keeps the subscript
        // meaning.
        boolean isBlank = StyleConstants.isSubscript(a);
        if (mode == 0) {
            if (isBlank) {
                subStart = unscramble("");
                subEnd = unscramble("");
            }
            // Tabs are replaced before the blank test, so a run holding only tabs is still judged
            // by the replaced text.
            data = CssUtils.replace(data, "\t", unscramble(""));
            // The second replacement is skipped for whitespace-only data, leaving such runs as
            // they came after tab replacement.
            if (!data.trim().equals(""))
                data = CssUtils.replace(data, unscramble(""), unscramble(""));
            // The prefix wraps the data only in preformatted state and only when a prefix exists.
            if (state.preformatted && this.prefix != null)
                data = unscramble("") + this.prefix + "" + data + unscramble("");
            isBlank = data.trim().equals("");
        }

        // In mode 0 blank text is appended bare and the method returns without any font wrapper.
        // In other modes a subscript run is appended bare and then appended again inside the
        // wrapper below.
        if (isBlank) {
            state.output.append(data);
            if (mode == 0) return;
        }
        // Order matters for nesting: font open, superscript open, subscript open, data, subscript
        // close, superscript close, font close.
        state.output.append(fontStart + superStart + subStart + data + subEnd + superEnd + unscramble(""));
    }

    public void writeStyle(AttributeSet s, AttributeSet delta) {
    }

    public void lineBreak() {
    }

    /**
     * Empty input returns at once because the do-while would otherwise read index 0 of an empty
     * array. Each character i is XORed with the mask at i % 5, so applying it twice restores the
     * input. Example: 'A' (0x41) at position 0 XORed with '+' (0x2B) gives 'j' (0x6A).
     */
    private static String unscramble(String text) {
        if (text.isEmpty()) return text;
        char[] source = text.toCharArray();
        int length = source.length;
        int i = 0;
        do {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = '+';
                break;
                case 1:
                    mask = '(';
                break;
                case 2:
                    mask = 'r';
                break;
                case 3:
                    mask = '\u0011';
                break;
                default:
                    mask = '\u0019';
            }
            source[i] = (char) (source[i] ^ mask);
            i++;
        } while (i < length);
        return new String(source);
    }
}
