/*
 * Keeps three attribute sets for the current RTF group, for character, paragraph and section, and
 * registers them in RenderState.groupState under "chr", "pgf" and "sec". RenderState snapshots
 * groupState before calling beginGroup, which then swaps in copies so changes stay inside the
 * group. The snapshot is passed back to endGroup, which restores the outer sets. Keywords are
 * first looked up in RenderState.attributes, whose level picks the target set, and then matched
 * against fixed reset, font, size, color and style keywords; anything else returns false.
 */
package obnotia.administration.renderers.html;

import java.awt.Color;
import java.util.Dictionary;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * A destination that tracks the character, paragraph and section attributes of its groups.
 */
abstract class BaseRenderer implements NestedWriter {
    private final RenderState state;
    MutableAttributeSet fontStyle;
    MutableAttributeSet paragraphStyle;
    MutableAttributeSet sectionStyle;
    String prefix;
    String attributeValue;

    BaseRenderer(RenderState state) {
        this.state = state;
        // Starts from copies of the sets the current group already holds, or from empty sets, so a
        // new destination inherits the formatting without changing it.
        fontStyle = copy(state.groupState.get("chr"));
        paragraphStyle = copy(state.groupState.get("pgf"));
        sectionStyle = copy(state.groupState.get("sec"));
        putSets();
    }

    private static MutableAttributeSet copy(Object set) {
        return set == null ? new SimpleAttributeSet() : new SimpleAttributeSet((AttributeSet) set);
    }

    private void putSets() {
        state.groupState.put("chr", fontStyle);
        state.groupState.put("pgf", paragraphStyle);
        state.groupState.put("sec", sectionStyle);
    }

    AttributeSet getCharacterStyle() {
        return fontStyle;
    }

    AttributeSet getParagraphStyle() {
        return paragraphStyle;
    }

    AttributeSet getSectionStyle() {
        return sectionStyle;
    }

    public void handleBinary(byte[] data) {
    }

    public void handleText(String text) {
    }

    /** Group begin: the group works on copies of the sets. */
    public void beginGroup() {
        // Copying matters: the snapshot pushed before this call still points at the old sets, so
        // edits made inside the group must not reach them.
        fontStyle = copy(fontStyle);
        paragraphStyle = copy(paragraphStyle);
        sectionStyle = copy(sectionStyle);
        putSets();
    }

    /** Group end: the sets of the enclosing group are current again. */
    public void endGroup(Dictionary groupState) {
        // The dictionary is the snapshot taken before the group began; its entries are the outer
        // sets, so everything set inside the group is dropped.
        fontStyle = (MutableAttributeSet) groupState.get("chr");
        paragraphStyle = (MutableAttributeSet) groupState.get("pgf");
        sectionStyle = (MutableAttributeSet) groupState.get("sec");
    }

    public void close() {
    }

    void layoutTable() {
    }

    public boolean handleKeyword(String keyword) {
        BaseAttribute attribute = (BaseAttribute) RenderState.attributes.get(keyword);
        // A table attribute counts as handled only when its apply returns true; otherwise the
        // fixed keywords below are tried.
        if (attribute != null && attribute.apply(target(attribute))) {
            return true;
        }
        if (keyword.equals("plain")) {
            // Removing a set's own attributes from itself clears that set in place, for the
            // current group only.
            fontStyle.removeAttributes(fontStyle);
        } else if (keyword.equals("pard")) {
            paragraphStyle.removeAttributes(paragraphStyle);
        } else if (keyword.equals("sectd")) {
            sectionStyle.removeAttributes(sectionStyle);
        } else {
            return false;
        }
        return true;
    }

    public boolean handleKeyword(String keyword, int value) {
        BaseAttribute attribute = (BaseAttribute) RenderState.attributes.get(keyword);
        if (attribute != null && attribute.applyIndexed(target(attribute), value)) {
            return true;
        }
        if (keyword.equals("f")) {
            // Looks up the family recorded for this index in state.fontTable; an unknown index
            // removes the family so the inherited one applies.
            String family = (String) state.fontTable.get(new Integer(value));
            if (family != null) {
                StyleConstants.setFontFamily(fontStyle, family);
            } else {
                fontStyle.removeAttribute(StyleConstants.FontFamily);
            }
        } else if (keyword.equals("fs")) {
            // RTF sizes are in half points: fs24 gives 12. Integer division drops an odd half, so
            // fs25 also gives 12.
            StyleConstants.setFontSize(fontStyle, value / 2);
        } else if (keyword.equals("cf")) {
            setColor(StyleConstants.Foreground, value);
        } else if (keyword.equals("cb") || keyword.equals("highlight")) {
            // Both background keywords set the same attribute, and both colors go on the character
            // set.
            setColor(StyleConstants.Background, value);
        } else if (keyword.equals("cs")) {
            // cs, s and ds resolve against the character, paragraph and section style arrays,
            // changing fontStyle, paragraphStyle and sectionStyle.
            setStyle(fontStyle, state.regularStyles, value);
        } else if (keyword.equals("s")) {
            setStyle(paragraphStyle, state.orphanStyles, value);
        } else if (keyword.equals("ds")) {
            setStyle(sectionStyle, state.implicitStyles, value);
        } else {
            return false;
        }
        return true;
    }

    private MutableAttributeSet target(BaseAttribute attribute) {
        // CHARACTER picks fontStyle, PARAGRAPH picks paragraphStyle, and any other level picks
        // sectionStyle.
        return attribute.level == BaseAttribute.CHARACTER ? fontStyle
                : attribute.level == BaseAttribute.PARAGRAPH ? paragraphStyle : sectionStyle;
    }

    private void setColor(Object key, int index) {
        Color[] table = state.colorTable;
        // A missing table or an out-of-range index is ignored, leaving the current color in place.
        if (table != null && index >= 0 && index < table.length) {
            fontStyle.addAttribute(key, table[index]);
        }
    }

    private static void setStyle(MutableAttributeSet set, Style[] styles, int index) {
        // The style becomes the resolve parent, so the set's own attributes still override it; a
        // bad index or null entry leaves the parent unchanged.
        if (styles != null && index >= 0 && index < styles.length && styles[index] != null) {
            set.setResolveParent(styles[index]);
        }
    }
}
