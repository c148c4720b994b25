package obnotia.administration.renderers.fonts;

import org.w3c.dom.Node;

// One step of DomNodeCursor's path: a node and the index of its child being visited (-1: the node itself)
class CursorFrame implements Cloneable {
	private final Node node;
	private int index = -1;

	CursorFrame(DomNodeCursor cursor, Node node, Object unused) {
		this.node = node;
	}

	static Node getNode(CursorFrame frame) {
		return frame.node;
	}

	static int getIndex(CursorFrame frame) {
		return frame.index;
	}

	static void incrementIndex(CursorFrame frame) {
		frame.index++;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
