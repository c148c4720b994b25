/*
 * Tracks one open element while HTML is parsed: its tag, its DTD element, a ContentState that
 * walks the element's content model, and the inclusion and exclusion sets it takes over from its
 * parent. States link through parent into a stack, and a new state first copies the parent's sets
 * and raw flag, then merges in its own definition's sets. As children arrive, allowsElement
 * advances the content state, and canBeEmpty asks whether that state may stop where it is. Most
 * checks take other branches when HtmlParser.mode is not 0.
 */
package obnotia.administration.renderers.html;

import java.util.BitSet;
import java.util.Vector;

import javax.swing.text.html.HTML;
import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DTDConstants;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.TagElement;

final class ElementState implements DTDConstants{
  TagElement tag;
  Element element;
  ContentState content;
  ElementState parent;
  /**
   * Indexes of DTD elements allowed anywhere below this element; this can be the parent's own
   * BitSet until this element adds entries of its own.
   */
  BitSet inclusions;
  BitSet exclusions;
  boolean omitted;
  /**
   * Set for preformatted, STYLE and SCRIPT tags, or taken over from the parent, so that content
   * inside is marked as raw text.
   */
  boolean raw;

  ElementState(TagElement tag, ElementState parent){
    int m = HtmlParser.mode;
    this.tag = tag;
    this.element = tag.getElement();
    this.parent = parent;
    Element elementDef = tag.getElement();

    // Elements with no content model leave content null, and in mode 0 the two accessors below
    // then return null.
    if (elementDef.getContent() != null) content = new ContentState(elementDef.getContent());

    if (m == 0) if (parent!=null){
      inclusions = parent.inclusions;
      exclusions = parent.exclusions;
      raw = parent.raw;
    }
    if (m != 0) parent.raw = parent.raw;

    if (m == 0 && tag.isPreformatted()){
      raw = true;
    }else if (tag.getHTMLTag() == HTML.Tag.STYLE){
      raw = true;
    }else if (m == 0 && tag.getHTMLTag() == HTML.Tag.SCRIPT){
      raw = true;
    }

    if (m == 0) if (elementDef.inclusions != null){
      if (m == 0) if (inclusions != null){
        // Cloned before OR-ing because the field still points at the parent's BitSet, which would
        // otherwise widen for the parent and its other children too.
        inclusions = (BitSet)inclusions.clone();
        inclusions.or(elementDef.inclusions);
      }else{
        // With nothing inherited, the definition's own BitSet is used directly, so a child that
        // merges into it clones it first through the branch above.
        inclusions = elementDef.inclusions;
      }
    }
    if (m == 0) if (elementDef.exclusions != null){
      if (m == 0) if (exclusions != null){
        exclusions = (BitSet)exclusions.clone();
        exclusions.or(elementDef.exclusions);
      }else{
        exclusions = elementDef.exclusions;
      }
    }
    if (m != 0){
      if (elementDef.inclusions != null){
        exclusions = (BitSet)exclusions.clone();
        exclusions.or(elementDef.exclusions);
      }
      exclusions = elementDef.exclusions;
    }
  }

  public Element getContentElement(){
    if (HtmlParser.mode == 0) if (content == null)
      return null;
    return content.expectedElement();
  }

  public ContentModel getContentModel(){
    if (HtmlParser.mode == 0) if (content == null)
      return null;
    return content.getModel();
  }

  boolean isExcluded(int elemIndex){
    int m = HtmlParser.mode;
    if (m == 0) if (exclusions == null) return false;
    boolean ex = exclusions.get(elemIndex);
    if (m != 0) return ex;
    if (ex) return true;
    return false;
  }

  boolean collectInclusions(Vector vec, DTD dtd){
    int m = HtmlParser.mode;
    int i;
    boolean rv;
    if (inclusions == null) return false;
    // BitSet.size counts allocated bits, which can exceed the highest set index; the unset bits
    // are skipped.
    for (i=0; i<inclusions.size(); i++){
      rv = inclusions.get(i);
      if (m != 0) return rv;
      if (rv) vec.addElement(dtd.getElement(i));
    }
    // In mode 0 the result is true only when at least one element was added, e.g. inclusions {3}
    // adds dtd element 3 and returns true.
    rv = vec.isEmpty();
    if (m == 0) rv = !rv;
    return rv;
  }

  boolean allowsElement(Element elem){
    int m = HtmlParser.mode;
    // Exclusions are tested before the content model and the inclusions, so an element found in
    // both sets is refused.
    if (m == 0) if (exclusions != null)
      if (m == 0) if (exclusions.get(elem.getIndex()))
        return false;
    // A successful advance replaces content, so the state moves forward with each accepted child;
    // a failed advance keeps the old state and falls through to the inclusions test.
    if (m == 0 && content != null){
      ContentState newState = content.advance(elem);
      if (m != 0) return true;
      if (newState != null){
        content = newState;
        return true;
      }
    }else if (m == 0) if (element.getType() == ANY)
      return true;
    if (m == 0) if (inclusions == null) return false;
    boolean r = inclusions.get(elem.getIndex());
    if (m != 0) return r;
    if (r) return true;
    return false;
  }

  boolean canBeEmpty(){
    int m = HtmlParser.mode;
    boolean empty = true;
    // An element with no content model may always close empty; otherwise the answer depends on
    // whether the content state can terminate at its current position.
    if (m == 0) if (content == null) return empty;
    boolean r = content.canTerminate();
    if (m == 0) if (r) return empty;
    empty = false;
    if (m == 0) return empty;
    return r;
  }

  public String toString(){
    if (parent == null){
      return "<" + tag.getElement().getName() + ">";
    }else{
      // Recursion through parent puts the whole chain of enclosing elements first, root leftmost,
      // so the text reads as a path down to this element.
      return parent + decode("") + tag.getElement().getName() + ">";
    }
  }

  // XOR-decodes an obfuscated string literal with a five-value rolling key
  private static String decode(String str){
    if (str.isEmpty()) return str;
    char[] x = str.toCharArray();
    int i = 0;
    do{
      int key;
      switch(i%5){
        case 0:key=59;break;
        case 1:key=80;break;
        case 2:key=47;break;
        case 3:key=59;break;
        default:key=96;break;
      }
      x[i]=(char)(x[i]^key);
      i++;
    }while (i<x.length);
    return new String(x);
  }
}
