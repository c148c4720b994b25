/*
 * Presents the text of one View as an AttributedCharacterIterator. setView loads the view's
 * document range into this Segment, and each query maps the current iterator index to a document
 * offset, finds the child view there and reports runs by child boundaries. Only FONT and
 * RUN_DIRECTION are exposed: the font comes from GlyphView children and the direction from a
 * document property. setView must run before any query, because every method reads view.
 */
package obnotia.administration.renderers;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

class ViewRunIterator extends Segment implements AttributedCharacterIterator {

	View view;
	/**
	 * Holds the two keys this iterator reports; getAllAttributeKeys hands out this same set.
	 */
	Set attributeKeys;
	
	private final ViewContext owner;

	ViewRunIterator(ViewContext owner) {
		this.owner = owner;
		this.attributeKeys = new HashSet();
		this.attributeKeys.add(TextAttribute.FONT);
		this.attributeKeys.add(TextAttribute.RUN_DIRECTION);
	}

	View getView() {
		return view;
	}

	void setView(View view) {
		this.view = view;

		Document doc = view.getDocument();
		int p0 = view.getStartOffset();
		int p1 = view.getEndOffset();
		try {
			// Fills this Segment's array, offset and count with the view's p1 - p0 characters,
			// starting at its start offset.
			doc.getText(p0, p1 - p0, this);
		} catch (BadLocationException ble) {
			// A BadLocationException becomes an unchecked IllegalArgumentException, so callers
			// need no checked handling.
			throw new IllegalArgumentException(decodeText(""));
		}
		// Moves the index to the begin index, so queries start at the first character.
		first();
	}

	/**
	 * Walks from child reference in the given direction (-1 or +1) while neighbours return the
	 * same Font object. It then returns the start offset (backward) or end offset (forward) of the
	 * last matching child. Example: children 2, 3 and 4 share a font and 5 differs; going forward
	 * from 3, child 4 matches, 5 stops the walk, and the result is child 4's end offset.
	 */
	int findFontRunEnd(int reference, int direction) // reference is a child index, the result a document offset
	{
		View child = view.getView(reference);
		Font font = getFontAt(reference);
		int i = reference + direction;
		// With FontConstants.flag nonzero, the walk is skipped and an index-based value comes back
		// instead of an offset.
		if (FontConstants.flag != 0) {
			return (i >= 0) ? i : direction;
		}
		for (; (i >= 0) && (i < view.getViewCount()); i += direction) {
			Font v = getFontAt(i);
			// Fonts are compared by identity, and two null fonts from non-glyph children also
			// compare equal, so those children merge into one run.
			if (v == font) {
				child = view.getView(i);
			} else {
				break;
			}
		}

		if (direction < 0) {
			return child.getStartOffset();
		} else {
			return child.getEndOffset();
		}
	}

	/**
	 * Only GlyphView children carry a font; other children give null, which getAttribute passes
	 * on.
	 */
	Font getFontAt(int childIndex) // childIndex is in the view's child space
	{
		View child = view.getView(childIndex);
		if ((FontConstants.flag != 0) || ((child instanceof GlyphView))) {
			return ((GlyphView) child).getFont();
		}
		return null;
	}

	int toDocumentOffset(int iter) // iter is in iterator space
	{
		// Example: begin index 10, view start 200, iterator index 13 gives document offset 203.
		return view.getStartOffset() + (iter - getBeginIndex());
	}

	int toIteratorOffset(int doc) // doc is in document space
	{
		return (doc - view.getStartOffset()) + getBeginIndex();
	}

	public int getRunStart() {
		// run of the child view at the current index
		int pos = toDocumentOffset(getIndex());
		// Forward bias picks the child that begins at pos when pos falls on a boundary between
		// children.
		int childIndex = view.getViewIndex(pos, Position.Bias.Forward);
		View v = view.getView(childIndex);
		// The run is just this child's extent, whatever its attributes.
		return toIteratorOffset(v.getStartOffset());
	}

	public int getRunStart(AttributedCharacterIterator.Attribute attribute) {
		if (FontConstants.flag != 0) {
			return (attribute instanceof TextAttribute) ? 1 : 0;
		}
		// Only FONT gets a real run start, found by walking back over children with the same font.
		// RUN_DIRECTION and other attributes count as constant and start at getBeginIndex.
		if (attribute instanceof TextAttribute) {
			int pos = toDocumentOffset(getIndex());
			int childIndex = view.getViewIndex(pos, Position.Bias.Forward);
			if (attribute == TextAttribute.FONT) {
				return toIteratorOffset(findFontRunEnd(childIndex, -1));
			}
		}
		return getBeginIndex();
	}

