/*
 * Callbacks for the start and the end of visiting a DOM node.
 */
package obnotia.administration.renderers.fonts;

import org.w3c.dom.Node;

public interface NodeHandler {
	void startNode(Node node);

	void endNode(Node node);
}
