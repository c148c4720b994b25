package obnotia.administration.renderers.fonts;

import java.awt.Color;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.HtmlEditor;

public class DocxNodeRenderer implements NodeHandler
{
	Hashtable cache;
	FontConfig options;

	StringBuffer buffer;
	Stack tagStack;

	boolean active;
	boolean escapeText;
	boolean inTable;
	boolean inSection;
	boolean inParagraph;
	boolean closeTags;
	boolean emitComments;
	boolean emitDoctype;
	boolean inEmphasis;
	boolean inLineBreak;
	boolean inItalic;
	boolean inField;
	boolean inLink;
	boolean inCaption;
	boolean inShape;
	boolean absoluteUrls;
	boolean forceClose;
	boolean inHead;
	boolean inBody;
	boolean preserveSpace;
	boolean inStyle;
	boolean hasLeadingText;

	String linkTarget;
	String paragraphCss;
	String indentString;
	String lineBreak;
	String cellCss;
	String doctypeName;
	String alignment;
	String anchorText;
	String indent;
	String currentStyle;
	String currentTag;

	Stack listStack;

	int currentIndent;
	int lineNumber;
	int columnNumber;
	int leftIndent;
	int decimalCounter;
	int letterCounter;
	int indexCounter;
	int tableColumns;

	ZipFile zipFile;
	URL archiveUrl;
	ZipInputStream zipStream;

