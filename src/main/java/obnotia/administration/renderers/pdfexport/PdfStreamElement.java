/*
 * Writes a PDF stream object whose content names a resource id newly allocated from the document.
 * The constructor builds the text at once and caches it, so the id is allocated exactly once per
 * instance. Later calls return that cached text unchanged, even if objectNumber changes
 * afterwards.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class PdfStreamElement extends PdfTextRun
{
	ViewSegment objectRef;
    String cachedContent = null;
	private final PdfContentBuilder owner;

	PdfStreamElement(final PdfContentBuilder owner, View view, Rectangle bounds)
	{
		super(owner, view, bounds);
		this.owner = owner;

		// The field initializer has already set the cache to null, so this first call builds the
		// text.
		cachedContent = buildOperator();
	}

	/* The object text is built once by the constructor and returned from the cache afterwards. */
	public String buildOperator()
	{
        if (cachedContent != null)
            return cachedContent;

        final String content = decrypt("") +
                PdfContentBuilder.getDocument(owner).allocateResourceId() + decrypt("") + decrypt("") +
                decrypt("") +
                decrypt("");

        // The length is counted in bytes of the platform default charset, not in characters, so
        // multibyte text yields a larger number.
        int length = content.getBytes().length;
        return Integer.toString(objectNumber) + decrypt("") +
               decrypt("") + length + decrypt("") +
               decrypt("") + content + decrypt("") +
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
					key = 107;
					break;
				case 1:
					key = 90;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 77;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
