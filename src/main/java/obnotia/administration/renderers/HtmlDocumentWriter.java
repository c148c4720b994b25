/*
 * Writes an HTMLDocument as HTML, passing each run's character attributes through an
 * HtmlStyleConverter that is tied to the document. It keeps its own stack of open inline tags in
 * two parallel vectors, one for the tag and one for its attribute value. writeEmbeddedTags pushes
 * new tags onto that stack, and closeOutUnwantedEmbeddedTags pops the tags that no longer hold.
 * Tags must be closed in reverse order of opening, so the second method also reopens tags it had
 * to close only to keep that nesting.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

// An HTMLWriter whose character attributes are converted by HtmlStyleConverter.
public class HtmlDocumentWriter extends HTMLWriter
{
  protected boolean isForcedCSSGeneration = false;
  protected boolean lineSeparatorsEnabled = true;
  HtmlStyleConverter converter = new HtmlStyleConverter();
  private MutableAttributeSet embeddedAttributes = new SimpleAttributeSet();
  /**
   * Open tags from the bottom of the stack up. The entry at each index in tagValues belongs to the
   * tag at the same index here.
   */
  private Vector tags = new Vector();
  private Vector tagValues = new Vector();

  public HtmlDocumentWriter(Writer writer, HTMLDocument document, int pos, int len)
  {
    super(writer, document, pos, len);
    converter.document = document;
  }

  // String keys that name a CSS property belong in the style attribute too
  public static boolean isStyleAttribute(Object key)
  {
    return key instanceof String && CSS.getAttribute((String) key) != null;
  }

  protected void writeEmbeddedTags(AttributeSet attributeset) throws IOException
  {
    attributeset = converter.convert(attributeset, embeddedAttributes);
    for (Enumeration names = attributeset.getAttributeNames(); names.hasMoreElements();) {
      Object name = names.nextElement();
      // FORM is never opened here. A tag already on the stack is not opened again, so each tag
      // appears in the stack at most once.
      if (!(name instanceof HTML.Tag) || name == HTML.Tag.FORM || tags.contains(name))
        continue;
      write('<');
      write(name.toString());
      Object value = attributeset.getAttribute(name);
      if (value instanceof AttributeSet)
        writeAttributes((AttributeSet) value);
      write('>');
      tags.addElement(name);
      tagValues.addElement(value);
    }
  }

  protected void closeOutUnwantedEmbeddedTags(AttributeSet attributeset) throws IOException
  {
    attributeset = converter.convert(attributeset, null);
    Vector removed = new Vector();
    int first = -1;
    int size = tags.size();
    // The scan runs from the top of the stack down, so first ends as the lowest index whose tag is
    // missing or whose value changed.
    for (int i = size - 1; i >= 0; i--) {
      Object tag = tags.elementAt(i);
      Object value = tagValues.elementAt(i);
      Object newValue = attributeset.getAttribute(tag);
      if (!attributeset.isDefined(tag) || (value == null ? newValue != null : !value.equals(newValue))) {
        first = i;
        removed.addElement(tag);
      }
    }
    if (first == -1)
      return;
    // True when every tag from first up to the top has changed, so all of them can go without
    // looking each one up.
    boolean removeAll = size - first == removed.size();
    for (int i = size - 1; i >= first; i--) {
      Object tag = tags.elementAt(i);
      if (removeAll || removed.contains(tag)) {
        tags.removeElementAt(i);
        tagValues.removeElementAt(i);
      }
      write("</" + tag + ">");
    }
    // Reopens the tags that survived above first, in their original order and with their saved
    // attributes.
    for (int i = first; i < tags.size(); i++) {
      write('<');
      write(tags.elementAt(i).toString());
      Object value = tagValues.elementAt(i);
      if (value instanceof AttributeSet)
        writeAttributes((AttributeSet) value);
      write('>');
    }
  }
}
