package obnotia.administration.renderers.fonts;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class DocxNodeRenderer implements NodeHandler
{
	Hashtable	cache;
	FontConfig	options;
	StringBuffer	buffer;
	boolean		active, escapeText;
	boolean		inField;
	
	// Roman numeral symbols per decimal place: the one and the five of that place
	static final char	nameTable[][]=
	{
		{'I', 'V'},
		{'X', 'L'},
		{'C', 'D'},
		{'M', '\0'},
	};

	public String formatAttribute(Node node)
	{
		boolean bool=FontConfig.skipChecks;
		String s="";
		Node attribute=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
		if(!bool)
		{
			if(attribute==null)
			{
				return s;
			}
			try
			{
				attribute=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
			}
			catch(Throwable t)
			{
				return s;
			}
		}
		try
		{
			int value;
			if(!bool)
			{
				if(attribute!=null)
				{
					value=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue()
							.equals(DocxNodeRenderer.decrypt(""))?1:0;
					if(!bool)
					{
						if(value!=0)
						{
							int width=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue().endsWith("")?1:0;
							if(!bool)
							{
								if(width!=0)
								{
									s+=" "+node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue();
									if(!bool)
									{
										return s;
									}
								}
								width=(int)Float.parseFloat(node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue());
							}
							s+=" "+(width/50.0F)+"";
							if(!bool)
							{
								return s;
							}
						}
						attribute=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
						value=(int)Float.parseFloat(attribute.getNodeValue());
					}
				}
				else
				{
					attribute=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					value=(int)Float.parseFloat(attribute.getNodeValue());
				}
			}
			else
			{
				value=(int)Float.parseFloat(attribute.getNodeValue());
			}
			float size=value;
			int sign=size>0.0F?1:size==0.0F?0:-1;
			checkZero:
			{
				if(!bool)
				{
					if(sign==0)
					{
						Node attribute2=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
						if(!bool)
						{
							if(attribute2==null)
							{
								sign=size>0.0F?1:size==0.0F?0:-1;
								break checkZero;
							}
							attribute2=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
						}
						sign=attribute2.getNodeValue().equals(DocxNodeRenderer.decrypt(""))?1:0;
						if(!bool)
						{
							if(sign!=0)
							{
								s+=DocxNodeRenderer.decrypt("");
								if(!bool)
								{
									return s;
								}
							}
							sign=size>0.0F?1:size==0.0F?0:-1;
						}
					}
					else
					{
						sign=size>0.0F?1:size==0.0F?0:-1;
					}
				}
			}
			if(!bool)
			{
				if(sign==0)
				{
					s+=" "+size+DocxNodeRenderer.decrypt("");
					if(!bool)
					{
						return s;
					}
				}
				sign=Math.round(size/20.0F);
			}
			s+=" "+(float)sign+DocxNodeRenderer.decrypt("");
		}
		catch(Throwable t)
		{
		}
		return s;
	}

	public String formatText(Node node)
	{
		boolean skip=FontConfig.skipChecks;
		String result="";
		Node attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
		styles:
		{
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
		}
		if(!skip)
		{
			fontSizeBlock:
			{
				if(attribute1!=null)
				{
					try
					{
						float fontSize=Float.parseFloat(node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""))
								.getNodeValue());
						float dividend=fontSize;
						float divisor=0.0F;
						if(!skip)
						{
							if(dividend==divisor)
							{
								result+=" "+fontSize+DocxNodeRenderer.decrypt("");
								if(!skip)
								{
									break fontSizeBlock;
								}
							}
							dividend=fontSize;
							divisor=8.0F;
						}
						float scaled=dividend/divisor;
						int sign=scaled<0.0F?-1:scaled==0.0F?0:1;
						// clamp the scaled size to the range 0..10
						clamp:
						{
							float limit;
							if(!skip)
							{
								if(sign<0)
								{
									scaled=0.0F;
								}
								limit=scaled;
								if(skip)
								{
									scaled=limit;
									break clamp;
								}
								sign=limit>10.0F?1:limit==10.0F?0:-1;
							}
							if(sign>0)
							{
								limit=10.0F;
								scaled=limit;
							}
						}
						result+=" "+scaled+DocxNodeRenderer.decrypt("");
					}
					catch(Throwable t)
					{
					}
				}
			}
			attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
		}
		if(!skip)
		{
			if(attribute1==null)
			{
				return result;
			}
			attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
		}
		String value=attribute1.getNodeValue();
		if(!skip)
		{
			if(value.equals(DocxNodeRenderer.decrypt("")))
			{
				result+=DocxNodeRenderer.decrypt("");
				if(!skip)
				{
					return result;
				}
			}
			value=result+DocxNodeRenderer.decrypt("")
					+node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue();
		}
		result=value;
		return result;
	}

    // false for a text node with empty data, true for any other node
    public boolean isEmptyText(Node node) {
        boolean skip = FontConfig.skipChecks;
        boolean result = node.getNodeName().equals(DocxNodeRenderer.decrypt(""));
        if (!skip) {
            if (result) {
                result = ((Text) node).getData().equals("");
                if (skip) {
                    return result;
                }
                if (result) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    public static String toRoman(int number) {
        return toRomanDigits(0, number);
    }

    public static String toRomanDigits(int digitIndex, int digit) {
        int first = digit;
        int second = 10;
        if (!FontConfig.skipChecks) {
            if (first >= second)
                return toRomanDigits(digitIndex + 1, digit / 10) + romanDigit(digitIndex, digit % 10);
            first = digitIndex;
            second = digit;
        }
        return romanDigit(first, second);
    }

    public static String romanDigit(int digitIndex, int digit) {
        boolean skip = FontConfig.skipChecks;
        String roman = "";
        int limit = 9;
        if (!skip) {
            if (digit == 9)
                return (roman + nameTable[digitIndex][0]) + nameTable[digitIndex + 1][0];
            limit = 4;
        }
        if (!skip) {
            if (digit == 4)
                return (roman + nameTable[digitIndex][0]) + nameTable[digitIndex][1];
            limit = 5;
        }
        if (digit >= limit) {
            roman += nameTable[digitIndex][1];
            digit -= 5;
        }
        for (int i = 0; i < digit; i++)
        {
            roman += nameTable[digitIndex][0];
            if (skip) {
                return roman;
            }
        }
        return roman;

    }

	// Decodes a string by XOR-ing each character with a key that cycles over five values
	private static String decrypt(String encryptedString)
	{
		if (encryptedString.isEmpty()) return encryptedString;
		char[] chars=encryptedString.toCharArray();
		int length=chars.length;
		int i=0;
		boolean check=length>1;
		while (true)
		{
			if (check)
			{
				if (i >= length)
				{
					return new String(chars);
				}
				check=false;
				continue;
			}
			int b=0;
			switch (i % 5)
			{
			case 0: b = 93; break;
			case 1: b = 99; break;
			case 2: b = 123; break;
			case 3: b = 127; break;
			default: b = 81; break;
			}
			chars[i] = (char)(chars[i] ^ b);
			i++;
			check=true;
		}
	}
}