	public void renderNode(Node node)
	{
		String tag = node.getNodeName();
		if(options == null) return;
		if(absoluteUrls) return;

		if(tag.equals(decrypt("")))
		{
			alignment = "";
			if(currentStyle.equals(decrypt("")))
			{
				if(!node.hasChildNodes())
				{
					currentIndent = 0;
					buffer.append(decrypt(""));
					return;
				}
				NodeList nl0 = node.getChildNodes();
				boolean yes = false;
				for(int ii = 0; ii < nl0.getLength(); ii++)
				{
					Node nx0 = (Node) nl0.item(ii);
					if(nx0.getNodeName().equals(decrypt("")))
					{
						yes = true;
						break;
					}
				}
				if(!yes)
				{
					currentIndent = 0;
					buffer.append(decrypt(""));
				}
				return;
			}

			if(!node.hasChildNodes()) return;
			NodeList nl0 = node.getChildNodes();

			Node nx0 = null;
			boolean yes = false;
			for(int ii = 0; ii < nl0.getLength(); ii++)
			{
				nx0 = (Node) nl0.item(ii);
				if(nx0.getNodeName().equals(decrypt("")))
				{
					yes = true;
					break;
				}
			}

			if(!yes)
			{
				String paragraphStyle = (String) options.getLookupTable().get(decrypt(""));
				if(paragraphStyle == null) paragraphStyle = "";
				String paragraphData = (String) options.getLookupTable().get(decrypt(""));
				if(paragraphData == null) paragraphData = "";
				paragraphCss = paragraphStyle + paragraphData + paragraphCss;
				buffer.append(decrypt("") + paragraphCss
					+ decrypt(""));
			}
			return;
		}

		if(tag.endsWith(decrypt("")))
		{
			absoluteUrls = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			escapeText = true;
			return;
		}

		// element that is skipped entirely
		if(tag.equals(decrypt(""))) return;

		if(tag.equals(decrypt("")))
		{
			indent = "";
			boolean found = false;
			NodeList children = node.getChildNodes();
			for(int ii = 0; ii < children.getLength(); ii++)
			{
				Node child = children.item(ii);
				if(!child.getNodeName().equals(decrypt(""))) continue;

				NodeList grandChildren = child.getChildNodes();
				for(int jj = 0; jj < grandChildren.getLength(); jj++)
				{
					Node grandChild = grandChildren.item(jj);
					if(grandChild.getNodeName().equals(decrypt(""))) found = true;
					if(grandChild.getNodeName().equals(decrypt("")))
					{
						try
						{
							float f = Float.parseFloat(grandChild.getAttributes().getNamedItem(decrypt("")).getNodeValue());
							indent = decrypt("") + (f / 20) + decrypt("");
						}
						catch(Throwable e)
						{
						}
					}
				}
				if(found) break;
			}

			if(found) buffer.append(decrypt(""));
			else buffer.append(decrypt(""));

			if(!listStack.isEmpty())
			{
				((ElementState) listStack.peek()).rowIndex++;
				((ElementState) listStack.peek()).cellIndex = 0;
			}
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(listStack.isEmpty()) return;
			((ElementState) listStack.peek()).cellIndex++;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			closeTags = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			emitComments = true;
			doctypeName = "";
			ElementState state = new ElementState(this);
			listStack.push(state);
			NodeList siblings = node.getParentNode().getChildNodes();
			int count = 0;
			for(int ii = 0; ii < siblings.getLength(); ii++)
			{
				if(siblings.item(ii).getNodeName().equals(decrypt(""))) count++;
			}
			state.rowCount = count;
			return;
		}

		if(tag.equals(decrypt("")) || tag.equals(decrypt("")) || tag.equals(decrypt("")) || tag.equals(decrypt("")))
		{
			if(HtmlEditor.renderMode.startsWith(decrypt("")))
			{
				return;
			}
			if(HtmlEditor.renderMode.startsWith(decrypt("")))
			{
				return;
			}
			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;
			String attributeText = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
			String fontName = (String) options.getFontsByName().get(decrypt("") + attributeText);
			if(fontName != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;
				String baseUrl = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				if(zipFile == null)
				{
					try
					{
						zipStream = new ZipInputStream(archiveUrl.openConnection().getInputStream());
						ZipEntry zipEntry = null;
						while((zipEntry = zipStream.getNextEntry()) != null)
						{
							if(zipEntry.getName().equals(decrypt("") + fontName))
							{
								Node parentNode = node.getParentNode();
								if(parentNode == null) continue;
								if(parentNode.getAttributes().getNamedItem(decrypt("")) == null) continue;
								String name = parentNode.getAttributes().getNamedItem(decrypt("")).getNodeValue();

								String styleFamily = name;
								if(node.getNodeName().equals(decrypt("")))
									styleFamily = styleFamily + decrypt("");
								else if(node.getNodeName().equals(decrypt("")))
									styleFamily = styleFamily + decrypt("");
								else if(node.getNodeName().equals(decrypt("")))
									styleFamily = styleFamily + decrypt("");

								FontUtil.loadEmbeddedFont(zipStream, baseUrl, styleFamily, name);
							}
						}
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
					return;
				}

				ZipEntry entry = zipFile.getEntry(decrypt("") + fontName);

				if(entry != null)
				{
					try
					{
						InputStream stream = zipFile.getInputStream(entry);
						Node parentNode = node.getParentNode();
						if(parentNode == null) return;
						if(parentNode.getAttributes().getNamedItem(decrypt("")) == null) return;
						String name = parentNode.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						String styleFamily = name;
						if(node.getNodeName().equals(decrypt(""))) styleFamily = styleFamily + decrypt("");
						else if(node.getNodeName().equals(decrypt(""))) styleFamily = styleFamily + decrypt("");
						else if(node.getNodeName().equals(decrypt(""))) styleFamily = styleFamily + decrypt("");
						FontUtil.loadEmbeddedFont(stream, baseUrl, styleFamily, name);
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
			return;
		}

		if(tag.equals(decrypt("")))
		{
			float f = 0;
			if(inParagraph)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt(""))
															.getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (((float)(f / 20)))
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt(""))
															.getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (((float)(f / 20)))
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (((float)(f / 20)))
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}

					return;
				}
			}
		}

		if(tag.equals(decrypt("")))
		{
			float f = 0;

			if(inParagraph)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (((float)(f / 20)))
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (((float)(f / 20)))
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (((float)(f / 20)))
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}

