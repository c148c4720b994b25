/*
 * Paints CSS-like backgrounds for Swing text views: a fill color, rounded corners with drop
 * shadows, and a background image that may be scaled, tiled along one or both axes, or placed at
 * an anchor or offset. The constructor parses the shorthand value with parseStyle, lets an
 * explicit color replace it through readBackgroundColor, resolves backgroundColor, and loads the
 * image through loadBackgroundIcon and loadImage, which share a static cache keyed by the image
 * string. paintBackground and paintBackgroundWithImage run on each paint. Each first reloads the
 * image when getBackgroundImageValue returns a different object than imageKey, then narrows the
 * clip and puts it back afterwards.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Holds the parsed background state of one view; the string fields are rewritten by each
 * parseStyle call, so painting always sees the values from the latest parse.
 */
public class BackgroundPainter {
	/**
	 * Resolved fill color; null means no fill is painted, which happens when no spec resolves to a
	 * color, when a functional spec has the wrong number of components, or when the spec starts
	 * with the keyword the constructor maps to null.
	 */
	public Color backgroundColor;

	/**
	 * View whose element, container and document drive clipping, editor lookup and stylesheet
	 * access; set once by the constructor.
	 */
	View view;

	/**
	 * Current image to paint; painting may replace it with a scaled or pre-tiled copy, and it is
	 * cleared whenever the image key changes so loadImage builds it again.
	 */
	ImageIcon backgroundIcon;

	/**
	 * String last passed to loadImage on a cache miss; painting compares it with
	 * getBackgroundImageValue by reference, not with equals, to decide whether to reload.
	 */
	Object imageKey;

	/**
	 * Buffer holding a scaled or pre-tiled copy of the image; while it is non-null the pre-tiling
	 * of small images is skipped, and it is cleared together with the icon on reload.
	 */
	BufferedImage tiledImage;

	/**
	 * Attribute set stored at the end of the constructor; getBackgroundImageValue and the image
	 * painting code read repeat, position and size from it.
	 */
	AttributeSet attributes;

	/**
	 * Style sheet used to turn color text into colors and as the base for resolving relative image
	 * URLs.
	 */
	StyleSheet styleSheet;

	/**
	 * URL part cut from the shorthand by parseStyle; when non-empty it replaces every other image
	 * source in getBackgroundImageValue and is the last fallback in loadBackgroundIcon.
	 */
	String backgroundImageUrl = "";
	/**
	 * Color text found in the shorthand or in the explicit background-color attribute; the
	 * constructor turns it into backgroundColor.
	 */
	String backgroundColorSpec = "";
  /**
   * Restores a stored string by XOR-ing each character with a key chosen from a five-entry cycle
   * by the character index modulo 5; applying it twice gives back the input, and an empty input
   * gives an empty result.
   */
  private static String unmaskString(String maskedString) {
    char[] chars = maskedString.toCharArray();
    int count = chars.length;
    for (int i = 0; i < count; i++) {char c = chars[i];int nextKey;switch (i % 5) {case 0:{nextKey = '\170';break;}case 1:{nextKey = '\055';break;}case 2:{nextKey = '\027';break;}case 3:{nextKey = '\043';break;}default:{nextKey = '\164';break;}}c ^= nextKey;chars[i] = c;}
    return new String(chars);
  }
	/**
	 * Asks the view to recompute its layout; the call is made directly on the event dispatch
	 * thread, and from any other thread a RepaintTask for this painter is queued there with
	 * invokeLater, since Swing views are used from that thread.
	 */
	private void preferenceChangedSafely() {
		if (SwingUtilities.isEventDispatchThread()){
			view.preferenceChanged(null, true, true);
		}else{
			SwingUtilities.invokeLater(new RepaintTask(this));
		}
	}

	/**
	 * Static entry point that forwards to preferenceChangedSafely for the given painter, for code
	 * that holds only a painter reference.
	 */
	static void preferenceChanged(BackgroundPainter painter) {
		painter.preferenceChangedSafely();
	}

	/**
	 * Splits the shorthand background value into color, image URL, repeat, position and attachment
	 * parts and writes them into the string fields. The value comes from
	 * SkippedAttributeKey.BACKGROUND first and the CSS background attribute second; with neither,
	 * every field stays empty. Functional pieces are cut out by substring before the
	 * space-separated scan, so spaces inside them cannot split them into separate words.
	 */
	void parseStyle(AttributeSet attributes, StyleSheet styleSheet) {
		// Every parsed field is reset first, so values from an earlier parse, such as the one made
		// during painting, cannot leak into this one.
		backgroundPosition = "";
		backgroundRepeat = "";
		lineSpacing = "";
		backgroundColorSpec = "";
		backgroundImageUrl = "";
		backgroundAttachment = "";

		Object attribute = attributes.getAttribute(SkippedAttributeKey.BACKGROUND);
		if (attribute == null) {
			attribute = attributes.getAttribute(CSS.Attribute.BACKGROUND);
		}
		if (attribute == null) {
			return;
		}
		String strBackground = attribute.toString();
		if (strBackground == null) {
			return;
		}

		strBackground = attribute.toString();
		// A marker produced by unmaskString is removed everywhere before any searching starts.
		strBackground = CssUtils.replace(strBackground, unmaskString(""), "");

		// When a URL segment is found, the string is cut after that segment's end marker; in each
		// branch the start of a functional color spec is then looked up in what remains.
		int index = strBackground.indexOf("");
		if (index != -1) {

			int indexUrl = strBackground.indexOf(unmaskString(""));
			if (indexUrl == -1) {
				indexUrl = strBackground.indexOf(unmaskString(""));
			}
			if (indexUrl != -1) {
				int urlIndex2 = strBackground.indexOf("", strBackground
						.indexOf("", indexUrl));
				if (urlIndex2 != -1) {
					strBackground = strBackground.substring(0, urlIndex2);
				}
				index = strBackground.indexOf(unmaskString(""));
			} else {
				index = strBackground.indexOf("");
				if (index != -1) {
					strBackground = strBackground.substring(0, index);
				}
				index = strBackground.indexOf(unmaskString(""));
			}
		} else {
			index = strBackground.indexOf(unmaskString(""));
		}

		// First functional color form: the text from its start marker through its closing
		// character (the +1 keeps that character) is stored and removed, so the word scan below
		// never sees it.
		if (index != -1) {
			backgroundColorSpec = strBackground.substring(strBackground
					.indexOf(unmaskString("")), strBackground.indexOf("",
					strBackground.indexOf(unmaskString(""))) + 1);
			strBackground = CssUtils.replace(strBackground, backgroundColorSpec, "");

		}

		// Second functional color form, cut out the same way; if both forms occur, this one
		// replaces the spec stored just above.
		index = strBackground.indexOf(unmaskString(""));
		if (index != -1) {
			backgroundColorSpec = strBackground.substring(strBackground
					.indexOf(unmaskString("")), strBackground.indexOf("",
					strBackground.indexOf(unmaskString(""))) + 1);
			strBackground = CssUtils.replace(strBackground, backgroundColorSpec, "");

		}

		// The image URL part is cut out by the same start-to-closing-character rule and stored in
		// backgroundImageUrl.
		index = strBackground.indexOf(unmaskString(""));
		if (index != -1) {
			backgroundImageUrl = strBackground.substring(strBackground
					.indexOf(unmaskString("")), strBackground.indexOf("",
					strBackground.indexOf(unmaskString(""))) + 1);
			strBackground = CssUtils.replace(strBackground, backgroundImageUrl, "");

		}

		// Remaining words are classified in a fixed order: skipped words, color, repeat keyword,
		// position part, attachment keyword; the first match wins and the loop moves to the next
		// word.
		StringTokenizer tokenizer = new StringTokenizer(strBackground, " ");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// Words without either of two prefixes are cut at a marker and then tested against a
			// keyword prefix; words with those prefixes get a separate keyword test, and a match
			// in either case drops the word.
			boolean skipped = false;
			if (!token.startsWith(unmaskString(""))&& !token.startsWith(unmaskString(""))){
				skipped = token.indexOf("")!=-1;
				if (skipped){
					token = token.substring(0,token.indexOf(""));
				}
				skipped = token.toLowerCase().startsWith(unmaskString(""));
			} else{
				skipped = token.toLowerCase().startsWith(unmaskString(""));
			}
			if (skipped || token.toLowerCase().startsWith(unmaskString(""))) {
				continue;
			}

			// A word is a color when it starts with the color marker, or when the stylesheet
			// parses it and it has at least three characters, so one- and two-character words
			// never become colors through the stylesheet test.
			if (token.toLowerCase().startsWith("")
					|| (styleSheet.stringToColor(token) != null && token.length() >= 3)) {
				this.backgroundColorSpec = token;
				continue;
			}

			// Any of four repeat keywords is stored in lower case; a later match in the same value
			// replaces an earlier one.
			if (token.toLowerCase().equals(unmaskString("")) ||
					token.toLowerCase().equals(unmaskString("")) ||
					token.toLowerCase().equals(unmaskString("")) ||
					token.toLowerCase().equals(unmaskString(""))) {
				this.backgroundRepeat = token.toLowerCase();
				continue;
			}
			// Position words are appended after a space: keywords, words with certain unit
			// endings, and any word starting with a digit. Words 5 and 8, if not caught by an
			// earlier test, give " 5 8", trimmed after the loop to "5 8".
			if (token.toLowerCase().equals(unmaskString("")) ||
					token.toLowerCase().equals(unmaskString("")) ||
					token.toLowerCase().equals(unmaskString("")) ||
					token.toLowerCase().equals(unmaskString("")) ||
					token.toLowerCase().equals(unmaskString("")) ||
					token.toLowerCase().endsWith("") ||
				    token.toLowerCase().endsWith(unmaskString("")) ||
					token.toLowerCase().endsWith(unmaskString("")) ||
					Character.isDigit(token.charAt(0))) {
				this.backgroundPosition = this.backgroundPosition + " " + token;
				continue;
			}
			// Either of two attachment keywords is stored in lower case.
			if (token.toLowerCase().equals(unmaskString(""))) {
				this.backgroundAttachment = token.toLowerCase();
				continue;
			}

			if (token.toLowerCase().equals(unmaskString(""))) {
				this.backgroundAttachment = token.toLowerCase();
			}
		}

