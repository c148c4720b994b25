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
	public void handleBinary(byte[] b) {/*no action*/}
	public void writeText(String text, AttributeSet newStyle) {/*no action*/}
	public void handleText(String text) {/*no action*/}
	public void beginGroup() {/*no action*/}
	public void endGroup(Dictionary atts) {
		if (depth==context.baseDepth) context.suppressing = false;
	}
	public boolean handleKeyword(String elemName) {return true;}
	public boolean handleKeyword(String elemName, int spacing) {return true;}
	public void close() {
		if (depth==context.baseDepth) context.suppressing = false;
	}
	
	
}
