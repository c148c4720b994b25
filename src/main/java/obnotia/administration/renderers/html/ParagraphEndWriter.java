/*
 * Collects the text of a paragraph end into its own buffer in the shared RenderState, then on
 * close wraps that text with a prefix and a suffix and points output back at the buffer that was
 * active before. The prefix is built from the paragraph's style and page width. The constructor
 * must run before any text is written, so that writes land in the new buffer. Close must run last,
 * because it restores the saved buffer. handleKeyword may change the width used in the prefix at
 * any point before close.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Redirects output into a fresh end buffer; on flush the collected text is
 * wrapped with the paragraph style and width.
 */
class ParagraphEndWriter extends HtmlWriter implements NestedWriter {
	/**
	 * The output buffer that was active when this writer was created; close restores it.
	 */
	StringBuffer savedBuffer;
	float pageWidth;
	private final RenderState context;
	public ParagraphEndWriter(RenderState context, boolean writeHeader) {
		super(context);
		this.context = context;
		savedBuffer = context.output;
		// Default width, equal to what handleKeyword gives for a spacing of 720: 720 / 20 * 1.33 =
		// 47.88.
		pageWidth = 47.88F;
		// writeHeader picks which RenderState field receives the new buffer; either way
		// context.output is swapped so later writes go there.
		if (writeHeader) {context.endBodyBuffer = new StringBuffer(); context.output = context.endBodyBuffer;}
		else {context.endBuffer = new StringBuffer(); context.output = context.endBuffer;}
	}
	public boolean handleKeyword(String elemName, int spacing) {
		// Spacing is divided by 20 and scaled by 1.33, so a spacing of 1440 becomes 72 * 1.33 =
		// 95.76.
		if (elemName.equals(unscramble4(""))) {pageWidth = spacing/20.0f * 1.33f; return true;}
		else return super.handleKeyword(elemName, spacing);
	}

	protected String buildStyleString() {
		AttributeSet attributes = getParagraphStyle();
		String align="";
		if (attributes.getAttribute(StyleConstants.Alignment)!=null&&attributes.isDefined(StyleConstants.Alignment)) {
			int alignment = StyleConstants.getAlignment(attributes);
			if (alignment==StyleConstants.ALIGN_LEFT)
				align = unscramble4("");
			else if (alignment==StyleConstants.ALIGN_RIGHT)
				align = unscramble4("");
			else if (alignment==StyleConstants.ALIGN_CENTER)
				align = unscramble4("");
			else if (alignment==StyleConstants.ALIGN_JUSTIFIED)
				align = unscramble4("");
		}
		if (!align.equals("")) align = unscramble4("")+align;
		
		// lengths are scaled by 1.33
		String leftMargin = unscramble4("")+(float) (StyleConstants.getLeftIndent(attributes)*1.33)+unscramble4("");
		String rightMargin = leftMargin+unscramble4("")+(float) (StyleConstants.getRightIndent(attributes)*1.33)+unscramble4("");
		String indent = rightMargin+unscramble4("")+(float) (StyleConstants.getFirstLineIndent(attributes)*1.33)+unscramble4("");
		
		float spaceBelow = 0.0f;
		float spaceAbove = 0.0f;
		// Spacing is used only when it is set on this attribute set itself and its resolved value
		// matches; otherwise 0.0 is written.
		if (attributes.isDefined(StyleConstants.SpaceBelow)&&attributes.containsAttribute(StyleConstants.SpaceBelow,attributes.getAttribute(StyleConstants.SpaceBelow)))
			spaceBelow = (float) (StyleConstants.getSpaceBelow(attributes)*1.33);
		if (attributes.isDefined(StyleConstants.SpaceAbove)&&attributes.containsAttribute(StyleConstants.SpaceAbove,attributes.getAttribute(StyleConstants.SpaceAbove)))
			spaceAbove = (float) (StyleConstants.getSpaceAbove(attributes)*1.33);
		String bottom = unscramble4("")+spaceBelow+unscramble4("");
		String top = unscramble4("")+spaceAbove+unscramble4("");
		
		// pending spacing is written once and then reset
		String margins = "";
		// A negative margin means nothing is pending. After writing, -1 clears it so the next
		// paragraph does not repeat it.
		if (attributes.getAttribute(unscramble4(""))!=null||context.marginTop>=0.0f) {
			margins = unscramble4("")+context.marginTop+unscramble4("");
			context.marginTop = -1.0f;
		}
		if (attributes.getAttribute(unscramble4(""))!=null||context.marginBottom>=0.0f) {
			if (margins.equals(""))
				margins = unscramble4("")+context.marginBottom+unscramble4("");
			else
				margins = margins+unscramble4("")+context.marginBottom+unscramble4("");
			context.marginBottom = -1.0f;
		}
		
		String bs="";
		return top+bottom+indent+margins+align+bs;
	}
	public void close() {
		super.close();
		// The prefix is inserted at index 0 of this writer's buffer, which must happen before
		// output is switched back to savedBuffer.
		context.output.insert(0, unscramble4("")+buildStyleString()+unscramble4("")+pageWidth+unscramble4("")+unscramble4(""));
		context.output.append(unscramble4(""));
		context.output = savedBuffer;
	}

	private static String unscramble4(String in) {
		// Empty input returns at once; without this, the do-while would read index 0 of an empty
		// array.
		if (in.isEmpty()) return in;
		char[] chars = in.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int mask;
			// Each character is XORed with a mask that repeats every five positions.
			switch (i%5) {case 0: mask = 54; break; case 1: mask = 35; break; case 2:
			mask = 91; break; case 3: mask = 97; break; default: mask = 28; break;}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while (i < length);
		return new String(chars);
		
	}
}
