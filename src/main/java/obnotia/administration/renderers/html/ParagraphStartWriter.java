/*
 * Sends the text of a paragraph start into a new buffer held in the shared RenderState. It also
 * builds a style string from the paragraph's alignment, indents, spacing and any pending margins.
 * Unlike the end writer, close adds nothing around the collected text; it only points output back
 * at the buffer saved by the constructor. buildStyleString reads and resets the pending margins in
 * RenderState, so a later call no longer sees them as pending.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Redirects output into a fresh start buffer and builds the style text of a
 * paragraph from its attributes.
 */
class ParagraphStartWriter extends HtmlWriter implements NestedWriter {
	StringBuffer savedBuffer;
	float pageWidth;
	private final RenderState context;
	public ParagraphStartWriter(RenderState context, boolean writeHeader) {
		super(context);
		this.context = context;
		// 47.88 is 720 / 20 * 1.33, the width handleKeyword would set for a spacing of 720.
		pageWidth = 47.88F;
		savedBuffer = context.output;
		// writeHeader decides between startBodyBuffer and startBuffer; context.output is
		// redirected in both cases.
		if (writeHeader) {context.startBodyBuffer = new StringBuffer(); context.output = context.startBodyBuffer;}
		else {context.startBuffer = new StringBuffer(); context.output = context.startBuffer;}
	}
	public boolean handleKeyword(String elemName, int spacing) {
		// Converts spacing by dividing by 20 and multiplying by 1.33, so a spacing of 360 gives 18
		// * 1.33 = 23.94.
		if (elemName.equals(unscramble3(""))) {pageWidth = spacing/20.0f * 1.33f; return true;}
		else return super.handleKeyword(elemName, spacing);
	}
	protected String buildStyleString() {
		AttributeSet attributes = getParagraphStyle();
		String align="";
		// Alignment is written only when the key has a value and is defined locally. Any alignment
		// value other than the four checked leaves align empty.
		if (attributes.getAttribute(StyleConstants.Alignment)!=null&&attributes.isDefined(StyleConstants.Alignment)) {
			int alignment = StyleConstants.getAlignment(attributes);
			if (alignment==StyleConstants.ALIGN_LEFT)
				align = unscramble3("");
			else if (alignment==StyleConstants.ALIGN_RIGHT)
				align = unscramble3("");
			else if (alignment==StyleConstants.ALIGN_CENTER)
				align = unscramble3("");
			else if (alignment==StyleConstants.ALIGN_JUSTIFIED)
				align = unscramble3("");
		}
		// A separator is put in front only when an alignment was found, so no empty entry appears.
		if (!align.equals("")) align = unscramble3("")+align;
		
		// lengths are scaled by 1.33
		String leftMargin = unscramble3("")+(float) (StyleConstants.getLeftIndent(attributes)*1.33)+unscramble3("");
		String rightMargin = leftMargin+unscramble3("")+(float) (StyleConstants.getRightIndent(attributes)*1.33)+unscramble3("");
		String indent = rightMargin+unscramble3("")+(float) (StyleConstants.getFirstLineIndent(attributes)*1.33)+unscramble3("");
		
		float spaceBelow = 0.0f;
		float spaceAbove = 0.0f;
		if (attributes.isDefined(StyleConstants.SpaceBelow)&&attributes.containsAttribute(StyleConstants.SpaceBelow,attributes.getAttribute(StyleConstants.SpaceBelow)))
			spaceBelow = (float) (StyleConstants.getSpaceBelow(attributes)*1.33);
		if (attributes.isDefined(StyleConstants.SpaceAbove)&&attributes.containsAttribute(StyleConstants.SpaceAbove,attributes.getAttribute(StyleConstants.SpaceAbove)))
			spaceAbove = (float) (StyleConstants.getSpaceAbove(attributes)*1.33);
		String bottom = unscramble3("")+spaceBelow+unscramble3("");
		String top = unscramble3("")+spaceAbove+unscramble3("");
		
		// pending spacing is written once and then reset
		String margins = "";
		// Each margin is written if its attribute exists or a non-negative value is pending, then
		// reset to -1 to mark it consumed.
		if (attributes.getAttribute(unscramble3(""))!=null||context.marginTop>=0.0f) {
			margins = unscramble3("")+context.marginTop+unscramble3("");
			context.marginTop = -1.0f;
		}
		if (attributes.getAttribute(unscramble3(""))!=null||context.marginBottom>=0.0f) {
			if (margins.equals(""))
				margins = unscramble3("")+context.marginBottom+unscramble3("");
			else
				margins = margins+unscramble3("")+context.marginBottom+unscramble3("");
			context.marginBottom = -1.0f;
		}
		
		String bs="";
		return top+bottom+indent+margins+align+bs;
	}
	/**
	 * The buffer filled by this writer stays in its RenderState field; only the output pointer is
	 * restored.
	 */
	public void close() {context.output = savedBuffer;}

	private static String unscramble3(String in) {
		// Returns empty input unchanged, since the loop body runs once before the length is
		// tested.
		if (in.isEmpty()) return in;
		char[] chars = in.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int mask;
			switch (i%5) {case 0: mask = 103; break; case 1: mask = 52; break; case 2:
			mask = 121; break; case 3: mask = 1; break; default: mask = 120; break;}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while (i < length);
		return new String(chars);
		
	}
}