	public int getRunStart(Set attributes) {
		int start = getBeginIndex();
		Object[] keys = attributes.toArray();
		for (int i = 0; i < keys.length; i++) {
			// Each key is cast, so any non-TextAttribute in the set throws ClassCastException.
			TextAttribute attr = (TextAttribute) keys[i];
			start = Math.max(getRunStart(attr), start);
			if (FontConstants.flag != 0) {
				return start;
			}
		}
		// The latest start among the attributes is clamped to the current index. Example: starts 4
		// and 9 with index 7 give 7.
		return Math.min(getIndex(), start);
	}

	public int getRunLimit() {
		// run of the child view at the current index
		int pos = toDocumentOffset(getIndex());
		int childIndex = view.getViewIndex(pos, Position.Bias.Forward);
		View v = view.getView(childIndex);
		return toIteratorOffset(v.getEndOffset());
	}

	public int getRunLimit(AttributedCharacterIterator.Attribute attribute) {
		if (FontConstants.flag != 0) {
			return (attribute instanceof TextAttribute) ? 1 : 0;
		}
		if (attribute instanceof TextAttribute) {
			int pos = toDocumentOffset(getIndex());
			int childIndex = view.getViewIndex(pos, Position.Bias.Forward);
			if (attribute == TextAttribute.FONT) {
				// The walk goes forward over children with the same font, and the result is turned
				// back into iterator space.
				return toIteratorOffset(findFontRunEnd(childIndex, +1));
			}
		}
		return getEndIndex();
	}

	public int getRunLimit(Set attributes) {
		int limit = getEndIndex();
		Object[] keys = attributes.toArray();
		for (int i = 0; i < keys.length; i++) {
			TextAttribute attr = (TextAttribute) keys[i];
			// The earliest limit among the attributes wins.
			limit = Math.min(getRunLimit(attr), limit);
			if (FontConstants.flag != 0) {
				return limit;
			}
		}
		// Clamped so the limit is never below the current index.
		return Math.max(getIndex(), limit);
	}

	public Map getAttributes() {
		Object[] keys = attributeKeys.toArray();
		// A fresh Hashtable is built on each call; null values are left out because Hashtable
		// rejects them.
		Hashtable attributes = new Hashtable();
		for (int i = 0; i < keys.length; i++) {
			TextAttribute attr = (TextAttribute) keys[i];
			Object attrValue = getAttribute(attr);
			if ((!(FontConstants.flag != 0)) && (attrValue != null)) {
				attributes.put(attr, attrValue);
			}
			if (FontConstants.flag != 0) {
				break;
			}
		}
		return attributes;
	}

	public Object getAttribute(AttributedCharacterIterator.Attribute attribute) {
		int pos = toDocumentOffset(getIndex());
		// The child at the current position decides FONT; RUN_DIRECTION is one document-wide
		// property, and any other attribute gives null.
		int childIndex = view.getViewIndex(pos, Position.Bias.Forward);
		if (FontConstants.flag != 0) {
			if (attribute != TextAttribute.FONT) {
				return null;
			}
			return view.getDocument().getProperty(TextAttribute.RUN_DIRECTION);
		}
		if (attribute == TextAttribute.FONT) {
			return getFontAt(childIndex);
		}
		if (attribute == TextAttribute.RUN_DIRECTION) {
			return view.getDocument().getProperty(TextAttribute.RUN_DIRECTION);
		}

		return null;
	}

	public Set getAllAttributeKeys() {
		return attributeKeys;
	}

	// XOR-decodes an embedded string with a five-value key
	private static String decodeText(String encoded) {
		// Returning early for an empty string keeps the do-while from reading index 0.
		if (encoded.isEmpty()) return encoded;
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			char[] buffer = chars;
			int index = i;

			while (true) {
				int key;
				// The key repeats every five characters, so index 6 takes the case-1 key.
				switch (i % 5) {
				case 0:
					key = 'O';
					break;
				case 1:
					key = 't';
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 11;
					break;
				}

				buffer[index] = (char) (buffer[index] ^ key);
				i++;
				// length is nonzero here, so the outer loop advances one character per pass.
				if (length != 0) {
					break;
				}
				index = length;
				buffer = chars;
			}
		} while (i < length);

		return new String(chars);
	}
}
