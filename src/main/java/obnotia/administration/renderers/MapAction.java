package obnotia.administration.renderers;

import javax.swing.text.html.HTMLDocument;

/**
 * Action for MAP; the reader keeps the map itself (see ImageMap).
 */
class MapAction extends HTMLDocument.HTMLReader.TagAction {

	private final StyledHtmlReader owner;

	MapAction(StyledHtmlReader owner) {
		owner.super();
		this.owner = owner;
	}
}
