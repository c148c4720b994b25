/*
 * Collects one style definition from keyword and text callbacks, stores itself in the owner's
 * style table on close, and later turns itself into a Swing Style on the owner's document. Names
 * arrive through handleText, and close trims the name and registers the node under its level.
 * buildStyle first resolves the parent node through parentLevel, adds character, section or
 * paragraph attributes, then resolves the node named by childLevel. In mode 0 the built Style is
 * cached in style, so repeated lookups return the same object.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.Style;

class StyleNode
        extends BaseRenderer
        implements NestedWriter {

    /**
     * Marker meaning no parent or child level was given. Because the tests compare against it, a
     * style whose level is 222 can never be picked as a parent or child.
     */
    final int UNSET = 222;

    boolean bold, isCharacterStyle, isSectionStyle;
    public String name;
    /**
     * Key under which close stores this node in owner.styles, set by the style-kind keywords in
     * handleKeyword(String, int).
     */
    public int level;

    /**
     * Key of a style in the owner's table, or {@link #UNSET}
     */
    int parentLevel, childLevel;

    /**
     * Written as a Boolean attribute at the end of buildStyle, together with bold.
     */
    boolean flagged;
    Style style;
    private final StyleTableWriter owner;

    public StyleNode(StyleTableWriter owner) {
        super(StyleTableWriter.getWriter(owner));
        this.owner = owner;
        this.bold = this.isCharacterStyle = this.isSectionStyle = false;
        this.name = null;
        this.level = 0;
        this.parentLevel = this.childLevel = UNSET;
        this.flagged = false;
    }

    public void handleText(String name) {
        if (RenderFlags.mode == 0) {
            // In mode 0 the name is appended across calls, so text delivered in several pieces
            // forms one name. Other modes keep only the latest piece.
            if (this.name != null)
                this.name += name;
            else this.name = name;
        } else this.name = name;
    }

    public void close() {
        int mode = RenderFlags.mode;
        String name = this.name;
        if (mode == 0) {
            if (name != null) {
                int index = this.name.indexOf(';');
                // Cuts at the first semicolon only when it is past position 0; for example
                // "Heading 1;" becomes "Heading 1", while a name starting with ';' is kept whole.
                if (index > 0) this.name = this.name.substring(0, index);
            }
            // A later node with the same level replaces an earlier one in the table.
            owner.styles.put(new Integer(this.level), this);
        }
        super.close();
    }

    public boolean handleKeyword(String prop) {
        int mode = RenderFlags.mode;
        boolean matched = prop.equals(unscramble(""));
        if (mode == 0) {
            if (matched) {this.bold = true; return true;}
            if (prop.equals(unscramble(""))) {this.flagged = true; return true;}
            // The base handler is consulted only in mode 0 and only when neither keyword above
            // matched.
            matched = super.handleKeyword(prop);
        }
        return matched;
    }

    public boolean handleKeyword(String prop, int p) {
        int mode = RenderFlags.mode;
        boolean matched = prop.equals("");
        if (mode == 0) {
            // Each style-kind keyword sets both kind flags together, so the last one seen wins.
            // With both flags false the node counts as a paragraph style.
            if (matched) {this.isCharacterStyle = false; this.isSectionStyle = false; this.level = p; return true;}
            if (prop.equals(unscramble(""))) {this.isCharacterStyle = true; this.isSectionStyle = false; this.level = p; return true;}
            if (prop.equals(unscramble(""))) {this.isCharacterStyle = false; this.isSectionStyle = true; this.level = p; return true;}
            if (prop.equals(unscramble(""))) {this.parentLevel = p; return true;}
            if (prop.equals(unscramble(""))) {this.childLevel = p; return true;}
            matched = super.handleKeyword(prop, p);
        }
        return matched;
    }

    public Style buildStyle() {
        int mode = RenderFlags.mode;
        Style parent = null;
        Style sibling = null;

        // Returning the cached Style also keeps the node from being added to the document a second
        // time.
        if (mode == 0 && this.style != null) return style;

        if (mode != 0) {
            parent = buildStyle();
        } else if (this.parentLevel != UNSET) {
            // The parent is built before this style so it can be passed to addStyle. A node naming
            // itself as parent is skipped, which stops recursion through itself.
            StyleNode parentStyle = (StyleNode) owner.styles.get(new Integer(this.parentLevel));
            if (parentStyle != null && parentStyle != this) {
                parent = parentStyle.buildStyle();
            }
        }
        style = StyleTableWriter.getWriter(owner).document.addStyle(this.name, parent);

        // Character styles take character attributes, section styles take section attributes, and
        // anything else falls through to paragraph attributes.
        if (mode == 0 && this.isCharacterStyle) {
            this.style.addAttributes(getCharacterStyle());
            this.style.addAttribute(unscramble(""), unscramble(""));
        } else if (mode == 0 ? this.isSectionStyle : this.isCharacterStyle) {
            this.style.addAttributes(getSectionStyle());
            this.style.addAttribute(unscramble(""), unscramble(""));
            if (mode != 0) {
                this.style.addAttributes(getParagraphStyle());
                this.style.addAttribute(unscramble(""), unscramble(""));
            }
        } else {
            this.style.addAttributes(getParagraphStyle());
            this.style.addAttribute(unscramble(""), unscramble(""));
        }

        if (mode != 0) {
            sibling = buildStyle();
        } else if (this.childLevel != UNSET) {
            // The child is resolved after this style exists, so a child that points back to this
            // node as parent finds the cached style.
            StyleNode siblingStyle = (StyleNode) owner.styles.get(new Integer(this.childLevel));
            if (siblingStyle != null) {
                sibling = siblingStyle.buildStyle();
            }
        }

        if (mode != 0) return sibling;

        // The child Style is stored only when one was found. Bold and flagged are always written
        // as Boolean values.
        if (sibling != null)
            this.style.addAttribute(unscramble(""), sibling);
        this.style.addAttribute(unscramble(""), this.bold);
        this.style.addAttribute(unscramble(""), this.flagged);
        return this.style;
    }

    /**
     * Same XOR scheme as in the other renderer classes but with its own five masks. The empty
     * check again keeps the do-while from indexing an empty array.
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
                    mask = 'B';
                break;
                case 1:
                    mask = 'v';
                break;
                case 2:
                    mask = 29;
                break;
                case 3:
                    mask = 'N';
                break;
                default:
                    mask = 'W';
            }
            source[i] = (char) (source[i] ^ mask);
            i++;
        } while (i < length);
        return new String(source);
    }
}
