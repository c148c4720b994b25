/*
 * Rewrites a Swing attribute set whose styling is held as CSS attributes into a set shaped for
 * HTML output. CSS text is gathered into a style string, some properties become B, I, U, STRIKE,
 * SUP, SUB, ALIGN or FONT entries, and the string ends up on STYLE, in a SPAN or in a FONT set.
 * convert picks convertInlineStyle, convertFontTags or convertStyle from the HtmlEditor modes.
 * Each converter walks the source names once and adds tags through putOrMerge. Every method but
 * decode reads BaseUrlDocument.flowState, and these comments follow the path taken when it is
 * zero.
 */
package obnotia.administration.renderers;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Converts CSS based attribute sets into HTML attribute sets: style strings,
 * FONT, SPAN and B, I, U, STRIKE, SUP, SUB tags.
 */
public class HtmlStyleConverter
{
  /**
   * Document whose style sheet supplies the resolved font when a size value has to be rewritten
   * from the style sheet. It must be set before a conversion reaches one of those branches,
   * because no method here checks it for null. convertFontTags also casts that style sheet to
   * EditorStyleSheet, so there the document must use that class.
   */
  HTMLDocument document;
  private boolean enabled = false;
  /**
   * Fallback target for convert when the caller passes null. The same instance is used by every
   * such call, so each call clears it. In inline-style mode that same set is also returned, so a
   * result kept from an earlier call changes under the caller.
   */
  MutableAttributeSet defaultAttributes = new SimpleAttributeSet();
  MutableAttributeSet spareAttributes = new SimpleAttributeSet();

