/*
 * Filters text so that only what arrives inside blocks opened by two keywords reaches the
 * inherited writer. Group ends, paragraph boundaries and style changes are dropped. Inside a text
 * block, a line with a certain prefix has its argument after the first space stored in the shared
 * attribute map. Certain other lines write empty text and set closePending, after which text is no
 * longer passed on.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;

import javax.swing.text.AttributeSet;

/**
 * Passes text through only while inside a recognized block and captures the
 * argument of a command line found inside a text block.
 */
class TagFilterWriter extends HtmlWriter implements NestedWriter {
	private final RenderState context;
	boolean inTagBody;
	boolean inTextBlock;
	boolean closePending;
	boolean forceOutput;
	boolean initialFlag;
	public TagFilterWriter(RenderState context, boolean writeHeader) {
		super(context);
		this.context = context;
		forceOutput = false;
		// autoFlush starts on, and initialFlag remembers that value for writeText to restore.
		context.autoFlush = initialFlag = true;
	}
	public void endGroup(Dictionary atts) {}
	public void startParagraph() {}
	public void endParagraph() {}
	public void writeStyle(AttributeSet newStyle, AttributeSet oldStyle) {}
	
	public void handleText(String text) {
		if (context.bodyOpen && closePending) return;
		// While text is open, anything outside a text block, tag body, list or table is dropped.
		if (context.textOpen && !(inTextBlock || inTagBody || context.listOpen || context.tableOpen)) return;
		
		if (inTextBlock && text.trim().startsWith(unscramble2(""))) {
			// A command line without a space has no argument and is ignored; otherwise a trimmed
			// line "name first second" stores "first second".
			if (text.trim().indexOf(" ") <= -1) return;
			context.attributesMap.put(unscramble2(""), text.trim().substring(text.trim().indexOf(" ")+1));
			attributeValue = text.trim().substring(text.trim().indexOf(" ")+1);
		}
		else if (inTextBlock && text.trim().equals(unscramble2(""))) {forceOutput = true; writeText("", getCharacterStyle()); forceOutput = false; closePending = true;}
		else if (inTextBlock && text.trim().equals(unscramble2(""))) {forceOutput = true; writeText("", getCharacterStyle()); forceOutput = false; closePending = true;}
		else if (inTagBody && !closePending) super.handleText(text);
	}
	public void writeText(String text, AttributeSet newStyle) {
		// autoFlush is set both before and after the inherited call, so any change made to it
		// during that call is undone.
		context.autoFlush = initialFlag;
		
		if ((inTagBody || forceOutput) && !closePending) super.writeText(text, newStyle);
		
		context.autoFlush = initialFlag;
	}
	public boolean handleKeyword(String elemName) {
		
		// These two flags are only set here, and nothing in this class clears them.
		if (elemName.equals(unscramble2(""))) inTextBlock = true;
		else if (elemName.equals(unscramble2(""))) inTagBody = true;
		else return super.handleKeyword(elemName);
		return true;
	}
	public void close() {
		
	}

	private static String unscramble2(String in) {
		if (in.isEmpty()) return in;
		char[] chars = in.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int mask;
			switch (i%5) {case 0: mask = 36; break; case 1: mask = 48; break; case 2:
			mask = 45; break; case 3: mask = 61; break; default: mask = 46; break;}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while (i < length);
		return new String(chars);
		
	}
	
}
