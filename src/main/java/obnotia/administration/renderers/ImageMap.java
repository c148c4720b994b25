package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Image map read from a MAP tag, holding the attributes of its AREAs.
 */
class ImageMap {
	private final BaseUrlDocument document;
	String name;
	Vector areas = new Vector();

	ImageMap(BaseUrlDocument document, MutableAttributeSet attributes) {
		this.document = document;
		Object value = attributes.getAttribute(HTML.Attribute.NAME);
		name = value == null ? null : value.toString();
	}

	void addArea(MutableAttributeSet attributes) {
		areas.addElement(attributes);
	}
}
