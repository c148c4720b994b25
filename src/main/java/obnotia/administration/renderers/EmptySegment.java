/*
 * Text segment with no content whose only usable constructor takes an AccessTag and ignores it.
 */
package obnotia.administration.renderers;

import javax.swing.text.Segment;

class EmptySegment extends Segment {
	private EmptySegment() {
		super();
	}

	EmptySegment(AccessTag tag) {
		this();
	}
}