		// Removes the leading space left by the first appended position word.
		this.backgroundPosition = this.backgroundPosition.trim();

	}

	/**
	 * Copies the CSS background-color attribute into backgroundColorSpec when present; the
	 * constructor calls this after parseStyle, so an explicit color replaces one taken from the
	 * shorthand, and a missing attribute keeps the shorthand color.
	 */
	void readBackgroundColor(AttributeSet attributes, StyleSheet styleSheet) {
		Object attribute = attributes.getAttribute(
	      CSS.Attribute.BACKGROUND_COLOR);
	  	if (attribute == null){
	  		return;
	  	}

	    if (attribute.toString() != null) {
		  backgroundColorSpec = attribute.toString();
	    }
	}

	/**
	 * Space-separated position words collected by parseStyle; when non-empty, paintBackground uses
	 * them instead of the CSS background-position attribute.
	 */
	String backgroundPosition = "";

	/**
	 * Repeat keyword from the shorthand; when non-empty, paintBackground uses it instead of the
	 * CSS background-repeat attribute.
	 */
	String backgroundRepeat = "";

	String lineSpacing = "";

	/**
	 * Attachment keyword from the shorthand, stored in lower case by parseStyle.
	 */
	String backgroundAttachment = "";
  /**
   * Draws box shadows around a rounded box whose corner radii come from the caller. Each shadow's
   * space-separated parts are read by count: one sets the x offset, two set x and y, three add
   * blur, four add spread, five add a color. In the three- and four-part forms a last part for
   * which parseLength returns -1 is read as a color instead. A shadow whose color does not parse
   * is skipped, and the clip and stroke are put back after each shadow.
   */
  public static void paintBorderShadow(Graphics2D g, AttributeSet attr, View v, int parentX, int parentY, int width, int height, double[] radii) {
    // No attribute, or a value equal to a keyword from unmaskString, means nothing is drawn.
    Object attribute = attr.getAttribute(unmaskString(""));if (attribute == null){return;}String str = attribute.toString();
      if (str.equalsIgnoreCase(unmaskString("")))return;
      String source = "";
      boolean collecting = false;
      int shadowOffsetX = 0;
      int shadowOffsetY = 0;
      int shadowBlurRadius = 0;
      int shadowSpreadRadius = 0;
      Color shadowColor = Color.black;
      // Each piece from this tokenizer is one shadow, unless the collecting logic below joins
      // several pieces into one.
      StringTokenizer t = new StringTokenizer(str, "");
      while (t.hasMoreTokens()) {
          String shadow = t.nextToken().trim();
          // a token split over several parts is collected in source until its closing part arrives
          if (shadow.toLowerCase().indexOf(unmaskString("")) != -1 || shadow.toLowerCase().indexOf(unmaskString("")) != -1) {
              source = shadow;
              collecting = true;
              continue;
          }
          // The closing piece is appended and collecting stops, so the joined text is parsed as a
          // single shadow in this same pass.
          if (collecting && shadow.indexOf("") != -1) {
              source += "" + shadow;
              collecting = false;
              shadow = source;
          }
          if (collecting) {
              source += "" + shadow;
              continue;
          }
          // The default delimiters split on whitespace; a count outside one to five leaves the
          // offsets, blur and color at the values they already hold.
          StringTokenizer t2 = new StringTokenizer(shadow);
          if (t2.countTokens() == 1) {
              source = t2.nextToken();
              shadowOffsetX = (int) CssUtils.parseLength(source);
          } else {
              if (t2.countTokens() == 2) {
                  source = t2.nextToken();
                  shadowOffsetX = (int) CssUtils.parseLength(source);
                  source = t2.nextToken();
                  shadowOffsetY = (int) CssUtils.parseLength(source);
              } else {
                  if (t2.countTokens() == 3) {
                      source = t2.nextToken();
                      shadowOffsetX = (int) CssUtils.parseLength(source);
                      source = t2.nextToken();
                      shadowOffsetY = (int) CssUtils.parseLength(source);
                      String source2 = t2.nextToken();
                      shadowBlurRadius = (int) CssUtils.parseLength(source2);
                      // A third part that is not a length is taken as the color and blur stays 0,
                      // so a shadow of two offsets plus a color has a hard edge.
                      if (shadowBlurRadius == -1) {
                          shadowBlurRadius = 0;
                          shadowColor = ((HTMLDocument) v.getDocument()).getStyleSheet().stringToColor(source2);
                      }
                  } else {
                      if (t2.countTokens() == 4) {
                          source = t2.nextToken();
                          shadowOffsetX = (int) CssUtils.parseLength(source);
                          source = t2.nextToken();
                          shadowOffsetY = (int) CssUtils.parseLength(source);
                          source = t2.nextToken();
                          shadowBlurRadius = (int) CssUtils.parseLength(source);
                          String source2 = t2.nextToken();
                          shadowSpreadRadius = (int) CssUtils.parseLength(source2);
                          if (shadowSpreadRadius == -1) {
                              shadowSpreadRadius = 0;
                              shadowColor = ((HTMLDocument) v.getDocument()).getStyleSheet().stringToColor(source2);
                          }
                      } else {
                          if (t2.countTokens() == 5) {
                              source = t2.nextToken();
                              shadowOffsetX = (int) CssUtils.parseLength(source);
                              source = t2.nextToken();
                              shadowOffsetY = (int) CssUtils.parseLength(source);
                              source = t2.nextToken();
                              shadowBlurRadius = (int) CssUtils.parseLength(source);
                              source = t2.nextToken();
                              shadowSpreadRadius = (int) CssUtils.parseLength(source);
                              source = t2.nextToken();
                              shadowColor = ((HTMLDocument) v.getDocument()).getStyleSheet().stringToColor(source);
                          }
                      }
                  }
              }
          }
          // Clip saved per shadow so the end of this iteration can put it back after the shadow
          // narrows it.
          Shape clip = g.getClip();
          if (shadowColor != null) {
              // f is the blur in pixels; the outer shape is the box moved by the offset and grown
              // by f on each side, so offset (4,4) and f 2 on a 100×50 box at (0,0) give a 104×54
              // shape at (2,2).
              int f = shadowBlurRadius;
              RoundedRectShape or = new RoundedRectShape(parentX, parentY, width, height, radii, radii);
              RoundedRectShape fr2 = new RoundedRectShape(parentX + shadowOffsetX -
                                                              f,
                                                              parentY +
                                                              shadowOffsetY - f,
                                                              width + 2 * f,
                                                              height +
                                                              2 * f, radii,
                                                              radii);

              Color sc = new Color(shadowColor.getRed(),
                                   shadowColor.getGreen(),
                                   shadowColor.getBlue(),
                                   shadowColor.getAlpha());

              // Drawing is confined to the part of the grown shape outside the box, intersected
              // with the existing clip; with no existing clip that region alone is used.
              Area a = new Area(or);
              Area a2 = new Area(fr2);
              a2.subtract(a);
              Area area2 = new Area(clip != null ? clip : a2);
              area2.intersect(a2);
              g.setClip(area2);

              new RoundedRectShape(parentX +
                    shadowOffsetX + f, parentY +
                    shadowOffsetY + f, width - 2 * f,
                    height - 2 * f, radii, radii);
              // Core shape: the box moved by the offset and shrunk by f on each side; the 100×50
              // example gives 96×46 at (6,6). It is filled solid, then removed from the clip so
              // the strokes below only paint around it.
              RoundedRectShape fr3 = new RoundedRectShape(parentX +
                    shadowOffsetX + f, parentY +
                    shadowOffsetY + f, width - 2 * f,
                    height - 2 * f, radii, radii);

              // The soft edge is 3·f strokes; with f 0 the loop runs no times, so the divisor
              // 4·f−s used below is never 0.
              int shadowSoftness = 3 * f;
              g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_ON);

              g.setClip(area2);
              g.setColor(sc);
              g.fill(fr3);

              Area a3 = new Area(fr3);
              area2.subtract(a3);

              g.setClip(area2);
              // Each pass draws a narrower, more opaque outline with stroke width 4f−s and alpha
              // divided by 4f−s; for f 2 and alpha 255 the six passes use widths 8 down to 3 and
              // alphas 31, 36, 42, 51, 63 and 85, so the shadow darkens toward the core.
              for (int s = 0; s < shadowSoftness; ++s) {
                  Color color = new Color(shadowColor.getRed(),
                                          shadowColor.getGreen(),
                                          shadowColor.getBlue(),
                                          shadowColor.getAlpha() /
                                          (4 * f - s));
                  g.setStroke(new BasicStroke(f +
                                  3 * f - s, BasicStroke.CAP_SQUARE,
                                  BasicStroke.JOIN_ROUND));
                  g.setColor(color);
                  g.draw(fr3);
              }

              g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_DEFAULT);
          }
          // Stroke and clip are reset for the next shadow and for the caller.
          g.setStroke(new BasicStroke(1));
    g.setClip(clip);
      }
  }

	/**
	 * Builds the painter for one view: shorthand first, then the explicit color, then
	 * backgroundColor from backgroundColorSpec. Specs starting with either functional prefix are
	 * split into components, a spec starting with the null keyword clears the color, and any other
	 * non-empty spec goes through the stylesheet; with no spec, the stylesheet derives the
	 * background from the attributes. Every branch loads the image and then stores attributes, so
	 * the field is set only after loadBackgroundIcon has run with the parameter.
	 */
	public BackgroundPainter(AttributeSet attributes, StyleSheet styleSheet,
			View view) {
	    this.view = view;
	    this.styleSheet = styleSheet;

	    // Order matters: parseStyle resets backgroundColorSpec, so readBackgroundColor must run
	    // after it for an explicit color to take effect.
	    this.parseStyle(attributes, styleSheet);
	    this.readBackgroundColor(attributes, styleSheet);
	    // Four-component form: the text between the five-character prefix and the final closing
	    // character is split on the tokenizer's delimiter.
	    if (!backgroundColorSpec.equals("")&& (backgroundColorSpec.startsWith(unmaskString("")))){
	    	String val =
		        backgroundColorSpec.substring(5, backgroundColorSpec.length() - 1);
		    if (!val.trim().equals("") && !val.trim().equals(unmaskString(""))) {
		        StringTokenizer t = new StringTokenizer(val, "");
		        // Components are read only when there are exactly four; otherwise no color is set
		        // here and backgroundColor keeps its null default.
		        boolean fl = t.countTokens() == 4;
		        float vals[] = new float[4];
		        int i = 0;
		        while (fl && t.hasMoreTokens()) {
		            try {
		                // Values above 1 are treated as 0–255 and scaled down, values up to 1 are
		                // kept as fractions: 128 becomes about 0.502, 0.5 stays 0.5, and 1 stays
		                // 1, meaning full intensity rather than 1/255. A part that fails to parse
		                // is printed and leaves that component at 0.
		                vals[i++] = Float.parseFloat(t.nextToken().trim());
		                if (vals[i - 1] > 1) vals[i - 1] = vals[i - 1] / ((float) 255);
		            } catch (Throwable exc) {
		                exc.printStackTrace();
		            }
		        }
		        if (fl) {
		            try {
		                // Color rejects float components outside 0..1, such as a negative value or
		                // one above 255; that error is printed and backgroundColor stays unset.
		                backgroundColor = new Color(vals[0], vals[1], vals[2], vals[3]);
		            } catch (Throwable exf) {
		                exf.printStackTrace();
		            }
		        }
		    }

		    loadBackgroundIcon(attributes);
		    this.attributes = attributes;
		    return;
	    }
	    // Three-component form with a four-character prefix, read by the same rules into an opaque
	    // color; parts 0, 128 and 255 give about (0, 0.502, 1.0).
	    if (!backgroundColorSpec.equals("")&& (backgroundColorSpec.startsWith(unmaskString("")))){
	    	String val =
		        backgroundColorSpec.substring(4, backgroundColorSpec.length() - 1);
		    if (!val.trim().equals("") && !val.trim().equals(unmaskString(""))) {
		        StringTokenizer t = new StringTokenizer(val, "");
		        boolean fl = t.countTokens() == 3;
		        float vals[] = new float[3];
		        int i = 0;
		        while (fl && t.hasMoreTokens()) {
		            try {
		                vals[i++] = Float.parseFloat(t.nextToken().trim());
		                if (vals[i - 1] > 1) vals[i - 1] = vals[i - 1] / ((float) 255);
		            } catch (Throwable exc) {
		                exc.printStackTrace();
		            }
		        }
		        if (fl) {
		            try {
		                backgroundColor = new Color(vals[0], vals[1], vals[2]);
		            } catch (Throwable exf) {
		                exf.printStackTrace();
		            }
		        }
		    }

		    loadBackgroundIcon(attributes);
		    this.attributes = attributes;
		    return;
	    }
	    // Specs starting with this keyword mean no fill, so backgroundColor is set to null.
	    if (!backgroundColorSpec.equals("")&& (backgroundColorSpec.startsWith(unmaskString("")))){
	    	backgroundColor = null;

		    loadBackgroundIcon(attributes);
		    this.attributes = attributes;
		    return;
	    }
	    // Any other non-empty spec is converted by the stylesheet; an empty spec lets the
	    // stylesheet derive the background from the attributes.
	    if (!backgroundColorSpec.equals("")) {
	        backgroundColor = styleSheet.stringToColor(backgroundColorSpec);
	    } else {
	        backgroundColor = styleSheet.getBackground(attributes);
	    }

		loadBackgroundIcon(attributes);
		this.attributes = attributes;
	}

	/**
	 * Paints one view's background into the rectangle at (parentX, parentY) of the given size:
	 * shadow, rounded fill, then the image. Corner radii come from a radius attribute with one to
	 * four values, and per-corner attributes override them; the results are clamped to 0..height
	 * and 0..width. The image step re-runs parseStyle, applies any size attribute, and tiles or
	 * places the image by repeat and position. The finally block restores the caller's clip on
	 * every path, including the early returns for a non-positive scaled size.
	 */
	public void paintBackground(Graphics g, float parentX, float parentY,
                                float width, float height, View v) {
		Shape clip = g.getClip();
		// Reference comparison: a different string object with the same text also triggers a
		// reload, which loadImage then answers from imageCache.
		if (imageKey != getBackgroundImageValue()) {
			tiledImage = null;
			backgroundIcon = null;
			loadBackgroundIcon(v.getAttributes());
		}

                try {
                  // A radius of 0 gives square corners when no radius attribute is present.
                  int radius = 0;
                  int radiusTopLeft  = radius;
                  int radiusTopRight = radius;
                  int radiusBottomRight  = radius;
                  int radiusBottomLeft = radius;

                  AttributeSet attr = v.getAttributes();

                  Object borderRadius  = attr.getAttribute(unmaskString(""));

                  if (borderRadius != null){
                	  String s = attr.getAttribute(unmaskString("")).toString();

                	  // Values are whitespace separated; counts other than one to four leave every
                	  // corner at 0 until the per-corner attributes below.
                	  StringTokenizer  t = new StringTokenizer(s);
                	  int cnt = t.countTokens();

            		  // One value applies to all four corners.
            		  if (cnt == 1) {
            			  radiusTopLeft=  (int)CssUtils.parseLength(t.nextToken());

            			  radiusTopRight = radiusTopLeft;
              		      radiusBottomRight = radiusTopLeft;
              		      radiusBottomLeft = radiusTopLeft;

            		  }
            		  // Two values: the first goes to bottom-left and top-right, the second to
            		  // bottom-right and top-left, so values 4 and 8 give 4 to bottom-left and
            		  // top-right and 8 to the other two.
            		  if (cnt == 2) {
              		      radiusBottomLeft = (int)CssUtils.parseLength(t.nextToken());
              		      radiusTopRight = radiusBottomLeft;
              		      radiusBottomRight = (int)CssUtils.parseLength(t.nextToken());
              		      radiusTopLeft = radiusBottomRight;
	          		  }
                	  // Three values: bottom-left, then bottom-right and top-left share the
                	  // second, then top-right.
                	  if (cnt == 3) {

              		      radiusBottomLeft = (int)CssUtils.parseLength(t.nextToken());
              		      radiusBottomRight = (int)CssUtils.parseLength(t.nextToken());
              		      radiusTopLeft = radiusBottomRight;
              		      radiusTopRight = (int)CssUtils.parseLength(t.nextToken());
	          		  }
                	  // Four values are read in the order bottom-left, bottom-right, top-right,
                	  // top-left.
                	  if (cnt == 4) {

              		      radiusBottomLeft = (int)CssUtils.parseLength(t.nextToken());
              		      radiusBottomRight = (int)CssUtils.parseLength(t.nextToken());
              		      radiusTopRight = (int)CssUtils.parseLength(t.nextToken());
              		      radiusTopLeft = (int)CssUtils.parseLength(t.nextToken());
	          		  }


                  }

                  // Per-corner attributes follow; each replaces the shorthand result for its own
                  // corner only.
                  borderRadius = attr.getAttribute(unmaskString(""));
                  if (borderRadius != null){

                	   radiusBottomLeft = (int)CssUtils.parseLength(borderRadius.toString());
                   }

                  borderRadius = attr.getAttribute(unmaskString(""));
                  if (borderRadius != null){

                	   radiusTopLeft = (int)CssUtils.parseLength(borderRadius.toString());
                   }

                  borderRadius = attr.getAttribute(unmaskString(""));
                  if (borderRadius != null){

                	   radiusBottomRight = (int)CssUtils.parseLength(borderRadius.toString());
                   }

                  borderRadius = attr.getAttribute(unmaskString(""));
                  if (borderRadius != null){
                	   radiusTopRight = (int)CssUtils.parseLength(borderRadius.toString());

                   }

                  // Negative radii, including a -1 from parseLength, become square corners.
                  if (radiusTopLeft < 0){
                	  radiusTopLeft = 0;
                  }

                  if (radiusTopRight < 0){
                	  radiusTopRight  = 0;
                  }

                  if (radiusBottomLeft < 0){
                	  radiusBottomLeft = 0;
                  }

                  if (radiusBottomRight < 0){
                	  radiusBottomRight = 0;
                  }

                // Radii are capped by the box height and then the width when those are positive,
                // so a radius of 30 on a 100×20 box becomes 20.
                if (height > 0){
                	if (radiusTopLeft > height){
                		radiusTopLeft = (int)height;
                	}

                	if (radiusTopRight > height){
                		radiusTopRight = (int)height;
                	}

                	if (radiusBottomLeft > height){
                		radiusBottomLeft = (int)height;
                	}

                	if (radiusBottomRight > height){
                		radiusBottomRight = (int)height;
                	}
                }

                if (width > 0){
                	if (radiusTopLeft > width){
                		radiusTopLeft = (int)width;
                	}

                	if (radiusTopRight > width){
                		radiusTopRight = (int)width;
                	}

                	if (radiusBottomLeft > width){
                		radiusBottomLeft = (int)width;
                	}

                	if (radiusBottomRight > width){
                		radiusBottomRight = (int)width;
                	}
                }

                // Array order is top-left, top-right, bottom-right, bottom-left; the same array
                // shapes both the fill and the shadow.
                double radii[]  = new double[4];
                radii[0] = radiusTopLeft;
                radii[1] = radiusTopRight;
                radii[2] = radiusBottomRight;
                radii[3] = radiusBottomLeft;

                RoundedRectShape st = new  RoundedRectShape((int)parentX,(int)parentY,(int)width,(int)height,radii,radii);
               ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

               // The shadow is drawn before the fill so the fill covers any part of it under the
               // box.
               paintBorderShadow(((Graphics2D)g),attr,v,(int)parentX,(int)parentY,(int)width,(int)height,radii);



              // The fill uses the rounded shape, so corners outside the radii stay unpainted.
              if (backgroundColor != null) {
                    g.setColor(backgroundColor);
                    ((Graphics2D)g).fill(st);
              }


            if (backgroundIcon != null) {
				// getClipRect returns null when no clip is set; then no image clip is applied and
				// none is put back at the end of this block.
				Rectangle clipBounds = g.getClipRect();
				if (clipBounds != null) {
					// Views other than the body clip the image to their own box.
					if (this.view.getElement().getAttributes().
							getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BODY) {
						g.clipRect((int) parentX, (int) parentY, (int) width, (int) height);
					} else {
	                    // For a body view with a container, the container's parent's parent must
	                    // be a JScrollPane; otherwise the cast throws, the outer catch prints it,
	                    // and the finally block restores the clip.
	                    Container c = this.view.getContainer();
	                    if (c != null){
	                    	// the body is clipped to at least the height of the enclosing scroll pane
	                    	JScrollPane scrollPane = (JScrollPane)this.view.getContainer().getParent().getParent();
	                          int h = scrollPane.getHeight();
	                          if (h > height) height = h;
	                          g.clipRect((int) parentX, (int) parentY,  (int) width,  (int) height);
	                    }
					}
				}

				try {

					// The tile size starts as the icon's own size and changes only when a size
					// attribute rescales the image.
					int repeat_width = backgroundIcon.getIconWidth();
					int repeat_height = backgroundIcon.getIconHeight();
					Object repeat = attributes.getAttribute(CSS.Attribute.
							BACKGROUND_REPEAT);
					Object position = attributes.getAttribute(CSS.Attribute.
							BACKGROUND_POSITION);
					// With no CSS position, a second position attribute read by key is tried.
					if (position == null || position.toString() == null) {
						if (attributes.getAttribute(unmaskString("")) != null) {
							position = attributes.getAttribute(unmaskString(""));
						}
					}
                   	// Reparsing refreshes the shorthand fields from the stored attributes; the
                   	// cast requires the view's document to be an EditorDocument.
                   	parseStyle(attributes,
                               ((EditorDocument) this.view.getElement().getDocument()).
                               getStyleSheet());
                    // values taken from the shorthand background property win
                    if (!backgroundRepeat.equals("")) {
                        repeat = backgroundRepeat;
                    }
                    if (!backgroundPosition.equals("")) {
                        position = backgroundPosition;
                    }
					String posAttr = "";
					if (position != null && position.toString() != null){
						posAttr = position.toString();
					}
                    // A missing repeat value falls back to a keyword from unmaskString, which
                    // selects one of the branches below.
                    String str = (repeat == null || repeat.toString() == null) ? unmaskString("") : repeat.toString();

					// Width over height of the icon, used to keep proportions when only one side
					// is given: a 200×100 icon has ratio 2. It stays 1 when either side is 0.
					float ratio = 1;
					if (repeat_width != 0 && repeat_height != 0) {
						ratio = (float) repeat_width / repeat_height;
					}

					try {
						// Size attribute with one or two parts; any error in this block is
						// swallowed and painting goes on with the sizes reached so far.
						String dim = (String) attributes.getAttribute(unmaskString(""));
						if (dim != null) {

							StringTokenizer st2 = new StringTokenizer(dim);
							// One part: one keyword keeps the icon size, another fits the box
							// width, another fits the height when the box is wider than tall and
							// the width otherwise, a percent value scales by the box width, and a
							// length sets the width; the height follows from ratio. For a 200×100
							// icon in a 400-wide box, 50 percent gives 200×100 and fitting the
							// width gives 400×200.
							if (st2.countTokens() == 1) {
								String sizeToken = st2.nextToken();
								if (sizeToken.equalsIgnoreCase(unmaskString(""))) {
									// keeps the icon's own size
								} else {
									if (sizeToken.equalsIgnoreCase(unmaskString(""))) {
										repeat_width = (int) width;
										repeat_height = (int) (width / ratio);
									} else {
										if (sizeToken.equalsIgnoreCase(unmaskString(""))) {
											if (width > height) {
												repeat_height = (int) height;
												repeat_width = (int) (repeat_height *
													  ratio);
											} else {
												repeat_width = (int) width;
												repeat_height = (int) (repeat_width / ratio);
											}
										} else {
											if (sizeToken.trim().endsWith("")) {
												float percent_size = Float.parseFloat(sizeToken.substring(0,
													sizeToken.length() - 1));
												repeat_width = (int) ((percent_size * width) / 100.0f);
												repeat_height = (int) (repeat_width / ratio);
											} else {
												float length = CssUtils.parseLength(sizeToken.trim());
												if (length != -1) {
													repeat_width = (int) length;
													repeat_height = (int) (repeat_width / ratio);

												}
											}
										}
									}
								}

								// A zero or negative scaled size ends painting here; the image is
								// not drawn, but the finally block still restores the clip.
								if (repeat_width <= 0) {
									return;
								}
								if (repeat_height <= 0) {
									return;
								}
								// The scaled copy is drawn once into tiledImage and becomes
								// backgroundIcon, so the rest of this paint and later paints use
								// it until a reload clears both.
								tiledImage = new BufferedImage(repeat_width,
														   repeat_height,
														   BufferedImage.
														   TYPE_INT_ARGB);
								tiledImage.getGraphics().drawImage(this.
							backgroundIcon.getImage(),
							0, 0, repeat_width, repeat_height,
							this.view.getContainer());
								backgroundIcon = new ImageIcon(tiledImage);

							} else {

								// Two parts: width and height are set independently, a percent
								// value relative to the box width or height, or a length; a part
								// for which parseLength returns -1 keeps that side's current
								// value.
								if (st2.countTokens() == 2) {
									String widthToken = st2.nextToken();
									String heightToken = st2.nextToken();
									if (widthToken.trim().endsWith("")) {
										float percent_size = Float.parseFloat(
										widthToken.substring(0, widthToken.length() - 1));
										repeat_width = (int) ((percent_size * width) / 100.0f);
									} else {

										float length = CssUtils.parseLength(widthToken.trim());
										if (length != -1) {
											repeat_width = (int) length;

										}
									}

									if (heightToken.trim().endsWith("")) {
										float percent_size = Float.parseFloat(heightToken.
										substring(0, heightToken.length() - 1));
										repeat_height = (int) ((percent_size * height) / 100.0f);
									} else {
										float length = CssUtils.parseLength(heightToken.trim());
										if (length != -1) {
											repeat_height = (int) length;
										}
									}

									if (repeat_height <= 0) {
										return;
									}
									if (repeat_width <= 0) {
										return;
									}

									tiledImage = new BufferedImage(repeat_width,
											   repeat_height,
											   BufferedImage.TYPE_INT_ARGB);
									tiledImage.getGraphics().drawImage(this.
							backgroundIcon.getImage(),
							0, 0, repeat_width, repeat_height,
							this.view.getContainer());
									backgroundIcon = new ImageIcon(tiledImage);

								}
							}
						}
					} catch (Throwable exccf) {
					}

					// Branching by repeat value: the first keyword tiles both ways, the next two
					// tile along one axis, and any other value paints one copy at the place given
					// by posAttr.
					if (repeat_height > 0 && repeat_width > 0) {
						// Tiling both ways is used only when no position is given; with a
						// position, this repeat value falls through to the single-copy branches.
						if (str.equals(unmaskString("")) && posAttr.equals("")) {

							// small images are pre-tiled into a larger buffer
							if (repeat_width < 50 && repeat_height < 50 && tiledImage == null) {
								// An icon smaller than 50 in both sides, with no buffer yet, is
								// painted 10 times along each axis into one buffer, so the loop
								// below needs ten times fewer calls per axis; a 16×16 icon becomes
								// one 160×160 image.
								int multiplier = 10;
								int new_width = repeat_width * multiplier;
								int new_height = repeat_height * multiplier;
								tiledImage = new BufferedImage(new_width,
									   new_height,
									   BufferedImage.TYPE_INT_ARGB);
								for (int x = 0; x <= new_width; x += repeat_width) {
									for (int y = 0; y <= new_height;
										 y += repeat_height) {
										this.backgroundIcon.paintIcon(null,
											tiledImage.getGraphics(), x
											, y);
									}
								}
								repeat_width = new_width;
								repeat_height = new_height;
								backgroundIcon = new ImageIcon(tiledImage);
							}

							int x = (int) parentX;
							int y = (int) parentY;

							if (posAttr != null) {
								StringTokenizer t = new StringTokenizer(posAttr.
									toString());
								if (t.countTokens() >= 2) {
									String xToken = t.nextToken();
									String yToken = t.nextToken();
									if (xToken.indexOf("") != -1) {
										xToken = xToken.substring(0,
											xToken.indexOf(""));
										int p = Integer.parseInt(xToken);
										x = (int) ((width -
												   backgroundIcon.getIconWidth()) * p / 100.0f +
												   parentX);
									} else {
										try {
											x = (int) (CssUtils.parseLength(xToken) +
												parentX);
										} catch (Throwable exc) {
										}
									}

									if (yToken.indexOf("") != -1) {
										yToken = yToken.substring(0,
											yToken.indexOf(""));
										int p = Integer.parseInt(yToken);
										y = (int) ((height -
												   backgroundIcon.getIconHeight()) * p / 100.0f +
												   parentY);
									} else {
										try {
											y = (int) (CssUtils.parseLength(yToken) +
												parentY);
										} catch (Throwable exc) {
										}
									}
								}
							}
							parentX = x;
							parentY = y;

							// Tiles from the start point in steps of the tile size until the box
							// width and height are covered; the last row and column may run past
							// the box and are cut by the clip when one was set.
							int startX = (int) parentX;
							while (startX < (int) parentX + width) {
								int startY = (int) parentY;
								while (startY < (int) parentY + height) {
									backgroundIcon.paintIcon(null, g, startX,
										 startY);
									startY += repeat_height;
								}
								startX += repeat_width;
							}
						} else if (str.equals(unmaskString(""))) {
                            // Horizontal tiling: a bottom keyword puts the row at the bottom, the
                            // middle group centres it, and otherwise the first two position words
                            // give x and y. With box height 100 and tile 30 the centred row sits
                            // at parentY + 50 − 15 = parentY + 35.
                            int position_y = (int) parentY;

                            if (posAttr.equals(unmaskString(""))) {
                                position_y = (int) parentY + (int) (height - repeat_height);
                            } else if (posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString(""))) {
                                position_y = (int) parentY + (int) (height / 2.0f -
                                                     repeat_height / 2);
                            } else {
                                int x = (int) parentX;
                                int y = (int) parentY;

                                if (posAttr != null) {
                                    StringTokenizer t = new StringTokenizer(posAttr.
                                        toString());
                                    if (t.countTokens() >= 2) {
                                        String xToken = t.nextToken();
                                        String yToken = t.nextToken();
                                        // A word with the percent marker is cut there and read as
                                        // an integer p of the free space: x = (width − icon
                                        // width)·p/100 + parentX, so width 300, icon 100 and p 50
                                        // give parentX + 100. Integer.parseInt throws on a decimal
                                        // value, which the catch around the image code prints.
                                        if (xToken.indexOf("") != -1) {
                                            xToken = xToken.substring(0,
                                                xToken.indexOf(""));
                                            int p = Integer.parseInt(xToken);
                                            x = (int) ((width -
                                                       backgroundIcon.getIconWidth()) * p / 100.0f +
                                                       parentX);
                                        } else {
                                            try {
                                                // Two keywords pin the tile to the left or right
                                                // edge; other words are read as lengths from the box
                                                // origin, and a parse error keeps the origin.
                                                if (xToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                    x = (int) parentX;
                                                } else if (xToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                    x = (int) (parentX + width -
                                                               repeat_width);
                                                } else {
                                                    x = (int) (CssUtils.parseLength(xToken) + parentX);
                                                }
                                            } catch (Throwable exc) {
                                            }
                                        }

                                        if (yToken.indexOf("") != -1) {
                                            yToken = yToken.substring(0,
                                                yToken.indexOf(""));
                                            int p = Integer.parseInt(yToken);
                                            y = (int) ((height -
                                                       backgroundIcon.getIconHeight()) * p / 100.0f +
                                                       parentY);
                                        } else {
                                            try {
                                                if (yToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                    y = (int) parentY;
                                                } else if (yToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                    y = (int) (parentY + height -
                                                               repeat_height);
                                                } else {
                                                    y = (int) (CssUtils.parseLength(yToken) + parentY);
                                                }
                                            } catch (Throwable exc) {
                                            }
                                        }
                                    }
                                }
                                // The row starts at the computed x and y; tiling then runs for a
                                // box width past that x.
                                position_y = y;
                                parentX = x;
                            }

                            int startX = (int) parentX;
                            while (startX < (int) parentX + width) {
                                backgroundIcon.paintIcon(null, g, startX,
                                                         position_y);
                                startX += repeat_width;
                            }
                        } else if (str.equals(unmaskString(""))) {
							// Vertical tiling; the column is placed at the right edge, centred
							// (width/2 − tile/2, so 300 and 100 give 100), at the right edge for a
							// second keyword group, or at offsets parsed from the position words.
							int startX = (int) parentX;

                            if (posAttr.equals(unmaskString(""))) {
                                startX = (int) parentX + (int) (width - repeat_width);
                            } else if (posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString(""))) {
                                startX = (int) parentX + (int) (width / 2.0f - repeat_width / 2);
                            } else if (posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString("")) ||
                                    posAttr.equals(unmaskString(""))) {
                                startX = (int) parentX + (int) (width - repeat_width);
                            } else {
                                int x = (int) parentX;
                                int y = (int) parentY;
                                if (posAttr != null) {
                                    StringTokenizer t = new StringTokenizer(posAttr.toString());
                                    if (t.countTokens() >= 2) {
                                        String xToken = t.nextToken();
                                        String yToken = t.nextToken();
                                        if (xToken.indexOf("") != -1) {
                                            xToken = xToken.substring(0,
                                                              xToken.indexOf(""));
                                            int p = Integer.parseInt(xToken);
                                            x = (int) ((width -
                                                       backgroundIcon.getIconWidth()) * p / 100.0f +
                                                       parentX);
                                        } else {
                                            try {
                                                if (xToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                    x = (int) parentX;
                                                } else if (xToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                    x = (int) (parentX + width -
                                                               repeat_width);
                                                } else {
                                                    x = (int) (CssUtils.parseLength(xToken) + parentX);
                                                }
                                            } catch (Throwable exc) {
                                            }
                                        }

                                        if (yToken.indexOf("") != -1) {
                                            yToken = yToken.substring(0,
                                                yToken.indexOf(""));
                                            int p = Integer.parseInt(yToken);
                                            y = (int) ((height -
                                                       backgroundIcon.getIconHeight()) * p / 100.0f +
                                                       parentY);
                                        } else {
                                            try {
                                                if (yToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                    y = (int) parentY;
                                                } else if (yToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                    y = (int) (parentY + height -
                                                               repeat_height);
                                                } else {
                                                    y = (int) (CssUtils.parseLength(yToken) + parentY);
                                                }
                                            } catch (Throwable exc) {
                                            }
                                        }
                                    }
                                }
                                startX = x;
                                parentY = y;
                            }

                            int startY = (int) parentY;
                            while (startY < (int) parentY + height) {
                                backgroundIcon.paintIcon(null, g, startX,
                                     startY);
                                startY += repeat_height;
                            }

						} else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Single copy, with the keyword groups below choosing one of nine
                            // anchor points; this group places it at the top-left corner.
                            backgroundIcon.paintIcon(null, g, (int) parentX, (int) parentY);
                        } else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Top edge, centred horizontally.
                            backgroundIcon.paintIcon(null, g,
                                                     (int) parentX +
                                                     (int) (width / 2.0f -
                                repeat_width / 2), (int) parentY);
                        } else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Top-right corner.
                            backgroundIcon.paintIcon(null, g, (int) (parentX + width -
                                    repeat_width), (int) parentY);
                        } else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Left edge, centred vertically.
                            backgroundIcon.paintIcon(null, g, (int) parentX,
                                                     (int) parentY + (int) (height / 2.0f -
                                     repeat_height / 2));
                        } else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Right edge, centred vertically.
                            backgroundIcon.paintIcon(null, g, (int) (parentX + width -
                                    repeat_width),
                                                     (int) parentY + (int) (height / 2.0f -
                                    repeat_height / 2));
                        } else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Centred both ways; repeat_width/2 is integer division, so a 101-wide
                            // tile in a 300-wide box starts at 150 − 50 = 100.
                            backgroundIcon.paintIcon(null, g,
                                                     (int) parentX +
                                                     (int) (width / 2.0f -
                                repeat_width / 2),
                                                     (int) parentY +
                                                     (int) (height / 2.0f -
                                repeat_height / 2));
                        } else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Bottom edge, centred horizontally.
                            backgroundIcon.paintIcon(null, g,
                                                     (int) parentX +
                                                     (int) (width / 2.0f -
                                repeat_width / 2),
                                                     (int) parentY +
                                                     (int) (height - repeat_height));
                        } else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Bottom-left corner.
                            backgroundIcon.paintIcon(null, g, (int) parentX,
                                                     (int) parentY + (int) (height - repeat_height));
                        } else if (posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString("")) ||
                                posAttr.equals(unmaskString(""))) {
                            // Bottom-right corner.
                            backgroundIcon.paintIcon(null, g,
                                                     (int) parentX +
                                                     (int) (width - repeat_width),
                                                     (int) parentY + (int) (height - repeat_height));
                        } else {

                            // Any other position is read as two words giving x and y with the same
                            // percent, keyword and length rules as above; fewer than two words
                            // leave the copy at the box origin.
                            int x = (int) parentX;
                            int y = (int) parentY;

                            if (posAttr != null) {
                                StringTokenizer t = new StringTokenizer(posAttr.toString());
                                if (t.countTokens() >= 2) {
                                    String xToken = t.nextToken();
                                    String yToken = t.nextToken();
                                    if (xToken.indexOf("") != -1) {
                                        xToken = xToken.substring(0,
                                                          xToken.indexOf(""));
                                        int p = Integer.parseInt(xToken);
                                        x = (int) ((width -
                                                   backgroundIcon.getIconWidth()) * p / 100.0f +
                                                   parentX);
                                    } else {
                                        try {
                                            if (xToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                x = (int) parentX;
                                            } else if (xToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                x = (int) (parentX + width -
                                                           repeat_width);
                                            } else {
                                                x = (int) (CssUtils.parseLength(xToken) + parentX);
                                            }
                                        } catch (Throwable exc) {
                                        }
                                    }

                                    if (yToken.indexOf("") != -1) {
                                        yToken = yToken.substring(0,
                                                          yToken.indexOf(""));
                                        int p = Integer.parseInt(yToken);
                                        y = (int) ((height -
                                                   backgroundIcon.getIconHeight()) * p / 100.0f +
                                                   parentY);
                                    } else {
                                        try {
                                            if (yToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                y = (int) parentY;
                                            } else if (yToken.trim().equalsIgnoreCase(unmaskString(""))) {
                                                y = (int) (parentY + height -
                                                           repeat_height);
                                            } else {
                                                y = (int) (CssUtils.parseLength(yToken) + parentY);
                                            }
                                        } catch (Throwable exc) {
                                        }
                                    }
                                }
                            }

                            // One copy at the computed point; only the clip set above limits it.
                            backgroundIcon.paintIcon(null, g, x, y);
                        }

					}
				} catch (Throwable exc) {
					exc.printStackTrace();
				}
			// Restores the rectangle captured before the image clip; the finally block later
			// restores the original clip shape as well.
			if (clipBounds != null) {
				g.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
			}
                     }
                } catch (Throwable exc){
                  // Errors in radius parsing, shadow or fill are printed, and the finally block
                  // still restores the clip.
                  exc.printStackTrace();
                } finally {
                  g.setClip(clip);
                }

	}
   /**
    * Simpler painter: a rectangular fill with no radii or shadow, then the image placed using only
    * the CSS repeat and position attributes, with no parseStyle call and no size attribute. Its
    * keyword tests differ from paintBackground in places: some use indexOf, so the keyword may
    * appear anywhere in the position text, and the fallback parse needs exactly two words and
    * reads only percentages and lengths.
    */
   public void paintBackgroundWithImage(Graphics g, float parentX, float parentY,
                               float width, float height, View v){
    if (imageKey != getBackgroundImageValue()) {
        tiledImage = null;
        backgroundIcon = null;
        loadBackgroundIcon(v.getAttributes());
    }
    try {
   // A plain rectangle is filled; corner radii are not applied here.
   if (backgroundColor != null) {
                        g.setColor(backgroundColor);
                        g.fillRect((int)parentX, (int)parentY,(int) width,(int) height);
                   }

                   if (backgroundIcon != null) {
                       // Same clipping rule as paintBackground: non-body views clip to their box,
                       // and a body view extends the height to its scroll pane.
                       Rectangle clipBounds = g.getClipRect();
                       if (clipBounds != null) {
                           if (this.view.getElement().getAttributes().
                                   getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BODY) {
                               g.clipRect((int) parentX, (int) parentY, (int) width, (int) height);
                           } else {
                               Container c = this.view.getContainer();
                               if (c != null){
                                   // the body is clipped to at least the height of the enclosing scroll pane
                                   JScrollPane scrollPane = (JScrollPane)this.view.getContainer().getParent().getParent();
                                   int h = scrollPane.getHeight();
                                   if (h > height) height = h;
                                   g.clipRect((int) parentX, (int) parentY,  (int) width,  (int) height);
                               }
                           }
                       }

                       try {

                           Object repeat = attributes.getAttribute(CSS.Attribute.
                                   BACKGROUND_REPEAT);
                           Object position = attributes.getAttribute(CSS.Attribute.
                                   BACKGROUND_POSITION);
                           String posAttr = "";
                           if (position != null && position.toString() != null){
                                   posAttr = position.toString();
                           }

                           // A missing repeat value falls back to the same default keyword as
                           // paintBackground.
                           String str = (repeat == null || repeat.toString() == null) ? unmaskString("") : repeat.toString();

                           int repeat_width = backgroundIcon.getIconWidth();
                           int repeat_height = backgroundIcon.getIconHeight();

                           // An icon whose width or height is not positive, such as one that
                           // failed to load, paints nothing.
                           if (repeat_height > 0 && repeat_width > 0) {
                               if (str.equals(unmaskString(""))) {

                                   // small images are pre-tiled into a larger buffer
                                   if (repeat_width < 50 && repeat_height < 50 && tiledImage == null) {
                                       // Same pre-tiling as paintBackground: a 16×16 icon becomes
                                       // one 160×160 buffer.
                                       int multiplier = 10;
                                       int new_width = repeat_width * multiplier;
                                       int new_height = repeat_height * multiplier;
                                       tiledImage = new BufferedImage(new_width,
                                              new_height,
                                              BufferedImage.TYPE_INT_ARGB);
                                       for (int x = 0; x <= new_width; x += repeat_width) {
                                           for (int y = 0; y <= new_height;
                                                y += repeat_height) {
                                               this.backgroundIcon.paintIcon(null,
                                                       tiledImage.getGraphics(), x
                                                       , y);
                                           }
                                       }
                                       repeat_width = new_width;
                                       repeat_height = new_height;
                                       backgroundIcon = new ImageIcon(tiledImage);
                                   }

                                   int startX = (int) parentX;
                                   while (startX < (int) parentX + width) {
                                       int startY = (int) parentY;
                                       while (startY < (int) parentY + height) {
                                           backgroundIcon.paintIcon(null, g, startX,
                                                   startY);
                                           startY += repeat_height;
                                       }
                                       startX += repeat_width;
                                   }
                               } else if (str.equals(unmaskString(""))) {
                                   int position_y = (int) parentY;

                                   // Matched when the position text contains the keyword anywhere
                                   // or equals a second keyword; the row then sits at the bottom
                                   // of the box.
                                   if (posAttr.indexOf(unmaskString("")) != -1 ||
                                           posAttr.equals(unmaskString(""))) {
                                       position_y = (int) parentY + (int) (height - repeat_height);
                                   } else if (posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString(""))) {
                                       position_y = (int) parentY + (int) (height / 2.0f -
                                                repeat_height / 2);
                                   }

                                   int startX = (int) parentX;
                                   while (startX < (int) parentX + width) {
                                       backgroundIcon.paintIcon(null, g, startX,
                                               position_y);
                                       startX += repeat_width;
                                   }
                               } else if (str.equals(unmaskString(""))) {
                                   int position_x = (int) parentX;

                                   // Matched the same way; the column then sits at the right edge
                                   // of the box.
                                   if (posAttr.indexOf(unmaskString("")) != -1 ||
                                           posAttr.equals(unmaskString(""))) {
                                       position_x = (int) parentX + (int) (width - repeat_width);
                                   } else if (posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString("")) ||
                                           posAttr.equals(unmaskString(""))) {
                                       position_x = (int) parentX + (int) (width / 2.0f - repeat_width / 2);
                                   }

                                   int startY = (int) parentY;
                                   while (startY < (int) parentY + height) {
                                       backgroundIcon.paintIcon(null, g, position_x,
                                               startY);
                                       startY += repeat_height;
                                   }

                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g, (int) parentX,
                                                            (int) parentY);
                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g,
                                                            (int) parentX +
                                                            (int) (width / 2.0f -
                                           repeat_width / 2),
                                                            (int) parentY);
                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g,
                                                            (int) (parentX + width -
                                           repeat_width),
                                                            (int) parentY);
                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g,
                                                            (int) parentX,
                                                            (int) parentY +
                                                            (int) (height / 2.0f -
                                           repeat_height / 2));
                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g,
                                                            (int) (parentX + width -
                                           repeat_width),
                                                            (int) parentY +
                                                            (int) (height / 2.0f -
                                           repeat_height / 2));
                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g,
                                                            (int) parentX +
                                                            (int) (width / 2.0f -
                                           repeat_width / 2),
                                                            (int) parentY +
                                                            (int) (height / 2.0f -
                                           repeat_height / 2));
                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g,
                                                            (int) parentX +
                                                            (int) (width / 2.0f -
                                           repeat_width / 2),
                                                            (int) parentY +
                                                            (int) (height - repeat_height));
                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g, (int) parentX,
                                                            (int) parentY + (int) (height -
                                           repeat_height));
                               } else if (posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString("")) ||
                                       posAttr.equals(unmaskString(""))) {
                                   backgroundIcon.paintIcon(null, g,
                                                            (int) parentX +
                                                            (int) (width - repeat_width),
                                                            (int) parentY + (int) (height -
                                           repeat_height));
                               } else {

                                   int x = (int) parentX;
                                   int y = (int) parentY;

                                   if (posAttr != null) {
                                       StringTokenizer t = new StringTokenizer(posAttr.toString());
                                       // Exactly two words are required here; one word or three or
                                       // more leave the copy at the box origin.
                                       if (t.countTokens() == 2) {
                                           String xToken = t.nextToken();
                                           String yToken = t.nextToken();
                                           if (xToken.indexOf("") != -1) {
                                               xToken = xToken.substring(0,
                                                                 xToken.indexOf(""));
                                               int p = Integer.parseInt(xToken);
                                               x = (int) ((width -
                                                          backgroundIcon.getIconWidth()) * p / 100.0f +
                                                          parentX);
                                           } else {
                                               try {
                                                   x = (int) (CssUtils.parseLength(xToken) +
                                                           parentX);
                                               } catch (Throwable exc) {
                                               }
                                           }

                                           if (yToken.indexOf("") != -1) {
                                               yToken = yToken.substring(0,
                                                                 yToken.indexOf(""));
                                               int p = Integer.parseInt(yToken);
                                               y = (int) ((height -
                                                          backgroundIcon.getIconHeight()) * p / 100.0f +
                                                          parentY);
                                           } else {
                                               try {
                                                   y = (int) (CssUtils.parseLength(yToken) +
                                                           parentY);
                                               } catch (Throwable exc) {
                                               }
                                           }
                                       }
                                   }

                                   backgroundIcon.paintIcon(null, g, x, y);
                               }

                           }
                       } catch (Throwable exc) {
                           exc.printStackTrace();
                       }

                       // Puts back the rectangle captured before the image clip.
                       if (clipBounds != null) {
                           g.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
                       }
                   }
    }
    catch(Throwable exc){
      exc.printStackTrace();
    }
  }
	/**
	 * Returns the object that names the image to show: the CSS image attribute, else
	 * NonStyleKey.BACKGROUND_IMAGE, else the HTML background attribute. It reads the attributes
	 * field, so it needs the constructor to have finished.
	 */
	Object getBackgroundImageValue() {
	  Object attribute = attributes.getAttribute(CSS.Attribute.
	      BACKGROUND_IMAGE);
	  if (attribute == null){
	      attribute = attributes.getAttribute(NonStyleKey.BACKGROUND_IMAGE);
	  }
	  if (attribute == null){
	      attribute = attributes.getAttribute(HTML.Attribute.
	          BACKGROUND);
	  }

	  try {
	  // A URL from the shorthand replaces whatever the attributes gave.
	  if (!backgroundImageUrl.equals("")){
	      attribute = backgroundImageUrl;
	  }
	  }catch (Throwable exc){}
	  return attribute;
	}

	/**
	 * Finds the image for the given attributes and loads it through loadImage, which also sets
	 * backgroundIcon and imageKey. A ContainerView gets no image unless it ends where its element
	 * ends or one past it, and no image is loaded while the editor reports isSuppressed. Sources
	 * are the CSS image, the NonStyleKey image and the HTML background, each used only when
	 * defined in this set itself, since isDefined does not look through resolving parents; the
	 * shorthand URL comes last.
	 */
	ImageIcon loadBackgroundIcon(AttributeSet attributes) {
        if (this.view instanceof ContainerView && (!(this.view.getEndOffset() ==
        							 this.view.getElement().getEndOffset()||this.view.getEndOffset() ==
                                     this.view.getElement().getEndOffset() + 1)))return null;
        // Errors while finding the editor are ignored and loading goes on.
        try {
            HtmlEditor ed =
            		CssUtils.findEditor(
                      this.view);
            if (ed != null && ed.isSuppressed()) return null;
        } catch (Throwable thr) {}
		Object img = attributes.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
		if (img == null){
		    img = attributes.getAttribute(NonStyleKey.BACKGROUND_IMAGE);
		    // A value equal to a keyword from unmaskString is not loaded from this key.
		    if (img != null && img.toString() != null && !img.toString().equals(unmaskString("")) &&
		      attributes.isDefined(NonStyleKey.BACKGROUND_IMAGE)) {
		      return loadImage(img.toString());
		    }
	    }
	    if (img == null){
	        img = attributes.getAttribute(HTML.Attribute.BACKGROUND);
	    }
	    if ((img != null) && (img.toString() != null) && !img.toString().equals(unmaskString("")) &&
	        (attributes.isDefined(CSS.Attribute.BACKGROUND_IMAGE) || attributes.isDefined(
	        HTML.Attribute.BACKGROUND))) {
	        return loadImage(img.toString());
	    }

    	// The shorthand URL is used only when no attribute gave an image.
    	if (!backgroundImageUrl.equals("")){
    	    img = backgroundImageUrl;
    	    return loadImage(img.toString());
    	}

		return null;
	}

	/**
	 * Cache shared by every painter, from image string to an icon wrapping the loaded image;
	 * nothing in this class removes entries.
	 */
	static Hashtable imageCache = new Hashtable();

	/**
	 * On a cache hit the cached icon becomes backgroundIcon and is returned. On a miss, strings
	 * with a certain prefix are refused, the text is stripped by CssUtils.stripUrl and resolved
	 * against the style sheet base, the icon gets an ImageLoadObserver for this painter, and a
	 * copy is cached. Any error while loading returns null.
	 */
	ImageIcon loadImage(String img) {
	    if (imageCache.get(img) == null) {
	        if (img == null) return null;

			if (img.startsWith(unmaskString(""))) return null;

			// imageKey is recorded before loading, so it is set even when the load then fails.
			this.imageKey = img;
			// A URL is built only when no icon is held; the paint methods clear backgroundIcon
			// before reloading, and otherwise the held icon is cached under this key.
			if (backgroundIcon == null) {
				try {
					URL url;
					String temp = img.toString();
					temp = CssUtils.stripUrl(temp);
					// Stripped text with a certain prefix, or containing both of two markers, is
					// not loaded.
					if (temp.startsWith(unmaskString(""))) return null;
					if (temp.toString().indexOf("") !=
						 -1 && temp.toString().indexOf(
								 "") != -1) return null;
					// A relative path is resolved against the base; with no base, new URL needs an
					// absolute spec and otherwise throws, which returns null here.
					url = new URL(styleSheet.getBase(), temp);
					if (url != null) {
						backgroundIcon = new ImageIcon(url);
						backgroundIcon.setImageObserver(new ImageLoadObserver(this));
					}
					if (backgroundIcon != null && img != null && !imageCache.contains(img)){
					}
				} catch (Throwable thr) {
					return null;
				}
			}
			if (backgroundIcon != null && img != null) {
				if (!imageCache.contains(img)){
					// The cached entry is a new ImageIcon around the same Image object, so the
					// pixels are shared with backgroundIcon.
					imageCache.put(img, new ImageIcon(backgroundIcon.getImage()));
				}
			}
			return backgroundIcon;
	    }
	    // A cache hit does not touch imageKey; the cached icon simply becomes the current one.
	    this.backgroundIcon = (ImageIcon) imageCache.get(img);
	    return backgroundIcon;
	}
}
