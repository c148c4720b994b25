/*
 * Rewrites HTML-like text by parsing each style block it finds into a Swing StyleSheet, building a
 * table from selector to declaration text, and replacing references to those selectors in the text
 * with that declaration text. CssUtils.isStringMode() picks one of two paths: string mode rewrites
 * immutable Strings through CssUtils.replace and replaceExcept, while buffer mode edits the shared
 * buffer original. In buffer mode, matches are found in the parallel lowercase copy lowerOriginal,
 * and both buffers are edited at the same range. The fields original, lowerOriginal, styleSheet,
 * styles and output are shared by all methods. Strip mode removes selector references instead of
 * inlining them, then cleans the buffer.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class CssInliner
{
    /**
     * Working text; in buffer mode every replacement edits it in place, and convert returns it.
     */
    StringBuffer original;
    /**
     * Lowercased twin of original; edits are applied to both at the same range, so an index found
     * here is valid in original.
     */
    StringBuffer lowerOriginal;
    /**
     * Replaced by a fresh StyleSheet for each style block, so it holds only the rules of the
     * current block.
     */
    StyleSheet styleSheet;
    /**
     * Maps selector keys to declaration text. It is created only in the constructor, so entries
     * from every block and every convert call accumulate, and a later rule for the same key
     * overwrites the earlier one.
     */
    Hashtable styles;
    /**
     * Scratch buffer that appendOutput writes to; it is reset before each appendStyleAttributes
     * call.
     */
    StringBuffer output;
    boolean stripMode;

    public CssInliner()
    {
        styles = new Hashtable();

        stripMode = false;
    }

    public String convert(String s)
    {
        // In string mode the buffers are still filled, but the result is built from the String s
        // and the buffers are not returned.
        if(CssUtils.isStringMode())
        {
            original = new StringBuffer(s);
            lowerOriginal = new StringBuffer(s.toLowerCase());
            s = processStyleBlocks(s);
            s = CssUtils.replace(s, decode(""), "");
            s = CssUtils.replace(s, decode(""), "");
            s = CssUtils.replace(s, decode(""), "");
            s = CssUtils.replace(s, decode(""), "");
            s = CssUtils.replace(s, decode(""), decode(""));
            s = CssUtils.replace(s, decode(""), decode(""));
            s = CssUtils.replace(s, decode(""), "");
            s = CssUtils.replace(s, decode(""), "");
            return s;
        }
        try
        {
            original = new StringBuffer(s);
            lowerOriginal = new StringBuffer(s.toLowerCase());
            // The style table must be built and applied to the text before the fixed replacements
            // that follow run.
            loadStyleSheet();
            applyMarkupFixes();
            applyFormatFixes();
            applySpanFixes();
            // cleanBuffer edits original and returns the same buffer.
            if(stripMode)
                original = cleanBuffer();
        }
        catch(Throwable throwable)
        {
            // Any Throwable is only printed, so original is returned with whatever edits were made
            // before the failure.
            throwable.printStackTrace();
        }
        return original.toString();
    }

    void applyMarkupFixes()
    {
        replaceIgnoreCase(original, decode(""), "");
        replaceIgnoreCase(original, decode(""), "");
    }

    void applyTextFixes()
    {
        replaceIgnoreCase(original, decode(""), decode(""));
        replaceIgnoreCase(original, decode(""), decode(""));
    }

    void applyFormatFixes()
    {
        replaceIgnoreCase(original, decode(""), "");
        replaceIgnoreCase(original, decode(""), "");
    }

    void applySpanFixes()
    {
        replaceIgnoreCase(original, decode(""), "");
        replaceIgnoreCase(original, decode(""), "");
    }

    /**
     * Searches lowerOriginal rather than buffer for target, trying it as given, then lowercased,
     * then uppercased. Each match is replaced at the same range in both buffers, so buffer must be
     * aligned with lowerOriginal.
     */
    void replaceIgnoreCase(StringBuffer buffer, String target, String replacement)
    {
        if(CssUtils.isStringMode())
        {
            String replaced = CssUtils.replace(buffer.toString(), target, replacement);
            new StringBuffer(replaced);
            // lowerOriginal is rebuilt from the replaced text so later case-insensitive searches
            // see the new content.
            lowerOriginal = new StringBuffer(replaced.toLowerCase());
            return;
        }
        int i = 0;
        StringBuffer lowerBuffer = lowerOriginal;
        while(i != -1)
        {
            int j = lowerBuffer.indexOf(target, i);
            if(j == -1)
                j = lowerBuffer.indexOf(target.toLowerCase(), i);
            if(j == -1)
                j = lowerBuffer.indexOf(target.toUpperCase(), i);
            if(j == -1)
            {
                i = -1;
            } else
            {
                lowerBuffer.replace(j, j + target.length(), replacement);
                buffer.replace(j, j + target.length(), replacement);
            }
        }
    }

    /**
     * Works like replaceIgnoreCase, but when suffixes is non-null a match is replaced only if the
     * lowercase text right after it equals one suffix. For example, with target x and suffixes {"
     * "} in "x y xz", the x at 0 is replaced and the x at 4 is skipped.
     */
    void replaceIgnoreCaseExcept(StringBuffer buffer, String target, String replacement, String suffixes[])
    {
        if(CssUtils.isStringMode())
        {
            String replaced = CssUtils.replaceExcept(buffer.toString(), target, replacement, suffixes);
            new StringBuffer(replaced);
            lowerOriginal = new StringBuffer(replaced.toLowerCase());
            return;
        }
        int i = 0;
        StringBuffer lowerBuffer = lowerOriginal;
        while(i != -1)
        {
            int j = lowerBuffer.indexOf(target, i);
            if(j == -1)
                j = lowerBuffer.indexOf(target.toLowerCase(), i);
            if(j == -1)
                j = lowerBuffer.indexOf(target.toUpperCase(), i);
            if(j == -1)
            {
                i = -1;
                continue;
            }
            if(suffixes != null)
            {
                // only replace where one of the given suffixes follows the match
                boolean matched = false;
                for(int k = 0; k < suffixes.length; k++)
                {
                    int l = suffixes[k].length();
                    // A suffix longer than the remaining text counts as no match, which keeps
                    // substring inside the buffer.
                    if(j + target.length() + l <= lowerBuffer.length())
                    {
                        String following = lowerBuffer.substring(j + target.length(), j + target.length() + l);
                        // Because the comparison is against the lowercased buffer, a suffix
                        // containing uppercase letters never matches.
                        if(following.equals(suffixes[k]))
                        {
                            matched = true;
                            break;
                        }
                    }
                }
                if(!matched)
                {
                    // Steps one character past a rejected match so the same occurrence is not
                    // found again.
                    i = j + 1;
                    continue;
                }
            }
            lowerBuffer.replace(j, j + target.length(), replacement);
            buffer.replace(j, j + target.length(), replacement);
            // The resume point is measured in the already edited buffer, so it moves by the target
            // length, not the replacement length.
            i = j + target.length();
        }
    }

    /**
     * String counterpart of loadStyleSheet. It pairs a start marker with the next end marker and
     * parses the text between them as rules. applyStyles then rewrites the whole string before the
     * next pair is sought after the previous end. If either marker is missing, s is returned
     * unchanged.
     */
    String processStyleBlocks(String s)
    {
        try
        {
            int i = s.indexOf(decode(""));
            int j = s.indexOf(decode(""));
            if(i == -1)
                return s;
            if(j == -1)
                return s;
            while(i != -1)
            {
                // The rule text runs from the start marker to eight characters past the end
                // marker's index.
                String rule = s.substring(i, j + 8);
                styleSheet = new StyleSheet();
                styleSheet.addRule(rule);
                s = applyStyles(s);
                i = s.indexOf(decode(""), j);
                j = s.indexOf(decode(""), i);
            }
            return s;
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
        return s;
    }

    /**
     * In string mode this delegates to processStyleBlocks and stores its result back into
     * original. Otherwise it loops over the same marker pairs and lets buildStyleTable edit
     * original.
     */
    void loadStyleSheet()
    {
        if(CssUtils.isStringMode())
        {
            original = new StringBuffer(processStyleBlocks(original.toString()));
            return;
        }
        try
        {
            int j = original.indexOf(decode(""));
            int k = original.indexOf(decode(""));
            if(j == -1)
                return;
            if(k == -1)
                return;
            while(j != -1)
            {
                String rule = original.substring(j, k + 8);
                styleSheet = new StyleSheet();
                styleSheet.addRule(rule);
                buildStyleTable();
                j = original.indexOf(decode(""), k);
                k = original.indexOf(decode(""), j);
            }
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Builds default declarations from the style with the empty name, then stores prefix,
     * defaults, own attributes and suffix for every style name under that name. Finally it
     * rewrites s with the whole table, not just this block's selectors.
     */
    public String applyStyles(String s)
    {
        Vector vector = new Vector();
        StyleSheet stylesheet = styleSheet;
        Enumeration enumeration = stylesheet.getStyleNames();
        output = new StringBuffer();
        appendStyleAttributes("", stylesheet.getStyle(""), false);
        String defaults = output.toString();
        if(defaults == null)
            defaults = "";
        else
            defaults = (new StringBuffer()).append(defaults).append("").toString();
        while(enumeration.hasMoreElements())
        {
            String selector = (String)enumeration.nextElement();
            output = new StringBuffer();
            appendStyleAttributes(selector, stylesheet.getStyle(selector), false);
            String declarations = (new StringBuffer()).append(decode("")).append(defaults).append(output.toString()).append("").toString();
            if(selector.indexOf("") != -1)
                selector = selector.substring(selector.indexOf("") + 1);
            styles.put(selector, declarations);
            if(!selector.equals(decode("")))
                vector.addElement(selector);
        }
        return replaceStyledText(s);
    }

    /**
     * Buffer-mode twin of applyStyles: it fills styles the same way, applies every stored selector
     * to original, and returns the keys that differ from one fixed constant.
     */
    public Vector buildStyleTable()
    {
        Vector vector = new Vector();
        StyleSheet stylesheet = styleSheet;
        Enumeration enumeration = stylesheet.getStyleNames();
        output = new StringBuffer();
        appendStyleAttributes("", stylesheet.getStyle(""), false);
        String defaults = output.toString();
        if(defaults == null)
            defaults = "";
        else
            defaults = (new StringBuffer()).append(defaults).append("").toString();
        while(enumeration.hasMoreElements())
        {
            String selector = (String)enumeration.nextElement();
            output = new StringBuffer();
            appendStyleAttributes(selector, stylesheet.getStyle(selector), false);
            String declarations = (new StringBuffer()).append(decode("")).append(defaults).append(output.toString()).append("").toString();
            if(selector.indexOf("") != -1)
                selector = selector.substring(selector.indexOf("") + 1);
            styles.put(selector, declarations);
            if(!selector.equals(decode("")))
                vector.addElement(selector);
        }
        applyStyleReplacements();
        return vector;
    }

    /**
     * Hashtable enumeration order is unspecified, so selectors are applied in no fixed order.
     */
    void applyStyleReplacements()
    {
        Enumeration enumeration = styles.keys();
        new StringBuffer(original.toString().toLowerCase());
        while(enumeration.hasMoreElements())
        {
            String selector = (String)enumeration.nextElement();
            String declarations = (String)styles.get(selector);
            if(!stripMode)
            {
                // The suffix list contains an empty string, which matches after every occurrence,
                // so each occurrence is replaced.
                replaceIgnoreCaseExcept(original, (new StringBuffer()).append(decode("")).append(selector).toString(), declarations, new String[] {
                    " ", ""
                });
                replaceIgnoreCaseExcept(original, (new StringBuffer()).append("").append(selector).toString(), (new StringBuffer()).append("").append(selector).append(" ").append(declarations).toString(), new String[] {
                    " ", ""
                });
                replaceIgnoreCase(original, decode(""), decode(""));
                replaceIgnoreCaseExcept(original, (new StringBuffer()).append(decode("")).append(selector).toString(), declarations, new String[] {
                    " ", "", ""
                });
                replaceIgnoreCase(original, decode(""), "");
            } else
            {
                // Strip mode deletes the prefixed selector reference instead of inlining
                // declarations.
                replaceIgnoreCase(original, (new StringBuffer()).append(decode("")).append(selector).toString(), "");
                replaceIgnoreCase(original, decode(""), "");
            }
        }
    }

    /**
     * String counterpart of applyStyleReplacements, with the same sequence of replacements done
     * through CssUtils.
     */
    String replaceStyledText(String s)
    {
        Enumeration enumeration = styles.keys();
        new StringBuffer(s.toString().toLowerCase());
        while(enumeration.hasMoreElements())
        {
            String s1 = (String)enumeration.nextElement();
            String s2 = (String)styles.get(s1);
            if(!stripMode)
            {
                s = CssUtils.replaceExcept(s, (new StringBuffer()).append(decode("")).append(s1).toString(), s2, new String[] {
                    " ", ""
                });
                s = CssUtils.replaceExcept(s, (new StringBuffer()).append("").append(s1).toString(), (new StringBuffer()).append("").append(s1).append(" ").append(s2).toString(), new String[] {
                    " ", ""
                });
                s = CssUtils.replace(s, decode(""), decode(""));
                s = CssUtils.replaceExcept(s, (new StringBuffer()).append(decode("")).append(s1).toString(), s2, new String[] {
                    " ", "", ""
                });
                s = CssUtils.replace(s, decode(""), "");
            } else
            {
                s = CssUtils.replace(s, (new StringBuffer()).append(decode("")).append(s1).toString(), "");
                s = CssUtils.replace(s, decode(""), "");
            }
        }

        return s;
    }

    /**
     * Writes name, separator and value for each CSS.Attribute of style into output, with a
     * separator between declarations. For example, attributes color and font-size give color's
     * three parts, then the between-separator, then font-size's three parts. It returns whether
     * anything was written. A null style or null name enumeration writes nothing.
     */
    boolean appendStyleAttributes(String s, Style style, boolean flag)
    {
        boolean appended = false;
        if(style == null)
            return false;
        Enumeration enumeration = style.getAttributeNames();
        if(enumeration == null)
            return appended;
        while(enumeration.hasMoreElements())
        {
            Object name = enumeration.nextElement();
            if(!(name instanceof CSS.Attribute))
                continue;
            Object value = style.getAttribute(name);
            String text = value.toString();
            if(text != null)
            {
                if(!flag)
                    flag = true;
                // separator between declarations
                if(appended)
                    appendOutput("");
                else
                    appended = true;
                appendOutput(name.toString());
                appendOutput(decode(""));
                appendOutput(text);
            }
        }
        return appended;
    }

    void appendOutput(String s)
    {
        output.append(s);
    }

    /**
     * Must be set before convert, since applyStyleReplacements, replaceStyledText and convert read
     * it while converting.
     */
    public void setStripMode(boolean flag)
    {
        stripMode = flag;
    }

    public static void main(String args[])
    {
        CssInliner cssinliner = new CssInliner();
        // Converts a constant and discards the result.
        cssinliner.convert(decode(""));
    }

    /**
     * Removes, in place, each span from a start marker up to the next end marker found at least
     * eight characters later, and replaces it with s2. The start and end markers are chosen by
     * whether another marker is present.
     */
    public StringBuffer cleanBuffer()
    {
        StringBuffer stringbuffer = original;
        int i = 0;
        String s = decode("");
        String s1 = "";
        String s2 = "";
        if(stringbuffer.indexOf(decode("")) != -1)
        {
            s = decode("");
            s1 = "";
        }
        while(i != -1)
        {
            int k = stringbuffer.indexOf(s, i);
            if(k == -1)
                k = stringbuffer.indexOf(s.toLowerCase(), i);
            if(k == -1)
                k = stringbuffer.indexOf(s.toUpperCase(), i);
            if(k == -1)
                i = -1;
            else
                stringbuffer.replace(k, stringbuffer.indexOf(s1, k + 8) + 1, s2);
        }
        return stringbuffer;
    }

    // XOR with a repeating five-character key
    private static String decode(String s)
    {
        // Needed because the do-while loop below indexes ac[0] before testing the length.
        if (s.isEmpty()) return s;
        char ac[] = s.toCharArray();
        int i = ac.length;
        int j = 0;
        do
        {
            int key;
            // The key repeats every five characters, so characters 0 and 5 use the same key.
            // Decoding twice restores the input because XOR undoes itself.
            switch(j % 5)
            {
            case 0: // '\0'
                key = 'J';
                break;

            case 1: // '\001'
                key = 'g';
                break;

            case 2: // '\002'
                key = '\036';
                break;

            case 3: // '\003'
                key = ',';
                break;

            default:
                key = '?';
                break;
            }
            ac[j] = (char)(ac[j] ^ key);
            j++;
        } while(j < i);
        return new String(ac);
    }
}
