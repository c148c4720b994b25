/*
 * Attribute set that consults a separate parent set first and falls back to its own entries only
 * when the parent has no value for a key.
 */
package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

class ResolvingAttributeSet extends SimpleAttributeSet {

	AttributeSet parentAttributes;

	private final CachingStyleSheet owner;
	
	ResolvingAttributeSet(CachingStyleSheet owner) {
		super();
		this.owner = owner;
	}

	/**
	 * The parent's attributes are copied into this set and also kept as the parent, so a key is
	 * found on either path.
	 */
	ResolvingAttributeSet(CachingStyleSheet owner, AttributeSet parent) {
		super(parent);
		this.owner = owner;
		this.parentAttributes = parent;
	}

	/**
	 * Sets the attribute set consulted before this one.
	 */
	public void setParentAttributes(AttributeSet parentAttributes) {
		this.parentAttributes = parentAttributes;
	}

	public Object getAttribute(Object key) {
		// rtn starts as the parent object itself; when FontConstants.flag is nonzero, that object
		// is what gets returned.
		Object rtn = this.parentAttributes;
		if (!(FontConstants.flag != 0)) {
			if ((!(FontConstants.flag != 0)) && (rtn != null)) {
				rtn = parentAttributes.getAttribute(key);
				if ((rtn != null) || (FontConstants.flag != 0)) {
					return parentAttributes.getAttribute(key);
				}
			}
			// Reached with no parent or when the parent lacks the key; SimpleAttributeSet's own
			// lookup also follows its resolve parent.
			rtn = super.getAttribute(key);
		}
		return rtn;
	}
}
