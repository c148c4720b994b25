/*
 * Writes part of an HTMLDocument in compact form and can move CSS properties into one style
 * attribute. It inherits the writer behaviour and changes three steps. Indentation is turned off,
 * and line breaks are written only when the inherited flag allows it. When CSS generation is
 * forced, writeAttributes passes the element's attributes through buildStyleAttribute into a
 * scratch set, then writes that set's entries.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class CssHtmlWriter extends HtmlDocumentWriter
{
	/**
	 * The position and length pass straight to the superclass, which uses them to choose the
	 * document range that is written.
	 */
	public CssHtmlWriter(Writer writer, HTMLDocument htmldocument, int pos, int len)
	{
		super(writer, htmldocument, pos, len);
	}

	public void writeAttributes(AttributeSet attributeset) throws IOException
	{
		// Without the inherited force flag, attribute output falls back entirely to the
		// superclass.
		if(isForcedCSSGeneration) {
			SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
			// The scratch set gets the non-CSS attributes unchanged, plus any CSS properties
			// merged into a single style attribute, so the loop below writes at most one style
			// attribute.
			buildStyleAttribute(attributeset, simpleattributeset);
			Enumeration enumeration = simpleattributeset.getAttributeNames();
			do {
				if(!enumeration.hasMoreElements())
					break;
				Object name = enumeration.nextElement();
				// Tag keys, StyleConstants keys and the ENDTAG marker are never written as
				// attributes; every other key is written as a space, the name, the separator and
				// the value.
				if(!(name instanceof HTML.Tag)) {
					if(((name instanceof StyleConstants) ));
					else if(name != HTML.Attribute.ENDTAG)
						write(new StringBuffer().append(" ").append(name).append(decodeString("")).append(simpleattributeset.getAttribute(name)).append("").toString());
				}
			} while(true);
		} else {
			super.writeAttributes(attributeset);
		}
	}

	/**
	 * The superclass separator is written only when the inherited lineSeparatorsEnabled flag is
	 * true, so otherwise the markup comes out on one line.
	 */
	protected void writeLineSeparator() throws IOException
	{
		if(lineSeparatorsEnabled) {
			super.writeLineSeparator();
		}
	}

	/**
	 * This empty override removes all leading whitespace from the output.
	 */
	protected void indent() throws IOException{}

	// Copies non-CSS attributes and collects the CSS attributes into a single style attribute.
	private static void buildStyleAttribute(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
	{
		String style = "";
		for(Enumeration enumeration = attributeset.getAttributeNames(); enumeration.hasMoreElements();) {
			Object name = enumeration.nextElement();
			if(name instanceof CSS.Attribute) {
				// A CSS text-align is dropped when an HTML align attribute is also present, so
				// alignment is not written twice.
				if(name == CSS.Attribute.TEXT_ALIGN) {
					Object align = attributeset.getAttribute(HTML.Attribute.ALIGN);
					if(align != null)
						continue;
				}
				style = new StringBuffer().append(style).append(name).append("").append(attributeset.getAttribute(name)).append("").toString();
			} else {
				mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
			}
		}

		// When no CSS properties were found, no style attribute is added.
		if(style.length() > 0)
			mutableattributeset.addAttribute(HTML.Attribute.STYLE, style);
	}

	/**
	 * Maps legacy presentational attributes onto CSS keys while keeping each original attribute,
	 * and collects the CSS properties into a style string.
	 */
	private void translateLegacyAttributes(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
	{
		String style = "";
		for(Enumeration enumeration = attributeset.getAttributeNames(); enumeration.hasMoreElements();) {
			Object name = enumeration.nextElement();
			if(name instanceof CSS.Attribute)
				style = new StringBuffer().append(style).append(" ").append(name).append("").append(attributeset.getAttribute(name)).append("").toString();
			else {
				Object value = attributeset.getAttribute(name);
				if(name == HTML.Attribute.SIZE) {
					// Each existing CSS value is removed before the new one is added, so the value
					// derived from the legacy attribute replaces it.
					mutableattributeset.removeAttribute(CSS.Attribute.FONT_SIZE);
					// The style sheet turns the HTML size value into a point size, which is then
					// followed by a unit suffix.
					mutableattributeset.addAttribute(CSS.Attribute.FONT_SIZE, (new StringBuffer()).append(((HTMLDocument)getDocument()).getStyleSheet().getPointSize((new StringBuffer()).append("").append(value).toString())).append(decodeString("")).toString());
					mutableattributeset.addAttribute(name, value);
				} else if(name == HTML.Attribute.FACE) {
					mutableattributeset.removeAttribute(CSS.Attribute.FONT_FAMILY);
					mutableattributeset.addAttribute(CSS.Attribute.FONT_FAMILY, value);
					mutableattributeset.addAttribute(name, value);
				} else if(name == HTML.Attribute.BORDER) {
					mutableattributeset.removeAttribute(decodeString(""));
					mutableattributeset.addAttribute(decodeString(""), value);
					mutableattributeset.addAttribute(name, value);
				} else if(name == HTML.Attribute.CELLSPACING) {
					mutableattributeset.removeAttribute(decodeString(""));
					mutableattributeset.addAttribute(decodeString(""), value);
					mutableattributeset.addAttribute(name, value);
				} else {
					// A name that matches any of the four decoded strings is left out of the
					// result.
					boolean dropped = name.equals(decodeString(""));
					if(!dropped)
						dropped = name.equals(decodeString(""));
					if(!dropped)
						dropped = name.equals(decodeString(""));
					if(!dropped)
						dropped = name.equals(decodeString(""));
					if(!dropped)
						mutableattributeset.addAttribute(name, value);
				}
			}
		}

		if(style.length() > 0)
			mutableattributeset.addAttribute(HTML.Attribute.STYLE, style);
	}

	// XORs each character with a repeating five-value pattern.
	private static String decodeString(String s)
	{
		// The do-while body runs at least once, so empty input must return early, or ac[0] would
		// be read.
		if (s.isEmpty()) return s;
		char ac[] = s.toCharArray();
		int i = ac.length;
		int k = 0;
		do {
			int j;
			switch(k % 5) {
				case 0:
					j = 88;
					break;
				case 1:
					j = 92;
					break;
				case 2:
					j = 120;
					break;
				case 3:
					j = 82;
					break;
				default:
					j = 99;
					break;
			}
			// XOR with the same key reverses itself, so applying this method twice returns the
			// input.
			ac[k] = (char)(ac[k] ^ j);
			k++;
		} while(k < i);
		return new String(ac);
	}
}
