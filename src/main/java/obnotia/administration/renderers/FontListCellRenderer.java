/*
 * Renders each font-list entry as a label that shows the font's name, drawn in that font when
 * possible and in a fixed fallback font otherwise. The entry string is turned into a font spec and
 * read with Font.decode. While BaseUrlDocument.flag is nonzero, the value is decoded as given and
 * only the colours are set. One label instance serves every cell, so a property that a path does
 * not set keeps the value from the previous cell.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class FontListCellRenderer extends JLabel implements ListCellRenderer {
    private final HtmlEditor editor;

    public FontListCellRenderer(HtmlEditor editor) {
        this.editor = editor;
        setOpaque(true);
    }

    /**
     * Entries are cast to String. With flag zero, a null value goes to the last branch, where
     * string concatenation turns it into the text "null" plus the suffix.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        int flag = BaseUrlDocument.flag;
        String fontSpec;
        if (flag != 0) {
            fontSpec = (String) value;
        } else if (value != null && ((String) value).startsWith(decrypt(""))) {
            // Entries with the fixed prefix are shown verbatim in a fixed font and return early,
            // skipping the name lookup and platform checks below.
            setOpaque(true);
            setText((String) value);
            setFont(Font.decode(decrypt("")));
            setBackground(isSelected ? SystemColor.textHighlight : Color.white);
            setForeground(isSelected ? Color.white : Color.black);
            return this;
        } else {
            // Other entries get a fixed suffix appended before decoding, so the spec passed to
            // Font.decode is entry plus suffix.
            fontSpec = ((String) value) + decrypt("");
        }
        Font font = Font.decode(fontSpec);
        setOpaque(true);
        if (flag == 0) {
            if (font == null) {
                setText(decrypt(""));
            } else if (font.getName().equals(decrypt(""))) {
                setText(decrypt(""));
            } else {
                setText(font.getName());
                String property = "";
                String otherProperty = "";
                // getProperty can throw, for example a SecurityException; a read that fails leaves
                // its variable at the empty initial value, and the catch lets rendering go on.
                try {
                    property = System.getProperty(decrypt(""));
                    otherProperty = System.getProperty(decrypt(""));
                } catch (Throwable th) {
                }
                // On matching platforms with certain default fonts the label keeps its current font
                boolean keepCurrentFont = property.toLowerCase().indexOf(decrypt("")) != -1
                        && otherProperty.startsWith("")
                        && (HtmlEditor.defaultFont.startsWith(decrypt("")) || HtmlEditor.defaultFont.startsWith(decrypt("")));
                // When keepCurrentFont holds, no setFont runs, so the label keeps whatever font
                // the previous cell left on it.
                if (!keepCurrentFont) {
                    // canDisplayUpTo returns -1 only when every character has a glyph; if the
                    // third character is missing it returns 2, and the name is drawn in the
                    // fallback font instead.
                    if (font.canDisplayUpTo(font.getName()) != -1) {
                        setFont(Font.decode(decrypt("")));
                    } else if (this.editor.fontRenderingEnabled) {
                        setFont(font);
                    } else {
                        setFont(Font.decode(decrypt("")));
                    }
                }
            }
        }
        // Selected rows get the system highlight background with white text, and all other rows
        // get black on white.
        setBackground(isSelected ? SystemColor.textHighlight : Color.white);
        setForeground(isSelected ? Color.white : Color.black);
        return this;
    }

    /**
     * XORs each character with a key picked by i % 5, so position 7 uses the same key as position
     * 2; applying it twice restores the input.
     */
    private static String decrypt(String str) {
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int length = chars.length;
        int i = 0;
        // XOR every character with a repeating five-value key
        do {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 17 : 'L' : ';' : 14 : 23));
            i++;
        } while (i < length);
        return new String(chars);
    }
}
