/*
 * Turns a Swing HTML anchor view into PDF link text for the exported document. The constructor
 * handles anchors that carry a NAME: it records the current page and appends a named destination
 * to the document-wide text buffer. buildOperator later writes this element's own object: a link
 * rectangle for anchors with an HREF, or a destination entry for anchors with only a NAME. Both
 * steps convert the view's top-down y into a bottom-up page coordinate using the document's page
 * height and scale.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class PdfAnchorElement extends PdfTextRun
{

	/**
	 * Left edge used for links and destinations. Field initializers run after the super
	 * constructor returns, so the constructor always reads 0 here; only buildOperator can see a
	 * value set later.
	 */
	double offsetX = 0;
	int pageNumber;
	private final PdfContentBuilder owner;

	PdfAnchorElement(final PdfContentBuilder owner, View view, Rectangle bounds)
	{
		super(owner, view, bounds);
		this.owner = owner;
		
		// The page is the object number of the last builder registered on the document, so this
		// element must be created after the builder for its page has been added.
		pageNumber = ((PdfContentBuilder) PdfContentBuilder.getDocument(owner).builders
				.get(PdfContentBuilder.getDocument(owner).builders.size() - 1)).objectNumber;
		
		final AttributeSet attr = view.getElement().getAttributes();
		// Only anchors with a NAME attribute add a destination to the shared text; HREF-only
		// anchors add nothing here.
		if (attr.getAttribute(HTML.Tag.A) != null
				&& ((AttributeSet)attr.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME) != null)
		{
			final double x = offsetX;
			// Simplifies to pageHeight - imageableY - bounds.y * scale; for example, 842 - 36 -
			// 100 * 0.5 = 756.
			final double y = pageFormat.getImageableHeight() + (-pageFormat.getImageableY()
					+ PdfContentBuilder.getDocument(owner).pageHeight
					- (pageFormat.getImageableHeight() + bounds.y * PdfContentBuilder.getDocument(owner).scale));
			final String name = ((AttributeSet)attr.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME).toString();

			if (PdfContentBuilder.getDocument(owner).mode != null
					&& PdfContentBuilder.getDocument(owner).mode.equalsIgnoreCase(decrypt("")))
			{
				// Appends name, page number and the x/y pair to the document's shared text, so
				// every named anchor in the page adds one entry in construction order.
				PdfContentBuilder.getDocument(owner).text +=  
					"" + name + decrypt("") + pageNumber + decrypt("") +
					x + " " + y + decrypt("") + decrypt("");
			}
			else
			{
				PdfContentBuilder.getDocument(owner).text +=  
					"" + name + decrypt("") + pageNumber + decrypt("") +
					x + " " + y + decrypt("") + decrypt("");
			}
		}
	
	}

	String buildOperator()
	{            
		try
		{
			// A missing rectangle becomes an empty one so the y and height arithmetic below cannot
			// fail; with height 0 the link's bottom equals its top.
			if (bounds == null)
			{
				bounds = new Rectangle(0,0,0,0);
			}

			// Each object starts with this element's own object number.
			String result = Integer.toString(objectNumber) + decrypt("");
			
			final double x = offsetX;
			final double y = pageFormat.getImageableHeight() + (-pageFormat.getImageableY()
					+ PdfContentBuilder.getDocument(owner).pageHeight
					- (pageFormat.getImageableHeight() + bounds.y * PdfContentBuilder.getDocument(owner).scale));
			
			final AttributeSet attr = view.getElement().getAttributes();
			
			if (attr.getAttribute(HTML.Tag.A) != null
					&& ((AttributeSet)attr.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF) != null)
			{
				String url = ((AttributeSet)attr.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF).toString();

				// Relative links are resolved against the HTML document's base URL when one
				// exists; if the combination fails, the URL is kept as written.
				if (((HTMLDocument)view.getElement().getDocument()).getBase() != null && !url.startsWith(""))
				{
					try
					{
						url = new URL(((HTMLDocument)view.getElement().getDocument()).getBase(), url).toString();
					}
					catch (Throwable e) {}
				}
				final AttributeSet attrBase = ((AttributeSet)view.getElement().getAttributes().getAttribute(HTML.Tag.A));
				// A link counts as external only when its CLASS attribute is present and matches a
				// fixed value, ignoring case.
				final boolean external = 
					attrBase.getAttribute(HTML.Attribute.CLASS) != null && attrBase.getAttribute(HTML.Attribute.CLASS).toString()
							.equalsIgnoreCase(decrypt("")) &&  attrBase.isDefined(HTML.Attribute.CLASS) &&
							attrBase.containsAttribute(HTML.Attribute.CLASS, attrBase.getAttribute(HTML.Attribute.CLASS));

				if (external)
				{
					// Only the text after the last separator is written, and the entry points at
					// the object two numbers after this one.
					String fileName = url.toString().substring(url.toString().lastIndexOf("") + 1);
					
					// The link rectangle runs from (x, y) to (x + measured view width, y - view
					// height).
					result += decrypt("") + fileName + decrypt("") + Integer.toString(objectNumber + 2) + decrypt("") +
						x + " " + y + " " + (x + (float) PdfContentBuilder.getDocument(owner).measureWidth(view)) +
						" " + (y - bounds.height) + decrypt("");
				}
				else if (url.startsWith(""))
				{
					// The leading marker character is dropped so the remainder is written as a
					// destination name.
					url = url.substring(1);
					if (PdfContentBuilder.getDocument(owner).mode != null
							&& PdfContentBuilder.getDocument(owner).mode.equalsIgnoreCase(decrypt("")))
					{
							result += decrypt("") + url + decrypt("") +
								x + " " + y + " " + (x + (float) PdfContentBuilder.getDocument(owner).measureWidth(view)) +
								" " + (y - bounds.height) + decrypt("");
					}
					else
					{
						result += decrypt("") + url + decrypt("") +
							x + " " + y + " " + (x + (float) PdfContentBuilder.getDocument(owner).measureWidth(view)) + 
							" " + (y - bounds.height) + decrypt("");
					}
				}
				else
				{
					result += decrypt("") + url + decrypt("") +
						x + " " + y + " " + (x + (float) PdfContentBuilder.getDocument(owner).measureWidth(view)) +
						" " + (y - bounds.height) + decrypt("");
				}
			}
			else if (attr.getAttribute(HTML.Tag.A) != null
				&& ((AttributeSet)attr.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME) != null
				&& ((AttributeSet)view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME) != null)
			{
				final String name = ((AttributeSet)view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME).toString();

				if (PdfContentBuilder.getDocument(owner).mode != null
						&& PdfContentBuilder.getDocument(owner).mode.equalsIgnoreCase(decrypt("")))
				{
				}
				result += decrypt("") + name + decrypt("") + pageNumber + decrypt("") +
						x + " " + y + decrypt("") + decrypt("");
			}

			return result + decrypt("");
		}
		catch (Throwable e)
		{
			// On any failure the trace is printed and an empty string is returned, so no object
			// text is produced for this element.
			e.printStackTrace();
		}
		return "";
	}

	/* Reverses the XOR encoding of this class's string constants. */
	private static String decrypt(String s)
	{
		final char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The key repeats every five characters, and because XOR is its own inverse, applying
			// the same key sequence restores the input.
			switch (i % 5)
			{
				case 0:
					key = 12;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