					return;
				}
			}
		}

		if(tag.equals(decrypt("")))
		{
			float f = 0;

			if(inField)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						// EMU to pixels at 96 dpi
						indentString = indentString + decrypt("") + (((float)(f * 96 / 914400)))
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						indentString = indentString + decrypt("") + (((float)(f * 96 / 914400)))
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}

					return;
				}
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				paragraphCss = paragraphCss + decrypt("");

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						paragraphCss = paragraphCss + decrypt("");

						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						paragraphCss = paragraphCss + decrypt("");

						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						paragraphCss = paragraphCss + decrypt("");

						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					paragraphCss = paragraphCss + decrypt("");
				}
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))
				|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
			{
				paragraphCss = paragraphCss + decrypt("");
			}

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(emitComments)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					cellCss = cellCss + decrypt("");
					return;
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& (node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))
					|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))))
				{
					cellCss = cellCss + decrypt("");
					return;
				}

				if((node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					cellCss = cellCss + decrypt("");
				}
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(emitComments)
			{
				float f = 0;

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
						cellCss = cellCss + decrypt("") + (f / 20) + decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
						cellCss = cellCss + decrypt("") + (f / 20) + decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
						cellCss = cellCss + decrypt("") + (f / 20) + decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
						cellCss = cellCss + decrypt("") + (f / 20) + decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					cellCss = cellCss + decrypt("");
					return;
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")) == null) return;
					if(!node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))) return;
				}

				cellCss = cellCss + decrypt("");
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(emitComments)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				String locale = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				String data = (String) options.getLookupTable().get(locale);

				if(data != null)
				{
					cellCss = data + cellCss;
				}

				if(!listStack.isEmpty()) ((ElementState) listStack.peek()).styleId = locale;

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(emitComments)
			{
				ElementState s0 = null;

				if(!listStack.isEmpty()) s0 = (ElementState) listStack.peek();

				if(s0 != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.firstRow = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.lastRow = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.firstColumn = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.lastColumn = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.noHorizontalBand = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.noVerticalBand = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

					// the same flags packed as a hexadecimal bit mask
					int y = Integer.parseInt(node.getAttributes().getNamedItem(decrypt("")).getNodeValue(), 16);

					if((y & 32) == 32) s0.firstRow = true;

					if((y & 64) == 64) s0.lastRow = true;

					if((y & 128) == 128) s0.firstColumn = true;

					if((y & 256) == 256) s0.lastColumn = true;

					if((y & 512) == 512) s0.noHorizontalBand = true;

					if((y & 1024) == 1024) s0.noVerticalBand = true;
				}

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				if(inTable) return;

				float f = 0;

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (((float)(f / 2)))
							+ decrypt("");
					}
					catch (Throwable e)
					{

					}

					return;
				}
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				if(active)
				{
					if(inTable) return;

					float f = 0;

					if(node.getAttributes().getNamedItem(decrypt("")) == null)
					{
						return;
					}
					else
					{
						try
						{
							f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

							paragraphCss = paragraphCss + decrypt("") + (((float)(f / 2)))
								+ decrypt("");
						}
						catch (Throwable e)
						{

						}

						return;
					}
				}
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(closeTags)
			{
				inItalic = true;

				if(listStack.isEmpty()) return;

				lineBreak = lineBreak + ((ElementState) listStack.peek()).cellBorderCss;
				lineBreak = lineBreak + ((ElementState) listStack.peek()).cellMarginCss;
				((ElementState) listStack.peek()).cellBorderCss = "";
				((ElementState) listStack.peek()).cellMarginCss = "";

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				inLineBreak = true;
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(emitComments)
			{
				emitDoctype = true;
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(closeTags)
			{
				inEmphasis = true;
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(closeTags)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						lineBreak = lineBreak + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						lineBreak = lineBreak + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						lineBreak = lineBreak + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					lineBreak = lineBreak + decrypt("");
				}
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				String opacity = "";
				String colorValue = "";
				String fallbackValue = "";

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().startsWith(decrypt("")))
				{
					try
					{
						float f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().substring(3));
						opacity = (f / 100) + "";
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					colorValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					fallbackValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				Color color = parseColor(colorValue);
				if(colorValue.equals(decrypt("")) || colorValue.equals("")) color = parseColor(fallbackValue);

				if(!opacity.equals(""))
				{
					paragraphCss = paragraphCss + decrypt("") + color.getRed() + "" + color.getGreen() + ""
						+ color.getBlue() + "" + opacity + decrypt("");
				}
				else if(!colorValue.equals(decrypt("")) && !colorValue.equals(""))
				{
					paragraphCss = paragraphCss + decrypt("") + colorValue + "";
				}
				else if(!fallbackValue.equals(decrypt("")))
				{
					paragraphCss = paragraphCss + decrypt("") + fallbackValue + "";
				}

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(closeTags || inParagraph)
			{
				String opacity = "";
				String colorValue = "";
				String fallbackValue = "";

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().startsWith(decrypt("")))
				{
					try
					{
						float f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().substring(3));
						opacity = (f / 100) + "";
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					colorValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					fallbackValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				Color color = parseColor(colorValue);
				if(colorValue.equals(decrypt("")) || colorValue.equals("")) color = parseColor(fallbackValue);

				if(!opacity.equals(""))
				{
					lineBreak = lineBreak + decrypt("") + color.getRed() + "" + color.getGreen() + ""
						+ color.getBlue() + "" + opacity + decrypt("");
				}
				else if(!colorValue.equals(decrypt("")) && !colorValue.equals(""))
				{
					lineBreak = lineBreak + decrypt("") + colorValue + "";
				}
				else if(!fallbackValue.equals(decrypt("")))
				{
					lineBreak = lineBreak + decrypt("") + fallbackValue + "";
				}

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(emitComments)
			{
				String opacity = "";
				String colorValue = "";
				String fallbackValue = "";

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().startsWith(decrypt("")))
				{
					try
					{
						float f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().substring(3));
						opacity = (f / 100) + "";
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					colorValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					fallbackValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				Color color = parseColor(colorValue);
				if(colorValue.equals(decrypt("")) || colorValue.equals("")) color = parseColor(fallbackValue);

				if(!opacity.equals(""))
				{
					cellCss = cellCss + decrypt("") + color.getRed() + "" + color.getGreen() + ""
						+ color.getBlue() + "" + opacity + decrypt("");
				}
				else if(!colorValue.equals(decrypt("")) && !colorValue.equals(""))
				{
					cellCss = cellCss + decrypt("") + colorValue + "";
				}
				else if(!fallbackValue.equals(decrypt("")))
				{
					cellCss = cellCss + decrypt("") + fallbackValue + "";
				}

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(closeTags)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				anchorText = decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + " ";

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(closeTags)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
					{
						// count the rows this cell spans by walking the merged cells below it
						NodeList rows = node.getParentNode().getParentNode().getParentNode()
							.getParentNode().getChildNodes();
						int span = 1;
						boolean merged = false;
						int rowCount = 0;
						int cellCount = 0;

						search:
						for(int ii = 0; ii < rows.getLength(); ii++)
						{
							Node row = rows.item(ii);
							if(!row.getNodeName().equals(decrypt(""))) continue;

							rowCount++;
							if(((ElementState) listStack.peek()).rowIndex > rowCount) continue;

							NodeList cells = row.getChildNodes();
							Node cell = null;
							for(int jj = 0; jj < cells.getLength(); jj++)
							{
								Node candidate = cells.item(jj);
								if(!candidate.getNodeName().equals(decrypt(""))) continue;

								cellCount++;
								if(((ElementState) listStack.peek()).cellIndex - 1 <= cellCount)
								{
									cell = candidate;
									break;
								}
							}

							NodeList properties = cell.getChildNodes();
							for(int kk = 0; kk < properties.getLength(); kk++)
							{
								Node property = properties.item(kk);
								if(!property.getNodeName().equals(decrypt(""))) continue;

								NodeList settings = property.getChildNodes();
								for(int mm = 0; mm < settings.getLength(); mm++)
								{
									Node setting = settings.item(mm);
									if(!setting.getNodeName().equals(decrypt(""))) continue;

									if(setting.getAttributes().getNamedItem(decrypt("")) == null
										|| setting.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
									{
										span++;
										merged = true;
									}
									else if(setting.getAttributes().getNamedItem(decrypt("")) != null
										&& setting.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))
										&& node != setting)
									{
										span++;
										merged = false;
										break search;
									}
								}

								if(!merged) break;
							}
						}

						anchorText = decrypt("") + span + " ";
						return;
					}

					if(!node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;

					forceClose = true;
					return;
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null) return;

				forceClose = true;
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(closeTags)
			{
				lineBreak = lineBreak + decrypt("") + toCss(node) + "";
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(emitComments)
			{
				cellCss = cellCss + decrypt("") + toCss(node) + "";
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(emitComments)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						cellCss = cellCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						cellCss = cellCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						cellCss = cellCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					cellCss = cellCss + decrypt("");
				}
				return;
			}
		}

		if(tag.equals(decrypt("")) && ((closeTags && inItalic) || (inParagraph && inLineBreak)))
		{
			if(inParagraph && inLineBreak)
			{
				paragraphCss = paragraphCss + decrypt("") + toEdgeCss(node) + "";
				return;
			}
			lineBreak = lineBreak + decrypt("") + toEdgeCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((closeTags && inItalic) || (inParagraph && inLineBreak)))
		{
			if(inParagraph && inLineBreak)
			{
				paragraphCss = paragraphCss + decrypt("") + toEdgeCss(node) + "";
				return;
			}
			lineBreak = lineBreak + decrypt("") + toEdgeCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((closeTags && inItalic) || (inParagraph && inLineBreak)))
		{
			if(inParagraph && inLineBreak)
			{
				paragraphCss = paragraphCss + decrypt("") + toEdgeCss(node) + "";
				return;
			}
			lineBreak = lineBreak + decrypt("") + toEdgeCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((closeTags && inItalic) || (inParagraph && inLineBreak)))
		{
			if(inParagraph && inLineBreak)
			{
				paragraphCss = paragraphCss + decrypt("") + toEdgeCss(node) + "";
				return;
			}
			lineBreak = lineBreak + decrypt("") + toEdgeCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && closeTags && inEmphasis)
		{
			lineBreak = lineBreak + decrypt("") + toCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && closeTags && inEmphasis)
		{
			lineBreak = lineBreak + decrypt("") + toCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && closeTags && inEmphasis)
		{
			lineBreak = lineBreak + decrypt("") + toCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && closeTags && inEmphasis)
		{
			lineBreak = lineBreak + decrypt("") + toCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((emitDoctype && emitComments) || (inParagraph && inLineBreak)))
		{
			cellCss = cellCss + decrypt("") + toEdgeCss(node) + "";
			doctypeName = doctypeName + decrypt("") + toEdgeCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((emitDoctype && emitComments) || (inParagraph && inLineBreak)))
		{
			cellCss = cellCss + decrypt("") + toEdgeCss(node) + "";
			doctypeName = doctypeName + decrypt("") + toEdgeCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((emitDoctype && emitComments) || (inParagraph && inLineBreak)))
		{
			cellCss = cellCss + decrypt("") + toEdgeCss(node) + "";
			doctypeName = doctypeName + decrypt("") + toEdgeCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((emitDoctype && emitComments) || (inParagraph && inLineBreak)))
		{
			cellCss = cellCss + decrypt("") + toEdgeCss(node) + "";
			doctypeName = doctypeName + decrypt("") + toEdgeCss(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((emitDoctype && emitComments) || (inParagraph && inLineBreak)))
		{
			if(listStack.isEmpty()) return;

			ElementState s1 = (ElementState) listStack.peek();
			s1.cellBorderCss = s1.cellBorderCss + decrypt("") + toEdgeCss(node) + "";
			s1 = (ElementState) listStack.peek();
			s1.cellBorderCss = s1.cellBorderCss + decrypt("") + toEdgeCss(node) + "";

			return;
		}

		if(tag.equals(decrypt("")) && ((emitDoctype && emitComments) || (inParagraph && inLineBreak)))
		{
			if(listStack.isEmpty()) return;

			ElementState s1 = (ElementState) listStack.peek();
			s1.cellMarginCss = s1.cellMarginCss + decrypt("") + toEdgeCss(node) + "";
			s1 = (ElementState) listStack.peek();
			s1.cellMarginCss = s1.cellMarginCss + decrypt("") + toEdgeCss(node) + "";

			return;
		}

		if(tag.equals(decrypt("")))
		{
			inParagraph = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			inTable = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null
				&& (node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))
				|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals("")
				|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))))
			{
				active = false;
				return;
			}

			active = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			active = false;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				if(inTable) return;

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = "";
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					inHead = true;
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
						inHead = false;
				}

				String style = (String) options.getLookupTable().get(decrypt(""));
				if(style != null) paragraphCss = paragraphCss + style;

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					String data = (String) options.getLookupTable().get(
						node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
					if(data != null) paragraphCss = paragraphCss + data;
				}

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			inCaption = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null
				&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
			{
				preserveSpace = true;
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null
				&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
			{
				preserveSpace = false;
				inStyle = false;
				hasLeadingText = false;
				currentTag = "";
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}
			else if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
			{
				preserveSpace = false;
				inStyle = true;
			}
			return;
		}

		if(tag.equals(decrypt("")))
		{
			inBody = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}
			else
			{
				String levelName = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				String s = (String) options.getLookupTable().get(levelName);
				if(s != null) indentString = indentString + s;
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase("")) return;
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;
			}

			if(inTable) return;
			indentString = indentString + decrypt("");
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase("")) return;
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;
			}

			if(inTable) return;
			indentString = indentString + decrypt("");
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase("")) return;
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;
			}

			if(inTable) return;
			indentString = indentString + decrypt("");
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase("")) return;
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;
			}

			if(inTable) return;
			indentString = indentString + decrypt("");
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
			{
				indentString = indentString + decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";
				return;
			}

			indentString = indentString + decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			indentString = indentString + decrypt("");

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
			{
				indentString = indentString + decrypt("");
				return;
			}

			if(!node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))) return;

			indentString = indentString + decrypt("");

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable || node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}

			indentString = indentString + decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";

			return;
		}

		if(tag.equals(decrypt("")))
		{
			String opacity = "";
			String colorValue = "";
			String fallbackValue = "";

			if(node.getAttributes().getNamedItem(decrypt("")) != null
				&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().startsWith(decrypt("")))
			{
				try
				{
					float f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().substring(3));
					opacity = (f / 100) + "";
				}
				catch(Throwable e)
				{
				}
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				colorValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				fallbackValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
			}

			Color color = parseColor(colorValue);
			if(colorValue.equals(decrypt("")) || colorValue.equals("")) color = parseColor(fallbackValue);

			if(!opacity.equals(""))
			{
				indentString = indentString + decrypt("") + color.getRed() + "" + color.getGreen() + ""
					+ color.getBlue() + "" + opacity + decrypt("");
			}
			else if(!colorValue.equals(decrypt("")) && !colorValue.equals(""))
			{
				indentString = indentString + decrypt("") + colorValue + "";
			}
			else if(!fallbackValue.equals(decrypt("")))
			{
				indentString = indentString + decrypt("") + fallbackValue + "";
			}

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			String s = null;

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				indentString = indentString + decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}
			else
			{
				s = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				if(s == null)
				{
					return;
				}
				else if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
				{
					s = options.separator;
				}
				else if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
				{
					s = options.separator;
				}
				else
				{
					return;
				}

				if(s == null) return;
				else if(s.equals("")) return;

				indentString = indentString + decrypt("") + options.separator + "";

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			float f = 0;

			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}
			else
			{
				try
				{
					f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

					indentString = indentString + decrypt("") + (((float)(f / 2)))
						+ decrypt("");
				}
				catch (Throwable e)
				{

				}

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(active)
			{
				if(inTable) return;

				float f = 0;

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						indentString = indentString + decrypt("") + (((float)(f / 2)))
							+ decrypt("");
					}
					catch (Throwable e)
					{

					}

					return;
				}
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			String listId = null;

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			try
			{
				lineNumber = currentIndent;

				listId = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				currentIndent = Integer.parseInt(listId);

			}
			catch(Throwable t)
			{

			}

			return;
		}

		if(tag.equals(decrypt("")))
		{
			inHead = true;

			if(inTable)
			{
				return;
			}

			String ilvl = null;

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			try
			{
				columnNumber = leftIndent;

				ilvl = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				leftIndent = Integer.parseInt(ilvl);

			}
			catch(Throwable e)
			{

			}

			if(!inHead) return;

			alignment = decrypt("");

			return;
		}

		if ( tag.equals(decrypt("")) ) {

			if(!absoluteUrls)
			{
				inField = true;

				if(inLink && linkTarget != null && linkTarget.equals(decrypt("")))
				buffer.append(decrypt(""));
				buffer.append(decrypt(""));

				return;
			}
		}
		if ( tag.equals(decrypt("")) ) {

			if(!absoluteUrls)
			{
				inLink = true;
				linkTarget = "";

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(!absoluteUrls)
			{
				inShape = true;

				if(inLink && linkTarget != null && linkTarget.equals(decrypt("")))
				buffer.append(decrypt(""));
				buffer.append(decrypt(""));

				return;
			}
		}

		if ( tag.equals(decrypt("")) ) {

			if(!absoluteUrls && inLink)
			{
				if(!node.hasChildNodes()) return;

				String data = node.getFirstChild().getNodeValue();

				if(data != null && data.equalsIgnoreCase(decrypt("")))
				{
					linkTarget = decrypt("");
				}
				else if(data != null && data.equalsIgnoreCase(decrypt("")))
				{
					linkTarget = decrypt("");
				}
				else if(data != null && data.equalsIgnoreCase(decrypt("")))
				{
					linkTarget = decrypt("");
				}

				return;
			}
		}

		if ( tag.equals(decrypt(""))) {

			if(!absoluteUrls)
			{
				if (node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))) {

					buffer.append(decrypt(""));
					return;
				}

				buffer.append(decrypt(""));
				return;
			}
		}

		if (tag.equals(decrypt("")) && inField) {

			String fontName = null;

			if (node.getAttributes().getNamedItem(decrypt("")) == null) return;

			fontName = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

			String fontStyle = (String)options.getFontsByName().get(fontName);

			if (fontStyle != null) {

				if (zipFile == null) {

					loadFromUrl(fontStyle);
				}
				else {

					loadFromZip(fontStyle);
				}
			}

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inShape)
			{

				String fontName = null;

				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				fontName = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				String fontStyle = (String)options.getFontsByName().get(fontName);

				if(fontStyle != null)
				{
					if(zipFile == null)
					{
						loadFromUrl(fontStyle);
					}
					else
					{
						loadFromZip(fontStyle);
					}
				}

				return;
			}
		}

		if(tag.equals(decrypt("") ) )
		{
			String fontName = null;

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			fontName = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

			String fontStyle = (String)options.getFontsByName().get(fontName);

			String altFontEffective = null;

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				altFontEffective = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				for(int i = 0; i < options.entries.size(); i++)
				{
					FontEntry e = (FontEntry) options.entries.elementAt(i);

					if(e.name != null && e.name.equals(fontName)) e.locale = altFontEffective;
				}
			}

			return;
		}
		if(tag.equals(decrypt("")))
		{
			options.useDefault = true;
			return;
		}
		if(tag.equals(decrypt("")))
		{
			String locale = null;

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			locale = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

			String data = null;

			if((data = (String) options.getFontsByName().get(locale)) == null) {}

			String altFontEffective = null;

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				altFontEffective = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				for(int i = 0; i < options.aliases.size(); i++)
				{
					FontEntry e = (FontEntry) options.aliases.elementAt(i);

					if(e.name != null && e.name.equals(locale)) e.locale = altFontEffective;
				}
			}

			return;
		}
		if(tag.equals(decrypt("")))
		{
			float f = 0;

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.ascent = (float)(f / 20);
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.descent = (float)(f / 20);
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.primarySize = (float)(f / 20);
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.secondarySize = (float)(f / 20);
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.leading = (float)(f / 20);
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

			options.capHeight = (float)(f / 20);

			return;

		}

		if(tag.equals(decrypt("")))
		{
			float f = 0;

			if(node.getAttributes().
			getNamedItem(decrypt("")) != null) {

				f = Float.parseFloat(node.getAttributes().
				getNamedItem(decrypt("")).getNodeValue());

				options.xHeight = (float)(f / 20);
			}

			if(node.getAttributes().
			getNamedItem(decrypt("")) == null) return;

			f = Float.parseFloat(node.getAttributes().
			getNamedItem(decrypt("")).getNodeValue());

			options.stemWidth = (float)(f / 20);

			return;

		}

		if (tag.equals(decrypt("")))
		{
			decimalCounter++;

			buffer.append(decrypt("") + decimalCounter
				+ "" + normalize(decimalCounter + "") + decrypt(""));

			return;
		}

		if (tag.equals(decrypt("")))
		{
			letterCounter++;

			buffer.append(decrypt("") + toRoman(letterCounter)
				+ "" + normalize(toRoman(letterCounter)) + decrypt(""));

			return;
		}

		if (tag.equals(decrypt("")))
		{
			indexCounter++;

			buffer.append(decrypt("") + indexCounter
				+ "" + normalize(indexCounter + "") + decrypt(""));

			return;
		}

		if (tag.equals(decrypt("")))
		{
			tableColumns++;

			buffer.append(decrypt("") + toRoman(tableColumns)
				+ "" + normalize(toRoman(tableColumns)) + decrypt(""));

			return;
		}
		if (tag.equals(decrypt("")))
		{
			String shapeResolved = null;
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				shapeResolved = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				String shapeHash = (String) options.getFontsByName().get(shapeResolved);

				if(shapeHash != null)
				{
					buffer.append(decrypt("") + shapeHash + decrypt(""));
				}

				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			buffer.append(decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + decrypt(""));

			return;
		}
		if (tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			buffer.append(decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + decrypt(""));

			return;
		}
		if (tag.equals(decrypt("")) && inShape)
		{
			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			indentString = indentString + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";

			return;
		}

		if (tag.equals(decrypt("")) && !escapeText)
		{
			String nativeValue = ((Text) node).getData();

			if(inBody && preserveSpace)
			{
				if(nativeValue != null && nativeValue.trim().startsWith(decrypt("")) && nativeValue.trim().endsWith(decrypt("")))
				{
					nativeValue = "";
					buffer.append(normalize(nativeValue));
				}
				else if(nativeValue != null && nativeValue.trim().equals(decrypt("")))
				{
					nativeValue = "";
					buffer.append(normalize(nativeValue));
				}
				else if(nativeValue != null && nativeValue.trim().equals(decrypt("")))
				{
					nativeValue = "";
					buffer.append(normalize(nativeValue));
				}
				else
				{
					if(nativeValue != null && nativeValue.trim().startsWith(decrypt("")))
					{
						int start = nativeValue.indexOf("");
						if(start > 0)
						{
							currentTag = decrypt("")
								+ CssUtils.replace(nativeValue.substring(start).trim(), decrypt(""), "")
								+ "";
						}
					}

					hasLeadingText = true;
				}

				return;
			}

			if(inStyle)
			{
				if(hasLeadingText)
				{
					if(!currentTag.equals(""))
					{
						buffer.append(currentTag);
					}

					buffer.append(normalize(nativeValue));

					if(!this.currentTag.equals(""))
					{
						buffer.append(decrypt(""));
					}
				}

				return;
			}

			if(!preserveSpace)
			{
				this.buffer.append(normalize(nativeValue));
			}

			return;
		}

		if(!tag.equals(decrypt(""))) return;
		if(escapeText || inCaption) return;

		String nativeValue = ((Text) node).getData();

		if(!inBody) return;

		if(preserveSpace)
		{
			if(nativeValue != null && nativeValue.trim().startsWith(decrypt("")) && nativeValue.trim().endsWith(decrypt("")))
			{
				nativeValue = "";
				buffer.append(normalize(nativeValue));
				return;
			}

			if(nativeValue != null && nativeValue.trim().equals(decrypt("")))
			{
				nativeValue = "";
				buffer.append(normalize(nativeValue));
				return;
			}

			if(nativeValue == null) return;

			if(!nativeValue.trim().equals(decrypt(""))) return;

			buffer.append(normalize(""));
		}
	}
}
