/*
 * Plain attribute set that adds a public spanStart offset and holds the CachingStyleSheet passed
 * at construction.
 */
package obnotia.administration.renderers;

import javax.swing.text.SimpleAttributeSet;

class SpanAttributeSet extends SimpleAttributeSet {
	public int spanStart;

	private final CachingStyleSheet owner;
	
	SpanAttributeSet(CachingStyleSheet owner) {
		super();
		this.owner = owner;
	}
}
