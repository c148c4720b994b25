/*
 * Lays out an HTML table as a Swing TableView that is also its own ViewFactory: rows are built
 * through createTableRow, TD and TH cells become CssBlockView, and other elements go to the
 * parent's factory. Insets and the box painter come from the document's style sheet. They are set
 * when the view gets a parent and refreshed on attribute changes, and paint draws that box before
 * the rows. Under an HtmlViewFactory, attaching also queues a border view and schedules a repaint
 * task on the event thread.
 */
package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

// TABLE: rows of CssBlockView cells in shared columns, with the CSS box of the table around them
// and a TableBorderView appended once the table is in the view tree.
public class TableView extends javax.swing.text.TableView implements ViewFactory {
  public int topOffset;
  public int bottomOffset;
  boolean hideEmpty;
  private StyleSheet.BoxPainter painter;

  public TableView(Element elem, boolean hideEmpty) {
    super(elem);
    this.hideEmpty = hideEmpty;
  }

  public View create(Element elem) {
    Object tag = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
    if (tag == HTML.Tag.TR) {
      return createTableRow(elem);
    }
    if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
      return new CssBlockView(elem);
    }
    // Any other element is built by the enclosing view's factory, so create needs a parent to be
    // set.
    return getParent().getViewFactory().create(elem);
  }

  public ViewFactory getViewFactory() {
    return this;
  }

  public AttributeSet getAttributes() {
    // Resolved through the style sheet on each call, so CSS rules for the table count, not only
    // the element's own attributes.
    return getStyleSheet().getViewAttributes(this);
  }

  StyleSheet getStyleSheet() {
    return ((HTMLDocument) getDocument()).getStyleSheet();
  }

  public void setParent(View parent) {
    super.setParent(parent);
    // A null parent means the view is being detached, so no insets are computed and no border view
    // is queued.
    if (parent == null) {
      return;
    }
    setPropertiesFromAttributes();
    ViewFactory factory = parent.getViewFactory();
    // Each attach adds one more TableBorderView to the factory's pending list; the repaint task
    // runs later, after events already queued on the event dispatch thread.
    if (factory instanceof HtmlViewFactory) {
      ((HtmlViewFactory) factory).pendingViews.add(new TableBorderView(getElement(), this, hideEmpty));
      SwingUtilities.invokeLater(new RepaintPendingTask((HtmlViewFactory) factory));
    }
  }

  public void changedUpdate(javax.swing.event.DocumentEvent e, Shape a, ViewFactory f) {
    super.changedUpdate(e, a, f);
    // Attributes may have changed, so the painter and insets are read again after the normal
    // update.
    setPropertiesFromAttributes();
  }

  void setPropertiesFromAttributes() {
    painter = getStyleSheet().getBoxPainter(getAttributes());
    // Insets are cut to int and then to short, so fractional pixels are dropped; topOffset and
    // bottomOffset keep the vertical ones for other code.
    topOffset = (int) painter.getInset(TOP, this);
    bottomOffset = (int) painter.getInset(BOTTOM, this);
    setInsets((short) topOffset, (short) painter.getInset(LEFT, this), (short) bottomOffset,
        (short) painter.getInset(RIGHT, this));
  }

  // as wide as its columns want and as high as its rows want
  public float getMaximumSpan(int axis) {
    return getPreferredSpan(axis);
  }

  public void paint(Graphics g, Shape a) {
    Rectangle r = a.getBounds();
    // painter is only set once setParent has run. The CSS box is painted first so the rows draw
    // over its background.
    painter.paint(g, r.x, r.y, r.width, r.height, this);
    super.paint(g, a);
  }
}
