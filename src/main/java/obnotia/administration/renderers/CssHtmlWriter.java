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
	public CssHtmlWriter(Writer writer, HTMLDocument htmldocument, int pos, int len)
	{
		super(writer, htmldocument, pos, len);
	}

	public void writeAttributes(AttributeSet attributeset) throws IOException
	{
		if(isForcedCSSGeneration) {
			SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
			buildStyleAttribute(attributeset, simpleattributeset);
			Enumeration enumeration = simpleattributeset.getAttributeNames();
			do {
				if(!enumeration.hasMoreElements())
					break;
				Object obj = enumeration.nextElement();
				if(!(obj instanceof HTML.Tag)) {
					if(((obj instanceof StyleConstants) ));
					else if(obj != HTML.Attribute.ENDTAG)
						write(new StringBuffer().append(" ").append(obj).append(decodeString("")).append(simpleattributeset.getAttribute(obj)).append("").toString());
				}
			} while(true);
		} else {
			super.writeAttributes(attributeset);
		}
	}

	protected void writeLineSeparator() throws IOException
	{
		if(lineSeparatorsEnabled) {
			super.writeLineSeparator();
		}
	}

	protected void indent() throws IOException{}

	// Copies non-CSS attributes and collects the CSS attributes into a single style attribute.
	private static void buildStyleAttribute(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
	{
		String s = "";
		for(Enumeration enumeration = attributeset.getAttributeNames(); enumeration.hasMoreElements();) {
			Object obj = enumeration.nextElement();
			if(obj instanceof CSS.Attribute) {
				if(obj == CSS.Attribute.TEXT_ALIGN) {
					Object obj1 = attributeset.getAttribute(HTML.Attribute.ALIGN);
					if(obj1 != null)
						continue;
				}
				s = new StringBuffer().append(s).append(obj).append("").append(attributeset.getAttribute(obj)).append("").toString();
			} else {
				mutableattributeset.addAttribute(obj, attributeset.getAttribute(obj));
			}
		}

		if(s.length() > 0)
			mutableattributeset.addAttribute(HTML.Attribute.STYLE, s);
	}

	private void translateLegacyAttributes(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
	{
		String s = "";
		for(Enumeration enumeration = attributeset.getAttributeNames(); enumeration.hasMoreElements();) {
			Object obj = enumeration.nextElement();
			if(obj instanceof CSS.Attribute)
				s = new StringBuffer().append(s).append(" ").append(obj).append("").append(attributeset.getAttribute(obj)).append("").toString();
			else {
				Object obj1 = attributeset.getAttribute(obj);
				if(obj == HTML.Attribute.SIZE) {
					mutableattributeset.removeAttribute(CSS.Attribute.FONT_SIZE);
					mutableattributeset.addAttribute(CSS.Attribute.FONT_SIZE, (new StringBuffer()).append(((HTMLDocument)getDocument()).getStyleSheet().getPointSize((new StringBuffer()).append("").append(obj1).toString())).append(decodeString("")).toString());
					mutableattributeset.addAttribute(obj, obj1);
				} else if(obj == HTML.Attribute.FACE) {
					mutableattributeset.removeAttribute(CSS.Attribute.FONT_FAMILY);
					mutableattributeset.addAttribute(CSS.Attribute.FONT_FAMILY, obj1);
					mutableattributeset.addAttribute(obj, obj1);
				} else if(obj == HTML.Attribute.BORDER) {
					mutableattributeset.removeAttribute(decodeString(""));
					mutableattributeset.addAttribute(decodeString(""), obj1);
					mutableattributeset.addAttribute(obj, obj1);
				} else if(obj == HTML.Attribute.CELLSPACING) {
					mutableattributeset.removeAttribute(decodeString(""));
					mutableattributeset.addAttribute(decodeString(""), obj1);
					mutableattributeset.addAttribute(obj, obj1);
				} else {
					boolean flag = obj.equals(decodeString(""));
					if(!flag)
						flag = obj.equals(decodeString(""));
					if(!flag)
						flag = obj.equals(decodeString(""));
					if(!flag)
						flag = obj.equals(decodeString(""));
					if(!flag)
						mutableattributeset.addAttribute(obj, obj1);
				}
			}
		}

		if(s.length() > 0)
			mutableattributeset.addAttribute(HTML.Attribute.STYLE, s);
	}

	// XORs each character with a repeating five-value pattern.
	private static String decodeString(String s)
	{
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
			ac[k] = (char)(ac[k] ^ j);
			k++;
		} while(k < i);
		return new String(ac);
	}
}
