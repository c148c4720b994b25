/*
 * Turns CSS declarations into entries of an attribute set in the editor's own form.
 * addCSSAttribute tries its cases in a fixed order and stops at the first one that handles the
 * key. Some cases store the raw text under CssProperty or CssValueProperty keys, margin and
 * padding shorthands are spread over four sides, and background URLs are resolved against baseUrl
 * or the sheet's base; anything left goes to the base StyleSheet. Many cases run only while
 * FontConstants.flag is 0. The static size helpers and getPointSize translate between point sizes
 * and 1-based positions in pointSizes.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class EditorStyleSheet extends StyleSheet
{
	/**
	 * Base for resolving relative background URLs; while it is null, getBase() of the sheet is
	 * used instead. Nothing in this class assigns it.
	 */
	URL baseUrl=null;
	/**
	 * Ascending point sizes. getPointSize(int) subtracts one before indexing, so position 1 maps
	 * to 8 and position 3 to 12, and the size helpers return positions on the same 1-based scale.
	 */
	static int pointSizes[] = { 8, 10, 12, 14, 18, 24, 36 };

	/**
	 * Builds hex text from the packed ARGB value. An opaque color has alpha 0xff, so its text has
	 * eight digits, for example ffff0000 for red, and with flag 0 the first two are cut to leave
	 * ff0000. toHexString drops leading zeros, so a color with alpha 0 gives fewer digits and
	 * comes back unchanged; with a nonzero flag the full text is returned.
	 */
	String colorToHex(Color color) 
	{
		String colorstr = Integer.toHexString(color.getRGB());
		if (FontConstants.flag==0)
		{
			if(colorstr.length()==8)
				colorstr = colorstr.substring(2);
			return ""+colorstr;
		}
		else
			return colorstr;
	}

	/**
	 * Most cases below end with return, so a key taken by an earlier case never reaches a later
	 * one, and a key handled nowhere ends in the base class call near the end. Failures inside the
	 * final try block are swallowed, and the attribute is left out.
	 */
	public void addCSSAttribute(MutableAttributeSet attrSet, CSS.Attribute key, String value) {
		// Read once per call, and every flag test below uses this copy. With a nonzero value all
		// the flag-0 cases are skipped, and handling starts at the second baseText check.
		int flag=FontConstants.flag;
		// flag1 is true only when HtmlEditor.baseText is set and starts with a decodeString
		// prefix; it gates the pass-through below.
		boolean flag1=HtmlEditor.baseText!=null && HtmlEditor.baseText.startsWith(decodeString("")); 
		CSS.Attribute new_key=key;
		if(flag==0)
		{
			if(flag1)
				flag1=HtmlEditor.baseText.startsWith(decodeString("")); 
			if(flag==0)
			{
				if(flag1)
					flag1=HtmlEditor.baseText.startsWith(""); 
				if(flag1)
				{
					new_key=key;
					if(flag==0)
					{
						if(new_key!=null)
						{
							new_key=key;
							if(flag==0)
							{
								// When baseText passed the prefix checks and the key's lower-case
								// name starts with a decodeString prefix, the value is stored as
								// given under the CSS key itself, and none of the later rules
								// apply.
								flag1=new_key.toString().toLowerCase().startsWith(decodeString("")); 
								if(flag1)
								{
									attrSet.addAttribute(key,value);
									return;
								}
								new_key=key;
							}
						}
						else
							new_key=key;
					}
				}
				else
					new_key=key;
			}
			else
				new_key=key;
		}
		else
			new_key=key;
		if(flag==0)
		{
			// While the flag is 0, font, font-size and font-family values that contain a
			// decodeString marker are dropped, so nothing is stored for them.
			if(new_key==CSS.Attribute.FONT||new_key==CSS.Attribute.FONT_SIZE||new_key==CSS.Attribute.FONT_FAMILY)
			{
				if(value.indexOf(decodeString(""))!=-1)
					return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			// A text-align value equal, ignoring case, to a decodeString word is dropped. A null
			// value skips this test and goes on.
			if(new_key==CSS.Attribute.TEXT_ALIGN)
			{
				if(value!=null)
				{
					if(value.equalsIgnoreCase(decodeString("")))
						return;
				}
			}
			new_key=key;
		}
		if(flag==0)
		{
			// The side padding and margin cases share one pattern. The raw value goes under both
			// the CssProperty and the CssValueProperty key. Only when it contains a decodeString
			// marker is a third entry added, under a decoded name, with the marker removed. Each
			// case returns, so the base class never sees these keys while the flag is 0.
			if(new_key==CSS.Attribute.PADDING_RIGHT)
			{
				attrSet.addAttribute(CssProperty.PADDING_RIGHT, value);
				if(flag==0)
				{
					attrSet.addAttribute(CssValueProperty.PADDING_RIGHT, value);
					if(value.indexOf(decodeString(""))==-1)
						return;
				}
				attrSet.addAttribute(decodeString(""), CssUtils.replace(value, decodeString(""), ""));
				return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			if(new_key==CSS.Attribute.WIDTH)
			{
				// A width that CssUtils.parseLength reports as -1 is kept as raw text under
				// CssProperty.WIDTH, and the call ends. Any other result falls through to the
				// later width case, which passes it to the base class.
				float l=CssUtils.parseLength(value);
				if(flag==0)
				{
				if(l==-1)
				{
					attrSet.addAttribute(CssProperty.WIDTH, value);
					return;
				}
				}
				else
				{
					return;
				}
			}
			new_key=key;
		}
		if(flag==0)
		{
			if(new_key==CSS.Attribute.HEIGHT)
			{
				// Height follows the width rule: -1 from parseLength keeps the raw text, and any
				// other result is left to the later height case.
				float l=CssUtils.parseLength(value);
				if(flag==0)
				{
				if(l==-1)
				{
					attrSet.addAttribute(CssProperty.HEIGHT, value);
					return;
				}
				}
				else
				{
					return;
				}
			}
			new_key=key;
		}
		if(flag==0)
		{
			// Same pattern as padding-right, for the left side.
			if(new_key==CSS.Attribute.PADDING_LEFT)
			{
				attrSet.addAttribute(CssProperty.PADDING_LEFT, value);
				if(flag==0)
				{
					attrSet.addAttribute(CssValueProperty.PADDING_LEFT,value);
					if(value.indexOf(decodeString(""))==-1)
						return;
				}
				attrSet.addAttribute(decodeString(""), CssUtils.replace(value, decodeString(""), ""));
				return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			if(new_key==CSS.Attribute.PADDING_TOP)
			{
				attrSet.addAttribute(CssProperty.PADDING_TOP, value);
				if(flag==0)
				{
					attrSet.addAttribute(CssValueProperty.PADDING_TOP, value);
					if(value.indexOf(decodeString(""))==-1)
						return;
				}
				attrSet.addAttribute(decodeString(""), CssUtils.replace(value, decodeString(""), ""));
				return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			if(new_key==CSS.Attribute.PADDING_BOTTOM)
			{
				attrSet.addAttribute(CssProperty.PADDING_BOTTOM, value);
				if(flag==0)
				{
					attrSet.addAttribute(CssValueProperty.PADDING_BOTTOM, value);
					if(value.indexOf(decodeString(""))==-1)
						return;
				}
				attrSet.addAttribute(decodeString(""), CssUtils.replace(value, decodeString(""), ""));
				return;
			}
			new_key=key;
		}
		// Same pattern for margin-right; the left, top and bottom cases below repeat it.
		if(flag==0)
		{
			if(new_key==CSS.Attribute.MARGIN_RIGHT)
			{
				attrSet.addAttribute(CssProperty.MARGIN_RIGHT,value);
				if(flag==0)
				{
					attrSet.addAttribute(CssValueProperty.MARGIN_RIGHT,value);
					if(value.indexOf(decodeString(""))==-1)
						return;
				}
				attrSet.addAttribute(decodeString(""), CssUtils.replace(value, decodeString(""), ""));
				return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			if(new_key==CSS.Attribute.MARGIN_LEFT)
			{
				attrSet.addAttribute(CssProperty.MARGIN_LEFT, value);
				if(flag==0)
				{
					attrSet.addAttribute(CssValueProperty.MARGIN_LEFT, value);
					if(value.indexOf(decodeString(""))==-1)
						return;
				}
				attrSet.addAttribute(decodeString(""), CssUtils.replace(value, decodeString(""), ""));
				return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			if(new_key==CSS.Attribute.MARGIN_TOP)
			{
				attrSet.addAttribute(CssProperty.MARGIN_TOP, value);
				if(flag==0)
				{
					attrSet.addAttribute(CssValueProperty.MARGIN_TOP, value);
					if(value.indexOf(decodeString(""))==-1)
						return;
				}
				attrSet.addAttribute(decodeString(""), CssUtils.replace(value, decodeString(""), ""));
				return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			if(new_key==CSS.Attribute.MARGIN_BOTTOM)
			{
				attrSet.addAttribute(CssProperty.MARGIN_BOTTOM,value);
				if(flag==0)
				{
					attrSet.addAttribute(CssValueProperty.MARGIN_BOTTOM,value);
					if(value.indexOf(decodeString(""))==-1)
						return;
				}
				attrSet.addAttribute(decodeString(""), CssUtils.replace(value, decodeString(""), ""));
				return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			// Margin shorthand: the trimmed text is stored raw under CssProperty.MARGIN and then
			// split into sides by the usual CSS rule for one to four values. If the text held a
			// decodeString marker, the marker is removed before splitting, and delim makes each
			// side also be stored under its lower-case name plus a decodeString suffix.
			if(new_key==CSS.Attribute.MARGIN)
			{
				value=value.trim();
				int delim=0;
				attrSet.addAttribute(CssProperty.MARGIN,value);
				int ind=value.indexOf(decodeString(""));
				if(ind!=-1)
				{
					value=CssUtils.replace(value, decodeString(""), "");
					delim=1;
				}
				// Only the space character separates tokens, so a tab between values stays inside
				// one token. An empty value yields no tokens, the loop never runs, and only the
				// raw CssProperty.MARGIN entry remains.
				StringTokenizer st=new StringTokenizer(value," ");
				CssValueProperty[] tags=	{CssValueProperty.MARGIN_TOP,CssValueProperty.MARGIN_RIGHT,
											CssValueProperty.MARGIN_BOTTOM,CssValueProperty.MARGIN_LEFT};
				int val_num=0;
				int tokens=st.countTokens();
			
				// Extra values are ignored. With five tokens the count is treated as 4, the loop
				// stops once val_num reaches 4, and the fifth token is never read.
				if(tokens>4)
				{
					tokens=4;
				}
				while(st.hasMoreTokens() && val_num<tags.length)
				{
					String str=st.nextToken();
					// Four values go to top, right, bottom and left in turn, one per pass.
					if(tokens==4)
					{
						attrSet.addAttribute(tags[val_num], str);
						if(delim!=0)
							attrSet.addAttribute((tags[val_num].toString().toLowerCase()+decodeString("")), str);
						val_num++;
						continue;
					}
					// Two values: the first sets top and bottom, and the second, read here
					// directly, sets right and left. For example, 1px 2px gives top 1px, right
					// 2px, bottom 1px, left 2px.
					if(tokens==2)
					{
						attrSet.addAttribute(tags[0], str);
						if(delim!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[2],str);
						if(delim!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						attrSet.addAttribute(tags[1],str);
						if(delim!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[3],str);
						if(delim!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						return;
					}
					// One value sets all four sides.
					if(tokens==1)
					{
						attrSet.addAttribute(tags[0], str);
						if(delim!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[1],str);
						if(delim!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[2],str);
						if(delim!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[3], str);
						if(delim!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						return;
					}
					// Three values: top, then right and left together, then bottom. For example,
					// 1px 2px 3px gives top 1px, right and left 2px, bottom 3px.
					if(tokens==3)
					{
						attrSet.addAttribute(tags[0], str);
						if(delim!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")), str);
						str=st.nextToken();
						attrSet.addAttribute(tags[1], str);
						if(delim!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")), str);
						attrSet.addAttribute(tags[3], str);
						if(delim!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")), str);
						str=st.nextToken();
						attrSet.addAttribute(tags[2], str);
						if(delim!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")), str);
						return;
					}
				}
				return;
			}
			new_key=key;
		}
		if(flag==0)
		{
			// Background while the flag is 0: when the value contains a decodeString marker, the
			// URL inside is unwrapped. Unless it starts with a decodeString prefix, it is resolved
			// to an absolute URL against baseUrl or, when that is null, getBase().
			if(new_key==CSS.Attribute.BACKGROUND)
			{
				String oldValue=value;
				if(value.indexOf(decodeString(""))!=-1)
				{
					String href=CssUtils.unwrapUrl(value);
					if(flag!=0)
						return;
					if ( !href.startsWith(decodeString("")) )
					{
						// Any failure while resolving or splicing leaves value as it was, since
						// the rewritten text is assigned only after every step succeeds.
						try
						{
							URL my_url;
							if(baseUrl!=null||flag!=0)
								my_url=new URL(baseUrl,href);		   			
							else
							{
								my_url=new URL(getBase(),href);
							}
							String new_value=value.substring(0,value.indexOf(decodeString(""))+4);
							new_value+=my_url.toString(); 
							new_value+="";
							new_value+=value.substring(value.indexOf("",value.indexOf(decodeString("")))+1);
							value=new_value;
						}
						catch(Throwable th)
						{
						}
					}	
				}
				// The possibly rewritten value goes under CssValueProperty.BACKGROUND, while the
				// CSS key keeps oldValue, the text as received; the base class is not called.
				attrSet.addAttribute(CssValueProperty.BACKGROUND,value);
				attrSet.addAttribute(key,oldValue);
				return;
			}
			new_key=key;
		}
		// Second pass-through check on baseText and the key name. Unlike the first, it does not
		// depend on the flag, so it also applies when the flag is nonzero or when an earlier case
		// fell through.
		if(HtmlEditor.baseText!=null)
		{
			if(HtmlEditor.baseText.startsWith(decodeString("")))
			{
				if(key!=null)
				{
					if(key.toString().toLowerCase().startsWith(decodeString("")))
					{
						attrSet.addAttribute(key,value);
						return;
					}
				}
			}
		}
		// A height that parseLength can read goes to the base class as given. If it carried a
		// decodeString marker, the parsed number is also stored as text under a decoded name; for
		// example, a parsed 12.5 is stored as the text 12.5. An unreadable height falls through.
		if(key==CSS.Attribute.HEIGHT)
		{
			int tmpValue=0;
			if(value.indexOf(decodeString(""))!=-1)
			{
				tmpValue=1;
			}
			float l=CssUtils.parseLength(value);
			if(l!=-1)
			{
				super.addCSSAttribute(attrSet,key,value);
				if(tmpValue!=0)
				{
					attrSet.addAttribute(decodeString(""),Float.toString(l)+"");
				}
				return;
			}
		}
		// Unlike height, a readable top padding reaches the base class as the parsed number rather
		// than the raw text: a parsed 4 is passed as 4.0, the output of Float.toString.
		if(key==CSS.Attribute.PADDING_TOP)
		{
			int tmpValue=0;
			if(value.indexOf(decodeString(""))!=-1)
			{
				tmpValue=1;
			}
			float l=CssUtils.parseLength(value);
			if(l!=-1)
			{
				super.addCSSAttribute(attrSet,key,Float.toString(l)+"");	
				if(tmpValue!=0)
				{
					attrSet.addAttribute(decodeString(""),Float.toString(l)+"");
				}
				return;
			}
		}
		int token_ind;
		// Background-position goes to the base class here, and a raw copy is kept under a decoded
		// name when the value has a decodeString marker. The call then continues, and the later
		// position case ends it.
		if(key==CSS.Attribute.BACKGROUND_POSITION)
		{
			super.addCSSAttribute(attrSet, key, value);
			token_ind=value.indexOf(decodeString(""));
			if(token_ind!=-1)
				attrSet.addAttribute(decodeString(""),value);
			token_ind=value.indexOf(decodeString(""));
		}
		else
		{
			token_ind=value.indexOf(decodeString(""));
		}
		// A width equal, ignoring case, to a decodeString word is dropped.
		if(value.trim().equalsIgnoreCase(decodeString("")))
		{
			if(key==CSS.Attribute.WIDTH)
				return;
		}
		// A readable width goes to the base class as given, plus the parsed number as text under a
		// decoded name when a decodeString marker is present. An unreadable width goes on to the
		// later checks.
		if(key==CSS.Attribute.WIDTH)
		{
			float l=CssUtils.parseLength(value);
			if(l!=-1)
			{
				super.addCSSAttribute(attrSet,key,value);
				if(value.indexOf(decodeString(""))!=-1)
					attrSet.addAttribute(decodeString(""),Float.toString(l)+"");
				return;
			}
			token_ind=value.trim().indexOf(decodeString(""));
		}
		else
		{
			token_ind=value.trim().indexOf(decodeString(""));
		}
		// Padding sides whose trimmed value holds a decodeString marker are stored raw under the
		// matching key from CssProperty.fromAttribute, and the base class is bypassed.
		if(token_ind!=-1)
		{
			if(key==CSS.Attribute.PADDING_BOTTOM)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}
			if(key==CSS.Attribute.PADDING_TOP)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}				
			if(key==CSS.Attribute.PADDING_RIGHT)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}				
			if(key==CSS.Attribute.PADDING_LEFT)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}				
		}
		// A left or right margin equal to a decodeString word is likewise stored raw instead of
		// being parsed.
		token_ind=value.trim().equalsIgnoreCase(decodeString("")) ? 1 : 0;
		if(token_ind!=0)
		{
			if(key==CSS.Attribute.MARGIN_LEFT)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;	
			}
			if(key==CSS.Attribute.MARGIN_RIGHT)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}
		}
		token_ind=value.trim().indexOf("");
		if(token_ind==-1)
			token_ind=value.trim().indexOf(decodeString(""));
		if(token_ind!=-1)
		{
			if(key==CSS.Attribute.MARGIN_LEFT||key==CSS.Attribute.MARGIN_RIGHT
				||key==CSS.Attribute.MARGIN_TOP||key==CSS.Attribute.MARGIN_BOTTOM
				||key==CSS.Attribute.PADDING_RIGHT||key==CSS.Attribute.PADDING_LEFT
				||key==CSS.Attribute.PADDING_TOP||key==CSS.Attribute.PADDING_BOTTOM)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}
		}
		token_ind=value.trim().indexOf(decodeString(""));
		if(token_ind!=-1)
		{
			if(key==CSS.Attribute.MARGIN_BOTTOM)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}
			if(key==CSS.Attribute.MARGIN_TOP)
			{		
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}
			if(key==CSS.Attribute.MARGIN_RIGHT)	
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}
			if(key==CSS.Attribute.MARGIN_LEFT)
			{
				attrSet.addAttribute(CssProperty.fromAttribute(key),value);
				return;
			}
		}
		// Marks a value equal to a decodeString word. For background-color and color, that value
		// is then replaced with a decodeString constant before further handling.
		try
		{
			token_ind=value.equalsIgnoreCase(decodeString("")) ? 1: 0;
		}
		catch(Throwable t)
		{
			return;
		}
		try
		{
			if(token_ind!=0)
			{
				if(key==CSS.Attribute.BACKGROUND_COLOR)
				{
					value=decodeString("");
				}
				else if(key==CSS.Attribute.COLOR)
				{
					value=decodeString("");
				}
			}
			// list-style is split into its parts and is never stored itself. A token starting with
			// a decodeString prefix becomes list-style-image, a token equal to any of eleven
			// decodeString keywords becomes list-style-type, and any other token is ignored.
			if(key==CSS.Attribute.LIST_STYLE)
			{
				StringTokenizer st=new StringTokenizer(value, " ");
				while(st.hasMoreTokens())
				{
					String token=st.nextToken();
					boolean flag2=token.toLowerCase().startsWith(decodeString("")) ;
					if(flag2)
					{
						super.addCSSAttribute(attrSet,CSS.Attribute.LIST_STYLE_IMAGE,token);
						continue;
					}
					flag2=token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""))
						||token.toLowerCase().equals(decodeString(""));
					if ( flag2 )
					{
						super.addCSSAttribute(attrSet,CSS.Attribute.LIST_STYLE_TYPE,token);
					}
				}
				return;
			}
			// Padding shorthand keeps the trimmed text under the CSS key. It spreads the value
			// over the four CssValueProperty sides with the same one-to-four value rule and marker
			// handling as the margin shorthand; for example, 3px 6px gives top and bottom 3px,
			// right and left 6px.
			if(key==CSS.Attribute.PADDING)
			{
				value=value.trim();
				attrSet.addAttribute(key,value);
				int tokind=0;
				int ind=value.indexOf(decodeString(""));
				if(ind!=-1)
				{
					value=CssUtils.replace(value, decodeString(""), "");
					tokind=1;
				}
				int val_num=0;
				CssValueProperty[] tags = 
					{CssValueProperty.PADDING_TOP,CssValueProperty.PADDING_RIGHT,
					 CssValueProperty.PADDING_BOTTOM,CssValueProperty.PADDING_LEFT};
				StringTokenizer st=new StringTokenizer(value, " ");
				int token_num=st.countTokens();
				if(token_num>4)
				{
					token_num=4;
				}
				while(st.hasMoreTokens() && val_num<tags.length)		
				{
					String str=st.nextToken().trim();
					if(token_num==4)
					{
						attrSet.addAttribute(tags[val_num],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[val_num].toString().toLowerCase()+decodeString("")),str);
						val_num++;
						continue;
					}
					if(token_num==2)
					{
						attrSet.addAttribute(tags[0],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[2],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						attrSet.addAttribute(tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[3], str);		
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						return;
					}
					if(token_num==1)
					{
						attrSet.addAttribute(tags[0], str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[2],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[3],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						return;
					}
					if(token_num==3)
					{
						attrSet.addAttribute(tags[0], str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						attrSet.addAttribute(tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						attrSet.addAttribute(tags[3],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);							
						str=st.nextToken();
						attrSet.addAttribute(tags[2],str);	
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);	
						return;
					}
				}
				return;
			}
			if(key==CSS.Attribute.PADDING)
			{
				value=value.trim();
				int tokind=0;
				int ind=value.indexOf(decodeString(""));
				if(ind!=-1)
				{
					value=CssUtils.replace(value, decodeString(""), "");
					tokind=1;
				}
				int val_num=0;
				CSS.Attribute[] tags = 
					{CSS.Attribute.PADDING_TOP,CSS.Attribute.PADDING_RIGHT,
					 CSS.Attribute.PADDING_BOTTOM,CSS.Attribute.PADDING_LEFT};
				StringTokenizer st=new StringTokenizer(value, " ");
				int token_num=st.countTokens();
				if(token_num>4)
				{
					token_num=4;
				}
				while(st.hasMoreTokens() && val_num<tags.length)		
				{
					String str=st.nextToken().trim();
					if(token_num==4)
					{
						addCSSAttribute(attrSet,tags[val_num],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[val_num].toString().toLowerCase()+decodeString("")),str);
						val_num++;
						continue;
					}
					if(token_num==2)
					{
						addCSSAttribute(attrSet,tags[0],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[2],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						addCSSAttribute(attrSet,tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[3], str);		
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						return;
					}
					if(token_num==1)
					{
						addCSSAttribute(attrSet, tags[0], str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[2],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[3],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						return;
					}
					if(token_num==3)
					{
						addCSSAttribute(attrSet, tags[0], str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						addCSSAttribute(attrSet,tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[3],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						addCSSAttribute(attrSet,tags[2],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						return;
					}
				}

				return;
			}
			// Margin shorthand at this stage is reached only when the flag is nonzero, because the
			// flag-0 margin case above always returns. Each side is passed back through
			// addCSSAttribute, so the per-side rules apply to it. For example, 5px makes four
			// recursive calls with 5px, and the shorthand text itself is not stored here.
			if(key==CSS.Attribute.MARGIN)
			{
				value=value.trim();
				int tokind=0;
				int ind=value.indexOf(decodeString(""));
				if(ind!=-1)
				{
					value=CssUtils.replace(value, decodeString(""), "");
					tokind=1;
				}
				CSS.Attribute[] tags = 
					{CSS.Attribute.MARGIN_TOP,CSS.Attribute.MARGIN_RIGHT,
					 CSS.Attribute.MARGIN_BOTTOM,CSS.Attribute.MARGIN_LEFT};
				
				int val_num=0;
				StringTokenizer st=new StringTokenizer(value," ");
				int token_num=st.countTokens();
				
				if(token_num>4)
				{
					token_num=4;
				}
				
				while(st.hasMoreTokens() && val_num<tags.length)
				{

					String str=st.nextToken();
					if(token_num==4)
					{
						addCSSAttribute(attrSet, tags[val_num], str);
						if(tokind!=0)
							attrSet.addAttribute((tags[val_num].toString().toLowerCase()+decodeString("")),str);
						val_num++;
						continue;
					}	
					if(token_num==2)
					{
						addCSSAttribute(attrSet,tags[0],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[2],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						addCSSAttribute(attrSet,tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[3], str);		
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						return;
					}
					if(token_num==1)
					{
						addCSSAttribute(attrSet,tags[0], str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[2],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[3],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);	
						return;
					}
					if(token_num==3)
					{
						addCSSAttribute(attrSet,tags[0], str);
						if(tokind!=0)
							attrSet.addAttribute((tags[0].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						addCSSAttribute(attrSet,tags[1],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[1].toString().toLowerCase()+decodeString("")),str);
						addCSSAttribute(attrSet,tags[3],str);
						if(tokind!=0)
							attrSet.addAttribute((tags[3].toString().toLowerCase()+decodeString("")),str);
						str=st.nextToken();
						addCSSAttribute(attrSet,tags[2],str);	
						if(tokind!=0)
							attrSet.addAttribute((tags[2].toString().toLowerCase()+decodeString("")),str);
						return;
					}
				}
				return;
			}
			// values carrying the marker are stripped of it and stored both ways
			if(value!=null && value.indexOf(decodeString(""))!=-1)
			{
				value=CssUtils.replace(value, decodeString(""), "");
				// The marker is already removed at this point. Color text goes through
				// stringToColor and colorToHex, so with flag 0 red becomes ff0000. Text that
				// stringToColor cannot read gives null, the conversion then throws, and the catch
				// at the end drops the attribute.
				if(key==CSS.Attribute.COLOR)
				{
					super.addCSSAttribute(attrSet,key,colorToHex(stringToColor(value)));
					attrSet.addAttribute(decodeString(""),colorToHex(stringToColor(value)));
					return;
				}
				// Font, font-size and font-family go to the base class and are also kept as text
				// under a decoded name.
				if(key==CSS.Attribute.FONT)
				{
					super.addCSSAttribute(attrSet,key,value);
					attrSet.addAttribute(decodeString(""),value);
					return;
				}
				if(key==CSS.Attribute.FONT_SIZE)
				{
					super.addCSSAttribute(attrSet,key,value);	
					attrSet.addAttribute(decodeString(""),value);
					return;
				}	
				if(key==CSS.Attribute.FONT_FAMILY)
				{
					super.addCSSAttribute(attrSet,key,value);	
					attrSet.addAttribute(decodeString(""),value);
					return;
				}
				// Unlike the cases above, position, repeat and display do not return. They go on
				// to the checks below with the marker already stripped, so the base class is
				// called for them a second time.
				if(key==CSS.Attribute.BACKGROUND_POSITION)
				{
					super.addCSSAttribute(attrSet,key,value);	
					attrSet.addAttribute(decodeString(""),value);
				}
				if(key==CSS.Attribute.BACKGROUND_REPEAT)
				{
					super.addCSSAttribute(attrSet,key,value);	
					attrSet.addAttribute(decodeString(""),value);
				}
				if(key==CSS.Attribute.DISPLAY)
				{
					super.addCSSAttribute(attrSet,key,value);	
					attrSet.addAttribute(decodeString(""),value);
				}
			}
			// A background or background-image value containing a decodeString marker has its
			// unwrapped path replaced by the absolute URL built from baseUrl, or from getBase()
			// when baseUrl is null. A malformed URL throws, and the catch drops the attribute.
			if(key==CSS.Attribute.BACKGROUND_IMAGE||key==CSS.Attribute.BACKGROUND)
			{
				String path=value.toLowerCase();
				if(path.indexOf(decodeString(""))!=-1)
				{
					path=CssUtils.unwrapUrl(value);
					if(baseUrl!=null)
					{
						value=CssUtils.replace(value,path,new URL(baseUrl,path).toString());
					}
					else
					{
						URL my_url=new URL(getBase(),path);
						value=CssUtils.replace(value,path,my_url.toString());
					}
				}
				// background-image is stored under CssProperty.BACKGROUND_IMAGE and skips the base
				// class, while plain background goes on to the token scan below.
				if(key==CSS.Attribute.BACKGROUND_IMAGE)
				{
					attrSet.addAttribute(CssProperty.BACKGROUND_IMAGE, value);
					return;
				}
			}
			// Background-position ends here; the base class already received it earlier in the
			// method.
			if(key==CSS.Attribute.BACKGROUND_POSITION)
			{
				if(value!=null)
				{
					if(value.indexOf("")!=-1)
						attrSet.addAttribute(decodeString(""), value);
				}
				return;
			}
			if(key==CSS.Attribute.BACKGROUND)
			{
				StringTokenizer st=new StringTokenizer(value," ");
				while(st.hasMoreTokens())
				{
					String token = st.nextToken();
					// With a nonzero flag the method returns at the first token, so a background
					// with any token is dropped without reaching the base class.
					if(flag!=0)
						return;
					String path=token.toLowerCase(); 
					if(path.startsWith(decodeString("")) ||token.toLowerCase().startsWith(decodeString("")))
					{
						path=token.substring(4,token.length()-1);
						new URL(getBase(),path);
						continue;
					}
					if(path.startsWith("")
						||path.equals(decodeString(""))
						||path.equals(decodeString(""))
						||path.equals(decodeString(""))
						||path.equals(decodeString("")))
					{
						continue;
					}
					boolean flag3=path.equals(decodeString(""))
						||path.equals(decodeString(""))
						||path.equals(decodeString(""))
						||path.equals(decodeString(""))
						||path.equals(decodeString(""))
						||path.equals(decodeString(""))
						||path.endsWith("")
						||path.endsWith(decodeString(""));
					if(flag3)
					{
						if(!st.hasMoreTokens())
							continue;
						attrSet.addAttribute(decodeString(""),token+" "+st.nextToken());
						break;
					}
				}
			}
			// Every key still unhandled, including background after its token scan, reaches the
			// base class with the value as rewritten above.
			super.addCSSAttribute(attrSet,key,value);
			return;
		}
		catch(Throwable th)
		{
			// Any exception or error in the final stage, such as a MalformedURLException, leaves
			// the attribute out without reporting it.
			return;
		}
	}
	/**
	 * Returns the 1-based position of the first entry in pointSizes that is not smaller than size,
	 * or -1 when size is above 36. For example, 13 is first matched by 14 at index 3, giving 4; 8
	 * gives 1, and 40 gives -1.
	 */
	public static int findSizeIndex(float size){
		int flag=FontConstants.flag;
		float tmpSize;
		int tmpRes;
		for (int i=0; i<pointSizes.length; i++) 
		{
			tmpSize=pointSizes[i];
			tmpRes=size<tmpSize?-1:(size==tmpSize?0:1);
			// With a nonzero flag, the comparison against the first size, 8, is returned at once
			// as -1, 0 or 1.
			if(flag!=0)
			{
				return tmpRes;

			}
			if(flag!=0)
			{
				return tmpRes;

			}
			if(tmpRes<=0)
			{
				return i+1;
			}
			if(flag!=0)
			{            
				break;
			}
		}
		return -1;
	}
	/**
	 * Same search as findSizeIndex, but a size above 36 gives 7, the last position, instead of -1.
	 * For example, 20 gives 6 and 100 gives 7.
	 */
	public static int findSizeIndexUpTo(float size){
		int flag=FontConstants.flag;
		float tmpSize;
		int tmpRes;
		for (int i=0; i<pointSizes.length; i++) 
		{
			tmpSize=pointSizes[i];
			tmpRes=size<tmpSize?-1:(size==tmpSize?0:1);
			if(flag!=0)
			{
				return tmpRes;

			}
			if(flag!=0)
			{
				return tmpRes;

			}
			if(tmpRes<=0)
			{
				return i+1;
			}
			if(flag!=0)
			{            
				break;
			}
		}
		return pointSizes.length;
	}
	/**
	 * Gives the same results as findSizeIndexUpTo for every size and flag value.
	 */
	public static int toSizeIndex(float size)
	{
		int flag=FontConstants.flag;
		float tmpSize;
		int tmpRes;
		for (int i=0; i<pointSizes.length; i++) 
		{
			tmpSize=pointSizes[i];
			tmpRes=size<tmpSize?-1:(size==tmpSize?0:1);
			if(flag!=0)
			{
				return tmpRes;

			}
			if(flag!=0)
			{
				return tmpRes;

			}
			if(tmpRes<=0)
			{
				return i+1;
			}
			if(flag!=0)
			{            
				break;
			}
		}
		return pointSizes.length;
	}
	/**
	 * Maps a size string to points; while the flag is 0, a null string gives 0.
	 */
	public float getPointSize(String size)
	{
		int flag=FontConstants.flag;
		int sizeVal;
		if(flag==0)
		{
			if(size==null)
				return 0;
		}
		if(size.startsWith(""))
			return getPointSize(4+Integer.valueOf(size.substring(1)).intValue());
		if(size.startsWith(""))
			return getPointSize(4+ -1*Integer.valueOf(size.substring(1)).intValue());
		try
		{
			sizeVal = Integer.valueOf(CssUtils.replace(size.trim(), "", "")).intValue();
		}
		catch(Throwable t)
		{
			// A value that does not parse as an integer falls back to position 2, which
			// getPointSize(int) maps to 10 points.
			sizeVal=2;
		}
		return getPointSize(sizeVal);
	}
	/**
	 * Maps a 1-based position to points, clamping at both ends while the flag is 0: 0 or less
	 * gives 8, 3 gives 12, and 7 or more gives 36. With a nonzero flag it returns the position
	 * minus one, without any lookup.
	 */
	public float getPointSize(int index)
	{
		int flag=FontConstants.flag;
		index=index-1;
		if(flag==0)
		{
			if(index<0)
				return pointSizes[0];
		}
		if(flag==0)
		{
			if(index>pointSizes.length-1)
				return pointSizes[pointSizes.length-1];
			return pointSizes[index];
		}
		else
			return index;
	}
	// XORs each character with a repeating five-value key
	private static String decodeString(String hash)
    {
		// Empty input returns at once, because the do-while reads index 0 before testing the
		// length and would throw on an empty array.
		if (hash.isEmpty()) return hash;
		char aHash[] = hash.toCharArray();
        int length = aHash.length;
        int i = 0;
		do
        {
            char c = aHash[i];
            if((i % 5) == 0)
                c ^= 95;
            else
            if((i % 5) == 1)
                c ^= 31;
            else
            if((i % 5) == 2)
                c ^= 14;
            else
            if((i % 5) == 3)
                c ^= 64;
            else
                c ^= 76;
            aHash[i] = c;
            i++;
        }
        while(i < length);
        String s = new String(aHash);
        return s;
    }
	

}
