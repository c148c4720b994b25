/*
 * Unit tests for CssUtils: string replacement, length and percent parsing, border width, style and
 * colour lookup from CSS declarations, block display detection, and url and colour formatting.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import org.junit.jupiter.api.Test;

class CssUtilsTest {

	@Test
	void replaceRules() {
		assertEquals("a-b-c", CssUtils.replace("a b c", " ", "-"));
		// The inserted text is not searched again, so a replacement that contains the search
		// string ends after one pass.
		assertEquals("xabab", CssUtils.replace("xab", "ab", "abab"));
		assertEquals("abc", CssUtils.replace("abc", "", "z"));
		// Only occurrences followed by one of the listed strings are replaced; the trailing lone q
		// stays.
		assertEquals("p{} p-x q", CssUtils.replaceExcept("q{} q-x q", "q", "p", new String[] { "{", "-" }));
		// The match ignores case: searching for <b> finds <B>.
		assertEquals("<b>x</b>", CssUtils.substitute("<B>x</b>", "<b>", "<b>"));
		assertFalse(CssUtils.isStringMode());
	}

	@Test
	void lengthsAndPercents() {
		assertEquals(12f, CssUtils.parseLength(" 12px "));
		// Points convert at 96/72, so 12pt gives 16; each inch gives 96.
		assertEquals(16f, CssUtils.parseLength("12pt"), 0.001);
		assertEquals(96f, CssUtils.parseLength("1in"));
		assertEquals(-1f, CssUtils.parseLength("50%"));
		assertEquals(-1f, CssUtils.parseLength("red"));
		assertEquals(-1f, CssUtils.parseCssLength("auto"));
		// A percent becomes a fraction, so 150% gives 1.5; other units yield their number, and no
		// number gives -1.
		assertEquals(1.5f, CssUtils.parseCssPercent("150%"));
		assertEquals(2f, CssUtils.parseCssPercent("2em"));
		assertEquals(-1f, CssUtils.parseCssPercent("em"));
	}

	@Test
	void bordersFromDeclarations() {
		StyleSheet ss = new StyleSheet();
		AttributeSet a = ss.getDeclaration("color: green; border-color: blue; border-top: 2px dashed red; border-left: thick solid");
		assertEquals(2, CssUtils.getTopBorderWidth(a, null));
		// The keyword thick maps to a width of 5.
		assertEquals(5, CssUtils.getLeftBorderWidth(a, null));
		assertEquals("dashed", CssUtils.getTopBorderStyle(a));
		assertEquals(Color.red, CssUtils.getTopBorderColor(null, a));
		assertEquals(Color.blue, CssUtils.getRightBorderColor(null, a));
		// border-left names no colour, so the left side falls back to the text colour, CSS green
		// (0,128,0), and not to border-color.
		assertEquals(new Color(0, 128, 0), CssUtils.getLeftBorderColor(null, a));
		SimpleAttributeSet raw = new SimpleAttributeSet();
		raw.addAttribute(CSS.Attribute.BORDER, "1px solid transparent");
		// From a raw BORDER shorthand, transparent resolves to the shared TRANSPARENT instance.
		assertSame(CssUtils.TRANSPARENT, CssUtils.getRightBorderColor(null, raw));
		assertEquals(1, CssUtils.getRightBorderWidth(raw, null));
		AttributeSet none = ss.getDeclaration("border: 3px none black");
		// Style none yields width 0 despite the 3px.
		assertEquals(0, CssUtils.getBottomBorderWidth(none, null));
		assertNull(CssUtils.getBorderColor(null, ss.getDeclaration("color: red")));
	}

	@Test
	void displayFromStyleAttributeOrRule() {
		StyleSheet ss = new StyleSheet();
		ss.addRule("span { display: block }");
		SimpleAttributeSet span = new SimpleAttributeSet();
		span.addAttribute(StyleConstants.NameAttribute, HTML.Tag.SPAN);
		assertTrue(CssUtils.requiresBlock(span, ss));
		SimpleAttributeSet bold = new SimpleAttributeSet();
		bold.addAttribute(StyleConstants.NameAttribute, HTML.Tag.B);
		assertFalse(CssUtils.requiresBlock(bold, ss));
		bold.addAttribute(HTML.Attribute.STYLE, "display: block");
		assertTrue(CssUtils.requiresBlock(bold, ss));
	}

	@Test
	void urlsAndColours() {
		assertEquals("img/a.png", CssUtils.unwrapUrl("url('img/a.png') no-repeat"));
		assertEquals("", CssUtils.unwrapUrl("red"));
		assertEquals("b.gif", CssUtils.stripUrl("b.gif"));
		assertEquals("#0a0b0c", CssUtils.colorToString(new Color(10, 11, 12)));
		assertEquals("ff0000", CssUtils.toHex(Color.red));
	}
}