  // Clears the target set and fills it by the conversion the editor mode selects.
  public AttributeSet convert(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
  {
    int state = BaseUrlDocument.flowState;
    MutableAttributeSet target = mutableattributeset;
    if (state == 0)
    {
      // A null target is swapped for the shared defaultAttributes field before anything is removed
      // or written, so the clearing step below never runs on null.
      if (target == null)
        mutableattributeset = defaultAttributes;
      target = mutableattributeset;
    }
    // Passing the set as its own argument removes every name and value pair it holds, so output
    // left from an earlier call on the same set does not mix into this one.
    target.removeAttributes(mutableattributeset);
    // Inline-style mode is tested first and wins over font-tag mode. The font-tag flag is only
    // read when inline-style mode is off.
    boolean mode = HtmlEditor.isInlineStyleMode();
    if (state == 0)
    {
      if (mode)
      {
        // In inline-style mode the cleared target itself is filled and returned, so the caller's
        // own set holds the result.
        convertInlineStyle(attributeset, mutableattributeset);
        if (state == 0)
          return mutableattributeset;
      }
      // When both flags are off, control passes the font-tag branch and reaches convertStyle
      // below.
      mode = HtmlEditor.isFontTagMode();
    }
    if (mode)
    {
      // Both remaining modes give their converter a copy of the just-cleared target. The returned
      // set is therefore a different object and the caller's set stays empty, so callers must use
      // the return value rather than the argument they passed.
      mutableattributeset = convertFontTags(attributeset, (MutableAttributeSet) mutableattributeset.copyAttributes());
      if (state == 0)
        return mutableattributeset;
    }
    // With neither mode on, convertStyle builds the default output, again into a fresh copy of the
    // cleared target.
    mutableattributeset = convertStyle(attributeset, (MutableAttributeSet) mutableattributeset.copyAttributes());
    return mutableattributeset;
  }

  // Tells whether the key's value is also held by the SPAN, the custom or the A tag of the set.
  public static boolean containsInTags(AttributeSet attributeset, Object key)
  {
    int state = BaseUrlDocument.flowState;
    boolean found = false;
    // Each of the three nested sets is tested with the outer value of the same key, so a match
    // means the key is repeated inside that tag with an equal value. The value stored under SPAN,
    // the custom tag or A must be an AttributeSet, or the cast throws ClassCastException.
    boolean defined = attributeset.isDefined(HTML.Tag.SPAN);
    if (state == 0)
    {
      if (defined)
      {
        defined = ((AttributeSet) attributeset.getAttribute(HTML.Tag.SPAN)).containsAttribute(key, attributeset.getAttribute(key));
        if (state == 0)
        {
          if (defined)
            found = true;
          // A match under SPAN sets found but does not stop the scan. The custom tag and A are
          // still examined, and found only ever moves from false to true.
          defined = attributeset.isDefined(ObnotiaTag.instance);
        }
      }
      else
      {
        defined = attributeset.isDefined(ObnotiaTag.instance);
      }
    }
    if (state == 0)
    {
      if (defined)
      {
        // Same test for the ObnotiaTag.instance key: it needs an AttributeSet value and compares
        // against the outer value of the key.
        defined = ((AttributeSet) attributeset.getAttribute(ObnotiaTag.instance)).containsAttribute(key, attributeset.getAttribute(key));
        if (state == 0)
        {
          if (defined)
            found = true;
          defined = attributeset.isDefined(HTML.Tag.A);
        }
      }
      else
      {
        defined = attributeset.isDefined(HTML.Tag.A);
      }
    }
    if (state == 0)
    {
      if (defined)
      {
        // For a set that holds A with the matching pair, and neither SPAN nor the custom tag, the
        // result is true. For a set holding none of the three tags it is false, because each
        // isDefined test fails.
        defined = ((AttributeSet) attributeset.getAttribute(HTML.Tag.A)).containsAttribute(key, attributeset.getAttribute(key));
        if (state != 0)
          return defined;
        if (defined)
          found = true;
      }
      // The returned value is the OR of all three checks, not the outcome of the last one tested.
      defined = found;
    }
    return defined;
  }

  /**
   * Builds HTML-ready attributes from a CSS-styled set into the given target and returns that
   * target. Each source name is handled once. CSS properties either become tags through putOrMerge
   * or join a style string. A FONT tag's inner set is split between that string and a filtered
   * FONT copy. Remaining HTML attributes are copied. The collected string then goes onto STYLE or
   * into a SPAN, recursing into a nested SPAN of the source. A null source returns the target
   * unchanged.
   */
  public MutableAttributeSet convertStyle(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
  {
    int state = BaseUrlDocument.flowState;
    AttributeSet source = attributeset;
    if (state == 0)
    {
      if (source == null)
        return mutableattributeset;
      source = attributeset;
    }
    // The style text starts empty and grows by one piece per handled CSS property. Its final
    // length decides whether any STYLE or SPAN is written at all.
    Enumeration enumeration = source.getAttributeNames();
    String style = "";
    int flag;
    while (true)
    {
      // The loop ends once the enumeration runs out. Each pass resolves one name through the
      // labeled blocks, and leaving the handled block goes back for the next name.
      if (enumeration.hasMoreElements())
      {
        Object name = enumeration.nextElement();
        // Names of type CssValueProperty are skipped entirely and add nothing to the target or the
        // style text.
        flag = name instanceof CssValueProperty ? 1 : 0;
        if (state != 0)
          break;
        handled:
        {
          Object current;
          tagCheck:
          {
            notCss:
            {
              Object item;
              cssBranch:
              {
                if (state == 0)
                {
                  if (flag != 0)
                    continue;
                  item = name;
                  if (state != 0)
                    break cssBranch;
                  // A name counts as CSS when it is a CSS.Attribute, a CssProperty, or a name
                  // accepted by HtmlDocumentWriter.isStyleAttribute. Any other name jumps past the
                  // CSS chain to the tag and attribute handling further down.
                  flag = item instanceof CSS.Attribute ? 1 : 0;
                }
                if (flag == 0)
                {
                  item = name;
                  if (state == 0)
                  {
                    if (!(item instanceof CssProperty))
                    {
                      current = name;
                      if (state != 0)
                        break tagCheck;
                      if (!HtmlDocumentWriter.isStyleAttribute(current))
                        break notCss;
                    }
                    item = name;
                  }
                }
                else
                {
                  item = name;
                }
              }
              // The CSS branches are tried in the order FONT_SIZE, FONT_WEIGHT, FONT_STYLE,
              // TEXT_DECORATION, VERTICAL_ALIGN and TEXT_ALIGN, each compared by identity. The
              // first match ends the handling of that name, and a name matching none of them
              // reaches the generic style entry.
              CSS.Attribute cssKey = CSS.Attribute.FONT_SIZE;
              if (state == 0)
              {
                if (item == cssKey)
                {
                  Object attrValue = attributeset.getAttribute(name);
                  if (state == 0)
                  {
                    // A FONT_SIZE whose value is null adds nothing to the output.
                    if (attrValue == null)
                      break handled;
                    attrValue = attributeset.getAttribute(name);
                  }
                  String text = attrValue.toString();
                  boolean endsWith = text.endsWith(decode(""));
                  if (state == 0)
                    endsWith = !endsWith;
                  boolean endsWithOther = text.endsWith(decode(""));
                  if (state == 0)
                    endsWithOther = !endsWithOther;
                  // The size text is first compared with two suffix literals, then with further
                  // suffix and trimmed-keyword literals. As soon as one comparison holds, the
                  // value is appended as written through the raw path below.
                  boolean matched = endsWith & endsWithOther;
                  sizeDone:
                  {
                    String result;
                    sizeAppend:
                    {
                      sizeRaw:
                      {
                        if (state == 0)
                        {
                          if (!matched)
                            break sizeRaw;
                          result = text;
                          if (state != 0)
                            break sizeAppend;
                          matched = result.endsWith(decode(""));
                        }
                        if (!matched)
                        {
                          result = text;
                          if (state != 0)
                            break sizeAppend;
                          if (!result.endsWith(decode("")))
                          {
                            result = text;
                            if (state != 0)
                              break sizeAppend;
                            if (!result.endsWith(""))
                            {
                              result = text.trim();
                              if (state != 0)
                                break sizeAppend;
                              if (!result.equals(decode("")))
                              {
                                result = text.trim();
                                if (state != 0)
                                  break sizeAppend;
                                if (!result.equals(decode("")))
                                {
                                  result = text.trim();
                                  if (state != 0)
                                    break sizeAppend;
                                  if (!result.equals(decode("")))
                                  {
                                    result = text.trim();
                                    if (state != 0)
                                      break sizeAppend;
                                    if (!result.equals(decode("")))
                                    {
                                      result = text.trim();
                                      if (state != 0)
                                        break sizeAppend;
                                      if (!result.equals(decode("")))
                                      {
                                        result = text.trim();
                                        if (state != 0)
                                          break sizeAppend;
                                        if (!result.equals(decode("")))
                                        {
                                          result = text.trim();
                                          if (state != 0)
                                            break sizeAppend;
                                          if (!result.equals(decode("")))
                                          {
                                            // When no comparison holds, the size comes from the
                                            // style sheet's font for the whole source set rather
                                            // than from the text. The prefix of
                                            // HtmlEditor.fontSizeMode picks which pair of literals
                                            // wraps that number.
                                            String mode = HtmlEditor.fontSizeMode;
                                            if (state == 0)
                                            {
                                              if (mode.startsWith(decode("")))
                                              {
                                                // Worked case: if the resolved font reports size 14,
                                                // the style text gains the mode's opening literal,
                                                // the number 14 and its closing literal. The
                                                // original size text is dropped.
                                                style = style + decode("") + document.getStyleSheet().getFont(attributeset).getSize() + decode("") + "";
                                                if (state == 0)
                                                  break sizeDone;
                                              }
                                              mode = style + decode("") + document.getStyleSheet().getFont(attributeset).getSize() + decode("") + "";
                                            }
                                            style = mode;
                                            if (state == 0)
                                              break sizeDone;
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                      // Raw path: the size text is appended unchanged after a literal prefix.
                      result = style + decode("") + text + "";
                    }
                    style = result;
                  }
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.FONT_WEIGHT;
              }
              if (state == 0)
              {
                if (item == cssKey)
                {
                  // The weight is read by its fixed key instead of the enumerated name. Both are
                  // the same object here, because this branch only runs when the name is
                  // FONT_WEIGHT.
                  Object attrValue = attributeset.getAttribute(CSS.Attribute.FONT_WEIGHT);
                  Object weight = attrValue;
                  weightDone:
                  {
                    if (state == 0)
                    {
                      if (weight != null)
                      {
                        weight = attrValue.toString();
                        if (state == 0)
                        {
                          // A present weight that differs from the first literal is compared,
                          // ignoring case, against three more literals. A null weight leaves this
                          // branch without any output.
                          if (!((String) weight).equals(decode("")))
                          {
                            boolean equalsIgnoreCase = attrValue.toString().equalsIgnoreCase(decode(""));
                            String text;
                            weightAppend:
                            {
                              weightStyle:
                              {
                                weightBold:
                                {
                                  if (state == 0)
                                  {
                                    if (equalsIgnoreCase)
                                      break weightBold;
                                    equalsIgnoreCase = attrValue.toString().equalsIgnoreCase(decode(""));
                                  }
                                  if (state == 0)
                                  {
                                    if (equalsIgnoreCase)
                                      break weightBold;
                                    text = attrValue.toString();
                                    if (state != 0)
                                      break weightAppend;
                                    equalsIgnoreCase = text.equalsIgnoreCase(decode(""));
                                  }
                                  if (!equalsIgnoreCase)
                                    break weightStyle;
                                }
                                // A matching weight becomes an empty B tag through putOrMerge, and
                                // nothing is added to the style text. A B entry the target already
                                // holds as a mutable set is kept, and EMPTY is merged into it.
                                putOrMerge(mutableattributeset, HTML.Tag.B, SimpleAttributeSet.EMPTY);
                                if (state == 0)
                                  break weightDone;
                              }
                              // A weight that matches none of the three literals stays in the
                              // style text as a space, its name and its value.
                              text = style + " " + name + "" + attributeset.getAttribute(name) + "";
                            }
                            style = text;
                            if (state == 0)
                              break weightDone;
                          }
                          weight = attrValue;
                        }
                      }
                      else
                      {
                        weight = attrValue;
                      }
                    }
                    if (state == 0)
                    {
                      if (weight == null)
                        break weightDone;
                      weight = attrValue;
                    }
                    // A weight equal to the first literal is compared with one more literal. It is
                    // written into the style text only when it matches that one too and
                    // FONT_WEIGHT is defined on the source.
                    boolean equals = weight.toString().equals(decode(""));
                    if (state == 0)
                    {
                      if (!equals)
                        break weightDone;
                      equals = attributeset.isDefined(CSS.Attribute.FONT_WEIGHT);
                    }
                    if (equals)
                      style = style + " " + name + "" + attributeset.getAttribute(name) + "";
                  }
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.FONT_STYLE;
              }
              if (state == 0)
              {
                if (item == cssKey)
                {
                  if (attributeset.getAttribute(name).toString().indexOf(decode("")) >= 0)
                    putOrMerge(mutableattributeset, HTML.Tag.I, SimpleAttributeSet.EMPTY);
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.TEXT_DECORATION;
              }
              if (state == 0)
              {
                if (item == cssKey)
                {
                  // One TEXT_DECORATION value can produce several results. The U tag, the STRIKE
                  // tag and the style entry are each tested separately, so a value holding two of
                  // the literals gets two results.
                  String text = attributeset.getAttribute(name).toString();
                  int index = text.indexOf(decode(""));
                  if (state == 0)
                  {
                    if (index >= 0)
                      putOrMerge(mutableattributeset, HTML.Tag.U, SimpleAttributeSet.EMPTY);
                    index = text.indexOf(decode(""));
                  }
                  decorationDone:
                  {
                    String result;
                    if (state == 0)
                    {
                      if (index >= 0)
                        putOrMerge(mutableattributeset, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
                      result = text;
                      if (state != 0)
                      {
                        style = result;
                        break decorationDone;
                      }
                      index = result.indexOf(decode(""));
                    }
                    if (index >= 0)
                    {
                      // A decoration value containing the third literal is kept whole in the style
                      // text, even if it also produced U or STRIKE.
                      result = style + " " + name + "" + attributeset.getAttribute(name) + "";
                      style = result;
                    }
                  }
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.VERTICAL_ALIGN;
              }
              alignCheck:
              {
                if (state == 0)
                {
                  if (item == cssKey)
                  {
                    // VERTICAL_ALIGN is tested for two literals that map to SUP and SUB. Both tags
                    // can be added for one value, and nothing goes to the style text.
                    String text = attributeset.getAttribute(name).toString();
                    int index = text.indexOf(decode(""));
                    if (state == 0)
                    {
                      if (index >= 0)
                        putOrMerge(mutableattributeset, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
                      index = text.indexOf(decode(""));
                    }
                    if (index >= 0)
                      putOrMerge(mutableattributeset, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
                    if (state == 0)
                      break handled;
                  }
                  item = name;
                  if (state != 0)
                    break alignCheck;
                  cssKey = CSS.Attribute.TEXT_ALIGN;
                }
                AttributeSet lookupSet;
                Object lookupKey;
                if (item == cssKey)
                {
                  lookupSet = attributeset;
                  lookupKey = HTML.Attribute.ALIGN;
                  if (state == 0)
                  {
                    // TEXT_ALIGN becomes an ALIGN attribute only when the source already defines
                    // HTML ALIGN. putOrMerge leaves an ALIGN the target already holds as a plain
                    // value, so the first one written stays. Without HTML ALIGN on the source, the
                    // alignment falls through to the generic style entry.
                    if (lookupSet.isDefined(lookupKey))
                    {
                      putOrMerge(mutableattributeset, HTML.Attribute.ALIGN, attributeset.getAttribute(name).toString());
                      if (state == 0)
                        break handled;
                    }
                    lookupSet = attributeset;
                    lookupKey = name;
                  }
                }
                else
                {
                  lookupSet = attributeset;
                  lookupKey = name;
                }
                item = lookupSet.getAttribute(lookupKey);
              }
              if (state == 0)
              {
                // Generic CSS entry: a property whose value is present and has non-empty text is
                // appended as a space, its name and its value. Null and empty values are dropped.
                if (item == null)
                  break handled;
                item = attributeset.getAttribute(name);
              }
              String text = item.toString();
              if (state == 0)
              {
                if (text == null)
                  break handled;
                text = attributeset.getAttribute(name).toString();
              }
              if (state == 0)
              {
                if (text.equals(""))
                  break handled;
                text = style + " " + name + "" + attributeset.getAttribute(name) + "";
              }
              style = text;
              if (state == 0)
                break handled;
            }
            current = name;
          }
          // Only non-CSS names reach here. A FONT tag whose value is an AttributeSet is split: its
          // CSS entries join the style text, and its remaining HTML attributes are gathered into a
          // new FONT set.
          HTML.Tag tag = HTML.Tag.FONT;
          tagDone:
          {
            if (state == 0)
            {
              if (current == tag)
              {
                current = attributeset.getAttribute(name);
                if (state == 0)
                {
                  if (current != null)
                  {
                    current = attributeset.getAttribute(name);
                    if (state == 0)
                    {
                      if (current instanceof AttributeSet)
                      {
                        AttributeSet fontAttributes = (AttributeSet) attributeset.getAttribute(name);
                        SimpleAttributeSet fontCopy = new SimpleAttributeSet();
                        Enumeration fontNames = fontAttributes.getAttributeNames();
                        while (true)
                        {
                          fontLoopEnd:
                          {
                            boolean check;
                            MutableAttributeSet holder;
                            fontCheckEmpty:
                            {
                              // Each inner name of the FONT set is visited once. The filtered copy
                              // is assembled in fontCopy and stored on the target only after the
                              // inner loop ends.
                              if (fontNames.hasMoreElements())
                              {
                                Object fontName = fontNames.nextElement();
                                check = name instanceof CssValueProperty;
                                if (state != 0)
                                  break fontCheckEmpty;
                                fontNameDone:
                                {
                                  Object other;
                                  fontOther:
                                  {
                                    fontPlain:
                                    {
                                      Object fontItem;
                                      fontCss:
                                      {
                                        if (state == 0)
                                        {
                                          if (check)
                                            continue;
                                          fontItem = fontName;
                                          if (state != 0)
                                            break fontCss;
                                          // Inside the FONT set a name takes the CSS path when it
                                          // is a CSS.Attribute, or when the outer name is a
                                          // CssProperty. FONT_SIZE runs the same literal chain as
                                          // the top-level size branch, and any other CSS entry is
                                          // appended as text.
                                          check = fontItem instanceof CSS.Attribute;
                                        }
                                        if (!check)
                                        {
                                          other = name;
                                          if (state != 0)
                                            break fontOther;
                                          if (!(other instanceof CssProperty))
                                            break fontPlain;
                                        }
                                        fontItem = fontName;
                                      }
                                      fontNotSize:
                                      {
                                        if (state == 0)
                                        {
                                          if (fontItem != CSS.Attribute.FONT_SIZE)
                                            break fontNotSize;
                                          fontItem = fontAttributes.getAttribute(fontName);
                                        }
                                        if (state == 0)
                                        {
                                          if (fontItem == null)
                                            break fontNameDone;
                                          fontItem = fontAttributes.getAttribute(fontName);
                                        }
                                        String text = fontItem.toString();
                                        boolean endsWith = text.endsWith(decode(""));
                                        if (state == 0)
                                          endsWith = !endsWith;
                                        boolean endsWithOther = text.endsWith(decode(""));
                                        if (state == 0)
                                          endsWithOther = !endsWithOther;
                                        boolean matchedSize = endsWith & endsWithOther;
                                        fontSizeDone:
                                        {
                                          String result;
                                          fontSizeAppend:
                                          {
                                            fontSizeRaw:
                                            {
                                              if (state == 0)
                                              {
                                                if (!matchedSize)
                                                  break fontSizeRaw;
                                                result = text;
                                                if (state != 0)
                                                  break fontSizeAppend;
                                                matchedSize = result.endsWith(decode(""));
                                              }
                                              if (!matchedSize)
                                              {
                                                result = text;
                                                if (state != 0)
                                                  break fontSizeAppend;
                                                if (!result.endsWith(""))
                                                {
                                                  result = text.trim();
                                                  if (state != 0)
                                                    break fontSizeAppend;
                                                  if (!result.equals(decode("")))
                                                  {
                                                    result = text.trim();
                                                    if (state != 0)
                                                      break fontSizeAppend;
                                                    if (!result.equals(decode("")))
                                                    {
                                                      result = text.trim();
                                                      if (state != 0)
                                                        break fontSizeAppend;
                                                      if (!result.equals(decode("")))
                                                      {
                                                        result = text.trim();
                                                        if (state != 0)
                                                          break fontSizeAppend;
                                                        if (!result.equals(decode("")))
                                                        {
                                                          result = text.trim();
                                                          if (state != 0)
                                                            break fontSizeAppend;
                                                          if (!result.equals(decode("")))
                                                          {
                                                            result = text.trim();
                                                            if (state != 0)
                                                              break fontSizeAppend;
                                                            if (!result.equals(decode("")))
                                                            {
                                                              result = text.trim();
                                                              if (state != 0)
                                                                break fontSizeAppend;
                                                              if (!result.equals(decode("")))
                                                              {
                                                                String mode = HtmlEditor.fontSizeMode;
                                                                if (state == 0)
                                                                {
                                                                  if (mode.startsWith(decode("")))
                                                                  {
                                                                    // Here the fallback size is read from the style
                                                                    // sheet font for the FONT set, not for the outer set
                                                                    // as in the top-level size branch. A FONT carrying
                                                                    // its own size therefore resolves to that size.
                                                                    style = style + decode("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decode("") + "";
                                                                    if (state == 0)
                                                                      break fontSizeDone;
                                                                  }
                                                                  mode = style + decode("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decode("") + "";
                                                                }
                                                                style = mode;
                                                                if (state == 0)
                                                                  break fontSizeDone;
                                                              }
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                            result = style + decode("") + text + "";
                                          }
                                          style = result;
                                        }
                                        if (state == 0)
                                          break fontNameDone;
                                      }
                                      // Non-size CSS entries of the FONT set go into the outer
                                      // style text with the same layout: a space, the name and the
                                      // value.
                                      style = style + " " + fontName + "" + fontAttributes.getAttribute(fontName) + "";
                                      if (state == 0)
                                        break fontNameDone;
                                    }
                                    other = fontName;
                                  }
                                  // COLOR, SIZE, FACE and BaseUrlDocument.fontAttributeKey are
                                  // left out of the FONT copy, and every other non-CSS font
                                  // attribute is kept. For example, a FONT set holding COLOR, FACE
                                  // and CLASS yields a copy holding only CLASS.
                                  Object excluded = HTML.Attribute.COLOR;
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = HTML.Attribute.SIZE;
                                  }
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = HTML.Attribute.FACE;
                                  }
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = BaseUrlDocument.fontAttributeKey;
                                  }
                                  if (other != excluded)
                                    fontCopy.addAttribute(fontName, fontAttributes.getAttribute(fontName));
                                }
                                if (state == 0)
                                  continue;
                              }
                              holder = fontCopy;
                              if (state != 0)
                              {
                                holder.addAttribute(HTML.Tag.FONT, fontCopy);
                                break fontLoopEnd;
                              }
                              // The FONT copy is stored only when something survived the filter. A
                              // FONT that held only color, size and face therefore leaves no FONT
                              // entry on the target.
                              check = ((SimpleAttributeSet) holder).isEmpty();
                            }
                            if (!check)
                            {
                              holder = mutableattributeset;
                              holder.addAttribute(HTML.Tag.FONT, fontCopy);
                            }
                          }
                          if (state != 0)
                            break;
                          // Once a FONT set is processed the outer name is finished, and the inner
                          // while loop is left through the handled block.
                          break handled;
                        }
                      }
                      current = name;
                    }
                  }
                  else
                  {
                    current = name;
                  }
                }
              }
              else
              {
                current = name;
              }
              if (state != 0)
                break tagDone;
              tag = HTML.Tag.B;
            }
            if (current != tag)
            {
              current = name;
              if (state == 0)
              {
                if (current != HTML.Tag.I)
                {
                  current = name;
                  if (state == 0)
                  {
                    if (current != HTML.Tag.U)
                    {
                      boolean skip = name instanceof CssProperty;
                      if (state == 0)
                      {
                        if (skip)
                          break handled;
                        skip = name instanceof String;
                      }
                      nameCheck:
                      {
                        if (state == 0)
                        {
                          if (!skip)
                            break nameCheck;
                          skip = name.toString().equalsIgnoreCase(decode(""));
                        }
                        if (state == 0)
                        {
                          if (skip)
                            break handled;
                          skip = name.toString().equalsIgnoreCase(decode(""));
                        }
                        if (skip)
                          break handled;
                      }
                      // Every other non-CSS name, including a FONT whose value is present but not
                      // an AttributeSet, is copied with its value unchanged. The exceptions are
                      // CssProperty names and String names equal, ignoring case, to either of two
                      // literals.
                      mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
                      if (state == 0)
                        break handled;
                    }
                    current = attributeset.getAttribute(name);
                  }
                }
                else
                {
                  current = attributeset.getAttribute(name);
                }
              }
            }
            else
            {
              current = attributeset.getAttribute(name);
            }
          }
          if (state == 0)
          {
            if (current == null)
              break handled;
            current = attributeset.getAttribute(name);
          }
          int count = current instanceof AttributeSet ? 1 : 0;
          if (state == 0)
          {
            if (count == 0)
              break handled;
            // For example, B holding one attribute is copied with that set, while B holding an
            // empty set adds nothing because its count is 0.
            count = ((AttributeSet) attributeset.getAttribute(name)).getAttributeCount();
          }
          if (count > 0)
            mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
        }
        if (state == 0)
          continue;
      }
      // On loop exit the length of the collected style text decides what follows. With nothing
      // collected, the target is returned as built.
      flag = style.length();
      break;
    }
    spanWrap:
    {
      AttributeSet targetSet;
      HTML.Tag targetTag;
      spanCheck:
      {
        if (state == 0)
        {
          if (flag <= 0)
            return mutableattributeset;
          targetSet = attributeset;
          targetTag = HTML.Tag.CONTENT;
          if (state != 0)
            break spanCheck;
          // When the source is a CONTENT element, the text goes into a SPAN built below. Any other
          // element takes STYLE directly in the following lines.
          flag = CssUtils.isTag(targetSet, targetTag) ? 1 : 0;
        }
        if (flag != 0)
          break spanWrap;
        targetSet = attributeset;
        targetTag = HTML.Tag.SPAN;
      }
      if (targetSet.getAttribute(targetTag) != null)
      {
        // For a non-content element that also has a SPAN, the SPAN is converted recursively into a
        // fresh set and the trimmed text goes onto the element's own STYLE. The nested SPAN must
        // be a MutableAttributeSet, or the cast throws.
        mutableattributeset.addAttribute(HTML.Tag.SPAN, convertStyle((MutableAttributeSet) attributeset.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet()));
        mutableattributeset.addAttribute(HTML.Attribute.STYLE, style.trim());
        if (state == 0)
          return mutableattributeset;
      }
      // Text made only of spaces trims to nothing and adds no STYLE.
      if (style.trim().equals(""))
        return mutableattributeset;
      mutableattributeset.addAttribute(HTML.Attribute.STYLE, style.trim());
      if (state == 0)
        return mutableattributeset;
    }
    // The SPAN for a content element starts with the trimmed style text as its STYLE.
    SimpleAttributeSet spanSet = new SimpleAttributeSet();
    MutableAttributeSet holderSet = spanSet;
    if (state == 0)
    {
      holderSet.addAttribute(HTML.Attribute.STYLE, style.trim());
      if (attributeset.getAttribute(HTML.Tag.SPAN) != null)
      {
        // A nested SPAN in the source is converted recursively. When it yields its own STYLE, the
        // two texts are joined with the outer text first and reset on the new SPAN. The reset is
        // needed because addAttributes has just overwritten the new SPAN's STYLE with the nested
        // one.
        MutableAttributeSet spanStyle = convertStyle((MutableAttributeSet) attributeset.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
        spanMerge:
        {
          if (state == 0)
          {
            if (spanStyle.getAttribute(HTML.Attribute.STYLE) == null)
            {
              spanSet.addAttributes(spanStyle);
              break spanMerge;
            }
            String merged = style + "" + (String) spanStyle.getAttribute(HTML.Attribute.STYLE);
            spanSet.addAttributes(spanStyle);
            spanSet.addAttribute(HTML.Attribute.STYLE, merged.trim());
          }
          if (state != 0)
            spanSet.addAttributes(spanStyle);
        }
        mutableattributeset.addAttribute(HTML.Tag.SPAN, spanSet);
        if (state == 0)
          return mutableattributeset;
      }
      holderSet = mutableattributeset;
    }
    // Without a nested SPAN, the new SPAN holding only STYLE is added to the target.
    holderSet.addAttribute(HTML.Tag.SPAN, spanSet);
    return mutableattributeset;
  }

  /**
   * Same walk as convertStyle, tuned for FONT tag output. FONT_SIZE may become a FONT SIZE index,
   * and FONT_FAMILY and COLOR become FONT FACE and COLOR. For a content element without a SPAN,
   * the final style text goes into the FONT set instead of a new SPAN. A content element's nested
   * SPAN recurses into this method, while a non-content element's SPAN goes through convertStyle.
   * A null source returns the target unchanged.
   */
  public MutableAttributeSet convertFontTags(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
  {
    int state = BaseUrlDocument.flowState;
    AttributeSet source = attributeset;
    if (state == 0)
    {
      if (source == null)
        return mutableattributeset;
      source = attributeset;
    }
    Enumeration enumeration = source.getAttributeNames();
    String style = "";
    int flag;
    while (true)
    {
      if (enumeration.hasMoreElements())
      {
        Object name = enumeration.nextElement();
        // As in convertStyle, CssValueProperty names are skipped. CSS.Attribute, CssProperty and
        // style-attribute names take the CSS chain, and all others go to tag handling.
        flag = name instanceof CssValueProperty ? 1 : 0;
        if (state != 0)
          break;
        handled:
        {
          Object current;
          tagCheck:
          {
            notCss:
            {
              Object item;
              cssBranch:
              {
                if (state == 0)
                {
                  if (flag != 0)
                    continue;
                  item = name;
                  if (state != 0)
                    break cssBranch;
                  flag = item instanceof CSS.Attribute ? 1 : 0;
                }
                if (flag == 0)
                {
                  item = name;
                  if (state == 0)
                  {
                    if (!(item instanceof CssProperty))
                    {
                      current = name;
                      if (state != 0)
                        break tagCheck;
                      if (!HtmlDocumentWriter.isStyleAttribute(current))
                        break notCss;
                    }
                    item = name;
                  }
                }
                else
                {
                  item = name;
                }
              }
              CSS.Attribute cssKey = CSS.Attribute.FONT_SIZE;
              if (state == 0)
              {
                if (item == cssKey)
                {
                  Object attrValue = attributeset.getAttribute(name);
                  if (state == 0)
                  {
                    if (attrValue == null)
                      break handled;
                    attrValue = attributeset.getAttribute(name);
                  }
                  String text = attrValue.toString();
                  int endsWith = text.endsWith(decode("")) ? 1 : 0;
                  if (state == 0)
                    endsWith = endsWith == 0 ? 1 : 0;
                  int endsWithOther = text.endsWith(decode("")) ? 1 : 0;
                  if (state == 0)
                    endsWithOther = endsWithOther == 0 ? 1 : 0;
                  // The suffix and keyword tests here choose among three results: style-sheet size
                  // text, a FONT SIZE index, or the raw value in the style text.
                  int checks = endsWith & endsWithOther;
                  sizeDone:
                  {
                    sizeStyle:
                    {
                      Object font;
                      sizeFont:
                      {
                        sizeChecks:
                        {
                          if (state == 0)
                          {
                            if (checks != 0)
                            {
                              checks = text.endsWith(decode("")) ? 1 : 0;
                              if (state != 0)
                                break sizeChecks;
                              if (checks == 0)
                              {
                                checks = text.endsWith(decode("")) ? 1 : 0;
                                if (state != 0)
                                  break sizeChecks;
                                if (checks == 0)
                                {
                                  checks = text.endsWith("") ? 1 : 0;
                                  if (state != 0)
                                    break sizeChecks;
                                  if (checks == 0)
                                  {
                                    checks = text.trim().equals(decode("")) ? 1 : 0;
                                    if (state != 0)
                                      break sizeChecks;
                                    if (checks == 0)
                                    {
                                      checks = text.trim().equals(decode("")) ? 1 : 0;
                                      if (state != 0)
                                        break sizeChecks;
                                      if (checks == 0)
                                      {
                                        checks = text.trim().equals(decode("")) ? 1 : 0;
                                        if (state != 0)
                                          break sizeChecks;
                                        if (checks == 0)
                                        {
                                          checks = text.trim().equals(decode("")) ? 1 : 0;
                                          if (state != 0)
                                            break sizeChecks;
                                          if (checks == 0)
                                          {
                                            checks = text.trim().equals(decode("")) ? 1 : 0;
                                            if (state != 0)
                                              break sizeChecks;
                                            if (checks == 0)
                                            {
                                              checks = text.trim().equals(decode("")) ? 1 : 0;
                                              if (state != 0)
                                                break sizeChecks;
                                              if (checks == 0)
                                              {
                                                checks = text.trim().equals(decode("")) ? 1 : 0;
                                                if (state != 0)
                                                  break sizeChecks;
                                                if (checks == 0)
                                                {
                                                  // When every test fails, the style sheet's font size
                                                  // for the whole set is written into the style text
                                                  // with the mode-chosen literals, as convertStyle
                                                  // does.
                                                  String mode = HtmlEditor.fontSizeMode;
                                                  if (state == 0)
                                                  {
                                                    if (mode.startsWith(decode("")))
                                                    {
                                                      style = style + decode("") + document.getStyleSheet().getFont(attributeset).getSize() + decode("") + "";
                                                      if (state == 0)
                                                        break sizeDone;
                                                    }
                                                    mode = style + decode("") + document.getStyleSheet().getFont(attributeset).getSize() + decode("") + "";
                                                  }
                                                  style = mode;
                                                  if (state == 0)
                                                    break sizeDone;
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                            // This point is reached when a suffix literal or any keyword test
                            // matched. The resolved font's size for the whole source set becomes
                            // the candidate for the index lookup.
                            EditorStyleSheet styleSheet = (EditorStyleSheet) document.getStyleSheet();
                            font = document.getStyleSheet().getFont(attributeset);
                            if (state != 0)
                              break sizeFont;
                            // the point size is scaled back by 1.33 to find the HTML size index
                            checks = EditorStyleSheet.findSizeIndex((int) (((Font) font).getSize() / 1.33F));
                          }
                        }
                        // For a 16-point font the candidate is (int)(16 / 1.33F), which is 12. If
                        // findSizeIndex(12) returns -1, the raw text is kept in the style string;
                        // any other result leads to a FONT SIZE.
                        if (checks == -1)
                          break sizeStyle;
                        // The size goes into the target's existing FONT set when there is one, so
                        // it sits beside a FACE or COLOR added earlier in the walk. Otherwise a
                        // new FONT set is created and stored.
                        font = mutableattributeset.getAttribute(HTML.Tag.FONT);
                      }
                      MutableAttributeSet fontSet = (MutableAttributeSet) font;
                      MutableAttributeSet holder = fontSet;
                      if (state == 0)
                      {
                        if (holder == null)
                          fontSet = new SimpleAttributeSet();
                        // The stored SIZE is findSizeIndexUpTo of the same scaled size, turned
                        // into a String. It is not the findSizeIndex result used for the -1 test.
                        fontSet.addAttribute(HTML.Attribute.SIZE, EditorStyleSheet.findSizeIndexUpTo((int) (document.getStyleSheet().getFont(attributeset).getSize() / 1.33F)) + "");
                        holder = mutableattributeset;
                      }
                      holder.addAttribute(HTML.Tag.FONT, fontSet);
                      if (state == 0)
                        break sizeDone;
                    }
                    // Raw path: the size text is appended after a literal prefix, exactly as
                    // convertStyle does.
                    style = style + decode("") + text + "";
                  }
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.FONT_WEIGHT;
              }
              if (state == 0)
              {
                if (item == cssKey)
                {
                  // Weight handling matches convertStyle. A present weight matching one of three
                  // literals becomes a B tag, and other weights stay in the style text.
                  Object attrValue = attributeset.getAttribute(CSS.Attribute.FONT_WEIGHT);
                  Object weight = attrValue;
                  weightDone:
                  {
                    if (state == 0)
                    {
                      if (weight != null)
                      {
                        weight = attrValue.toString();
                        if (state == 0)
                        {
                          if (!((String) weight).equals(decode("")))
                          {
                            boolean equalsIgnoreCase = attrValue.toString().equalsIgnoreCase(decode(""));
                            String text;
                            weightAppend:
                            {
                              weightStyle:
                              {
                                weightBold:
                                {
                                  if (state == 0)
                                  {
                                    if (equalsIgnoreCase)
                                      break weightBold;
                                    equalsIgnoreCase = attrValue.toString().equalsIgnoreCase(decode(""));
                                  }
                                  if (state == 0)
                                  {
                                    if (equalsIgnoreCase)
                                      break weightBold;
                                    text = attrValue.toString();
                                    if (state != 0)
                                      break weightAppend;
                                    equalsIgnoreCase = text.equalsIgnoreCase(decode(""));
                                  }
                                  if (!equalsIgnoreCase)
                                    break weightStyle;
                                }
                                putOrMerge(mutableattributeset, HTML.Tag.B, SimpleAttributeSet.EMPTY);
                                if (state == 0)
                                  break weightDone;
                              }
                              text = style + " " + name + "" + attributeset.getAttribute(name) + "";
                            }
                            style = text;
                            if (state == 0)
                              break weightDone;
                          }
                          weight = attrValue;
                        }
                      }
                      else
                      {
                        weight = attrValue;
                      }
                    }
                    if (state == 0)
                    {
                      if (weight == null)
                        break weightDone;
                      weight = attrValue;
                    }
                    boolean equals = weight.toString().equals(decode(""));
                    if (state == 0)
                    {
                      if (!equals)
                        break weightDone;
                      equals = attributeset.isDefined(CSS.Attribute.FONT_WEIGHT);
                    }
                    if (equals)
                      style = style + " " + name + "" + attributeset.getAttribute(name) + "";
                  }
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.FONT_STYLE;
              }
              if (state == 0)
              {
                if (item == cssKey)
                {
                  // FONT_STYLE, TEXT_DECORATION and VERTICAL_ALIGN map to I, U, STRIKE, SUP and
                  // SUB the same way as in convertStyle. Only the third decoration literal keeps
                  // text in the style string.
                  if (attributeset.getAttribute(name).toString().indexOf(decode("")) >= 0)
                    putOrMerge(mutableattributeset, HTML.Tag.I, SimpleAttributeSet.EMPTY);
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.TEXT_DECORATION;
              }
              if (state == 0)
              {
                if (item == cssKey)
                {
                  String text = attributeset.getAttribute(name).toString();
                  int index = text.indexOf(decode(""));
                  if (state == 0)
                  {
                    if (index >= 0)
                      putOrMerge(mutableattributeset, HTML.Tag.U, SimpleAttributeSet.EMPTY);
                    index = text.indexOf(decode(""));
                  }
                  decorationDone:
                  {
                    String result;
                    if (state == 0)
                    {
                      if (index >= 0)
                        putOrMerge(mutableattributeset, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
                      result = text;
                      if (state != 0)
                      {
                        style = result;
                        break decorationDone;
                      }
                      index = result.indexOf(decode(""));
                    }
                    if (index >= 0)
                    {
                      result = style + " " + name + "" + attributeset.getAttribute(name) + "";
                      style = result;
                    }
                  }
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.VERTICAL_ALIGN;
              }
              if (state == 0)
              {
                if (item == cssKey)
                {
                  String text = attributeset.getAttribute(name).toString();
                  int index = text.indexOf(decode(""));
                  if (state == 0)
                  {
                    if (index >= 0)
                      putOrMerge(mutableattributeset, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
                    index = text.indexOf(decode(""));
                  }
                  if (index >= 0)
                    putOrMerge(mutableattributeset, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
                  if (state == 0)
                    break handled;
                }
                item = name;
                cssKey = CSS.Attribute.TEXT_ALIGN;
              }
              if (state == 0)
              {
                if (item == cssKey)
                {
                  item = attributeset;
                  if (state == 0)
                  {
                    // TEXT_ALIGN becomes ALIGN only when the source defines HTML ALIGN. Otherwise
                    // it falls past the family and color tests to the generic style entry.
                    if (((AttributeSet) item).isDefined(HTML.Attribute.ALIGN))
                    {
                      putOrMerge(mutableattributeset, HTML.Attribute.ALIGN, attributeset.getAttribute(name).toString());
                      if (state == 0)
                        break handled;
                    }
                    item = name;
                  }
                }
                else
                {
                  item = name;
                }
                cssKey = CSS.Attribute.FONT_FAMILY;
              }
              familyCheck:
              {
                if (state == 0)
                {
                  if (item == cssKey)
                  {
                    // FONT_FAMILY and COLOR never reach the style text. Each is written into the
                    // target's FONT set, created on first use, so both end up in the same FONT
                    // entry together with any SIZE.
                    MutableAttributeSet fontSet = (MutableAttributeSet) mutableattributeset.getAttribute(HTML.Tag.FONT);
                    MutableAttributeSet holder = fontSet;
                    if (state == 0)
                    {
                      if (holder == null)
                        fontSet = new SimpleAttributeSet();
                      fontSet.addAttribute(HTML.Attribute.FACE, attributeset.getAttribute(name).toString() + "");
                      holder = mutableattributeset;
                    }
                    holder.addAttribute(HTML.Tag.FONT, fontSet);
                    if (state == 0)
                      break handled;
                  }
                  item = name;
                  if (state != 0)
                    break familyCheck;
                  cssKey = CSS.Attribute.COLOR;
                }
                if (item == cssKey)
                {
                  MutableAttributeSet fontSet = (MutableAttributeSet) mutableattributeset.getAttribute(HTML.Tag.FONT);
                  MutableAttributeSet holder = fontSet;
                  if (state == 0)
                  {
                    if (holder == null)
                      fontSet = new SimpleAttributeSet();
                    fontSet.addAttribute(HTML.Attribute.COLOR, attributeset.getAttribute(name).toString() + "");
                    holder = mutableattributeset;
                  }
                  holder.addAttribute(HTML.Tag.FONT, fontSet);
                  if (state == 0)
                    break handled;
                }
                item = attributeset.getAttribute(name);
              }
              if (state == 0)
              {
                // Remaining CSS properties with a present, non-empty value are appended to the
                // style text as a space, name and value, as in convertStyle.
                if (item == null)
                  break handled;
                item = attributeset.getAttribute(name);
              }
              String text = item.toString();
              if (state == 0)
              {
                if (text == null)
                  break handled;
                text = attributeset.getAttribute(name).toString();
              }
              if (state == 0)
              {
                if (text.equals(""))
                  break handled;
                text = style + " " + name + "" + attributeset.getAttribute(name) + "";
              }
              style = text;
              if (state == 0)
                break handled;
            }
            current = name;
          }
          // The FONT, B, I, U and plain-attribute handling that follows repeats convertStyle. It
          // builds a filtered FONT copy, keeps tag sets only when non-empty, and copies other
          // names unless they equal one of two literals.
          HTML.Tag tag = HTML.Tag.FONT;
          tagDone:
          {
            if (state == 0)
            {
              if (current == tag)
              {
                current = attributeset.getAttribute(name);
                if (state == 0)
                {
                  if (current != null)
                  {
                    current = attributeset.getAttribute(name);
                    if (state == 0)
                    {
                      if (current instanceof AttributeSet)
                      {
                        AttributeSet fontAttributes = (AttributeSet) attributeset.getAttribute(name);
                        SimpleAttributeSet fontCopy = new SimpleAttributeSet();
                        // The inner FONT entries are walked as in convertStyle: CSS entries feed
                        // the style text, and HTML entries other than COLOR, SIZE, FACE and
                        // fontAttributeKey feed fontCopy.
                        Enumeration fontNames = fontAttributes.getAttributeNames();
                        while (true)
                        {
                          fontLoopEnd:
                          {
                            boolean check;
                            MutableAttributeSet holder;
                            fontCheckEmpty:
                            {
                              if (fontNames.hasMoreElements())
                              {
                                Object fontName = fontNames.nextElement();
                                check = name instanceof CssValueProperty;
                                if (state != 0)
                                  break fontCheckEmpty;
                                fontNameDone:
                                {
                                  Object other;
                                  fontOther:
                                  {
                                    fontPlain:
                                    {
                                      Object fontItem;
                                      fontCss:
                                      {
                                        if (state == 0)
                                        {
                                          if (check)
                                            continue;
                                          fontItem = fontName;
                                          if (state != 0)
                                            break fontCss;
                                          check = fontItem instanceof CSS.Attribute;
                                        }
                                        if (!check)
                                        {
                                          other = name;
                                          if (state != 0)
                                            break fontOther;
                                          if (!(other instanceof CssProperty))
                                            break fontPlain;
                                        }
                                        fontItem = fontName;
                                      }
                                      fontNotSize:
                                      {
                                        if (state == 0)
                                        {
                                          if (fontItem != CSS.Attribute.FONT_SIZE)
                                            break fontNotSize;
                                          fontItem = fontAttributes.getAttribute(fontName);
                                        }
                                        if (state == 0)
                                        {
                                          if (fontItem == null)
                                            break fontNameDone;
                                          fontItem = fontAttributes.getAttribute(fontName);
                                        }
                                        String text = fontItem.toString();
                                        boolean endsWith = text.endsWith(decode(""));
                                        if (state == 0)
                                          endsWith = !endsWith;
                                        boolean endsWithOther = text.endsWith(decode(""));
                                        if (state == 0)
                                          endsWithOther = !endsWithOther;
                                        boolean matchedSize = endsWith & endsWithOther;
                                        fontSizeDone:
                                        {
                                          String result;
                                          fontSizeAppend:
                                          {
                                            fontSizeRaw:
                                            {
                                              if (state == 0)
                                              {
                                                if (!matchedSize)
                                                  break fontSizeRaw;
                                                result = text;
                                                if (state != 0)
                                                  break fontSizeAppend;
                                                matchedSize = result.endsWith(decode(""));
                                              }
                                              if (!matchedSize)
                                              {
                                                result = text;
                                                if (state != 0)
                                                  break fontSizeAppend;
                                                if (!result.endsWith(""))
                                                {
                                                  result = text.trim();
                                                  if (state != 0)
                                                    break fontSizeAppend;
                                                  if (!result.equals(decode("")))
                                                  {
                                                    result = text.trim();
                                                    if (state != 0)
                                                      break fontSizeAppend;
                                                    if (!result.equals(decode("")))
                                                    {
                                                      result = text.trim();
                                                      if (state != 0)
                                                        break fontSizeAppend;
                                                      if (!result.equals(decode("")))
                                                      {
                                                        result = text.trim();
                                                        if (state != 0)
                                                          break fontSizeAppend;
                                                        if (!result.equals(decode("")))
                                                        {
                                                          result = text.trim();
                                                          if (state != 0)
                                                            break fontSizeAppend;
                                                          if (!result.equals(decode("")))
                                                          {
                                                            result = text.trim();
                                                            if (state != 0)
                                                              break fontSizeAppend;
                                                            if (!result.equals(decode("")))
                                                            {
                                                              result = text.trim();
                                                              if (state != 0)
                                                                break fontSizeAppend;
                                                              if (!result.equals(decode("")))
                                                              {
                                                                String mode = HtmlEditor.fontSizeMode;
                                                                if (state == 0)
                                                                {
                                                                  if (mode.startsWith(decode("")))
                                                                  {
                                                                    // The fallback size inside a FONT set is resolved
                                                                    // from that FONT set's attributes, not from the
                                                                    // outer source.
                                                                    style = style + decode("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decode("") + "";
                                                                    if (state == 0)
                                                                      break fontSizeDone;
                                                                  }
                                                                  mode = style + decode("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decode("") + "";
                                                                }
                                                                style = mode;
                                                                if (state == 0)
                                                                  break fontSizeDone;
                                                              }
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                            result = style + decode("") + text + "";
                                          }
                                          style = result;
                                        }
                                        if (state == 0)
                                          break fontNameDone;
                                      }
                                      style = style + " " + fontName + "" + fontAttributes.getAttribute(fontName) + "";
                                      if (state == 0)
                                        break fontNameDone;
                                    }
                                    other = fontName;
                                  }
                                  Object excluded = HTML.Attribute.COLOR;
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = HTML.Attribute.SIZE;
                                  }
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = HTML.Attribute.FACE;
                                  }
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = BaseUrlDocument.fontAttributeKey;
                                  }
                                  if (other != excluded)
                                    fontCopy.addAttribute(fontName, fontAttributes.getAttribute(fontName));
                                }
                                if (state == 0)
                                  continue;
                              }
                              holder = fontCopy;
                              if (state != 0)
                              {
                                holder.addAttribute(HTML.Tag.FONT, fontCopy);
                                break fontLoopEnd;
                              }
                              check = ((SimpleAttributeSet) holder).isEmpty();
                            }
                            if (!check)
                            {
                              holder = mutableattributeset;
                              holder.addAttribute(HTML.Tag.FONT, fontCopy);
                            }
                          }
                          if (state != 0)
                            break;
                          break handled;
                        }
                      }
                      current = name;
                    }
                  }
                  else
                  {
                    current = name;
                  }
                }
              }
              else
              {
                current = name;
              }
              if (state != 0)
                break tagDone;
              tag = HTML.Tag.B;
            }
            if (current != tag)
            {
              current = name;
              if (state == 0)
              {
                if (current != HTML.Tag.I)
                {
                  current = name;
                  if (state == 0)
                  {
                    if (current != HTML.Tag.U)
                    {
                      boolean skip = name instanceof CssProperty;
                      if (state == 0)
                      {
                        if (skip)
                          break handled;
                        skip = name instanceof String;
                      }
                      nameCheck:
                      {
                        if (state == 0)
                        {
                          if (!skip)
                            break nameCheck;
                          skip = name.toString().equalsIgnoreCase(decode(""));
                        }
                        if (state == 0)
                        {
                          if (skip)
                            break handled;
                          skip = name.toString().equalsIgnoreCase(decode(""));
                        }
                        if (skip)
                          break handled;
                      }
                      mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
                      if (state == 0)
                        break handled;
                    }
                    current = attributeset.getAttribute(name);
                  }
                }
                else
                {
                  current = attributeset.getAttribute(name);
                }
              }
            }
            else
            {
              current = attributeset.getAttribute(name);
            }
          }
          if (state == 0)
          {
            if (current == null)
              break handled;
            current = attributeset.getAttribute(name);
          }
          int count = current instanceof AttributeSet ? 1 : 0;
          if (state == 0)
          {
            if (count == 0)
              break handled;
            count = ((AttributeSet) attributeset.getAttribute(name)).getAttributeCount();
          }
          if (count > 0)
            mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
        }
        if (state == 0)
          continue;
      }
      // On loop exit with no collected text, the target is returned as built, including any FONT
      // entries made during the walk.
      flag = style.length();
      break;
    }
    spanWrap:
    {
      AttributeSet targetSet;
      HTML.Tag targetTag;
      spanCheck:
      {
        if (state == 0)
        {
          if (flag <= 0)
            return mutableattributeset;
          targetSet = attributeset;
          targetTag = HTML.Tag.CONTENT;
          if (state != 0)
            break spanCheck;
          // Content elements get a SPAN or FONT entry below. Other elements get STYLE directly,
          // plus a recursively converted SPAN when the source has one.
          flag = CssUtils.isTag(targetSet, targetTag) ? 1 : 0;
        }
        if (flag != 0)
          break spanWrap;
        targetSet = attributeset;
        targetTag = HTML.Tag.SPAN;
      }
      if (targetSet.getAttribute(targetTag) != null)
      {
        // This recursion uses convertStyle, not this method, so a non-content element's nested
        // SPAN is converted without FONT SIZE, FACE or COLOR entries.
        mutableattributeset.addAttribute(HTML.Tag.SPAN, convertStyle((MutableAttributeSet) attributeset.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet()));
        mutableattributeset.addAttribute(HTML.Attribute.STYLE, style.trim());
        if (state == 0)
          return mutableattributeset;
      }
      if (style.trim().equals(""))
        return mutableattributeset;
      mutableattributeset.addAttribute(HTML.Attribute.STYLE, style.trim());
      if (state == 0)
        return mutableattributeset;
    }
    // The span set holds the trimmed style text first. Whether it becomes a SPAN or is merged into
    // FONT depends on whether the source has a SPAN.
    SimpleAttributeSet spanSet = new SimpleAttributeSet();
    spanSet.addAttribute(HTML.Attribute.STYLE, style.trim());
    Object fontValue = attributeset.getAttribute(HTML.Tag.SPAN);
    if (state == 0)
    {
      if (fontValue != null)
      {
        // A content element with a SPAN converts that SPAN recursively with this method and joins
        // both style texts, outer first, as convertStyle does.
        MutableAttributeSet spanStyle = convertFontTags((MutableAttributeSet) attributeset.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
        spanMerge:
        {
          if (state == 0)
          {
            if (spanStyle.getAttribute(HTML.Attribute.STYLE) == null)
            {
              spanSet.addAttributes(spanStyle);
              break spanMerge;
            }
            String merged = style + "" + (String) spanStyle.getAttribute(HTML.Attribute.STYLE);
            spanSet.addAttributes(spanStyle);
            spanSet.addAttribute(HTML.Attribute.STYLE, merged.trim());
          }
          if (state != 0)
            spanSet.addAttributes(spanStyle);
        }
        mutableattributeset.addAttribute(HTML.Tag.SPAN, spanSet);
        if (state == 0)
          return mutableattributeset;
      }
      // Without a SPAN the text is not wrapped. It is added to the target's FONT set, created when
      // missing, so a content element ends up with FONT holding STYLE next to any SIZE, FACE or
      // COLOR set earlier.
      fontValue = mutableattributeset.getAttribute(HTML.Tag.FONT);
    }
    MutableAttributeSet fontSet = (MutableAttributeSet) fontValue;
    MutableAttributeSet holderSet = fontSet;
    if (state == 0)
    {
      if (holderSet == null)
        fontSet = new SimpleAttributeSet();
      fontSet.addAttributes(spanSet);
      holderSet = mutableattributeset;
    }
    holderSet.addAttribute(HTML.Tag.FONT, fontSet);
    return mutableattributeset;
  }

  /**
   * Static variant that copies a source set into the target while moving font family, size and
   * color into FONT through applyFontAttribute. Weight, style, decoration and alignment become
   * tags, and other CSS properties are joined into one STYLE string. It uses no document. A FONT
   * tag is left out when the source element is SCRIPT, COMMENT or unknown. A null source returns
   * the target unchanged.
   */
  public static MutableAttributeSet mergeSpanAttributes(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
  {
    int state = BaseUrlDocument.flowState;
    AttributeSet source = attributeset;
    if (state == 0)
    {
      if (source == null)
        return mutableattributeset;
      source = attributeset;
    }
    Enumeration enumeration = source.getAttributeNames();
    String style = "";
    int flag;
    while (true)
    {
      if (enumeration.hasMoreElements())
      {
        Object name = enumeration.nextElement();
        Object current = name;
        handled:
        {
          boolean matched;
          nameCheck:
          {
            notCss:
            {
              if (state == 0)
              {
                // Only CSS.Attribute and CssProperty names take the CSS chain here.
                // HtmlDocumentWriter.isStyleAttribute is not consulted, and there is no separate
                // CssValueProperty skip.
                flag = current instanceof CSS.Attribute ? 1 : 0;
                if (state != 0)
                  break;
                if (flag == 0)
                {
                  matched = name instanceof CssProperty;
                  if (state != 0)
                    break nameCheck;
                  if (!matched)
                    break notCss;
                }
                current = name;
              }
              CSS.Attribute cssKey = CSS.Attribute.FONT_FAMILY;
              weightCheck:
              {
                otherKeys:
                {
                  fontKeys:
                  {
                    if (state == 0)
                    {
                      // FONT_FAMILY, FONT_SIZE and COLOR share one branch that routes them to FONT
                      // rather than to the style text.
                      if (current == cssKey)
                        break fontKeys;
                      current = name;
                      cssKey = CSS.Attribute.FONT_SIZE;
                    }
                    if (state == 0)
                    {
                      if (current == cssKey)
                        break fontKeys;
                      current = name;
                      cssKey = CSS.Attribute.COLOR;
                    }
                    if (state != 0)
                      break weightCheck;
                    if (current != cssKey)
                      break otherKeys;
                  }
                  Object element = attributeset;
                  if (state == 0)
                  {
                    if (element == null)
                      break handled;
                    element = attributeset.getAttribute(StyleConstants.NameAttribute);
                  }
                  // Font properties of an element whose name is an HTML.UnknownTag are dropped and
                  // add nothing to the target.
                  boolean check = element instanceof HTML.UnknownTag;
                  Object fontValue;
                  spanCopy:
                  {
                    fontCopy:
                    {
                      Object argument;
                      applyFont:
                      {
                        if (state == 0)
                        {
                          if (check)
                            break handled;
                          argument = attributeset;
                          if (state != 0)
                            break applyFont;
                          // Suppose the property is repeated with the same value inside the
                          // source's SPAN, custom tag or A set, and the source has a FONT set.
                          // Then that whole FONT set goes onto the target. In every other case the
                          // single property goes through applyFontAttribute.
                          check = containsInTags((AttributeSet) argument, name);
                        }
                        if (check)
                        {
                          fontValue = attributeset.getAttribute(HTML.Tag.FONT);
                          if (state != 0)
                            break spanCopy;
                          if (fontValue != null)
                            break fontCopy;
                        }
                        argument = name;
                      }
                      applyFontAttribute((CSS.Attribute) argument, attributeset, mutableattributeset);
                      if (state == 0)
                        break handled;
                    }
                    fontValue = attributeset.getAttribute(HTML.Tag.FONT);
                  }
                  if (state == 0)
                  {
                    if (fontValue != null)
                    {
                      // The source FONT value replaces whatever FONT the target held, including
                      // one applyFontAttribute filled for an earlier property in this walk.
                      mutableattributeset.addAttribute(HTML.Tag.FONT, attributeset.getAttribute(HTML.Tag.FONT));
                      if (state == 0)
                        break handled;
                    }
                    fontValue = attributeset.getAttribute(HTML.Tag.SPAN);
                  }
                  MutableAttributeSet spanCopySet = (MutableAttributeSet) ((AttributeSet) fontValue).copyAttributes();
                  spanCopySet.addAttribute(name, attributeset.getAttribute(name));
                  Object existingSpan = mutableattributeset.getAttribute(HTML.Tag.SPAN);
                  if (state == 0)
                  {
                    if (existingSpan == null)
                    {
                      mutableattributeset.addAttribute(HTML.Tag.SPAN, spanCopySet);
                      if (state != 0)
                      {
                        existingSpan = mutableattributeset.getAttribute(HTML.Tag.SPAN);
                        spanCopySet.addAttributes((MutableAttributeSet) existingSpan);
                        mutableattributeset.addAttribute(HTML.Tag.SPAN, spanCopySet);
                      }
                    }
                    else
                    {
                      existingSpan = mutableattributeset.getAttribute(HTML.Tag.SPAN);
                      spanCopySet.addAttributes((MutableAttributeSet) existingSpan);
                      mutableattributeset.addAttribute(HTML.Tag.SPAN, spanCopySet);
                    }
                  }
                  else
                  {
                    spanCopySet.addAttributes((MutableAttributeSet) existingSpan);
                    mutableattributeset.addAttribute(HTML.Tag.SPAN, spanCopySet);
                  }
                  if (state == 0)
                    break handled;
                }
                current = name;
                cssKey = CSS.Attribute.FONT_WEIGHT;
              }
              if (state == 0)
              {
                if (current == cssKey)
                {
                  Object weightValue = attributeset.getAttribute(CSS.Attribute.FONT_WEIGHT);
                  Object weight = weightValue;
                  weightDone:
                  {
                    if (state == 0)
                    {
                      if (weight == null)
                        break weightDone;
                      weight = weightValue;
                    }
                    // Any weight that is present and differs from the literal adds a B tag. The
                    // weight itself is never written into the style text here.
                    if (!weight.toString().equals(decode("")))
                      putOrMerge(mutableattributeset, HTML.Tag.B, SimpleAttributeSet.EMPTY);
                  }
                  if (state == 0)
                    break handled;
                }
                current = name;
                cssKey = CSS.Attribute.FONT_STYLE;
              }
              if (state == 0)
              {
                if (current == cssKey)
                {
                  // FONT_STYLE, TEXT_DECORATION and VERTICAL_ALIGN map to I, U, STRIKE, SUP and
                  // SUB as in convertStyle. None of them adds style text in this variant.
                  if (attributeset.getAttribute(name).toString().indexOf(decode("")) >= 0)
                    putOrMerge(mutableattributeset, HTML.Tag.I, SimpleAttributeSet.EMPTY);
                  if (state == 0)
                    break handled;
                }
                current = name;
                cssKey = CSS.Attribute.TEXT_DECORATION;
              }
              if (state == 0)
              {
                if (current == cssKey)
                {
                  String text = attributeset.getAttribute(name).toString();
                  int index = text.indexOf(decode(""));
                  if (state == 0)
                  {
                    if (index >= 0)
                      putOrMerge(mutableattributeset, HTML.Tag.U, SimpleAttributeSet.EMPTY);
                    index = text.indexOf(decode(""));
                  }
                  if (index >= 0)
                    putOrMerge(mutableattributeset, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
                  if (state == 0)
                    break handled;
                }
                current = name;
                cssKey = CSS.Attribute.VERTICAL_ALIGN;
              }
              alignCheck:
              {
                if (state == 0)
                {
                  if (current == cssKey)
                  {
                    String text = attributeset.getAttribute(name).toString();
                    int index = text.indexOf(decode(""));
                    if (state == 0)
                    {
                      if (index >= 0)
                        putOrMerge(mutableattributeset, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
                      index = text.indexOf(decode(""));
                    }
                    if (index >= 0)
                      putOrMerge(mutableattributeset, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
                    if (state == 0)
                      break handled;
                  }
                  current = name;
                  if (state != 0)
                    break alignCheck;
                  cssKey = CSS.Attribute.TEXT_ALIGN;
                }
                AttributeSet lookupSet;
                Object lookupKey;
                if (current == cssKey)
                {
                  lookupSet = attributeset;
                  lookupKey = HTML.Attribute.ALIGN;
                  if (state == 0)
                  {
                    if (lookupSet.isDefined(lookupKey))
                    {
                      // TEXT_ALIGN becomes ALIGN only when the source defines HTML ALIGN. Without
                      // it, the alignment joins the style text like any other property.
                      putOrMerge(mutableattributeset, HTML.Attribute.ALIGN, attributeset.getAttribute(name).toString());
                      if (state == 0)
                        break handled;
                    }
                    lookupSet = attributeset;
                    lookupKey = name;
                  }
                }
                else
                {
                  lookupSet = attributeset;
                  lookupKey = name;
                }
                current = lookupSet.getAttribute(lookupKey);
              }
              if (state == 0)
              {
                if (current == null)
                  break handled;
                current = attributeset.getAttribute(name);
              }
              Object valueText = current.toString();
              if (state == 0)
              {
                if (valueText == null)
                  break handled;
                valueText = style;
              }
              if (state == 0)
              {
                // Other CSS properties join the style text as the name, a literal and the value. A
                // separator literal is added only when the text is already non-empty, so none
                // comes before the first entry.
                if (((String) valueText).length() > 0)
                  style = style + decode("");
                valueText = attributeset.getAttribute(name);
              }
              if (valueText == null)
                break handled;
              style = style + name + decode("") + attributeset.getAttribute(name);
              if (state == 0)
                break handled;
            }
            // A non-CSS name equal, ignoring case, to the literal is folded into the style text in
            // the same way instead of being copied.
            matched = name.toString().equalsIgnoreCase(decode(""));
          }
          Object value;
          tagCheck:
          {
            if (state == 0)
            {
              if (matched)
              {
                Object styleSoFar = style;
                if (state == 0)
                {
                  if (((String) styleSoFar).length() > 0)
                    style = style + decode("");
                  styleSoFar = attributeset.getAttribute(name);
                }
                if (styleSoFar == null)
                  break handled;
                style = style + name + decode("") + attributeset.getAttribute(name);
                if (state == 0)
                  break handled;
              }
              value = name;
              if (state != 0)
                break tagCheck;
              // HTML tags with an AttributeSet value are copied, except FONT. FONT is copied only
              // when the source element is not SCRIPT, COMMENT or an unknown tag.
              matched = value instanceof HTML.Tag;
            }
            if (matched)
            {
              value = attributeset.getAttribute(name);
              if (state == 0)
              {
                if (value instanceof AttributeSet)
                {
                  value = name;
                  if (state == 0)
                  {
                    if (value == HTML.Tag.FONT)
                    {
                      // The source element's own tag is read from StyleConstants.NameAttribute to
                      // decide whether its FONT set may be copied.
                      Object nameValue = attributeset.getAttribute(StyleConstants.NameAttribute);
                      HTML.Tag tag = HTML.Tag.SCRIPT;
                      Object element;
                      elementCheck:
                      {
                        if (state == 0)
                        {
                          if (nameValue == tag)
                            break handled;
                          element = attributeset;
                          if (state != 0)
                            break elementCheck;
                          nameValue = ((AttributeSet) element).getAttribute(StyleConstants.NameAttribute);
                          tag = HTML.Tag.COMMENT;
                        }
                        if (nameValue == tag)
                          break handled;
                        element = attributeset;
                      }
                      if (state == 0)
                      {
                        if (element == null)
                          break handled;
                        element = attributeset.getAttribute(StyleConstants.NameAttribute);
                      }
                      if (element instanceof HTML.UnknownTag)
                        break handled;
                      mutableattributeset.addAttribute(HTML.Tag.FONT, attributeset.getAttribute(name));
                      if (state == 0)
                        break handled;
                    }
                    value = attributeset.getAttribute(name);
                  }
                }
                else
                {
                  value = attributeset.getAttribute(name);
                }
              }
            }
            else
            {
              value = attributeset.getAttribute(name);
            }
          }
          if (state == 0)
          {
            if (value == null)
              break handled;
            value = attributeset.getAttribute(name);
          }
          // Every other name with a non-null value is copied unchanged.
          if (value.toString() != null)
            mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
        }
        if (state == 0)
          continue;
      }
      flag = style.length();
      break;
    }
    Object probe;
    styleCheck:
    {
      if (state == 0)
      {
        // With no collected text, nothing more is written. A SCRIPT source also returns here, so
        // its style text is discarded.
        if (flag <= 0)
          return mutableattributeset;
        probe = attributeset;
        if (state != 0)
          break styleCheck;
        flag = CssUtils.isTag((AttributeSet) probe, HTML.Tag.SCRIPT) ? 1 : 0;
      }
      if (flag != 0)
        return mutableattributeset;
      // The style text goes onto the target's STYLE without trimming, unlike the instance
      // converters.
      mutableattributeset.addAttribute(HTML.Attribute.STYLE, style);
      probe = mutableattributeset.getAttribute(HTML.Tag.SPAN);
    }
    MutableAttributeSet result;
    spanStyle:
    {
      if (state == 0)
      {
        if (probe != null)
        {
          probe = mutableattributeset.getAttribute(HTML.Tag.SPAN);
          if (state != 0)
            break spanStyle;
          // A SPAN that is a MutableAttributeSet receives the same text, replacing any STYLE
          // inside it. A SPAN of another type leaves the target as it was after STYLE was set.
          if (probe instanceof MutableAttributeSet)
          {
            ((MutableAttributeSet) mutableattributeset.getAttribute(HTML.Tag.SPAN)).addAttribute(HTML.Attribute.STYLE, style);
            if (state == 0)
              return mutableattributeset;
          }
        }
        result = mutableattributeset;
        if (state != 0)
          return result;
        probe = result.getAttribute(HTML.Tag.SPAN);
      }
    }
    if (probe == null)
    {
      result = mutableattributeset;
      if (state != 0)
        return result;
      // When the target has no SPAN and is itself a CONTENT element, it also receives a new SPAN
      // holding the text, so it carries the style both directly and in the SPAN.
      if (CssUtils.isTag(result, HTML.Tag.CONTENT))
      {
        SimpleAttributeSet spanSet = new SimpleAttributeSet();
        spanSet.addAttribute(HTML.Attribute.STYLE, style);
        mutableattributeset.addAttribute(HTML.Tag.SPAN, spanSet);
      }
    }
    result = mutableattributeset;
    return result;
  }

  // Moves a font family, size, color or background color into the FONT set of the target.
  private static void applyFontAttribute(CSS.Attribute attribute, AttributeSet src, MutableAttributeSet dst)
  {
    int state = BaseUrlDocument.flowState;
    // The target's FONT set is created and stored first when missing. An existing one is modified
    // in place, so every case below writes into the FONT entry already on the target.
    MutableAttributeSet fontSet = (MutableAttributeSet) dst.getAttribute(HTML.Tag.FONT);
    Object value = fontSet;
    if (state == 0)
    {
      if (value == null)
      {
        fontSet = new SimpleAttributeSet();
        dst.addAttribute(HTML.Tag.FONT, fontSet);
      }
      // The source must define the attribute, because a missing value makes the toString call
      // below throw NullPointerException.
      value = src.getAttribute(attribute);
    }
    String text = value.toString();
    Object current = attribute;
    CSS.Attribute cssKey = CSS.Attribute.FONT_FAMILY;
    fontDone:
    {
      handled:
      {
        if (state == 0)
        {
          if (current == cssKey)
          {
            // FONT_FAMILY is stored under FACE as the value's string form, replacing any earlier
            // FACE.
            fontSet.addAttribute(HTML.Attribute.FACE, text);
            if (state == 0)
              break handled;
          }
          current = attribute;
          cssKey = CSS.Attribute.FONT_SIZE;
        }
        if (state == 0)
        {
          if (current == cssKey)
          {
            // FONT_SIZE is sorted by suffix and keyword literals. Values that match any of them go
            // into the FONT set's STYLE text, and the numeric branch nested inside the chain
            // handles the rest.
            boolean endsWith = text.endsWith(decode(""));
            if (state == 0)
              endsWith = !endsWith;
            boolean endsWithOther = text.endsWith(decode(""));
            if (state == 0)
              endsWithOther = !endsWithOther;
            boolean matched = endsWith & endsWithOther;
            MutableAttributeSet styleTarget;
            HTML.Attribute styleKey;
            styleAdd:
            {
              Object checked;
              styleLookup:
              {
                sizeChecks:
                {
                  if (state == 0)
                  {
                    if (!matched)
                      break sizeChecks;
                    checked = text;
                    if (state != 0)
                      break styleLookup;
                    matched = ((String) checked).endsWith(decode(""));
                  }
                  if (!matched)
                  {
                    checked = text;
                    if (state != 0)
                      break styleLookup;
                    if (!((String) checked).endsWith(""))
                    {
                      checked = text.trim();
                      if (state != 0)
                        break styleLookup;
                      if (!((String) checked).equals(decode("")))
                      {
                        checked = text.trim();
                        if (state != 0)
                          break styleLookup;
                        if (!((String) checked).equals(decode("")))
                        {
                          checked = text.trim();
                          if (state != 0)
                            break styleLookup;
                          if (!((String) checked).equals(decode("")))
                          {
                            checked = text.trim();
                            if (state != 0)
                              break styleLookup;
                            if (!((String) checked).equals(decode("")))
                            {
                              checked = text.trim();
                              if (state != 0)
                                break styleLookup;
                              if (!((String) checked).equals(decode("")))
                              {
                                checked = text.trim();
                                if (state != 0)
                                  break styleLookup;
                                if (!((String) checked).equals(decode("")))
                                {
                                  checked = text.trim();
                                  if (state != 0)
                                    break styleLookup;
                                  if (!((String) checked).equals(decode("")))
                                  {
                                    try
                                    {
                                      // In the numeric branch, a value below 8 becomes a SIZE
                                      // attribute, and 8 or more goes into STYLE wrapped in
                                      // literals. For example, 3 gives order -1 and a SIZE, while
                                      // 12 gives order 1 and a STYLE entry.
                                      float parsed = Float.parseFloat(text);
                                      int order = parsed < 8.0F ? -1 : parsed == 8.0F ? 0 : 1;
                                      sizeAttribute:
                                      {
                                        if (state == 0)
                                        {
                                          if (order >= 0)
                                            break sizeAttribute;
                                          order = HtmlEditor.fontSizeMode.startsWith(decode("")) ? 1 : 0;
                                        }
                                        if (order != 0)
                                        {
                                          // A SIZE below 8 is converted by
                                          // EditorStyleSheet.toSizeIndex when fontSizeMode starts
                                          // with the literal, and stored as written otherwise.
                                          fontSet.addAttribute(HTML.Attribute.SIZE, EditorStyleSheet.toSizeIndex(Float.parseFloat(text)) + "");
                                          if (state == 0)
                                            break handled;
                                        }
                                        fontSet.addAttribute(HTML.Attribute.SIZE, text);
                                        if (state == 0)
                                          break handled;
                                      }
                                      MutableAttributeSet target = fontSet;
                                      HTML.Attribute targetKey = HTML.Attribute.STYLE;
                                      if (state == 0)
                                      {
                                        // An existing STYLE on the FONT set is extended rather
                                        // than replaced. The joining literal depends on a suffix
                                        // test on the trimmed old text.
                                        if (target.getAttribute(targetKey) != null)
                                        {
                                          target = fontSet;
                                          targetKey = HTML.Attribute.STYLE;
                                          if (state == 0)
                                          {
                                            if (target.isDefined(targetKey))
                                            {
                                              String existing = fontSet.getAttribute(HTML.Attribute.STYLE).toString();
                                              MutableAttributeSet styleSet = fontSet;
                                              HTML.Attribute styleName = HTML.Attribute.STYLE;
                                              String combined = existing.trim();
                                              if (state == 0)
                                              {
                                                combined = combined.endsWith("")
                                                    ? existing + decode("") + text + decode("")
                                                    : existing + decode("") + text + decode("");
                                              }
                                              styleSet.addAttribute(styleName, combined);
                                              if (state == 0)
                                                break handled;
                                            }
                                            target = fontSet;
                                            targetKey = HTML.Attribute.STYLE;
                                          }
                                        }
                                        else
                                        {
                                          target = fontSet;
                                          targetKey = HTML.Attribute.STYLE;
                                        }
                                      }
                                      target.addAttribute(targetKey, decode("") + text + decode(""));
                                      break handled;
                                    }
                                    catch (Throwable e)
                                    {
                                      if (state == 0)
                                        break handled;
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
                styleTarget = fontSet;
                styleKey = HTML.Attribute.STYLE;
                if (state != 0)
                  break styleAdd;
                checked = styleTarget.getAttribute(styleKey);
              }
              if (checked != null)
              {
                styleTarget = fontSet;
                styleKey = HTML.Attribute.STYLE;
                if (state == 0)
                {
                  if (styleTarget.isDefined(styleKey))
                  {
                    String existing = fontSet.getAttribute(HTML.Attribute.STYLE).toString();
                    // The size is appended to an existing STYLE only when that text does not
                    // already contain it after the literal, so repeating the call does not add the
                    // same entry twice.
                    if (existing.indexOf(decode("") + text) == -1)
                    {
                      MutableAttributeSet target = fontSet;
                      HTML.Attribute targetKey = HTML.Attribute.STYLE;
                      String combined = existing.trim();
                      if (state == 0)
                      {
                        combined = combined.endsWith("")
                            ? existing + decode("") + text
                            : existing + decode("") + text;
                      }
                      target.addAttribute(targetKey, combined);
                    }
                    if (state == 0)
                      break handled;
                  }
                  styleTarget = fontSet;
                  styleKey = HTML.Attribute.STYLE;
                }
              }
              else
              {
                styleTarget = fontSet;
                styleKey = HTML.Attribute.STYLE;
              }
            }
            // With no STYLE on the FONT set, a new STYLE holding the literal and the size text is
            // created.
            styleTarget.addAttribute(styleKey, decode("") + text);
            if (state == 0)
              break handled;
          }
          current = attribute;
          cssKey = CSS.Attribute.COLOR;
        }
        if (state == 0)
        {
          if (current == cssKey)
          {
            // COLOR is stored under the HTML COLOR attribute, as the value's string form.
            fontSet.addAttribute(HTML.Attribute.COLOR, text);
            if (state == 0)
              break handled;
          }
          current = attribute;
          if (state != 0)
            break fontDone;
          cssKey = CSS.Attribute.BACKGROUND_COLOR;
        }
        // BACKGROUND_COLOR has no HTML FONT attribute, so it is kept under the CSS key itself
        // inside the FONT set.
        if (current == cssKey)
          fontSet.addAttribute(CSS.Attribute.BACKGROUND_COLOR, text);
      }
      // Every case ends here. When the source has a FONT set, its value under
      // BaseUrlDocument.fontAttributeKey is looked up next. That FONT value must be an
      // AttributeSet for the cast.
      current = src.getAttribute(HTML.Tag.FONT);
    }
    if (state == 0)
    {
      if (current == null)
        return;
      current = ((AttributeSet) src.getAttribute(HTML.Tag.FONT)).getAttribute(BaseUrlDocument.fontAttributeKey);
    }
    // The key is copied onto the target's FONT set only when the source FONT actually holds it.
    if (current != null)
      fontSet.addAttribute(BaseUrlDocument.fontAttributeKey, ((AttributeSet) src.getAttribute(HTML.Tag.FONT)).getAttribute(BaseUrlDocument.fontAttributeKey));
  }

  /**
   * Inline-style variant of the walk. Every CSS property stays in the style text, so no B, I, U,
   * STRIKE, SUP, SUB or ALIGN tags are made from CSS, and only FONT_SIZE is rewritten by the
   * literal chain. FONT, B, I, U and other names are handled as in convertStyle. The final text
   * goes onto STYLE or into a SPAN the same way, and nested SPAN sets are converted by
   * convertStyle. A null source returns the target unchanged.
   */
  public MutableAttributeSet convertInlineStyle(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
  {
    int state = BaseUrlDocument.flowState;
    AttributeSet source = attributeset;
    if (state == 0)
    {
      if (source == null)
        return mutableattributeset;
      source = attributeset;
    }
    Enumeration enumeration = source.getAttributeNames();
    String style = "";
    int flag;
    while (true)
    {
      if (enumeration.hasMoreElements())
      {
        Object name = enumeration.nextElement();
        // CssValueProperty names are skipped here too, before any other test.
        flag = name instanceof CssValueProperty ? 1 : 0;
        if (state != 0)
          break;
        handled:
        {
          Object current;
          tagCheck:
          {
            notCss:
            {
              Object item;
              cssBranch:
              {
                if (state == 0)
                {
                  if (flag != 0)
                    continue;
                  item = name;
                  if (state != 0)
                    break cssBranch;
                  flag = item instanceof CSS.Attribute ? 1 : 0;
                }
                if (flag == 0)
                {
                  item = name;
                  if (state == 0)
                  {
                    if (!(item instanceof CssProperty))
                    {
                      current = name;
                      if (state != 0)
                        break tagCheck;
                      if (!HtmlDocumentWriter.isStyleAttribute(current))
                        break notCss;
                    }
                    item = name;
                  }
                }
                else
                {
                  item = name;
                }
              }
              if (state == 0)
              {
                // FONT_SIZE is the only CSS property with its own branch in this variant.
                if (item == CSS.Attribute.FONT_SIZE)
                {
                  Object attrValue = attributeset.getAttribute(name);
                  if (state == 0)
                  {
                    if (attrValue == null)
                      break handled;
                    attrValue = attributeset.getAttribute(name);
                  }
                  String text = attrValue.toString();
                  boolean endsWith = text.endsWith(decode(""));
                  if (state == 0)
                    endsWith = !endsWith;
                  boolean endsWithOther = text.endsWith(decode(""));
                  if (state == 0)
                    endsWithOther = !endsWithOther;
                  boolean matched = endsWith & endsWithOther;
                  sizeDone:
                  {
                    String result;
                    sizeAppend:
                    {
                      sizeRaw:
                      {
                        if (state == 0)
                        {
                          if (!matched)
                            break sizeRaw;
                          result = text;
                          if (state != 0)
                            break sizeAppend;
                          matched = result.endsWith(decode(""));
                        }
                        if (!matched)
                        {
                          result = text;
                          if (state != 0)
                            break sizeAppend;
                          if (!result.endsWith(decode("")))
                          {
                            result = text;
                            if (state != 0)
                              break sizeAppend;
                            if (!result.endsWith(""))
                            {
                              result = text.trim();
                              if (state != 0)
                                break sizeAppend;
                              if (!result.equals(decode("")))
                              {
                                result = text.trim();
                                if (state != 0)
                                  break sizeAppend;
                                if (!result.equals(decode("")))
                                {
                                  result = text.trim();
                                  if (state != 0)
                                    break sizeAppend;
                                  if (!result.equals(decode("")))
                                  {
                                    result = text.trim();
                                    if (state != 0)
                                      break sizeAppend;
                                    if (!result.equals(decode("")))
                                    {
                                      result = text.trim();
                                      if (state != 0)
                                        break sizeAppend;
                                      if (!result.equals(decode("")))
                                      {
                                        result = text.trim();
                                        if (state != 0)
                                          break sizeAppend;
                                        if (!result.equals(decode("")))
                                        {
                                          result = text.trim();
                                          if (state != 0)
                                            break sizeAppend;
                                          if (!result.equals(decode("")))
                                          {
                                            // As in convertStyle, a size that matches no literal
                                            // is replaced by the style sheet font size for the
                                            // whole set, wrapped in literals chosen by
                                            // fontSizeMode.
                                            String mode = HtmlEditor.fontSizeMode;
                                            if (state == 0)
                                            {
                                              if (mode.startsWith(decode("")))
                                              {
                                                style = style + decode("") + document.getStyleSheet().getFont(attributeset).getSize() + decode("") + "";
                                                if (state == 0)
                                                  break sizeDone;
                                              }
                                              mode = style + decode("") + document.getStyleSheet().getFont(attributeset).getSize() + decode("") + "";
                                            }
                                            style = mode;
                                            if (state == 0)
                                              break sizeDone;
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                      result = style + decode("") + text + "";
                    }
                    style = result;
                  }
                  if (state == 0)
                    break handled;
                }
                // Weight, decoration, alignment and every other CSS property with a present,
                // non-empty value are appended as a space, the name and the value.
                item = attributeset.getAttribute(name);
              }
              if (state == 0)
              {
                if (item == null)
                  break handled;
                item = attributeset.getAttribute(name);
              }
              String text = item.toString();
              if (state == 0)
              {
                if (text == null)
                  break handled;
                text = attributeset.getAttribute(name).toString();
              }
              if (state == 0)
              {
                if (text.equals(""))
                  break handled;
                text = style + " " + name + "" + attributeset.getAttribute(name) + "";
              }
              style = text;
              if (state == 0)
                break handled;
            }
            current = name;
          }
          HTML.Tag tag = HTML.Tag.FONT;
          tagDone:
          {
            if (state == 0)
            {
              if (current == tag)
              {
                current = attributeset.getAttribute(name);
                if (state == 0)
                {
                  if (current != null)
                  {
                    current = attributeset.getAttribute(name);
                    if (state == 0)
                    {
                      if (current instanceof AttributeSet)
                      {
                        AttributeSet fontAttributes = (AttributeSet) attributeset.getAttribute(name);
                        SimpleAttributeSet fontCopy = new SimpleAttributeSet();
                        Enumeration fontNames = fontAttributes.getAttributeNames();
                        while (true)
                        {
                          fontLoopEnd:
                          {
                            boolean check;
                            MutableAttributeSet holder;
                            fontCheckEmpty:
                            {
                              if (fontNames.hasMoreElements())
                              {
                                Object fontName = fontNames.nextElement();
                                check = name instanceof CssValueProperty;
                                if (state != 0)
                                  break fontCheckEmpty;
                                fontNameDone:
                                {
                                  Object other;
                                  fontOther:
                                  {
                                    fontPlain:
                                    {
                                      Object fontItem;
                                      fontCss:
                                      {
                                        if (state == 0)
                                        {
                                          if (check)
                                            continue;
                                          fontItem = fontName;
                                          if (state != 0)
                                            break fontCss;
                                          check = fontItem instanceof CSS.Attribute;
                                        }
                                        if (!check)
                                        {
                                          other = name;
                                          if (state != 0)
                                            break fontOther;
                                          if (!(other instanceof CssProperty))
                                            break fontPlain;
                                        }
                                        fontItem = fontName;
                                      }
                                      fontNotSize:
                                      {
                                        if (state == 0)
                                        {
                                          if (fontItem != CSS.Attribute.FONT_SIZE)
                                            break fontNotSize;
                                          fontItem = fontAttributes.getAttribute(fontName);
                                        }
                                        if (state == 0)
                                        {
                                          if (fontItem == null)
                                            break fontNameDone;
                                          fontItem = fontAttributes.getAttribute(fontName);
                                        }
                                        // A FONT set's own size goes through the same chain, with
                                        // the fallback resolved from the FONT set.
                                        String text = fontItem.toString();
                                        boolean endsWith = text.endsWith(decode(""));
                                        if (state == 0)
                                          endsWith = !endsWith;
                                        boolean endsWithOther = text.endsWith(decode(""));
                                        if (state == 0)
                                          endsWithOther = !endsWithOther;
                                        boolean matchedSize = endsWith & endsWithOther;
                                        fontSizeDone:
                                        {
                                          String result;
                                          fontSizeAppend:
                                          {
                                            fontSizeRaw:
                                            {
                                              if (state == 0)
                                              {
                                                if (!matchedSize)
                                                  break fontSizeRaw;
                                                result = text;
                                                if (state != 0)
                                                  break fontSizeAppend;
                                                matchedSize = result.endsWith(decode(""));
                                              }
                                              if (!matchedSize)
                                              {
                                                result = text;
                                                if (state != 0)
                                                  break fontSizeAppend;
                                                if (!result.endsWith(""))
                                                {
                                                  result = text.trim();
                                                  if (state != 0)
                                                    break fontSizeAppend;
                                                  if (!result.equals(decode("")))
                                                  {
                                                    result = text.trim();
                                                    if (state != 0)
                                                      break fontSizeAppend;
                                                    if (!result.equals(decode("")))
                                                    {
                                                      result = text.trim();
                                                      if (state != 0)
                                                        break fontSizeAppend;
                                                      if (!result.equals(decode("")))
                                                      {
                                                        result = text.trim();
                                                        if (state != 0)
                                                          break fontSizeAppend;
                                                        if (!result.equals(decode("")))
                                                        {
                                                          result = text.trim();
                                                          if (state != 0)
                                                            break fontSizeAppend;
                                                          if (!result.equals(decode("")))
                                                          {
                                                            result = text.trim();
                                                            if (state != 0)
                                                              break fontSizeAppend;
                                                            if (!result.equals(decode("")))
                                                            {
                                                              result = text.trim();
                                                              if (state != 0)
                                                                break fontSizeAppend;
                                                              if (!result.equals(decode("")))
                                                              {
                                                                String mode = HtmlEditor.fontSizeMode;
                                                                if (state == 0)
                                                                {
                                                                  if (mode.startsWith(decode("")))
                                                                  {
                                                                    style = style + decode("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decode("") + "";
                                                                    if (state == 0)
                                                                      break fontSizeDone;
                                                                  }
                                                                  mode = style + decode("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decode("") + "";
                                                                }
                                                                style = mode;
                                                                if (state == 0)
                                                                  break fontSizeDone;
                                                              }
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                            result = style + decode("") + text + "";
                                          }
                                          style = result;
                                        }
                                        if (state == 0)
                                          break fontNameDone;
                                      }
                                      style = style + " " + fontName + "" + fontAttributes.getAttribute(fontName) + "";
                                      if (state == 0)
                                        break fontNameDone;
                                    }
                                    other = fontName;
                                  }
                                  Object excluded = HTML.Attribute.COLOR;
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = HTML.Attribute.SIZE;
                                  }
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = HTML.Attribute.FACE;
                                  }
                                  if (state == 0)
                                  {
                                    if (other == excluded)
                                      break fontNameDone;
                                    other = fontName;
                                    excluded = BaseUrlDocument.fontAttributeKey;
                                  }
                                  // Non-CSS font attributes that pass the filter are kept for the
                                  // FONT copy stored after the loop.
                                  if (other != excluded)
                                    fontCopy.addAttribute(fontName, fontAttributes.getAttribute(fontName));
                                }
                                if (state == 0)
                                  continue;
                              }
                              holder = fontCopy;
                              if (state != 0)
                              {
                                holder.addAttribute(HTML.Tag.FONT, fontCopy);
                                break fontLoopEnd;
                              }
                              check = ((SimpleAttributeSet) holder).isEmpty();
                            }
                            if (!check)
                            {
                              holder = mutableattributeset;
                              holder.addAttribute(HTML.Tag.FONT, fontCopy);
                            }
                          }
                          if (state != 0)
                            break;
                          break handled;
                        }
                      }
                      current = name;
                    }
                  }
                  else
                  {
                    current = name;
                  }
                }
              }
              else
              {
                current = name;
              }
              if (state != 0)
                break tagDone;
              tag = HTML.Tag.B;
            }
            if (current != tag)
            {
              current = name;
              if (state == 0)
              {
                if (current != HTML.Tag.I)
                {
                  current = name;
                  if (state == 0)
                  {
                    if (current != HTML.Tag.U)
                    {
                      boolean skip = name instanceof CssProperty;
                      if (state == 0)
                      {
                        if (skip)
                          break handled;
                        skip = name instanceof String;
                      }
                      nameCheck:
                      {
                        if (state == 0)
                        {
                          if (!skip)
                            break nameCheck;
                          skip = name.toString().equalsIgnoreCase(decode(""));
                        }
                        if (state == 0)
                        {
                          if (skip)
                            break handled;
                          skip = name.toString().equalsIgnoreCase(decode(""));
                        }
                        if (skip)
                          break handled;
                      }
                      mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
                      if (state == 0)
                        break handled;
                    }
                    current = attributeset.getAttribute(name);
                  }
                }
                else
                {
                  current = attributeset.getAttribute(name);
                }
              }
            }
            else
            {
              current = attributeset.getAttribute(name);
            }
          }
          if (state == 0)
          {
            if (current == null)
              break handled;
            current = attributeset.getAttribute(name);
          }
          int count = current instanceof AttributeSet ? 1 : 0;
          if (state == 0)
          {
            if (count == 0)
              break handled;
            count = ((AttributeSet) attributeset.getAttribute(name)).getAttributeCount();
          }
          if (count > 0)
            mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
        }
        if (state == 0)
          continue;
      }
      // On loop exit the collected text length decides whether STYLE or a SPAN is written. An
      // empty text returns the target as built.
      flag = style.length();
      break;
    }
    spanWrap:
    {
      AttributeSet targetSet;
      HTML.Tag targetTag;
      spanCheck:
      {
        if (state == 0)
        {
          if (flag <= 0)
            return mutableattributeset;
          targetSet = attributeset;
          targetTag = HTML.Tag.CONTENT;
          if (state != 0)
            break spanCheck;
          // Content elements move the text into a SPAN, and other elements take STYLE directly, as
          // in convertStyle.
          flag = CssUtils.isTag(targetSet, targetTag) ? 1 : 0;
        }
        if (flag != 0)
          break spanWrap;
        targetSet = attributeset;
        targetTag = HTML.Tag.SPAN;
      }
      if (targetSet.getAttribute(targetTag) != null)
      {
        // A non-content element's nested SPAN is converted with convertStyle.
        mutableattributeset.addAttribute(HTML.Tag.SPAN, convertStyle((MutableAttributeSet) attributeset.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet()));
        mutableattributeset.addAttribute(HTML.Attribute.STYLE, style.trim());
        if (state == 0)
          return mutableattributeset;
      }
      if (style.trim().equals(""))
        return mutableattributeset;
      mutableattributeset.addAttribute(HTML.Attribute.STYLE, style.trim());
      if (state == 0)
        return mutableattributeset;
    }
    SimpleAttributeSet spanSet = new SimpleAttributeSet();
    MutableAttributeSet holderSet = spanSet;
    if (state == 0)
    {
      holderSet.addAttribute(HTML.Attribute.STYLE, style.trim());
      if (attributeset.getAttribute(HTML.Tag.SPAN) != null)
      {
        // A content element's nested SPAN is also converted with convertStyle, not this method, so
        // its weight or decoration can turn into tags even in inline-style mode.
        MutableAttributeSet spanStyle = convertStyle((MutableAttributeSet) attributeset.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
        spanMerge:
        {
          if (state == 0)
          {
            if (spanStyle.getAttribute(HTML.Attribute.STYLE) == null)
            {
              spanSet.addAttributes(spanStyle);
              break spanMerge;
            }
            String merged = style + "" + (String) spanStyle.getAttribute(HTML.Attribute.STYLE);
            spanSet.addAttributes(spanStyle);
            spanSet.addAttribute(HTML.Attribute.STYLE, merged.trim());
          }
          if (state != 0)
            spanSet.addAttributes(spanStyle);
        }
        mutableattributeset.addAttribute(HTML.Tag.SPAN, spanSet);
        if (state == 0)
          return mutableattributeset;
      }
      holderSet = mutableattributeset;
    }
    holderSet.addAttribute(HTML.Tag.SPAN, spanSet);
    return mutableattributeset;
  }

  private void appendStyle(AttributeSet attributeset, MutableAttributeSet mutableattributeset)
  {
    int state = BaseUrlDocument.flowState;
    AttributeSet source = attributeset;
    if (state == 0)
    {
      if (source == null)
        return;
      source = attributeset;
    }
    Enumeration enumeration = source.getAttributeNames();
    String style = "";
    while (true)
    {
      // The outer loop reads hasMoreElements once per name, and the inner loop is left after each
      // name, so each pass handles one name. Inside the FONT loop the same variable also holds the
      // CSS.Attribute test, and it is read afresh on the next pass.
      boolean hasMoreElements = enumeration.hasMoreElements();
      scan:
      while (true)
      {
        int flag;
        collect:
        {
          if (hasMoreElements)
          {
            Object name = enumeration.nextElement();
            Object current = name;
            handled:
            {
              if (state == 0)
              {
                // Only CSS.Attribute names take the CSS path. CssProperty and style-attribute
                // names are copied as plain attributes.
                flag = current instanceof CSS.Attribute ? 1 : 0;
                if (state != 0)
                  break collect;
                if (flag != 0)
                {
                  Object item = name;
                  if (state == 0)
                  {
                    // FONT_SIZE uses the same suffix and keyword chain as convertStyle, with the
                    // style sheet fallback for the whole set.
                    if (item == CSS.Attribute.FONT_SIZE)
                    {
                      Object attrValue = attributeset.getAttribute(name);
                      if (state == 0)
                      {
                        if (attrValue == null)
                          break handled;
                        attrValue = attributeset.getAttribute(name);
                      }
                      String text = attrValue.toString();
                      boolean endsWith = text.endsWith(decode(""));
                      if (state == 0)
                        endsWith = !endsWith;
                      boolean endsWithOther = text.endsWith(decode(""));
                      if (state == 0)
                        endsWithOther = !endsWithOther;
                      boolean matched = endsWith & endsWithOther;
                      sizeDone:
                      {
                        String result;
                        sizeAppend:
                        {
                          sizeRaw:
                          {
                            if (state == 0)
                            {
                              if (!matched)
                                break sizeRaw;
                              result = text;
                              if (state != 0)
                                break sizeAppend;
                              matched = result.endsWith(decode(""));
                            }
                            if (!matched)
                            {
                              result = text;
                              if (state != 0)
                                break sizeAppend;
                              if (!result.endsWith(decode("")))
                              {
                                result = text;
                                if (state != 0)
                                  break sizeAppend;
                                if (!result.endsWith(""))
                                {
                                  result = text.trim();
                                  if (state != 0)
                                    break sizeAppend;
                                  if (!result.equals(decode("")))
                                  {
                                    result = text.trim();
                                    if (state != 0)
                                      break sizeAppend;
                                    if (!result.equals(decode("")))
                                    {
                                      result = text.trim();
                                      if (state != 0)
                                        break sizeAppend;
                                      if (!result.equals(decode("")))
                                      {
                                        result = text.trim();
                                        if (state != 0)
                                          break sizeAppend;
                                        if (!result.equals(decode("")))
                                        {
                                          result = text.trim();
                                          if (state != 0)
                                            break sizeAppend;
                                          if (!result.equals(decode("")))
                                          {
                                            result = text.trim();
                                            if (state != 0)
                                              break sizeAppend;
                                            if (!result.equals(decode("")))
                                            {
                                              result = text.trim();
                                              if (state != 0)
                                                break sizeAppend;
                                              if (!result.equals(decode("")))
                                              {
                                                String mode = HtmlEditor.fontSizeMode;
                                                if (state == 0)
                                                {
                                                  if (mode.startsWith(decode("")))
                                                  {
                                                    style = style + decode("") + document.getStyleSheet().getFont(attributeset).getSize() + decode("") + "";
                                                    if (state == 0)
                                                      break sizeDone;
                                                  }
                                                  mode = style + decode("") + document.getStyleSheet().getFont(attributeset).getSize() + decode("") + "";
                                                }
                                                style = mode;
                                                if (state == 0)
                                                  break sizeDone;
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                          result = style + decode("") + text + "";
                        }
                        style = result;
                      }
                      if (state == 0)
                        break handled;
                    }
                    item = attributeset.getAttribute(name);
                  }
                  if (state == 0)
                  {
                    if (item == null)
                      break handled;
                    item = attributeset.getAttribute(name);
                  }
                  String text = item.toString();
                  if (state == 0)
                  {
                    if (text == null)
                      break handled;
                    text = attributeset.getAttribute(name).toString();
                  }
                  if (state == 0)
                  {
                    if (text.equals(""))
                      break handled;
                    // Every other CSS attribute with a present, non-empty value is appended as a
                    // space, name and value.
                    text = style + " " + name + "" + attributeset.getAttribute(name) + "";
                  }
                  style = text;
                  if (state == 0)
                    break handled;
                }
                current = name;
              }
              HTML.Tag tag = HTML.Tag.FONT;
              tagDone:
              {
                if (state == 0)
                {
                  if (current == tag)
                  {
                    current = attributeset.getAttribute(name);
                    if (state == 0)
                    {
                      if (current != null)
                      {
                        current = attributeset.getAttribute(name);
                        if (state == 0)
                        {
                          if (current instanceof AttributeSet)
                          {
                            // A FONT value that is an AttributeSet is walked entry by entry. The
                            // FONT tag itself is not copied to the target.
                            AttributeSet fontAttributes = (AttributeSet) attributeset.getAttribute(name);
                            Enumeration fontNames = fontAttributes.getAttributeNames();
                            while (fontNames.hasMoreElements())
                            {
                              Object fontName = fontNames.nextElement();
                              Object fontItem = fontName;
                              fontNameDone:
                              {
                                if (state == 0)
                                {
                                  // Within a FONT set only CSS.Attribute entries count. FONT_SIZE
                                  // follows the size chain, other CSS entries are appended as
                                  // text, and HTML entries such as COLOR or FACE are not kept
                                  // anywhere.
                                  hasMoreElements = fontItem instanceof CSS.Attribute;
                                  if (state != 0)
                                    continue scan;
                                  if (!hasMoreElements)
                                    break fontNameDone;
                                  fontItem = fontName;
                                }
                                fontNotSize:
                                {
                                  if (state == 0)
                                  {
                                    if (fontItem != CSS.Attribute.FONT_SIZE)
                                      break fontNotSize;
                                    fontItem = fontAttributes.getAttribute(fontName);
                                  }
                                  if (state == 0)
                                  {
                                    if (fontItem == null)
                                      break fontNameDone;
                                    fontItem = fontAttributes.getAttribute(fontName);
                                  }
                                  String text = fontItem.toString();
                                  boolean endsWith = text.endsWith(decode(""));
                                  if (state == 0)
                                    endsWith = !endsWith;
                                  boolean endsWithOther = text.endsWith(decode(""));
                                  if (state == 0)
                                    endsWithOther = !endsWithOther;
                                  boolean matched = endsWith & endsWithOther;
                                  fontSizeDone:
                                  {
                                    String result;
                                    fontSizeAppend:
                                    {
                                      fontSizeRaw:
                                      {
                                        if (state == 0)
                                        {
                                          if (!matched)
                                            break fontSizeRaw;
                                          result = text;
                                          if (state != 0)
                                            break fontSizeAppend;
                                          matched = result.endsWith(decode(""));
                                        }
                                        if (!matched)
                                        {
                                          result = text;
                                          if (state != 0)
                                            break fontSizeAppend;
                                          if (!result.endsWith(""))
                                          {
                                            result = text.trim();
                                            if (state != 0)
                                              break fontSizeAppend;
                                            if (!result.equals(decode("")))
                                            {
                                              result = text.trim();
                                              if (state != 0)
                                                break fontSizeAppend;
                                              if (!result.equals(decode("")))
                                              {
                                                result = text.trim();
                                                if (state != 0)
                                                  break fontSizeAppend;
                                                if (!result.equals(decode("")))
                                                {
                                                  result = text.trim();
                                                  if (state != 0)
                                                    break fontSizeAppend;
                                                  if (!result.equals(decode("")))
                                                  {
                                                    result = text.trim();
                                                    if (state != 0)
                                                      break fontSizeAppend;
                                                    if (!result.equals(decode("")))
                                                    {
                                                      result = text.trim();
                                                      if (state != 0)
                                                        break fontSizeAppend;
                                                      if (!result.equals(decode("")))
                                                      {
                                                        result = text.trim();
                                                        if (state != 0)
                                                          break fontSizeAppend;
                                                        if (!result.equals(decode("")))
                                                        {
                                                          String mode = HtmlEditor.fontSizeMode;
                                                          if (state == 0)
                                                          {
                                                            if (mode.startsWith(decode("")))
                                                            {
                                                              // The fallback size inside a FONT set is resolved
                                                              // from that FONT set's attributes.
                                                              style = style + decode("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decode("") + "";
                                                              if (state == 0)
                                                                break fontSizeDone;
                                                            }
                                                            mode = style + decode("") + document.getStyleSheet().getFont(fontAttributes).getSize() + decode("") + "";
                                                          }
                                                          style = mode;
                                                          if (state == 0)
                                                            break fontSizeDone;
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                      result = style + decode("") + text + "";
                                    }
                                    style = result;
                                  }
                                  if (state == 0)
                                    break fontNameDone;
                                }
                                style = style + " " + fontName + "" + fontAttributes.getAttribute(fontName) + "";
                              }
                              if (state != 0)
                                break;
                            }
                            if (state == 0)
                              break handled;
                          }
                          current = name;
                        }
                      }
                      else
                      {
                        current = name;
                      }
                    }
                  }
                  else
                  {
                    current = name;
                  }
                  if (state != 0)
                    break tagDone;
                  tag = HTML.Tag.B;
                }
                if (current != tag)
                {
                  current = name;
                  if (state == 0)
                  {
                    if (current != HTML.Tag.I)
                    {
                      current = name;
                      if (state == 0)
                      {
                        if (current != HTML.Tag.U)
                        {
                          mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
                          if (state == 0)
                            break handled;
                        }
                        current = attributeset.getAttribute(name);
                      }
                    }
                    else
                    {
                      current = attributeset.getAttribute(name);
                    }
                  }
                }
                else
                {
                  current = attributeset.getAttribute(name);
                }
              }
              if (state == 0)
              {
                if (current == null)
                  break handled;
                current = attributeset.getAttribute(name);
              }
              int count = current instanceof AttributeSet ? 1 : 0;
              if (state == 0)
              {
                if (count == 0)
                  break handled;
                count = ((AttributeSet) attributeset.getAttribute(name)).getAttributeCount();
              }
              if (count > 0)
                mutableattributeset.addAttribute(name, attributeset.getAttribute(name));
            }
            if (state == 0)
              break;
          }
          // The length is taken only once the enumeration is exhausted. An empty text leaves the
          // target without any SPAN.
          flag = style.length();
        }
        if (flag > 0)
        {
          SimpleAttributeSet spanSet = new SimpleAttributeSet();
          MutableAttributeSet holder = spanSet;
          if (state == 0)
          {
            // The new SPAN gets the collected text first. Attributes copied from a source SPAN are
            // added afterwards, so a STYLE already in that SPAN replaces the collected text.
            holder.addAttribute(HTML.Attribute.STYLE, style);
            if (attributeset.getAttribute(HTML.Tag.SPAN) != null)
            {
              // The source SPAN must be a MutableAttributeSet for the cast. Its copyAttributes
              // result is what gets added, not the source SPAN itself.
              spanSet.addAttributes(((MutableAttributeSet) attributeset.getAttribute(HTML.Tag.SPAN)).copyAttributes());
              mutableattributeset.addAttribute(HTML.Tag.SPAN, spanSet);
              if (state == 0)
                return;
            }
            holder = mutableattributeset;
          }
          holder.addAttribute(HTML.Tag.SPAN, spanSet);
        }
        return;
      }
    }
  }

  // Puts the value under the key, or merges it into an attribute set already stored there.
  private static void putOrMerge(MutableAttributeSet set, Object key, Object value)
  {
    int state = BaseUrlDocument.flowState;
    // A key can hold nothing, SimpleAttributeSet.EMPTY, a mutable attribute set, or some other
    // value. Each case is handled below.
    Object current = set.getAttribute(key);
    Object existing;
    mergeCheck:
    {
      putCheck:
      {
        if (state == 0)
        {
          // A missing key, or one holding SimpleAttributeSet.EMPTY, simply receives the value.
          // Putting EMPTY under B twice therefore leaves one EMPTY entry.
          if (current != null)
          {
            existing = current;
            if (state != 0)
              break mergeCheck;
            if (existing != SimpleAttributeSet.EMPTY)
              break putCheck;
          }
          set.addAttribute(key, value);
        }
        if (state == 0)
          return;
      }
      existing = current;
    }
    // An existing value is merged only when it is a MutableAttributeSet and the new value is an
    // AttributeSet. Any other existing value, such as an ALIGN string, stays as it was, and the
    // new value is discarded.
    boolean check = existing instanceof MutableAttributeSet;
    Object target;
    if (state == 0)
    {
      if (!check)
        return;
      target = value;
      if (state != 0)
      {
        ((MutableAttributeSet) target).addAttributes((AttributeSet) value);
        return;
      }
      check = target instanceof AttributeSet;
    }
    if (!check)
      return;
    // The merge writes into the set already stored under the key. No new set replaces it, so its
    // earlier entries are kept unless the merged set redefines them.
    target = current;
    ((MutableAttributeSet) target).addAttributes((AttributeSet) value);
  }

  // Reverses the XOR encoding of the string literals.
  private static String decode(String str)
  {
    // An empty string is returned as is, because the do-while body would otherwise read index 0 of
    // an empty array and throw.
    if (str.isEmpty()) return str;
    char[] chars = str.toCharArray();
    int length = chars.length;
    int index = 0;
    do
    {
      int key;
      // The key repeats every five characters, so characters 0 and 5 use the same key. XOR with
      // the same key undoes itself, so one pass turns encoded text back into plain text.
      switch (index % 5)
      {
      case 0:
        key = 67;
        break;
      case 1:
        key = 70;
        break;
      case 2:
        key = 33;
        break;
      case 3:
        key = 94;
        break;
      default:
        key = 3;
        break;
      }
      // Each char is XORed in the array from toCharArray. That array is a new copy, so the input
      // string is not changed.
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    while (index < length);
    return new String(chars);
  }
}
