package obnotia.administration.renderers.html;

import java.util.Dictionary;

import javax.swing.text.AttributeSet;

/**
 * A writer that discards all output and ends suppression when its own depth is closed.
 */
class SuppressedWriter extends HtmlWriter implements NestedWriter {
	private final RenderState context;
	int depth;
	SuppressedWriter(RenderState context, int depth) {
		super(context);
		this.context = context;
		context.suppressing = true;
		this.depth = depth;
	}
	public void writeBytes(byte[] b) {/*no action*/}
	public void writeText(String text, AttributeSet newStyle) {/*no action*/}
	public void insertText(String text) {/*no action*/}
	public void flush2() {/*no action*/}
	public void setAttributes(Dictionary atts) {
		if (depth==context.baseDepth) context.suppressing = false;
	}
	public boolean handleInput(String elemName) {return true;}
	public boolean acceptSpacing(String elemName, int spacing) {return true;}
	public void flush() {
		if (depth==context.baseDepth) context.suppressing = false;
	}
	
	
}
