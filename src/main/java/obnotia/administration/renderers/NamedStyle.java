package obnotia.administration.renderers;

import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;

class NamedStyle extends SimpleAttributeSet implements Style {

	String name;
	
	private final CachingStyleSheet owner;

	NamedStyle(CachingStyleSheet owner, AttributeSet attributes) {
		super(attributes);
		this.owner = owner;
	}

	NamedStyle(CachingStyleSheet owner, String name) {
		super();
		this.owner = owner;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Change listeners are not tracked; does nothing.
	 *
	 * @param l
	 *            the listener
	 */
	public void addChangeListener(ChangeListener l) {
	}

	/**
	 * Change listeners are not tracked; does nothing.
	 *
	 * @param l
	 *            the listener
	 */
	public void removeChangeListener(ChangeListener l) {
	}
}
