/*
 * Paragraph view that exposes its first line indent, reads its left and right margins as CSS
 * lengths, and makes its insets public.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.ParagraphView;

// The paragraph of P, H1-H6, DT and implied blocks.
public class IndentView extends ParagraphView implements FlowView {

  public IndentView(Element elem) {
    super(elem);
  }

  int getIndent() {
    return firstLineIndent;
  }

  int getLeftCellMargin() {
    return BlockLayoutView.cssLength(this, CSS.Attribute.MARGIN_LEFT);
  }

  int getRightCellMargin() {
    return BlockLayoutView.cssLength(this, CSS.Attribute.MARGIN_RIGHT);
  }

  public short getLeftInset() {
    // Overridden only to widen access from protected to public.
    return super.getLeftInset();
  }

  public short getRightInset() {
    return super.getRightInset();
  }
}
