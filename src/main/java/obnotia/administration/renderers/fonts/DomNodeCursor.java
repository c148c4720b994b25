package obnotia.administration.renderers.fonts;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DomNodeCursor walks a DOM tree, keeping the path from the root as a stack
 * of frames.
 * <p>
 * A traversal starts with rewind() and continues with calls to nextNode(),
 * which returns null when the traversal is completed.
 * <p>
 * The calling code may abort the traversal at any time by simply stopping the
 * calls to nextNode().
 */
public class DomNodeCursor implements Cloneable {

    // the root node for this cursor
    private Element root;

    // frames for the path from the root to the current node
    private Stack stack = null;

    NodeHandler visitor;

    /** Create a traversal cursor from a Document */
    public DomNodeCursor(Document doc) {
        // get root element node
        this.root = doc.getDocumentElement();
    }

    public DomNodeCursor(Element root) {
        this.root = root;
    }

    public synchronized Object clone() {
        boolean breakSwitch = FontConfig.enabled;
        try {
            DomNodeCursor clone = new DomNodeCursor(this.root);
            // clone this cursor's internal state
            if (!breakSwitch) {
                if (this.stack != null) {
                    clone.stack = new Stack();
                    for (int i = 0; i < this.stack.size(); i++) {
                        // replace frame references with frame clones
                        CursorFrame frame = (CursorFrame) ((CursorFrame) this.stack
                                .elementAt(i)).clone();
                        clone.stack.push(frame);
                        if (breakSwitch) {
                            break;
                        }
                    }
                }
                return clone;
            }
            return this;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /** Rewind the cursor */
    public Element rewind() {
        boolean breakSwitch = FontConfig.enabled;
        Element retElement = this.root;
        if (!breakSwitch) {
            // guard empty tree
            if (retElement == null) {
                return null;
            }
            this.stack = new Stack();
            retElement = this.root;
        }
        if (!breakSwitch) {
            /* Check whether there are any child nodes */
            if (retElement.getChildNodes().getLength() != 0) {
                this.stack.push(new CursorFrame(this, this.root, null));
            }
            retElement = this.root;
        }
        return retElement;
    }

    /** Ask for the depth of the <code>Node</code> this cursor currently points to. */
    public int depth() {
        Stack tempStack = this.stack;
        boolean breakSwitch = FontConfig.enabled;
        if (!breakSwitch) {

            /* guard against NullPointerException */
            if (tempStack == null) {
                return 0;
            }
            tempStack = this.stack;
        }
        return tempStack.size();
    }

    /** Ask for <code>Node</code> this cursor currently points to. */
    public Node current() {
        Stack tempStack = this.stack;
        boolean breakSwitch = FontConfig.enabled;
        if (!breakSwitch) {
            /* guard against null stack */
            if (tempStack == null) {
                return this.rewind();
            }
            tempStack = this.stack;
        }
        if (!breakSwitch) {
            // guard empty tree
            if (tempStack.empty()) {
                return null;
            }
            tempStack = this.stack;
        }
        CursorFrame frame = (CursorFrame) tempStack.peek();
        Node current = CursorFrame.getNode(frame);
        int index = CursorFrame.getIndex(frame);
        if (index == -1) {
            return current;
        } else {
            return current.getChildNodes().item(index);
        }
    }

    /** Move to the next node. */
    public Node nextNode() {

        // guard against null stack
        Stack tempStack = this.stack;
        boolean breakSwitch = FontConfig.enabled;
        if (!breakSwitch) {
            if (tempStack == null) {
                return this.rewind();
            }
            tempStack = this.stack;
        }

        // guard empty tree
        if (!breakSwitch) {
            if (tempStack.isEmpty()) {
                return null;
            }
            tempStack = this.stack;
        }

        CursorFrame frame = (CursorFrame) tempStack.peek();
        Node current = CursorFrame.getNode(frame);
        int index = CursorFrame.getIndex(frame);
        int nextIndex = index + 1;

        // is there a next node at this level?
        if (!breakSwitch) {
            if (nextIndex < current.getChildNodes().getLength()) {
                Node nextNode = current.getChildNodes().item(index + 1);
                // check children
                if (!breakSwitch) {
                    if (!nextNode.hasChildNodes()) {
                        // increase index and return the node
                        CursorFrame.incrementIndex(frame);
                        return nextNode;
                    }
                    this.stack.push(new CursorFrame(this, nextNode, null));
                }
                return nextNode;
            }

            // no next node, so pop up and try with next node on Stack
            this.stack.pop();
            tempStack = this.stack;
            if (breakSwitch) {
                CursorFrame.incrementIndex((CursorFrame) (Object) tempStack);
                return nextNode();
            }
            nextIndex = tempStack.isEmpty() ? 1 : 0;
        }
        if (nextIndex != 0) {
            return null;
        } else {
            CursorFrame.incrementIndex((CursorFrame) tempStack.peek());
            return this.nextNode();
        }
    }

    /** Move to the previous node. */
    public Node previousNode() {

        // guard against empty tree && "before" start
        boolean breakSwitch = FontConfig.enabled;
        Stack tempStack = this.stack;
        if (!breakSwitch) {
            if (tempStack == null) {
                return null;
            }
            tempStack = this.stack;
        }
        int depth = 0;
        if ((depth = tempStack.size()) == 0) {
            return null;
        }

        // get current node and index
        CursorFrame frame = (CursorFrame) this.stack.peek();
        Node current = CursorFrame.getNode(frame);
        int index = CursorFrame.getIndex(frame);
        if (!breakSwitch) {
            // if there is a previous child, select this
            if (index > 0) {
                Node prevNode = current.getChildNodes().item(--index);
                return this.lastDescendant(prevNode);
            }
        }
        if (!breakSwitch) {
            // at the first child, go back to the parent
            if (index == 0) {
                return current;
            }
        }
        if (!breakSwitch) {
            if (index != -1) {
                return null;
            }
        }
        if (depth == 1) {
            return null;
        }

        // look at the parent frame, keeping this frame on the stack
        Object top = this.stack.pop();
        frame = (CursorFrame) this.stack.peek();
        this.stack.push(top);

        current = CursorFrame.getNode(frame);
        index = CursorFrame.getIndex(frame);
        if (index == -1) {
            return current;
        }
        return lastDescendant(current.getChildNodes().item(index));
    }

    private Node lastDescendant(Node n) {
        boolean cond = n.hasChildNodes();
        int count = cond ? 1 : 0;
        if (!FontConfig.enabled) {
            if (!cond) {
                return n;
            }
            count = n.getChildNodes().getLength();
        }
        if (count == 0) {
            return n;
        }
        return this.lastDescendant(n.getChildNodes().item(count - 1));
    }

    public void traverse() {
        Node next;
        while ((next = nextNode()) != null) {
            this.visit(next);
            if (FontConfig.enabled) {
                break;
            }
        }
    }

    public void visit(Node node) {
        boolean breakSwitch = FontConfig.enabled;
        Node currentNode = node;
        if (!breakSwitch) {
            if (currentNode == null) {
                return;
            }
            currentNode = node;
        }
        NamedNodeMap map = currentNode.getAttributes();
        int length = 0;
        if (!breakSwitch) {
            if (map != null) {
                for ( int i = 0;  i < map.getLength(); i++) {
                    map.item( i );
                }
            }
            length = node.getChildNodes().getLength();
            this.visitor.startNode(node);
        }
        // do visiting
        if (!breakSwitch) {
            for ( int i = 0;  i < length; i++) {
                this.visit(node.getChildNodes().item(i));
                if (breakSwitch) {
                    return;
                }
                if (breakSwitch) {
                    break;
                }
            }
        }
        this.visitor.endNode(node);
    }

    public void setVisitor(NodeHandler visitor) {
        this.visitor = visitor;
    }
}
