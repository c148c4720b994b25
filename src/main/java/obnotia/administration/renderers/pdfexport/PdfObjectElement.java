/*
 * Writes a PDF object whose dictionary refers to another segment's object number through
 * descriptor. When the document's mode matches a fixed value, the object also includes the line
 * found for this view and the text taken from the document through ExportState. In that mode, the
 * line is also stored on the document as lastValue.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class PdfObjectElement extends PdfTextRun
{
	/**
	 * Must be assigned before buildOperator runs, because its object number is written
	 * unconditionally.
	 */
	ViewSegment descriptor;
	private final PdfContentBuilder owner;

	PdfObjectElement(final PdfContentBuilder owner, View view, Rectangle bounds)
	{
		super(owner, view, bounds);
		this.owner = owner;
	}

	public String buildOperator()
	{
		if (PdfContentBuilder.getDocument(owner).mode != null
				&& PdfContentBuilder.getDocument(owner).mode.equalsIgnoreCase(decrypt("")))
		{
			// Overwrites the document-wide lastValue with this view's line, then writes that same
			// value into the object.
			PdfContentBuilder.getDocument(owner).lastValue = PdfContentBuilder.getDocument(owner).lineFor(view);

			return Integer.toString(objectNumber) + decrypt("") +
				decrypt("") +
				decrypt("") + PdfContentBuilder.getDocument(owner).lastValue + "\n" +
				decrypt("") + descriptor.objectNumber +
				decrypt("") +
				decrypt("") +
				decrypt("") +
				decrypt("") +
				decrypt("") + decrypt("") + ExportState.textOf(PdfContentBuilder.getDocument(owner)) + "\n" +
				decrypt("") + decrypt("") +
				decrypt("") + decrypt("") +
				decrypt("");
		}
		else
		{
			return Integer.toString(objectNumber) + decrypt("") +
				decrypt("") +
				decrypt("") + descriptor.objectNumber + decrypt("") +
				decrypt("") +
				decrypt("") +
				decrypt("") + decrypt("") +
				decrypt("") +
				decrypt("") + decrypt("") +
				decrypt("");
		}
	}

	/* Reverses the XOR encoding of this class's string constants. */
	private static String decrypt(String s)
	{
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 30;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 17;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
