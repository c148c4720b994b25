/*
 * A Swing text view that sits as the last child of a table's BoxView and, on each paint, walks
 * every TR row and its TD and TH cells. For each cell it draws each side's CSS border with that
 * side's width and colour, tints selected cells with a translucent highlight, and records the
 * cell's rectangle in two tables keyed by cell view and by cell element. Between paints it tracks
 * the row count and the first row's top, and builds up a vertical shift when rows are added or
 * removed. The side helpers resolve widths, colours and styles by falling back from the side
 * property to the shorthand properties. The view reports zero span on every axis, so it takes no
 * room in layout, and it forwards model and view mapping to the table or to the child just before
 * it.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class TableBorderView extends View {
	/**
	 * The table's box view, given as the parent at construction; the cast means any other parent
	 * type fails at once with ClassCastException.
	 */
	BoxView parentBox;
	/**
	 * Y of the first row as laid out at the last paint that saw no row change; it is the baseline
	 * for measuring yShift.
	 */
	int tableTop = 0;
	/**
	 * Row count seen at the previous paint, or -1 before the first paint; endRow holds the count
	 * at the current paint.
	 */
	int startRow = -1;
	int endRow = -1;
	/**
	 * Running vertical offset that grows each time the row count changes; it is subtracted from
	 * every stored cell rectangle and from allocation.y.
	 */
	int yShift = 0;
	int pendingOffset = 0;
	boolean enabled = true;
	boolean hideEmpty = false;
	static float[] shortDash = { 2f };
	/**
	 * Shared one-unit stroke whose single-element dash array makes equal 2-unit dashes and gaps.
	 */
	static BasicStroke dashStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, shortDash, 0f);
	boolean painting = false;
	/**
	 * System highlight colour with alpha 125, roughly half opaque, so a selected cell's contents
	 * stay visible through the fill.
	 */
	Color selectionColor;
	/**
	 * Table-origin rectangle rebuilt on every paint and used as the allocation when asking the
	 * table for row positions.
	 */
	Rectangle allocation = new Rectangle(0, 0, 0, 0);
	/**
	 * Parsed from an element attribute during paint; a positive value makes paintCellBorders draw
	 * one Swing Border around the cell instead of separate CSS sides.
	 */
	int cellSpacing = 0;

	/**
	 * Both tables are cleared at the start of each paint and refilled with a copy of every painted
	 * cell's rectangle, after the yShift adjustment.
	 */
	Hashtable viewBounds = new Hashtable();
	Hashtable elementBounds = new Hashtable();

	/**
	 * The parent must already be the table's BoxView, because it is stored here and the later
	 * geometry is read from it, not from the view's current parent.
	 */
	public TableBorderView(Element elem, View parent, boolean _hideEmpty) {
		super(elem);
		parentBox = (BoxView)parent;
		int r = SystemColor.textHighlight.getRed();
		int g = SystemColor.textHighlight.getGreen();
		int b = SystemColor.textHighlight.getBlue();
		selectionColor = new Color(r, g, b, 125);

		hideEmpty = _hideEmpty;
	}

	/**
	 * Returns the table box fixed at construction, which can differ from whatever setParent last
	 * stored.
	 */
	public View getBoxView() {
		return parentBox;
	}

	/**
	 * The parent is recorded first, so it is in place before the table is notified.
	 */
	public void setParent(View parent) {
		super.setParent(parent);
		// appended after the table was laid out: the table lays out again with this view's slot below the rows
		if (parent != null)
			parent.preferenceChanged(this, true, true);
	}

	/**
	 * Besides drawing, this method updates the shared geometry state: the bounds tables, tableTop,
	 * startRow, endRow, yShift and allocation.
	 */
	public void paint(Graphics g, Shape allocx) {
		try {
			// Nothing is drawn and no state changes when either the shape or the graphics is null.
			if (allocx == null)
				return;
			if (g == null)
				return;
			AbstractDocument.AbstractElement elem = (AbstractDocument.AbstractElement)getElement();
			Object o = elem.getAttribute(HTML.Attribute.BORDER);
			// The value read here is the one that decides cellSpacing below.
			o = elem.getAttribute(decode(""));

			// Clearing first keeps rectangles of cells removed since the last paint out of the
			// tables.
			viewBounds.clear();
			elementBounds.clear();

			// Working on a clone leaves the caller's shape untouched.
			Rectangle alloc = (Rectangle)((Rectangle)allocx).clone();
			// this view sits after the rows; the rows are laid out from the table's own origin
			Rectangle self = (Rectangle)parentBox.getChildAllocation(parentBox.getViewCount() - 1, new Rectangle());
			// Subtracting this view's own offset inside the table gives the table's origin; for
			// example alloc.y 250 with this view at y 200 gives allocation.y 50.
			allocation.x = alloc.x - self.x;
			allocation.y = alloc.y - self.y;
			allocation.width = alloc.width;
			// The full table height is used, because this view's own slot has zero height.
			allocation.height = parentBox.getHeight();

			try {
				if (o != null) {
					// A value that is not a String or not an integer is swallowed here and leaves
					// cellSpacing at its previous value.
					cellSpacing = Integer.parseInt((String)o);
					if (cellSpacing > 0) {
						((BaseUrlDocument)getDocument()).selectedCells.size();
					}
				}
			} catch (Exception exx) {

			}
			boolean rowsChanged = false;
			// Borders, selection and stored bounds are handled only for Graphics2D, because
			// strokes must be set; for any other Graphics only allocation.y is shifted.
			if (g instanceof Graphics2D) {
				Stroke sk = ((Graphics2D)g).getStroke();

				AttributeSet atts;

				// Only the top and left table margins feed the cell offsets; bottom and right stay
				// zero.
				double top = 0;
				double bottom = 0;
				double left = 0;
				double right = 0;

				try {
					atts = parentBox.getAttributes();
					// The margin counts only when it is defined on the table's own attributes; a
					// parse failure is caught and leaves the offset at 0.
					if (atts.getAttribute(CSS.Attribute.MARGIN_TOP) != null && atts.isDefined(CSS.Attribute.MARGIN_TOP)) {
						top = (int)CssUtils.parseLength(parentBox.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
					}
				}
				catch (Throwable t) {

				}

				try {
					((HTMLDocument)getElement().getDocument()).getStyleSheet().getBoxPainter(elem.getAttributes()).getInset(BOTTOM, getBoxView());
				}
				catch (Throwable t) {

				}

				try {
					atts = parentBox.getAttributes();
					if (atts.getAttribute(CSS.Attribute.MARGIN_LEFT) != null && atts.isDefined(CSS.Attribute.MARGIN_LEFT)) {
						// Same rule as the top margin, for the left margin.
						left = (int)CssUtils.parseLength(parentBox.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
					}
				}
				catch (Throwable t) {

				}

				try {
					((HTMLDocument)getElement().getDocument()).getStyleSheet().getBoxPainter(elem.getAttributes()).getInset(RIGHT, getBoxView());
				}
				catch (Throwable t) {

				}

				// On the first paint startRow takes the current count, so no change is seen. For
				// example, 5 rows gives start 5 and end 5; after one row is added the next paint
				// has start 5 and end 6, and rowsChanged becomes true.
				startRow = (startRow == -1 ? parentBox.getViewCount() : startRow);
				endRow = parentBox.getViewCount();
				if (endRow == startRow) {
					startRow = endRow;
				}
				// Rows were added or removed since the last paint
				if (startRow != endRow) {
					rowsChanged = true;
				}

				// This view is itself a child of the table, so it is among the children walked; it
				// and any other non-TR child are skipped below.
				for (int row = 0; row < parentBox.getViewCount(); row++) {
					View v = parentBox.getView(row);
					AbstractDocument.AbstractElement vElem = (AbstractDocument.AbstractElement)v.getElement();
					// A nonzero flowFlag stops the paint here, leaving the tables partly filled
					// and allocation.y unshifted.
					if (BaseUrlDocument.flowFlag != 0) return;
					if (!vElem.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) continue;
					// Rows are placed inside the table-origin allocation, so the returned
					// rectangle is in table coordinates.
					Shape vAlloc = parentBox.getChildAllocation(row, allocation);
					Rectangle rowRect = (Rectangle)vAlloc;

					// This runs only if child 0 is a TR. After a change, yShift grows by how far
					// that row moved from tableTop: with tableTop 50 and the row now at 70, yShift
					// rises by 20. startRow is set to endRow, so the next paint sees no change.
					if (rowsChanged && row == 0) {
						yShift = yShift + rowRect.y - tableTop;
						startRow = endRow;
					}
					// tableTop is refreshed only on paints with no row change, so it keeps the
					// pre-change baseline for the shift above.
					if (row == 0 && !rowsChanged) {
						tableTop = rowRect.y;
					}

					for (int i = 0; i < v.getViewCount(); i++) {
						View tdv = v.getView(i);
						AbstractDocument.AbstractElement tdElem = (AbstractDocument.AbstractElement)tdv.getElement();
						// TH cells are treated the same as TD cells.
						boolean isTd = tdElem.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TD);
						if (BaseUrlDocument.flowFlag != 0) break;
						isTd = isTd || tdElem.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TH);

						if (isTd) {
							// The cell rectangle is placed inside the row's allocation, then moved
							// up and left by the table margins.
							Rectangle cellRect = (Rectangle)v.getChildAllocation(i, vAlloc);
							cellRect.x -= (int)left;
							cellRect.y -= (int)top;

							g.setColor(Color.lightGray);

							// Bottom
							int wwidth = getBottomWidth(tdElem.getAttributes(), tdv.getElement());
							// A side whose resolved width is 0 draws nothing.
							if (wwidth > 0) {
								// The stroke is saved before the wide stroke is set and restored
								// after the line, so the width does not carry over to the next
								// side or to later painting.
								sk = ((Graphics2D)g).getStroke();
								g.setColor(getBottomColor(tdv.getAttributes()));
								((Graphics2D)g).setStroke(new BasicStroke(wwidth));
								// BasicStroke centres the line on the edge, so half of a wide
								// border falls outside the cell.
								g.drawLine(cellRect.x, cellRect.y + cellRect.height, cellRect.x + cellRect.width, cellRect.y + cellRect.height);
								((Graphics2D)g).setStroke(sk);
							}

							// Top
							wwidth = getTopWidth(tdv.getAttributes(), tdv.getElement());
							if (wwidth > 0) {
								sk = ((Graphics2D)g).getStroke();
								g.setColor(getTopColor(tdv.getAttributes()));
								((Graphics2D)g).setStroke(new BasicStroke(wwidth));
								g.drawLine(cellRect.x, cellRect.y, cellRect.x + cellRect.width, cellRect.y);
								((Graphics2D)g).setStroke(sk);
							}

							// Right
							wwidth = getRightWidth(tdv.getAttributes(), tdv.getElement());
							if (wwidth > 0) {
								sk = ((Graphics2D)g).getStroke();
								g.setColor(getRightColor(tdv.getAttributes()));
								((Graphics2D)g).setStroke(new BasicStroke(wwidth));
								g.drawLine(cellRect.x + cellRect.width, cellRect.y, cellRect.x + cellRect.width, cellRect.y + cellRect.height);
								((Graphics2D)g).setStroke(sk);
							}

							// Left
							wwidth = getLeftWidth(tdv.getAttributes(), tdv.getElement());
							if (wwidth > 0) {
								sk = ((Graphics2D)g).getStroke();
								g.setColor(getLeftColor(tdv.getAttributes()));
								((Graphics2D)g).setStroke(new BasicStroke(wwidth));
								g.drawLine(cellRect.x, cellRect.y, cellRect.x, cellRect.y + cellRect.height);
								((Graphics2D)g).setStroke(sk);
							}

							// Selection is looked up by cell element in the document's
							// selectedCells.
							boolean isSelected = ((BaseUrlDocument)getDocument()).selectedCells.contains(tdElem);

							// The fill is drawn after the borders, so the tint also covers the
							// inner half of each border.
							if (isSelected) {
								g.setColor(selectionColor);
								g.fillRect(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
								g.setPaintMode();
							}
							// yShift is taken off only after drawing, so the shift affects the
							// stored bounds and not the painted position.
							cellRect.y -= yShift;
							// Separate clones go into each table, so later changes to cellRect or
							// to either entry do not affect the other.
							viewBounds.put(tdv, cellRect.clone());
							elementBounds.put(tdElem, cellRect.clone());
						}
						if (BaseUrlDocument.flowFlag != 0) break;
					}
				}
			}

			// The next paint recomputes allocation.y from scratch, so this shift does not build up
			// across paints.
			allocation.y = allocation.y - yShift;
		}
		catch (Throwable t) {
			// Any failure is printed and painting of the remaining cells stops.
			t.printStackTrace();
		}
	}

	/**
	 * For each TR child of rowV, every view in that row is passed to paintCells with the row's
	 * child allocation; failures are swallowed silently.
	 */
	void paintRows(View rowV, Shape alloc, Graphics g) {
		try {
			for (int i = 0; i < rowV.getViewCount(); i++) {
				View v = rowV.getView(i);
				AbstractDocument.AbstractElement vElem = (AbstractDocument.AbstractElement)v.getElement();
				Shape vAlloc = rowV.getChildAllocation(i, alloc);
				// A nonzero flowFlag stops the walk at once, as it does in paint.
				if (BaseUrlDocument.flowFlag != 0) return;
				if (vElem.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
					for (int j = 0; j < v.getViewCount(); j++) {
						paintCells(v.getView(j), g, v.getChildAllocation(j, vAlloc));
						if (BaseUrlDocument.flowFlag != 0) return;
					}
				}
			}
		}
		catch (Throwable t) {

		}
	}

	/**
	 * For each child of cellRow, the style sheet's box painter draws the background and border
	 * before the cell paints its content. This happens only when both string tests pass.
	 */
	void paintCells(View cellRow, Graphics g, Shape rowA) {
		for (int i = 0; i < cellRow.getViewCount(); i++) {
			View cell = cellRow.getView(i);
			// The child allocation is cast to Rectangle, so rowA must yield Rectangle allocations.
			Rectangle rect = (Rectangle)cellRow.getChildAllocation(i, rowA);
			if (CssUtils.getEnvironmentString().startsWith(decode(""))) {
				if (cell.getClass().getName().equals(decode(""))) {
					((HTMLDocument)getDocument()).getStyleSheet().getBoxPainter(cell.getAttributes()).paint(g, rect.x, rect.y, rect.width, rect.height, this);
					cell.paint(g, rect);
				}
			}
			if (BaseUrlDocument.flowFlag != 0) return;
		}
	}

	/**
	 * Has two modes. With a positive cellSpacing it draws one Swing Border from the table's
	 * border-style around the adjusted rectangle and returns. Otherwise it strokes each CSS side
	 * of the cell, offset up by yShift, with an optional second parallel line.
	 */
	public void paintCellBorders(View cell, Rectangle alloc, Graphics g) {
		int borderWidth = cellSpacing;
		// This default style applies when the table sets no border-style.
		String cellBorderStyle = decode("");
		if (parentBox.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE) != null) {
			cellBorderStyle = parentBox.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE).toString();
		}
		Border b = null;
		// The width is reset from the cell's own BoxView width, so cell must be a BoxView and the
		// incoming width is discarded.
		alloc.width = ((BoxView)cell).getWidth();
		if (cell.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT) != null) {
			if (cell.getAttributes().isDefined(CSS.Attribute.PADDING_LEFT)) {
				// Each defined horizontal padding adds its length plus 1; for example width 80
				// with 4 on each side becomes 80 + 5 + 5 = 90.
				alloc.width += (int)CssUtils.parseLength(cell.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT).toString()) + 1;
			}
		}
		if (cell.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT) != null) {
			if (cell.getAttributes().isDefined(CSS.Attribute.PADDING_RIGHT)) {
				alloc.width += (int)CssUtils.parseLength(cell.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT).toString()) + 1;
			}
		}

		if (cell.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP) != null) {
			if (cell.getAttributes().isDefined(CSS.Attribute.PADDING_TOP)) {
				CssUtils.parseLength(cell.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP).toString());
			}
		}
		if (cell.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM) != null) {
			if (cell.getAttributes().isDefined(CSS.Attribute.PADDING_BOTTOM)) {
				CssUtils.parseLength(cell.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM).toString());
			}
		}

		if (cell.getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM) != null) {
			if (cell.getAttributes().isDefined(CSS.Attribute.MARGIN_BOTTOM)) {
				// A defined bottom margin adds its length plus 1 to the height.
				alloc.height += (int)CssUtils.parseLength(cell.getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM).toString()) + 1;
			}
		}
		if (cell.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) != null) {
			if (cell.getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)) {
				// A top margin reduces the height instead: height 20 with margin-top 3 becomes 20
				// - 3 + 1 = 18.
				alloc.height += -(int)CssUtils.parseLength(cell.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString()) + 1;
			}
		}
		if (cell.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT) != null) {
			if (cell.getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT)) {
				// A left margin narrows the width in the same way the top margin shortens the
				// height.
				alloc.width += -(int)CssUtils.parseLength(cell.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString()) + 1;
			}
		}

		// In this branch every path returns, so the per-side drawing below runs only when
		// cellSpacing is 0 or negative.
		if (borderWidth > 0) {
			if (cellBorderStyle.equals(decode(""))) {
				Color cc = CssUtils.getBorderColor(parentBox.getElement(), parentBox.getAttributes());
				// The lowered etched border takes its colour from CssUtils, while the raised one
				// below uses this class's getBorderColor; each derives its highlight and shadow
				// from that colour.
				b = new EtchedBorder(EtchedBorder.LOWERED, cc.brighter(), cc.darker());
				b.paintBorder(null, g, alloc.x, alloc.y, alloc.width , alloc.height + 1);
				return;
			}
			else if (cellBorderStyle.equals(decode(""))) {
				Color cc = getBorderColor(parentBox.getAttributes());
				b = new EtchedBorder(EtchedBorder.RAISED, cc.brighter(), cc.darker());
				b.paintBorder(null, g, alloc.x, alloc.y, alloc.width , alloc.height + 1);
				return;
			}
			else {
				// Only one more style gets a plain line border here; any other style leaves b
				// null.
				if (cellBorderStyle.equals(decode(""))) {
					Color c = getBorderColor(parentBox.getAttributes());
					b = new LineBorder(c);
				}
			}
			// When no style matched, nothing is drawn but the method still returns.
			if (b != null) b.paintBorder(null, g, alloc.x, alloc.y, alloc.width , alloc.height + 1);
			return;
		}
		else {
			borderWidth = 0;
		}
		int top = 0;
		int bottom = 0;
		bottom = (int)((HTMLDocument)getElement().getDocument()).getStyleSheet().getBoxPainter(parentBox.getElement().getAttributes()).getInset(BOTTOM, getBoxView());
		top = (int)((HTMLDocument)getElement().getDocument()).getStyleSheet().getBoxPainter(parentBox.getElement().getAttributes()).getInset(TOP, getBoxView());

		Stroke savedStroke;

		// Bottom
		borderWidth = getBottomWidth(cell.getAttributes(), cell.getElement());
		// Each side repeats the same steps: save the stroke, set the colour and a stroke built
		// from the width and style, draw, then restore.
		if (borderWidth > 0) {
			savedStroke = ((Graphics2D)g).getStroke();
			g.setColor(CssUtils.getBottomBorderColor(cell.getElement(), cell.getAttributes()));

			String style = getBottomStyle(cell.getAttributes());
			Stroke stroke = createStroke(savedStroke, borderWidth, style);
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).drawLine(alloc.x - borderWidth, alloc.y  - yShift + alloc.height, alloc.x + alloc.width + borderWidth, alloc.y  - yShift + alloc.height);
			if (style.equals(decode(""))) {
				((Graphics2D)g).drawLine(alloc.x , alloc.y - yShift + alloc.height + 2 * borderWidth, alloc.x + alloc.width, alloc.y - yShift + alloc.height + 2 * borderWidth);
			}
			((Graphics2D)g).setStroke(savedStroke);
		}

		// Top
		borderWidth = getTopWidth(cell.getAttributes(), cell.getElement());
		if (borderWidth > 0) {
			savedStroke = ((Graphics2D)g).getStroke();
			g.setColor(CssUtils.getTopBorderColor(cell.getElement(), cell.getAttributes()));

			String style = getTopStyle(cell.getAttributes());
			Stroke stroke = createStroke(savedStroke, borderWidth, style);
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).drawLine(alloc.x - borderWidth, alloc.y  - yShift, alloc.x + alloc.width + borderWidth, alloc.y  - yShift);
			if (style.equals(decode(""))) {
				((Graphics2D)g).drawLine(alloc.x , alloc.y - yShift - 2 * borderWidth, alloc.x + alloc.width, alloc.y - yShift - 2 * borderWidth);
			}
			((Graphics2D)g).setStroke(savedStroke);
		}

		// Right
		borderWidth = getRightWidth(cell.getAttributes(), cell.getElement());
		if (borderWidth > 0) {
			savedStroke = ((Graphics2D)g).getStroke();
			g.setColor(CssUtils.getRightBorderColor(cell.getElement(), cell.getAttributes()));

			String style = getRightStyle(cell.getAttributes());
			Stroke stroke = createStroke(savedStroke, borderWidth, style);
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).drawLine(alloc.x + alloc.width + borderWidth, alloc.y  - yShift, alloc.x + alloc.width + borderWidth, alloc.y - yShift + alloc.height);
			if (style.equals(decode(""))) {
				((Graphics2D)g).drawLine(alloc.x + alloc.width + 2 * borderWidth, alloc.y  - yShift, alloc.x + alloc.width + 2 * borderWidth, alloc.y - yShift + alloc.height);
			}
			((Graphics2D)g).setStroke(savedStroke);
		}

		// Left
		borderWidth = getLeftWidth(cell.getAttributes(), cell.getElement());
		if (borderWidth > 0) {
			String style = getLeftStyle(cell.getAttributes());
			savedStroke = ((Graphics2D)g).getStroke();
			g.setColor(CssUtils.getLeftBorderColor(cell.getElement(), cell.getAttributes()));
			Stroke stroke = createStroke(savedStroke, borderWidth, style);
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).drawLine(alloc.x - borderWidth, alloc.y - yShift, alloc.x - borderWidth, alloc.y  - yShift + alloc.height );
			if (style.equals(decode(""))) {
				((Graphics2D)g).drawLine(alloc.x - 2 * borderWidth, alloc.y - yShift, alloc.x - 2 * borderWidth, alloc.y  - yShift + alloc.height );
			}
			((Graphics2D)g).setStroke(savedStroke);
		}
	}

	/**
	 * Each single-element array gives equal on and off lengths: 2 units for dots and 7 for long
	 * dashes.
	 */
	float[] dotPattern = { 2f };
	float[] longDash = { 7f };

	/**
	 * One style string selects the 7-unit dash, another the 2-unit dot, and anything else gives a
	 * solid stroke of the given width; savedStroke does not affect the result.
	 */
	public Stroke createStroke(Stroke savedStroke, int width, String style) {
		return style.equals(decode("")) ? new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, longDash, 0f) : (style.equals(decode("")) ? new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dotPattern, 0f) : new BasicStroke(width));
	}

	/**
	 * A missing border-color, or one equal to a particular keyword, falls back to the border
	 * shorthand, and parseColor returns gray when that is absent too. Both fallback paths end up
	 * calling parseColor(a, BORDER).
	 */
	public Color getBorderColor(AttributeSet a) {
		AttributeSet atts = null;
		Object o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
		if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
			o = a.getAttribute(CSS.Attribute.BORDER);
			if (o != null) {
				atts = a;
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER);
			}
			atts = atts == null ? a : atts;
			return parseColor(atts, CSS.Attribute.BORDER);
		}
		else {
			return parseColor(a, CSS.Attribute.BORDER_COLOR);
		}
	}

	/**
	 * The side shorthand is tried first. Its result is compared by reference with Color.gray,
	 * which parseColor returns for a missing value or unmatched tokens, so such a result falls
	 * through to border-color and then to border, as in getBorderColor.
	 */
	public Color getTopColor(AttributeSet a) {
		AttributeSet atts = null;
		Object o = a.getAttribute(CSS.Attribute.BORDER_TOP);
		if (o == null) {
			o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
			if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
				o = a.getAttribute(CSS.Attribute.BORDER);
				if (o != null) {
					atts = a;
				}
				else {
					return parseColor(a, CSS.Attribute.BORDER);
				}
				atts = atts == null ? a : atts;
				return parseColor(atts, CSS.Attribute.BORDER);
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER_COLOR);
			}
		}
		else {
			Color col = parseColor(a, CSS.Attribute.BORDER_TOP);
			if (col != Color.gray) return col;
			o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
			if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
				o = a.getAttribute(CSS.Attribute.BORDER);
				if (o != null) {
					atts = a;
				}
				else {
					return parseColor(a, CSS.Attribute.BORDER);
				}
				atts = atts == null ? a : atts;
				return parseColor(atts, CSS.Attribute.BORDER);
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER_COLOR);
			}
		}
	}

	/**
	 * Same fallback chain as getTopColor, starting from the bottom side property.
	 */
	public Color getBottomColor(AttributeSet a) {
		AttributeSet atts = null;
		Object o = a.getAttribute(CSS.Attribute.BORDER_BOTTOM);
		if (o == null) {
			o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
			if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
				o = a.getAttribute(CSS.Attribute.BORDER);
				if (o != null) {
					atts = a;
				}
				else {
					return parseColor(a, CSS.Attribute.BORDER);
				}
				atts = atts == null ? a : atts;
				return parseColor(atts, CSS.Attribute.BORDER);
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER_COLOR);
			}
		}
		else {
			Color col = parseColor(a, CSS.Attribute.BORDER_BOTTOM);
			if (col != Color.gray) return col;
			o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
			if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
				o = a.getAttribute(CSS.Attribute.BORDER);
				if (o != null) {
					atts = a;
				}
				else {
					return parseColor(a, CSS.Attribute.BORDER);
				}
				atts = atts == null ? a : atts;
				return parseColor(atts, CSS.Attribute.BORDER);
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER_COLOR);
			}
		}
	}

	/**
	 * Same fallback chain as getTopColor, starting from the right side property.
	 */
	public Color getRightColor(AttributeSet a) {
		AttributeSet atts = null;
		Object o = a.getAttribute(CSS.Attribute.BORDER_RIGHT);
		if (o == null) {
			o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
			if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
				o = a.getAttribute(CSS.Attribute.BORDER);
				if (o != null) {
					atts = a;
				}
				else {
					return parseColor(a, CSS.Attribute.BORDER);
				}
				atts = atts == null ? a : atts;
				return parseColor(atts, CSS.Attribute.BORDER);
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER_COLOR);
			}
		}
		else {
			Color col = parseColor(a, CSS.Attribute.BORDER_RIGHT);
			if (col != Color.gray) return col;
			o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
			if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
				o = a.getAttribute(CSS.Attribute.BORDER);
				if (o != null) {
					atts = a;
				}
				else {
					return parseColor(a, CSS.Attribute.BORDER);
				}
				atts = atts == null ? a : atts;
				return parseColor(atts, CSS.Attribute.BORDER);
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER_COLOR);
			}
		}
	}

	/**
	 * Same fallback chain as getTopColor, starting from the left side property.
	 */
	public Color getLeftColor(AttributeSet a) {
		AttributeSet atts = null;
		Object o = a.getAttribute(CSS.Attribute.BORDER_LEFT);
		if (o == null) {
			o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
			if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
				o = a.getAttribute(CSS.Attribute.BORDER);
				if (o != null) {
					atts = a;
				}
				else {
					return parseColor(a, CSS.Attribute.BORDER);
				}
				atts = atts == null ? a : atts;
				return parseColor(atts, CSS.Attribute.BORDER);
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER_COLOR);
			}
		}
		else {
			Color col = parseColor(a, CSS.Attribute.BORDER_LEFT);
			if (col != Color.gray) return col;
			o = a.getAttribute(CSS.Attribute.BORDER_COLOR);
			if (o == null || o != null && (a.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decode("")))) {
				o = a.getAttribute(CSS.Attribute.BORDER);
				if (o != null) {
					atts = a;
				}
				else {
					return parseColor(a, CSS.Attribute.BORDER);
				}
				atts = atts == null ? a : atts;
				return parseColor(atts, CSS.Attribute.BORDER);
			}
			else {
				return parseColor(a, CSS.Attribute.BORDER_COLOR);
			}
		}
	}

	/**
	 * Turns a border value into a Color through the document's StyleSheet.stringToColor, returning
	 * Color.gray when the value is missing or no token matches.
	 */
	public Color parseColor(AttributeSet a, Object att) {
		Object value = a.getAttribute(att);
		if (value == null) return Color.gray;

		String ss = value.toString();
		// A border-color value is taken whole; shorthand values are searched for the colour part
		// below.
		if (att == CSS.Attribute.BORDER_COLOR) {
			return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(ss);
		}
		// When the marker is absent, the value is split into tokens and the first token that
		// matches a branch decides the colour, so the order of both tokens and branches matters.
		int start = ss.indexOf(decode(""));
		if (start == -1) {
			StringTokenizer tok = new StringTokenizer(ss, decode(""));
			while (tok.hasMoreTokens()) {
				String s = tok.nextToken();
				if (s.startsWith("")) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(s);
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
				else if (s.equalsIgnoreCase(decode(""))) {
					return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(decode(""));
				}
			}
			return Color.gray;
		}
		// When the marker is present, the substring from its position through index end,
		// inclusive, is handed to stringToColor.
		start = ss.indexOf(decode(""));
		int end = ss.indexOf("", start);

		return ((HTMLDocument)parentBox.getElement().getDocument()).getStyleSheet().stringToColor(ss.substring(start, end + 1));
	}

	/**
	 * An attribute looked up by the decoded key comes first; otherwise border-top is used if
	 * present, and the border shorthand if not.
	 */
	public String getTopStyle(AttributeSet a) {
		Object o = a.getAttribute(decode(""));
		if (o != null) return getBorderStyle(a, decode(""));
		o = a.getAttribute(CSS.Attribute.BORDER_TOP);
		return getBorderStyle(a, o == null ? CSS.Attribute.BORDER : CSS.Attribute.BORDER_TOP);
	}

	/**
	 * Same precedence as getTopStyle, for the bottom side.
	 */
	public String getBottomStyle(AttributeSet a) {
		Object o = a.getAttribute(decode(""));
		if (o != null) return getBorderStyle(a, decode(""));
		o = a.getAttribute(CSS.Attribute.BORDER_BOTTOM);
		return getBorderStyle(a, o == null ? CSS.Attribute.BORDER : CSS.Attribute.BORDER_BOTTOM);
	}

	/**
	 * Same precedence as getTopStyle, for the left side.
	 */
	public String getLeftStyle(AttributeSet a) {
		Object o = a.getAttribute(decode(""));
		if (o != null) return getBorderStyle(a, decode(""));
		o = a.getAttribute(CSS.Attribute.BORDER_LEFT);
		return getBorderStyle(a, o == null ? CSS.Attribute.BORDER : CSS.Attribute.BORDER_LEFT);
	}

	/**
	 * Same precedence as getTopStyle, for the right side.
	 */
	public String getRightStyle(AttributeSet a) {
		Object o = a.getAttribute(decode(""));
		if (o != null) return getBorderStyle(a, decode(""));
		o = a.getAttribute(CSS.Attribute.BORDER_RIGHT);
		return getBorderStyle(a, o == null ? CSS.Attribute.BORDER : CSS.Attribute.BORDER_RIGHT);
	}

	/**
	 * A missing value returns the default. Otherwise keywords are tested as substrings in a fixed
	 * order and the first one found is returned, so a value containing two keywords gets the
	 * earlier one.
	 */
	public String getBorderStyle(AttributeSet a, Object att) {
		Object value = a.getAttribute(att);
		if (value == null) return decode("");

		String ss = value.toString();
		if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		else if (ss.indexOf(decode("")) != -1) {
			return decode("");
		}
		return decode("");
	}

	/**
	 * Precedence is border-top-width, then border-top, then border-width, then border. Each lookup
	 * goes through CssUtils.getCssAttribute on the element rather than through the attribute set
	 * a.
	 */
	public int getTopWidth(AttributeSet a, Element elem) {
		Object o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_TOP_WIDTH);
		if (o != null) return parseWidth(a, CSS.Attribute.BORDER_TOP_WIDTH, elem);
		o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_TOP);
		if (o != null) return parseWidth(a, CSS.Attribute.BORDER_TOP, elem);
		o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_WIDTH);
		return parseWidth(a, o != null ? CSS.Attribute.BORDER_WIDTH : CSS.Attribute.BORDER, elem);
	}

	/**
	 * Same precedence as getTopWidth, for the right side.
	 */
	public int getRightWidth(AttributeSet a, Element elem) {
		Object o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_RIGHT_WIDTH);
		if (o != null) return parseWidth(a, CSS.Attribute.BORDER_RIGHT_WIDTH, elem);
		o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_RIGHT);
		if (o != null) return parseWidth(a, CSS.Attribute.BORDER_RIGHT, elem);
		o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_WIDTH);
		return parseWidth(a, o != null ? CSS.Attribute.BORDER_WIDTH : CSS.Attribute.BORDER, elem);
	}

	/**
	 * Same precedence as getTopWidth, for the left side.
	 */
	public int getLeftWidth(AttributeSet a, Element elem) {
		Object o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_LEFT_WIDTH);
		if (o != null) return parseWidth(a, CSS.Attribute.BORDER_LEFT_WIDTH, elem);
		o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_LEFT);
		if (o != null) return parseWidth(a, CSS.Attribute.BORDER_LEFT, elem);
		o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_WIDTH);
		return parseWidth(a, o != null ? CSS.Attribute.BORDER_WIDTH : CSS.Attribute.BORDER, elem);
	}

	/**
	 * The value is read again from the element, so a only passes through. A missing value gives 0.
	 */
	public int parseWidth(AttributeSet a, Object att, Element elem) {
		Object value = CssUtils.getCssAttribute(elem, (CSS.Attribute)att);
		if (value == null) return 0;

		String ss = value.toString();
		// When a unit marker is present, the text before it is trimmed and its last
		// space-separated word is parsed. For example, text "solid 3" before the marker gives 3.
		if (ss.indexOf(decode("")) != -1) {
			ss = ss.substring(0, ss.indexOf(decode(""))).trim();
			int idx = ss.indexOf(" ");
			if (BaseUrlDocument.flowFlag != 0) return idx;
			ss = idx == -1 ? ss : ss.substring(ss.lastIndexOf(" ")).trim();
			// If that word does not parse, control falls through to the final parse of the
			// shortened string, which then usually fails too and gives 0.
			try {
				return Integer.parseInt(ss);
			}
			catch (Throwable t) {

			}
		}
		else if (ss.indexOf(decode("")) != -1) {
			ss = ss.substring(0, ss.indexOf(decode(""))).trim();
			int idx = ss.indexOf(" ");
			if (BaseUrlDocument.flowFlag != 0) return idx;
			ss = idx == -1 ? ss : ss.substring(ss.lastIndexOf(" ")).trim();
				try {
					return Integer.parseInt(ss);
				}
				catch (Throwable t) {

				}
		}
		else if (ss.indexOf(decode("")) != -1) {
			// Named widths map to fixed pixel values: 2, 5, 10 and 4.
			return 2;
		}
		else if (ss.indexOf(decode("")) != -1) {
			return 5;
		}
		else if (ss.indexOf(decode("")) != -1) {
			return 10;
		}
		else if (ss.indexOf(decode("")) != -1) {
			return 4;
		}
		// A bare integer is parsed directly; any other text yields 0.
		try {
			return Integer.parseInt(ss);
		}
		catch (Throwable t) {

		}
		return 0;
	}

	/**
	 * Same precedence as getTopWidth, for the bottom side.
	 */
	public int getBottomWidth(AttributeSet a, Element elem) {
		Object o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_BOTTOM_WIDTH);
		if (o != null) return parseWidth(a, CSS.Attribute.BORDER_BOTTOM_WIDTH, elem);
		o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_BOTTOM);
		if (o != null) return parseWidth(a, CSS.Attribute.BORDER_BOTTOM, elem);
		o = CssUtils.getCssAttribute(elem, CSS.Attribute.BORDER_WIDTH);
		return parseWidth(a, o != null ? CSS.Attribute.BORDER_WIDTH : CSS.Attribute.BORDER, elem);
	}

	public int getLeftInset() {
		return 0;
	}

	public int getRightInset() {
		return 0;
	}

	/**
	 * Zero spans on every axis give this view no room in the table, so the rows lay out as if it
	 * were not there.
	 */
	public float getMaximumSpan(int axis) {
		return 0f;
	}

	public float getMinimumSpan(int axis) {
		return 0f;
	}

	public float getPreferredSpan(int axis) {
		return 0f;
	}

	/**
	 * Positions map through the whole table, because this view holds no text of its own.
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		return parentBox.modelToView(pos, a, b);
	}

	public float getAlignment(int axis) {
		return 0f;
	}

	/**
	 * Uses the child two places from the end, which is the last row when this view is the final
	 * child, and passes it the table's allocation a. A table with fewer than two children gives
	 * index -1 and fails.
	 */
	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
		int idx = parentBox.getViewCount() - 2;
		View v = parentBox.getView(idx);
		Shape sah = parentBox.getChildAllocation(idx, a);
		return v.viewToModel(x, y, a, bias);
	}

	// Decodes an encrypted string literal with a repeating five-value XOR key.
	private static String decode(String s) {
		// An empty input is returned as is, which also keeps the do-while below from indexing an
		// empty array.
		if (s.isEmpty()) return s;
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			// The key repeats every five characters, so the same character at different positions
			// maps to different outputs; applying the method twice restores the input.
			switch (i % 5) {
				case 0:
					key = 82;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars);
	}

}
