/*
 * Writes a PDF stream object with a fixed content string, preceded by that content's length in
 * bytes of the platform default charset.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class PdfTextElement extends PdfTextRun
{
	PdfTextElement(final PdfContentBuilder owner, View view, Rectangle bounds)
	{
		super(owner, view, bounds);
	}

	String buildOperator()
	{
		final String content = decrypt("");

		// The length is written before the content it measures, so the header and the stream body
		// agree.
		return 
			Integer.toString(objectNumber) + decrypt("") +
			decrypt("") + content.getBytes().length + decrypt("") +
			decrypt("") +
			content +
			decrypt("") +
			decrypt("");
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
					key = 68;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
