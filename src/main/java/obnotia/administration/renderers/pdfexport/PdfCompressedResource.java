/*
 * Loads a bundled resource and writes a PDF object header that gives the byte length of its
 * deflated form. The constructor finds the resource through a class cached on ExportState, loading
 * and storing it on first use. buildOperator reads the resource, compresses it into data, and
 * reports data's length plus one.
 */
package obnotia.administration.renderers.pdfexport;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;

import obnotia.administration.renderers.CssUtils;

class PdfCompressedResource extends PdfTextRun
{
	URL resourceUrl;
    /**
     * After buildOperator runs, this holds the compressed bytes, or the raw bytes if compression
     * failed.
     */
    byte[] data;

	PdfCompressedResource(final PdfContentBuilder owner)
	{
		super(owner, null, null);

		try
		{
			// The first lookup stores the loaded class in ExportState, so later instances reuse
			// it; any failure leaves resourceUrl null.
			final Class c = ExportState.cachedClass == null
					? (ExportState.cachedClass = ExportState.loadClass(decrypt("")))
					: ExportState.cachedClass;

			resourceUrl = c.getResource(decrypt(""));
		}
		catch (Throwable e) {}
	}

	String buildOperator()
	{
		if (resourceUrl != null)
		{
			try
			{
				data = CssUtils.readAll(resourceUrl.openStream());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				// A failed read falls back to zero bytes, so the object is still written.
				data = new byte[0];
			}
		}
		else
		{
			data = new byte[0];
		}

		try
		{
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DeflaterOutputStream dos = new DeflaterOutputStream(baos);
			dos.write(data);
			dos.flush();
			// Closing finishes the deflate stream, so toByteArray must come after it to include
			// the trailing bytes.
			dos.close();
			data = baos.toByteArray();
			baos.flush();
			baos.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		final int length = data.length;
		final String result = Integer.toString(objectNumber) + decrypt("");
		return result + decrypt("") +
			 (length + 1) + decrypt("");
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
					key = 108;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 25;
					break;
				default:
					key = 88;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
