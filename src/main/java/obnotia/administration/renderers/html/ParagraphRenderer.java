/*
 * Renders paragraph-level content into the output buffer held by a RenderState that the
 * constructor also hands to the superclass. handleText either drops incoming text, stores it as an
 * attribute, holds it in pendingText while a break is pending, or opens a paragraph and passes it
 * to the subclass's writeText. handleKeyword sorts control tokens: one flushes pending text, one
 * ends the paragraph and may first run layoutTable, one calls lineBreak, and the rest set flags
 * before going to the superclass. startParagraph and endParagraph build paragraph markup from
 * alignment, indents, spacing, one-shot margins and font.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssUtils;

/**
 * Common superclass for renderers that handle paragraph-level formatting.
 */
abstract class ParagraphRenderer extends BaseRenderer
	implements NestedWriter
{
	/**
	 * Same instance passed to the superclass constructor; every flag, buffer and cell list this
	 * class uses is read from or written to it.
	 */
	private final RenderState state;

	public ParagraphRenderer(RenderState stateInstance)
	{
		// Bootstraps the shared state used by the specific renderer implementations.
		super(stateInstance);
		state = stateInstance;
		// With no paragraph open, the first non-blank text in handleText calls startParagraph.
		state.paragraphOpen = false;
	}

	public void endGroup(Dictionary dictionary)
	{
		super.endGroup(dictionary);
	}

	public void handleText(String text)
	{
		// Writes incoming text, opening a paragraph when needed or holding it back while a break is pending.
		if (!state.pendingBreak) state.pendingText = "";
		// pendingText was just cleared unless a break is pending; text is then dropped only when
		// both ignoreText and skipText are set.
		if (state.ignoreText && state.skipText)
		{
			return;
		}

		// Preformatted text outside the body is discarded unless trimmed mode is on.
		if (state.preformatted && !state.trimmed && !state.inBody)
		{
			return;
		}

		// In trimmed mode every branch returns, so such text never reaches the paragraph path
		// below.
		if (state.trimmed)
		{
			// Text starting with this prefix is read as a key, a space, then a value; with no
			// space there is no value and the text is ignored.
			if (text.trim().startsWith(ParagraphRenderer.decode("")))
			{
				if (text.trim().indexOf(" ") <= -1)
				{
					return;
				}

				// Everything after the first space is the value; for example "key some value"
				// stores "some value" both in attributesMap and in attributeValue.
				state.attributesMap.put(ParagraphRenderer.decode(""), text.trim().substring(text.trim().indexOf(" ") + 1));
				attributeValue = text.trim().substring(text.trim().indexOf(" ") + 1);
				return;
			}

			// This marker writes an empty string and sets skipText, so later text is dropped once
			// ignoreText is also set.
			if (text.trim().equals(ParagraphRenderer.decode("")))
			{
				text = "";
				writeText(text, getCharacterStyle());
				state.skipText = true;
				return;
			}

			// Any other trimmed text is only compared once more and is never written.
			text = text.trim();

			if (text.equals(ParagraphRenderer.decode("")))
			{
				text = "";
				writeText(text, getCharacterStyle());
				state.skipText = true;
			}
			return;
		}

		// Blank text opens a paragraph only inside a list, so whitespace between blocks creates no
		// empty paragraphs.
		if (!state.paragraphOpen && (!text.trim().equals("") || state.inList))
		{
			startParagraph();
		}

		// While a break is pending and no newline token came last, text accumulates across calls,
		// because pendingText is not cleared at the top; the newline branch of handleKeyword
		// flushes it.
		if (state.pendingBreak && !state.lastWasNewline)
		{
			state.pendingText += text;
			return;
		}

		try
		{
			// Two CssUtils substitutions run before writing; any exception from them or from
			// writeText is printed and swallowed, so that chunk is lost but parsing goes on.
			text = CssUtils.replace(CssUtils.replace(text, "", ParagraphRenderer.decode("")), "", ParagraphRenderer.decode(""));
			writeText(text, getCharacterStyle());
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Subclasses emit the text using the given character attributes.
	 */
	abstract void writeText(String text, AttributeSet attributeSet);

	public void close()
	{
		// Writes the styles of the open paragraph before flushing.
		if (state.paragraphOpen)
		{
			// Styles of a still-open paragraph are written here so they are not lost when the
			// superclass closes.
			writeStyle(getParagraphStyle(), getCharacterStyle());
		}

		super.close();
	}

	public boolean handleKeyword(String tag)
	{
		// Maps carriage returns and line feeds to a single token before dispatching on the tag.
		if (tag.equals("\r") || tag.equals("\n"))
		{
			// Carriage return and line feed become the same token, so both take the same branch
			// below.
			tag = ParagraphRenderer.decode("");
		}

		if (tag.equals(ParagraphRenderer.decode("")))
		{
			// No return here, so the same token is still checked against the branches that follow.
			state.output.append(ParagraphRenderer.decode(""));
		}

		if (tag.equals(ParagraphRenderer.decode("")))
		{
			// Marks that a newline came last, which stops handleText from buffering, then writes
			// out any text held back during a pending break.
			state.lastWasNewline = true;
			if (!state.pendingText.equals(""))
			{
				writeText(state.pendingText, getCharacterStyle());
				state.pendingText = "";
			}
			return true;
		}

		if (tag.equals(ParagraphRenderer.decode("")))
		{
			// When no newline came since the last break and one is pending, the paragraph is
			// ended, extra markup appended and cells laid out; endParagraph is then called again
			// in every case.
			state.lastTag = "";
			if (!state.lastWasNewline)
			{
				if (state.pendingBreak)
				{
					endParagraph();
					state.output.append(ParagraphRenderer.decode(""));
					state.pendingBreak = false;
					// Runs after the markup above is in the output, since layoutTable rewrites
					// placeholders already in the buffer.
					layoutTable();
				}
			}

			endParagraph();
			return true;
		}

		if (tag.equals(ParagraphRenderer.decode("")))
		{
			lineBreak();
			return true;
		}

		if (tag.equals(ParagraphRenderer.decode("")))
		{
			state.inBody = true;
		}

		if (tag.equals(ParagraphRenderer.decode("")))
		{
			state.sawTag = true;
		}

		// Tokens not consumed above, including those that only set flags, fall through to the
		// superclass.
		return super.handleKeyword(tag);
	}

	void layoutTable()
	{
		// Replaces the cell placeholders in the output with values scaled by the smallest cell value.
		int maxWidth = 0;

		// First pass: the largest Integer cell value across all rows of state.cells.
		for (int index = 0; index < state.cells.size(); ++index)
		{
			Vector row = (Vector) state.cells.elementAt(index);

			for (int position = 0; position < row.size(); ++position)
			{
				int val = ((Integer) row.elementAt(position)).intValue();

				if (val > maxWidth)
				{
					maxWidth = val;
				}
			}
		}

		// Second pass: the smallest value; minWidth of 0 means unset, so a zero cell makes the
		// next value the new minimum.
		int minWidth = 0;

		for (int index = 0; index < state.cells.size(); ++index)
		{
			Vector row = (Vector) state.cells.elementAt(index);

			for (int position = 0; position < row.size(); ++position)
			{
				int val = ((Integer) row.elementAt(position)).intValue();

				if (minWidth == 0)
				{
					minWidth = val;
				}
				else if (val < minWidth)
				{
					minWidth = val;
				}
			}
		}

		// Ratio of largest to smallest, rounded; cells 2 and 10 give 10 / 2 = 5.
		int availWidth = Math.round((float) maxWidth / minWidth);
		int maxRowSize = 0;
		int minRowSize = -1;
		Vector widestRow = null;

		// Third pass records the shortest and longest row lengths and keeps the first row of
		// maximum length.
		for (int index = 0; index < state.cells.size(); ++index)
		{
			Vector row = (Vector) state.cells.elementAt(index);
			if (index == 0)
			{
				minRowSize = row.size();
			}

			if (row.size() > maxRowSize)
			{
				maxRowSize = row.size();
				widestRow = (Vector) state.cells.elementAt(index);
			}

			if (row.size() < minRowSize)
			{
				minRowSize = row.size();
			}
		}

		for (int rowIndex = 0; rowIndex < state.cells.size(); ++rowIndex)
		{
			Vector row = (Vector) state.cells.elementAt(rowIndex);

			for (int column = 0; column < row.size(); ++column)
			{
				int value = ((Integer) row.elementAt(column)).intValue();
				((Integer) widestRow.elementAt(column)).intValue();
				int span;
				if (availWidth == 0)
				{
					span = 1;
				}
				else
				{
					// For example availWidth 5 turns value 10 into 2 and value 2 into round(0.4) =
					// 0; when availWidth is 1 the span always equals the value and is reset to 1.
					span = Math.round((float) value / availWidth);

					if (span == value)
					{
						span = 1;
					}
				}

				// Placeholders keyed by row and column index get span markup only when rows differ
				// in length; with equal rows each becomes a single space, and every replacement
				// rebuilds the whole output string.
				if (minRowSize != maxRowSize && minRowSize != -1)
				{
					state.output = new StringBuffer(CssUtils.replace(state.output.toString(), new StringBuffer().append(ParagraphRenderer.decode("")).append(rowIndex).append("").append(column).append("").toString(), new StringBuffer().append(ParagraphRenderer.decode("")).append(span).append("").toString()));
				}
				else
				{
					state.output = new StringBuffer(CssUtils.replace(state.output.toString(), new StringBuffer().append(ParagraphRenderer.decode("")).append(rowIndex).append("").append(column).append("").toString(), " "));
				}
			}
		}
	}

	protected void startParagraph()
	{
		// Appends the opening paragraph markup built from the current paragraph and font styles.
		if (state.paragraphOpen)
		{
		}

		state.paragraphOpen = true;
		AttributeSet pg = getParagraphStyle();
		String ali = "";
		// Only alignments defined on this attribute set are mapped; other values leave ali empty
		// and add nothing.
		if (pg.getAttribute(StyleConstants.Alignment) != null && pg.isDefined(StyleConstants.Alignment))
		{
			int align = StyleConstants.getAlignment(pg);
			if (align == StyleConstants.ALIGN_LEFT)
			{
				ali = ParagraphRenderer.decode("");
			}
			else if (align == StyleConstants.ALIGN_RIGHT)
			{
				ali = ParagraphRenderer.decode("");
			}
			else if (align == StyleConstants.ALIGN_CENTER)
			{
				ali = ParagraphRenderer.decode("");
			}
			else if (align == StyleConstants.ALIGN_JUSTIFIED)
			{
				ali = ParagraphRenderer.decode("");
			}

			if (!ali.equals(""))
			{
				ali = new StringBuffer().append(ParagraphRenderer.decode("")).append(ali).append("").toString();
			}
		}

		// Indents are scaled by 1.33 and cast to float, so a left indent of 10 is written as 13.3.
		String indent = new StringBuffer().append(ParagraphRenderer.decode("")).append((float) (StyleConstants.getLeftIndent(pg) * 1.33)).append(ParagraphRenderer.decode("")).toString();
		indent = new StringBuffer().append(indent).append(ParagraphRenderer.decode("")).append((float) (StyleConstants.getRightIndent(pg) * 1.33)).append(ParagraphRenderer.decode("")).toString();
		indent = new StringBuffer().append(indent).append(ParagraphRenderer.decode("")).append((float) (StyleConstants.getFirstLineIndent(pg) * 1.33)).append(ParagraphRenderer.decode("")).toString();
		float space = 0F;
		// Space below counts only when defined on this set itself, otherwise 0.0 is written.
		if (pg.isDefined(StyleConstants.SpaceBelow) && pg.containsAttribute(StyleConstants.SpaceBelow, pg.getAttribute(StyleConstants.SpaceBelow)))
		{
			space = (float) (StyleConstants.getSpaceBelow(pg) * 1.33);
		}

		String sp = new StringBuffer().append(ParagraphRenderer.decode("")).append(space).append(ParagraphRenderer.decode("")).toString();
		String ma = "";
		// Margins are one-shot: written when the attribute exists or the stored value is at least
		// 0, then reset to -1 so the next paragraph does not inherit them.
		if (pg.getAttribute(ParagraphRenderer.decode("")) != null || state.marginTop >= 0.00F)
		{
			ma = new StringBuffer().append(ParagraphRenderer.decode("")).append(state.marginTop).append(ParagraphRenderer.decode("")).toString();
			state.marginTop = -1F;
		}

		if (pg.getAttribute(ParagraphRenderer.decode("")) != null || this.state.marginBottom >= 0.00F)
		{
			if (ma.equals(""))
			{
				ma = new StringBuffer().append(ParagraphRenderer.decode("")).append(state.marginBottom).append(ParagraphRenderer.decode("")).toString();
			}
			else
			{
				ma = new StringBuffer().append(ma).append(ParagraphRenderer.decode("")).append(state.marginBottom).append(ParagraphRenderer.decode("")).toString();
			}
			state.marginBottom = -1F;
		}

		// Family and size are written only when fontStyle carries a FontFamily; otherwise a fixed
		// string is used.
		String fam = StyleConstants.getFontFamily(fontStyle);
		String pts = "";
		pts = fontStyle.getAttribute(StyleConstants.FontFamily) == null ? ParagraphRenderer.decode("") : new StringBuffer().append(ParagraphRenderer.decode("")).append(fam).append(ParagraphRenderer.decode("")).append(StyleConstants.getFontSize(fontStyle)).append(ParagraphRenderer.decode("")).toString();
		// The pieces are joined in a fixed order: spacing, indents, margins, alignment, font.
		state.output.append(new StringBuffer().append(ParagraphRenderer.decode("")).append(sp).append(indent).append(ma).append(ali).append(pts).append(ParagraphRenderer.decode("")).toString());
		if (state.paragraphOpen)
		{
			return;
		}
		state.paragraphOpen = true;
	}

	protected void endParagraph()
	{
		// Closes the open paragraph, or writes complete paragraph markup when none is open.
		AttributeSet pg = getParagraphStyle();
		// Styles are written first whether or not a paragraph is open.
		writeStyle(pg, getCharacterStyle());
		if (state.paragraphOpen)
		{
			// An open paragraph only needs its closing markup.
			state.output.append(ParagraphRenderer.decode(""));
			state.paragraphOpen = false;
			return;
		}

		// With no paragraph open, nothing is written inside a list outside a header right after a
		// newline.
		if ((!state.inHeader && state.inList && state.lastWasNewline) || state.paragraphOpen)
		{
			return;
		}

		// The rest builds a full paragraph in the same way as startParagraph, except that the font
		// size is written even with no family set.
		String ali = "";
		if (pg.getAttribute(StyleConstants.Alignment) != null && pg.isDefined(StyleConstants.Alignment))
		{
			int align = StyleConstants.getAlignment(pg);
			if (align == StyleConstants.ALIGN_LEFT)
			{
				ali = ParagraphRenderer.decode("");
			}
			else if (align == StyleConstants.ALIGN_RIGHT)
			{
				ali = ParagraphRenderer.decode("");
			}
			else if (align == StyleConstants.ALIGN_CENTER)
			{
				ali = ParagraphRenderer.decode("");
			}
			else if (align == StyleConstants.ALIGN_JUSTIFIED)
			{
				ali = ParagraphRenderer.decode("");
			}

			if (!ali.equals(""))
			{
				ali = new StringBuffer().append(ParagraphRenderer.decode("")).append(ali).append("").toString();
			}
		}

		String indent = new StringBuffer().append(ParagraphRenderer.decode("")).append((float) (StyleConstants.getLeftIndent(pg) * 1.33)).append(ParagraphRenderer.decode("")).toString();
		indent = new StringBuffer().append(indent).append(ParagraphRenderer.decode("")).append((float) (StyleConstants.getRightIndent(pg) * 1.33)).append(ParagraphRenderer.decode("")).toString();
		indent = new StringBuffer().append(indent).append(ParagraphRenderer.decode("")).append((float) (StyleConstants.getFirstLineIndent(pg) * 1.33)).append(ParagraphRenderer.decode("")).toString();
		float space = 0F;
		if (pg.isDefined(StyleConstants.SpaceBelow) && pg.containsAttribute(StyleConstants.SpaceBelow, pg.getAttribute(StyleConstants.SpaceBelow)))
		{
			space = (float) (StyleConstants.getSpaceBelow(pg) * 1.33);
		}

		String sp = new StringBuffer().append(ParagraphRenderer.decode("")).append(space).append(ParagraphRenderer.decode("")).toString();
		String ma = "";
		if (pg.getAttribute(ParagraphRenderer.decode("")) != null || state.marginTop >= 0.00F)
		{
			ma = new StringBuffer().append(ParagraphRenderer.decode("")).append(state.marginTop).append(ParagraphRenderer.decode("")).toString();
			state.marginTop = -1F;
		}

		if (pg.getAttribute(ParagraphRenderer.decode("")) != null || state.marginBottom >= 0.00F)
		{
			if (ma.equals(""))
			{
				ma = new StringBuffer().append(ParagraphRenderer.decode("")).append(state.marginBottom).append(ParagraphRenderer.decode("")).toString();
			}
			else
			{
				ma = new StringBuffer().append(ma).append(ParagraphRenderer.decode("")).append(state.marginBottom).append(ParagraphRenderer.decode("")).toString();
			}
			state.marginBottom = -1F;
		}

		String fam = StyleConstants.getFontFamily(fontStyle);
		String pts = "";
		pts = fontStyle.getAttribute(StyleConstants.FontFamily) == null ? new StringBuffer().append(ParagraphRenderer.decode("")).append(StyleConstants.getFontSize(fontStyle)).append(ParagraphRenderer.decode("")).toString() : new StringBuffer().append(ParagraphRenderer.decode("")).append(fam).append(ParagraphRenderer.decode("")).append(StyleConstants.getFontSize(fontStyle)).append(ParagraphRenderer.decode("")).toString();
		state.output.append(new StringBuffer().append(ParagraphRenderer.decode("")).append(sp).append(indent).append(ma).append(ali).append(pts).append(ParagraphRenderer.decode("")).toString());
		// Leaves no paragraph open, so the next text in handleText starts a new one.
		state.paragraphOpen = false;
	}

	/**
	 * Subclasses write the given paragraph and character styles.
	 */
	abstract void writeStyle(AttributeSet paragraphStyle, AttributeSet attributeSet);

	/**
	 * Subclasses emit a line break.
	 */
	abstract void lineBreak();

	private static String decode(String cipher)
	{
		// Empty input is returned as it is; the do-while below would otherwise read index 0 of an
		// empty array.
		if (cipher.isEmpty()) return cipher;
		// XORs each character with a key that repeats every five positions.
		char[] arr = cipher.toCharArray();
		int i = 0;
		do
		{
			int key;
			// The key depends on the position modulo 5, and since XOR undoes itself, applying
			// decode twice gives back the input.
			switch (i % 5)
			{
				case 0:
					key = 53;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 40;
					break;
			}
			arr[i] = (char) (arr[i] ^ key);
			i++;
		}
		while (i < arr.length);
		return new String(arr);
	}
}
