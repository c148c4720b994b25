package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.text.AttributeSet;

/**
 * Walks the attribute names of every set of a CompositeAttributeSet in turn.
 */
class AttributeNameEnumeration implements Enumeration {
    private final AttributeSet[] sets;
    private int index;
    private Enumeration current;

    AttributeNameEnumeration(CompositeAttributeSet owner) {
        sets = owner.getAttributes();
        index = -1;
        updateEnum();
    }

    public boolean hasMoreElements() {
        return current != null && current.hasMoreElements();
    }

    public Object nextElement() {
        if (current == null) {
            throw new NoSuchElementException();
        }
        Object next = current.nextElement();
        if (!current.hasMoreElements()) {
            updateEnum();
        }
        return next;
    }

    private void updateEnum() {
        current = null;
        while (current == null && ++index < sets.length) {
            current = sets[index].getAttributeNames();
            if (!current.hasMoreElements()) {
                current = null;
            }
        }
    }
}
