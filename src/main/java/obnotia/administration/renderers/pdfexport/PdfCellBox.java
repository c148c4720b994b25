/*
 * Turns one rendered HTML view into drawing-operator text: a fill colour, an optional background
 * rectangle, and up to four border edges. The widths, styles and colours come from the view's CSS
 * and HTML attributes. Each builder reads the view's geometry and border settings, converts
 * document coordinates into bottom-up page coordinates using the scale and page height from
 * PdfContentBuilder.getDocument, and appends colour and line segments edge by edge.
 * buildCellStream works on a view and rectangle passed in and returns the bare operator text.
 * buildOperator and buildBoxStream use the instance's own view and bounds and wrap the operators
 * after a header made from objectNumber and their byte length. Every colour goes through
 * colorToRgbString, which also flips the shared ExportState.toggleState flag whenever
 * HtmlEditor.toggleMode is nonzero, so the number of colours emitted affects that shared flag.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.BackgroundPainter;
import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.FlowView;
import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.TableView;
import obnotia.administration.renderers.CssBlockView;

/**
 * The view, bounds, pageFormat and objectNumber used throughout are not declared here, so they
 * come from PdfTextRun or its ancestors; the constructor must have run before any builder so that
 * bounds holds the final box.
 */
class PdfCellBox extends PdfTextRun {
    
    /**
     * Compared against another xorDecode literal before drawing a CSS top or bottom edge; those
     * edges are drawn only when the two differ. Left and right edges ignore it. Being
     * package-private and non-final, other code in this package can change it between builds.
     */
    String emptyMarker = xorDecode("");
    
    /**
     * Starts false. When true, buildCellStream and buildOperator draw every CSS edge with
     * alternate geometry shifted by the border widths, and buildOperator also insets its
     * background rectangle differently; buildBoxStream never reads it.
     */
    boolean skipBorders = false;

    /**
     * Kept so each builder can call PdfContentBuilder.getDocument(parentRenderer) for the current
     * scale and page height, instead of capturing those values at construction time.
     */
    private final PdfContentBuilder parentRenderer;

    /**
     * Non-block views keep the bounds left by the superclass constructor. For a CssBlockView, the
     * bounds are moved right and down by the left and top insets, narrowed by the left inset only,
     * and shortened by the height inset, unless the grandparent passes one of the two attribute
     * tests below. The view must have a parent and a grandparent, or the chained getParent calls
     * throw NullPointerException out of the constructor.
     */
    PdfCellBox(PdfContentBuilder parentRenderer, View view, Rectangle documentPosition) {
        super(parentRenderer, view, documentPosition);
        this.parentRenderer = parentRenderer;
        if (!(view instanceof CssBlockView)) {
            return;
        }
        // The first test reads the grandparent's element attributes and the second reads the
        // grandparent view's own attribute set. If either holds the keyed value equal to the
        // literal, the constructor returns early and the superclass bounds stay untouched.
        if (view.getParent().getParent().getElement().getAttributes().getAttribute(xorDecode("")) != null) {
            boolean localEqualsValue = view.getParent().getParent().getElement().getAttributes().getAttribute(xorDecode("")).toString().equals(xorDecode(""));
            if (localEqualsValue) {
                return;
            }
        }
        if (view.getParent().getParent().getAttributes().getAttribute(xorDecode("")) != null) {
            boolean localEqualsValue = view.getParent().getParent().getAttributes().getAttribute(xorDecode("")).toString().equals(xorDecode(""));
            if (localEqualsValue) {
                return;
            }
        }
        // Worked example: a position of (10, 20, 100, 50) with left inset 4, top inset 3 and
        // height inset 6 gives (14, 23, 96, 44). The right inset is never subtracted from the
        // width.
        bounds = new Rectangle(documentPosition.x + ((CssBlockView) view).getLeftInset(), documentPosition.y + ((CssBlockView) view).getTopInset(), documentPosition.width - ((CssBlockView) view).getLeftInset(), documentPosition.height - ((CssBlockView) view).getHeightInset());
    }

    /**
     * Draws borders for an arbitrary view and rectangle rather than this.view and this.bounds, so
     * a caller can reuse one instance for several views. The result is the operator text plus a
     * trailing literal, with no object header. Any Throwable, including a NullPointerException
     * from a missing parent or colour, is printed and turns the whole result into an empty string.
     */
    String buildCellStream(View view, Rectangle documentPosition) {
        try {
            StringBuffer aStream = new StringBuffer();
            // The background is looked up in a fixed order: CSS background-color, then the CSS
            // background shorthand, then the HTML bgcolor attribute. The first non-null value
            // wins.
            Object backgroundValue = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (backgroundValue == null) {
                backgroundValue = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
            }
            if (backgroundValue == null) {
                if (view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null) {
                    // Before adopting the bgcolor value, this checks that the element's attribute
                    // set also reports containing exactly that name and value pair.
                    if (view.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR, view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR))) {
                        backgroundValue = view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);
                    }
                }
            }
            String operators = "";
            // These are the view's own border widths as integers. They feed the rectangle
            // adjustment for tables, the line widths and the skipBorders offsets below.
            int leftBorder = CssUtils.getLeftBorderWidth(view.getAttributes(), view.getElement());
            int topBorder = CssUtils.getTopBorderWidth(view.getAttributes(), view.getElement());
            int bottomBorder = CssUtils.getBottomBorderWidth(view.getAttributes(), view.getElement());
            int rightBorder = CssUtils.getRightBorderWidth(view.getAttributes(), view.getElement());
            // The painter's colour only decides whether a fill colour is emitted. The colour
            // actually written at the fill step is parsed again from the text of backgroundValue.
            Color backgroundColor = (new BackgroundPainter(view.getAttributes(), ((HTMLDocument) view.getDocument()).getStyleSheet(), view)).backgroundColor;
            boolean colorProcessed = false;
            // colorProcessed makes only the first matching type test adjust the rectangle. A
            // TableView grows outward by its own borders. Example: left 2, top 3, right 2, bottom
            // 3 gives (x-2, y-1, w+4, h+6), because top/2 uses integer division.
            if (view instanceof TableView) {
                colorProcessed = true;
                documentPosition = new Rectangle(documentPosition.x - leftBorder, documentPosition.y - topBorder / 2, documentPosition.width + rightBorder + leftBorder, documentPosition.height + bottomBorder + topBorder);
            }
            if (colorProcessed == false && view instanceof FlowView) {
                colorProcessed = true;
                // A FlowView shrinks inward by its parent's border widths. Example: parent borders
                // of 3 on every side become 2 each, giving (x+2, y+1, w-4, h-4).
                int leftMargin = CssUtils.getLeftBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
                int topMargin = CssUtils.getTopBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
                int bottomMargin = CssUtils.getBottomBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
                int rightMargin = CssUtils.getRightBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
                // Each width above 1 loses one unit; widths of 0 or 1 are used unchanged.
                if (leftMargin > 1) {
                    leftMargin--;
                }
                if (topMargin > 1) {
                    topMargin--;
                }
                if (bottomMargin > 1) {
                    bottomMargin--;
                }
                if (rightMargin > 1) {
                    rightMargin--;
                }
                documentPosition = new Rectangle(documentPosition.x + leftMargin, documentPosition.y + topMargin / 2, documentPosition.width - rightMargin - leftMargin, documentPosition.height - bottomMargin - topMargin);
            }
            // A CssBlockView shrinks by its grandparent's border widths, with the same
            // reduce-by-one rule. Unlike the FlowView case, the full top width (not half) shifts
            // y: grandparent borders of 3 give (x+2, y+2, w-4, h-4).
            if (colorProcessed == false && view instanceof CssBlockView) {
                int leftMargin = CssUtils.getLeftBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
                int topMargin = CssUtils.getTopBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
                int bottomMargin = CssUtils.getBottomBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
                int rightMargin = CssUtils.getRightBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
                if (leftMargin > 1) {
                    leftMargin--;
                }
                if (topMargin > 1) {
                    topMargin--;
                }
                if (bottomMargin > 1) {
                    bottomMargin--;
                }
                if (rightMargin > 1) {
                    rightMargin--;
                }
                documentPosition = new Rectangle(documentPosition.x + leftMargin, documentPosition.y + topMargin, documentPosition.width - rightMargin - leftMargin, documentPosition.height - bottomMargin - topMargin);
            }
            // relativeLeft is the scaled document x plus the imageable left margin. The
            // relativeTop expression reduces to pageHeight - (int) imageableY - y * scale, which
            // flips the top-down document y into a bottom-up page y. Example: pageHeight 842,
            // imageableY 36.7, y 100, scale 0.75 gives 842 - 36 - 75 = 731.
            double relativeLeft = documentPosition.x * PdfContentBuilder.getDocument(parentRenderer).scale + this.pageFormat.getImageableX();
            double relativeTop = this.pageFormat.getImageableHeight() + (-(int) this.pageFormat.getImageableY() + PdfContentBuilder.getDocument(parentRenderer).pageHeight - (this.pageFormat.getImageableHeight() + documentPosition.y * PdfContentBuilder.getDocument(parentRenderer).scale));
            if (backgroundColor != null) {
                Color fillColor = ((HTMLDocument) view.getDocument()).getStyleSheet().stringToColor(backgroundValue.toString());
                operators += colorToRgbString(fillColor);
            }
            // All border output below is gated on the text form of the scaled height not
            // containing a literal; the other two builders apply the same test. The height here is
            // the possibly adjusted rectangle's height times the scale.
            double scaledHeight = documentPosition.height * PdfContentBuilder.getDocument(parentRenderer).scale;
            String heightString = scaledHeight + "";
            if (heightString.indexOf("") == -1) {
                Object attr = CssUtils.getBorderColor(view.getElement(), view.getAttributes());
                // Table cells without an own border color use the table's border setting
                if (attr == null && ((CssUtils.hasTag(view.getElement(), HTML.Tag.TD)) || (CssUtils.hasTag(view.getElement(), HTML.Tag.TH)))) {
                    // For a cell, the element two levels up is treated as the table. Any HTML
                    // border attribute there, whatever its value, yields a light gray edge colour;
                    // otherwise the view's CSS border-color is tried.
                    if (view.getElement().getParentElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.BORDER) != null) {
                        attr = Color.gray.brighter();
                    } else {
                        attr = view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                    }
                }
                // As a last resort the CSS background value is used as the edge colour, so an
                // element with no border colour but a background still gets its edges drawn.
                if (attr == null) {
                    attr = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
                }
                // A Color is emitted directly. A String is parsed by the style sheet; if that
                // fails, black is used when the string matches the literal ignoring case, and
                // white otherwise. Any other object type emits no colour, but edges are still
                // drawn because attr is non-null.
                if (attr != null) {
                    if (attr instanceof Color) {
                        operators = operators + colorToRgbString((Color) attr);
                    } else if (attr instanceof String) {
                        Color colorValue = ((HTMLDocument) view.getDocument()).getStyleSheet().stringToColor(attr.toString());
                        if (colorValue != null) {
                            operators += colorToRgbString(colorValue);
                        } else if (((String) attr).equalsIgnoreCase(xorDecode(""))) {
                            operators += colorToRgbString(Color.black);
                        } else {
                            operators += colorToRgbString(Color.white);
                        }
                    }
                }
                // Each edge runs the same steps. A missing style defaults to a literal. A per-edge
                // colour is appended unless it is null or the CssUtils.TRANSPARENT instance (an
                // identity check). The CSS edge is drawn when the width is positive and the style
                // matches neither excluded literal. Otherwise, block and table views fall back to
                // the HTML table border.
                if (attr != null) {
                    // Top edge
                    String topBorderStyle = CssUtils.getTopBorderStyle(view.getAttributes());
                    if (topBorderStyle == null) {
                        topBorderStyle = xorDecode("");
                    }
                    Color topOutlineColor = CssUtils.getTopBorderColor(view.getElement(), view.getAttributes());
                    if (topOutlineColor != null && topOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(topOutlineColor);
                    }
                    if (topBorder > 0 && emptyMarker.equals(xorDecode("")) == false && topBorderStyle.equalsIgnoreCase(xorDecode("")) == false && topBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        if (!skipBorders) {
                            // Without skipBorders, the stroke width is the CSS width minus 0.5 (2
                            // gives 1.5), running along relativeTop across the scaled width. With
                            // skipBorders, the full width is used and the line moves left by
                            // leftBorder and down by topBorder, shortened by leftBorder plus
                            // rightBorder.
                            operators += (topBorder - 0.5) + xorDecode("") + "" + " " + relativeLeft + " " + relativeTop + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width) + " " + relativeTop + xorDecode("");
                        } else {
                            operators += topBorder + xorDecode("") + "" + " " + (relativeLeft - leftBorder) + " " + (relativeTop - topBorder) + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width - leftBorder - rightBorder) + " " + (relativeTop - topBorder) + xorDecode("");
                        }
                    } else if (view instanceof CssBlockView || view instanceof TableView) {
                        // The fallback parses the HTML border with CssUtils.parseLength. A block
                        // view is capped at 2, and the stroke is one less than the value. Example:
                        // border="5" on a block gives 2, so the line width is 1. border="1" gives
                        // a zero-width line, and a value of 0 or less draws nothing.
                        Object tableBorder = findTableBorder(view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 2;
                                }
                                operators += (tableBorderWidth - 1) + xorDecode("") + "" + " " + relativeLeft + " " + relativeTop + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width) + " " + relativeTop + xorDecode("");
                            }
                        }
                    }
                    // Bottom edge
                    String bottomBorderStyle = CssUtils.getBottomBorderStyle(view.getAttributes());
                    if (bottomBorderStyle == null) {
                        bottomBorderStyle = xorDecode("");
                    }
                    Color bottomOutlineColor = CssUtils.getBottomBorderColor(view.getElement(), view.getAttributes());
                    if (bottomOutlineColor != null && bottomOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(bottomOutlineColor);
                    }
                    if (bottomBorder > 0 && emptyMarker.equals(xorDecode("")) == false && bottomBorderStyle.equalsIgnoreCase(xorDecode("")) == false && bottomBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        if (!skipBorders) {
                            // The bottom edge lies scaledHeight below relativeTop. The skipBorders
                            // variant raises it by bottomBorder and thins it by one unit instead
                            // of half a unit.
                            operators += (bottomBorder - 0.5) + xorDecode("") + "" + " " + relativeLeft + " " + (relativeTop - scaledHeight) + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width) + " " + (relativeTop - scaledHeight) + xorDecode("");
                        } else {
                            operators += (bottomBorder - 1) + xorDecode("") + "" + " " + (relativeLeft - leftBorder) + " " + (relativeTop - scaledHeight + bottomBorder) + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width - leftBorder - rightBorder) + " " + (relativeTop - scaledHeight + bottomBorder) + xorDecode("");
                        }
                    } else if (view instanceof CssBlockView || view instanceof TableView) {
                        Object tableBorder = findTableBorder(view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 2;
                                }
                                operators += (tableBorderWidth - 1) + xorDecode("") + "" + " " + relativeLeft + " " + (relativeTop - scaledHeight) + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width) + " " + (relativeTop - scaledHeight) + xorDecode("");
                            }
                        }
                    }
                    // Left edge
                    String leftBorderStyle = CssUtils.getLeftBorderStyle(view.getAttributes());
                    if (leftBorderStyle == null) {
                        leftBorderStyle = xorDecode("");
                    }
                    Color leftOutlineColor = CssUtils.getLeftBorderColor(view.getElement(), view.getAttributes());
                    if (leftOutlineColor != null && leftOutlineColor != CssUtils.TRANSPARENT) {
                        operators = operators + colorToRgbString(leftOutlineColor);
                    }
                    if (leftBorder > 0 && leftBorderStyle.equalsIgnoreCase(xorDecode("")) == false && leftBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        if (!skipBorders) {
                            // The left edge is vertical at relativeLeft, from relativeTop down by
                            // scaledHeight. The skipBorders variant moves it left by leftBorder
                            // and trims topBorder/2 (integer division) from both ends.
                            operators += (leftBorder - 0.5) + xorDecode("") + "" + " " + relativeLeft + " " + relativeTop + xorDecode("") + relativeLeft + " " + (relativeTop - scaledHeight) + xorDecode("");
                        } else {
                            operators += (leftBorder - 1) + xorDecode("") + "" + " " + (relativeLeft - leftBorder) + " " + (relativeTop - topBorder / 2) + xorDecode("") + (relativeLeft - leftBorder) + " " + (relativeTop - scaledHeight + topBorder / 2) + xorDecode("");
                        }
                    } else if (view instanceof CssBlockView || view instanceof TableView) {
                        Object tableBorder = findTableBorder(view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 2;
                                }
                                operators += (tableBorderWidth - 1) + xorDecode("") + "" + " " + relativeLeft + " " + relativeTop + xorDecode("") + relativeLeft + " " + (relativeTop - scaledHeight) + xorDecode("");
                            }
                        }
                    }
                    // Right edge
                    String rightBorderStyle = CssUtils.getRightBorderStyle(view.getAttributes());
                    if (rightBorderStyle == null) {
                        rightBorderStyle = xorDecode("");
                    }
                    Color rightOutlineColor = CssUtils.getRightBorderColor(view.getElement(), view.getAttributes());
                    if (rightOutlineColor != null && rightOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(rightOutlineColor);
                    }
                    if (rightBorder > 0 && rightBorderStyle.equalsIgnoreCase(xorDecode("")) == false && rightBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        if (!skipBorders) {
                            // The right edge sits at relativeLeft plus the scaled width. The
                            // skipBorders variant moves it inward by rightBorder and trims its
                            // ends like the left edge.
                            operators += (rightBorder - 0.5) + xorDecode("") + "" + " " + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width) + " " + relativeTop + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width) + " " + (relativeTop - scaledHeight) + xorDecode("");
                        } else {
                            operators += rightBorder + xorDecode("") + "" + " " + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width - rightBorder) + " " + (relativeTop - topBorder / 2) + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width - rightBorder) + " " + (relativeTop - scaledHeight + topBorder / 2) + xorDecode("");
                        }
                    } else if (view instanceof CssBlockView || view instanceof TableView) {
                        Object tableBorder = findTableBorder(view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 2;
                                }
                                operators += (tableBorderWidth - 1) + xorDecode("") + "" + " " + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width) + " " + relativeTop + xorDecode("") + (relativeLeft + PdfContentBuilder.getDocument(parentRenderer).scale * documentPosition.width) + " " + (relativeTop - scaledHeight) + xorDecode("");
                            }
                        }
                    }
                }
            }
            // The accumulated operators are returned with one trailing literal. aStream holds
            // nothing else, so the result is exactly operators plus that literal.
            return aStream.append(operators).append(xorDecode("")).toString();
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a framed object for this.view within this.bounds. Positive border widths are halved
     * as floats, tables get extra offsets and cell spacing, an optional box path is added, and a
     * background rectangle is drawn before the edges. The wrapper records the operators' byte
     * length, and any Throwable yields an empty string.
     */
    String buildOperator() {
        try {
            String streamHeader = Integer.toString(this.objectNumber) + xorDecode("");
            Object backgroundValue = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (backgroundValue == null) {
                backgroundValue = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
            }
            if (backgroundValue == null) {
                if (this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null) {
                    if (this.view.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR, this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR))) {
                        backgroundValue = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);
                    }
                }
            }
            String operators = "";
            float leftBorder = CssUtils.getLeftBorderWidth(this.view.getAttributes(), this.view.getElement());
            float topBorder = CssUtils.getTopBorderWidth(this.view.getAttributes(), this.view.getElement());
            float bottomBorder = CssUtils.getBottomBorderWidth(this.view.getAttributes(), this.view.getElement());
            float rightBorder = CssUtils.getRightBorderWidth(this.view.getAttributes(), this.view.getElement());
            // Halving means a CSS width of 4 becomes a stroke of 2. Later placement at topBorder/2
            // (here 1) from the edge keeps a stroke centred on its path entirely inside the box.
            // Zero and negative widths pass through unchanged.
            bottomBorder = bottomBorder > 0 ? bottomBorder / 2 : bottomBorder;
            topBorder = topBorder > 0 ? topBorder / 2 : topBorder;
            leftBorder = leftBorder > 0 ? leftBorder / 2 : leftBorder;
            rightBorder = rightBorder > 0 ? rightBorder / 2 : rightBorder;
            Color backgroundColor = (new BackgroundPainter(this.view.getAttributes(), ((HTMLDocument) this.view.getDocument()).getStyleSheet(), this.view)).backgroundColor;
            double relativeLeft = this.bounds.x * PdfContentBuilder.getDocument(parentRenderer).scale + this.pageFormat.getImageableX();
            // This matches buildCellStream's vertical flip, except that imageableY is not
            // truncated to an int here, so fractional margins shift the result slightly.
            double relativeTop = this.pageFormat.getImageableHeight() + (-this.pageFormat.getImageableY() + PdfContentBuilder.getDocument(parentRenderer).pageHeight - (this.pageFormat.getImageableHeight() + this.bounds.y * PdfContentBuilder.getDocument(parentRenderer).scale));
            double cellSpacing = 0.0;
            // A table's top edge is lowered by its scaled topOffset. Cell spacing comes from the
            // HTML cellspacing attribute parsed as an integer; a parse failure is swallowed and
            // leaves it at 0. Then 0 becomes 1, so cellspacing="0" and a missing attribute both
            // give 1 unless the reset below applies. Non-table views keep 0.
            if (this.view instanceof TableView) {
                relativeTop -= ((TableView) this.view).topOffset * PdfContentBuilder.getDocument(parentRenderer).scale;
                AttributeSet attrs = this.view.getElement().getAttributes();
                if (attrs.getAttribute(HTML.Attribute.CELLSPACING) != null) {
                    if (attrs.containsAttribute(HTML.Attribute.CELLSPACING, attrs.getAttribute(HTML.Attribute.CELLSPACING))) {
                        try {
                            cellSpacing = Integer.parseInt(attrs.getAttribute(HTML.Attribute.CELLSPACING).toString());
                        } catch (Throwable e) {}
                    }
                }
                if (cellSpacing == 0) {
                    cellSpacing = 1.0;
                }
                // The spacing is forced back to 0 when the element's attribute under the literal
                // key equals the literal. Failing that, the same key is tried on the view's
                // attribute set, and only then is its value compared.
                Object rootBorderWidth = this.view.getElement().getAttributes().getAttribute(xorDecode(""));
                if (rootBorderWidth != null && this.view.getElement().getAttributes().getAttribute(xorDecode("")).toString().equals(xorDecode(""))) {
                    cellSpacing = 0.0;
                } else if (this.view.getAttributes().getAttribute(xorDecode("")) != null) {
                    if (this.view.getAttributes().getAttribute(xorDecode("")).toString().equals(xorDecode(""))) {
                        cellSpacing = 0.0;
                    }
                }
            }
            // For tables, heightCorrection is the negative scaled sum of both offsets. Example:
            // topOffset 4, bottomOffset 6, scale 0.5 gives -5. Fill heights shrink by 5, and
            // bottom edges move up by 5 because each bottom y subtracts heightCorrection. This is
            // on top of the 2-unit top shift applied above.
            double heightCorrection = 0.0;
            if (this.view instanceof TableView) {
                heightCorrection = -((TableView) this.view).bottomOffset * PdfContentBuilder.getDocument(parentRenderer).scale - ((TableView) this.view).topOffset * PdfContentBuilder.getDocument(parentRenderer).scale;
            }
            // When CssUtils.needsBoxPath agrees, a rectangle with the box's scaled position and
            // size (height corrected for tables) is emitted before any colour.
            if (CssUtils.needsBoxPath(this.view, ((HTMLDocument) this.view.getDocument()).getStyleSheet())) {
                operators += relativeLeft + " " + relativeTop + " " + (PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + xorDecode("") + (this.bounds.height * PdfContentBuilder.getDocument(parentRenderer).scale + heightCorrection) + xorDecode("");
            }
            // The fill is inset by the halved borders plus half a unit, and its size by the
            // borders plus one unit. Example: halved borders of 1, scale 1, bounds 100 by 40 gives
            // origin (x+1.5, y-1.5) and size 97 by 37. The skipBorders variant insets the origin
            // by a fixed 1 unit.
            if (backgroundColor != null) {
                Color fillColor = ((HTMLDocument) this.view.getDocument()).getStyleSheet().stringToColor(backgroundValue.toString());
                operators += colorToRgbString(fillColor);
                if ((this.bounds.height * PdfContentBuilder.getDocument(parentRenderer).scale + cellSpacing + "").indexOf("") == -1) {
                    if (skipBorders) {
                        operators += xorDecode("") + (relativeLeft + 1.0) + " " + (relativeTop - 1.0) + " " + (PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width - leftBorder - rightBorder - 1.0) + xorDecode("") + (this.bounds.height * PdfContentBuilder.getDocument(parentRenderer).scale - topBorder - bottomBorder - 1.0 + heightCorrection) + xorDecode("");
                    } else {
                        operators += xorDecode("") + (relativeLeft + leftBorder + 0.5) + " " + (relativeTop - topBorder - 0.5) + " " + (PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width - rightBorder - leftBorder - 1.0) + xorDecode("") + (this.bounds.height * PdfContentBuilder.getDocument(parentRenderer).scale + heightCorrection - bottomBorder - topBorder - 1.0) + xorDecode("");
                    }
                }
            }
            // Cell spacing is added to both extents, so edges drawn from these values reach past
            // the bounds' right and bottom by that amount, while the fill above does not.
            double scaledHeight = this.bounds.height * PdfContentBuilder.getDocument(parentRenderer).scale + cellSpacing;
            double scaledWidth = PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width + cellSpacing;
            String heightString = scaledHeight + "";
            if (heightString.indexOf("") == -1) {
                Object attr = CssUtils.getBorderColor(this.view.getElement(), this.view.getAttributes());
                // Table cells without a usable border color use the table's border setting
                if (attr == null || attr == CssUtils.TRANSPARENT) {
                    if ((CssUtils.hasTag(this.view.getElement(), HTML.Tag.TD)) || (CssUtils.hasTag(this.view.getElement(), HTML.Tag.TH))) {
                        if (this.view.getElement().getParentElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.BORDER) != null) {
                            attr = Color.gray.brighter();
                        } else {
                            attr = this.view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                        }
                    }
                }
                double baseOffset = 0.0;
                if (attr == null) {
                    attr = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
                }
                if (attr != null) {
                    if (attr instanceof Color) {
                        operators = operators + colorToRgbString((Color) attr);
                    } else if (attr instanceof String) {
                        Color colorValue = ((HTMLDocument) this.view.getDocument()).getStyleSheet().stringToColor(attr.toString());
                        if (colorValue != null) {
                            operators += colorToRgbString(colorValue);
                        } else if (((String) attr).equalsIgnoreCase(xorDecode(""))) {
                            operators += colorToRgbString(Color.black);
                        } else {
                            operators += colorToRgbString(Color.white);
                        }
                    }
                }
                if (attr != null) {
                    // Top edge
                    String topBorderStyle = CssUtils.getTopBorderStyle(this.view.getAttributes());
                    if (topBorderStyle == null) {
                        topBorderStyle = xorDecode("");
                    }
                    Color topOutlineColor = CssUtils.getTopBorderColor(this.view.getElement(), this.view.getAttributes());
                    if (topOutlineColor != null && topOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(topOutlineColor);
                    }
                    if (topBorder > 0 && emptyMarker.equals(xorDecode("")) == false && topBorderStyle.equalsIgnoreCase(xorDecode("")) == false && topBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        if (!skipBorders) {
                            // baseOffset stays 0.0, so the stroke width is the halved CSS width,
                            // placed half of that below relativeTop. The skipBorders variant uses
                            // the same width and sits a full halved width down, moved left by
                            // leftBorder and shortened by leftBorder plus rightBorder.
                            operators += (topBorder - baseOffset) + xorDecode("") + "" + " " + relativeLeft + " " + (relativeTop - topBorder / 2.0F) + xorDecode("") + (relativeLeft + scaledWidth) + " " + (relativeTop - topBorder / 2.0F) + xorDecode("");
                        } else {
                            operators += topBorder + xorDecode("") + "" + " " + (relativeLeft - leftBorder) + " " + (relativeTop - topBorder) + xorDecode("") + (relativeLeft + scaledWidth - leftBorder - rightBorder) + " " + (relativeTop - topBorder) + xorDecode("");
                        }
                    } else if (this.view instanceof CssBlockView || this.view instanceof TableView) {
                        Object tableBorder = findTableBorder(this.view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                // Here a block view's table border above 2 is cut to 1, not 2 as
                                // in the other builders, which makes the fallback stroke
                                // zero-width. Example: border 3 on a TableView gives lineWidth 2,
                                // and the line runs from relativeLeft-1 to
                                // relativeLeft+scaledWidth+1 so its ends overlap the vertical
                                // fallbacks.
                                if (this.view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 1;
                                }
                                float lineWidth = tableBorderWidth - 1;
                                operators += lineWidth + xorDecode("") + "" + " " + (relativeLeft - lineWidth / 2.0F) + " " + relativeTop + xorDecode("") + (relativeLeft + scaledWidth + lineWidth / 2.0F) + " " + relativeTop + xorDecode("");
                            }
                        }
                    }
                    // Bottom edge
                    String bottomBorderStyle = CssUtils.getBottomBorderStyle(this.view.getAttributes());
                    if (bottomBorderStyle == null) {
                        bottomBorderStyle = xorDecode("");
                    }
                    Color bottomOutlineColor = CssUtils.getBottomBorderColor(this.view.getElement(), this.view.getAttributes());
                    if (bottomOutlineColor != null && bottomOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(bottomOutlineColor);
                    }
                    if (bottomBorder > 0 && emptyMarker.equals(xorDecode("")) == false && bottomBorderStyle.equalsIgnoreCase(xorDecode("")) == false && bottomBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        if (!skipBorders) {
                            // The bottom y is relativeTop minus scaledHeight, moved up by the
                            // table correction, then half the halved width inward, so the stroke
                            // stays inside the box's corrected bottom.
                            operators += (bottomBorder - baseOffset) + xorDecode("") + "" + " " + relativeLeft + " " + (relativeTop - scaledHeight - heightCorrection + bottomBorder / 2.0F) + xorDecode("") + (relativeLeft + scaledWidth) + " " + (relativeTop - scaledHeight - heightCorrection + bottomBorder / 2.0F) + xorDecode("");
                        } else {
                            operators += (bottomBorder - 1.0F) + xorDecode("") + "" + " " + (relativeLeft - leftBorder) + " " + (relativeTop - scaledHeight + bottomBorder - heightCorrection) + xorDecode("") + (relativeLeft + scaledWidth - leftBorder - rightBorder) + " " + (relativeTop - scaledHeight + bottomBorder - heightCorrection) + xorDecode("");
                        }
                    } else if (this.view instanceof CssBlockView || this.view instanceof TableView) {
                        Object tableBorder = findTableBorder(this.view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (this.view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 1;
                                }
                                float lineWidth = tableBorderWidth - 1;
                                // The bottom fallback mirrors the top one: the same cap to 1 for
                                // blocks, and ends extended by half the line width, at the
                                // corrected bottom y.
                                operators += lineWidth + xorDecode("") + "" + " " + (relativeLeft - lineWidth / 2.0F) + " " + (relativeTop - scaledHeight - heightCorrection) + xorDecode("") + (relativeLeft + scaledWidth + lineWidth / 2.0F) + " " + (relativeTop - scaledHeight - heightCorrection) + xorDecode("");
                            }
                        }
                    }
                    // Left edge
                    String leftBorderStyle = CssUtils.getLeftBorderStyle(this.view.getAttributes());
                    if (leftBorderStyle == null) {
                        leftBorderStyle = xorDecode("");
                    }
                    Color leftOutlineColor = CssUtils.getLeftBorderColor(this.view.getElement(), this.view.getAttributes());
                    if (leftOutlineColor != null && leftOutlineColor != CssUtils.TRANSPARENT) {
                        operators = operators + colorToRgbString(leftOutlineColor);
                    }
                    if (leftBorder > 0 && leftBorderStyle.equalsIgnoreCase(xorDecode("")) == false && leftBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        if (!skipBorders) {
                            // The left stroke is centred half its width inside relativeLeft. It
                            // runs from the top edge's centre line to the bottom edge's centre
                            // line, so it meets the horizontal strokes at their middles rather
                            // than overlapping their full thickness.
                            operators += (leftBorder - baseOffset) + xorDecode("") + "" + " " + (relativeLeft + leftBorder / 2.0F) + " " + (relativeTop - topBorder / 2.0F) + xorDecode("") + (relativeLeft + leftBorder / 2.0F) + " " + (relativeTop - scaledHeight - heightCorrection + bottomBorder / 2.0F) + xorDecode("");
                        } else {
                            operators += (leftBorder - 1.0F) + xorDecode("") + "" + " " + (relativeLeft - leftBorder) + " " + (relativeTop - topBorder / 2.0F) + xorDecode("") + (relativeLeft - leftBorder) + " " + (relativeTop - scaledHeight + topBorder / 2.0F - heightCorrection) + xorDecode("");
                        }
                    } else if (this.view instanceof CssBlockView || this.view instanceof TableView) {
                        Object tableBorder = findTableBorder(this.view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (this.view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 1;
                                }
                                // The left fallback is drawn exactly at relativeLeft over the
                                // corrected height. Unlike the horizontal fallbacks, its ends are
                                // not extended.
                                operators += (tableBorderWidth - 1) + xorDecode("") + "" + " " + relativeLeft + " " + relativeTop + xorDecode("") + relativeLeft + " " + (relativeTop - scaledHeight - heightCorrection) + xorDecode("");
                            }
                        }
                    }
                    // Right edge
                    String rightBorderStyle = CssUtils.getRightBorderStyle(this.view.getAttributes());
                    if (rightBorderStyle == null) {
                        rightBorderStyle = xorDecode("");
                    }
                    Color rightOutlineColor = CssUtils.getRightBorderColor(this.view.getElement(), this.view.getAttributes());
                    if (rightOutlineColor != null && rightOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(rightOutlineColor);
                    }
                    if (rightBorder > 0 && rightBorderStyle.equalsIgnoreCase(xorDecode("")) == false && rightBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        if (!skipBorders) {
                            // The right stroke is centred half its width inside relativeLeft plus
                            // scaledWidth. Because scaledWidth includes cell spacing, it lands
                            // that far right of the bounds.
                            operators += (rightBorder - baseOffset) + xorDecode("") + "" + " " + (relativeLeft + scaledWidth - rightBorder / 2.0F) + " " + (relativeTop - topBorder / 2.0F) + xorDecode("") + (relativeLeft + scaledWidth - rightBorder / 2.0F) + " " + (relativeTop - scaledHeight - heightCorrection + bottomBorder / 2.0F) + xorDecode("");
                        } else {
                            operators += rightBorder + xorDecode("") + "" + " " + (relativeLeft + scaledWidth - rightBorder) + " " + (relativeTop - topBorder / 2.0F) + xorDecode("") + (relativeLeft + scaledWidth - rightBorder) + " " + (relativeTop - scaledHeight + topBorder / 2.0F - heightCorrection) + xorDecode("");
                        }
                    } else if (this.view instanceof CssBlockView || this.view instanceof TableView) {
                        Object tableBorder = findTableBorder(this.view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (this.view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 1;
                                }
                                // The right fallback sits exactly at relativeLeft plus scaledWidth
                                // over the corrected height, mirroring the left fallback.
                                operators += (tableBorderWidth - 1) + xorDecode("") + "" + " " + (relativeLeft + scaledWidth) + " " + relativeTop + xorDecode("") + (relativeLeft + scaledWidth) + " " + (relativeTop - scaledHeight - heightCorrection) + xorDecode("");
                            }
                        }
                    }
                }
            }
            operators += xorDecode("");

            String streamPrefix = operators;
            // The length is the operator text's byte count in the platform default charset, not
            // its character count, and it covers only the operators, not the literals wrapped
            // around them. The output order is header with object number, length, opening literal,
            // operators, closing literals.
            String lengthPart = streamHeader + xorDecode("") + streamPrefix.getBytes().length + xorDecode("");
            String body = lengthPart + xorDecode("") + streamPrefix + xorDecode("");
            return body + xorDecode("");
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a framed object for this.view using whole-number origin coordinates and CSS widths
     * reduced by one. The background colour is written directly, without colorToRgbString, so it
     * skips alpha blending and never flips ExportState.toggleState. skipBorders is ignored, and
     * leftCorrection and topCorrection stay 0 throughout.
     */
    String buildBoxStream() {
        try {
            String streamHeader = Integer.toString(this.objectNumber) + xorDecode("");
            // The origin uses the same flip as buildCellStream, including the int truncation of
            // imageableY, and then rounds it to the nearest integer. The edge code below mixes
            // this integer origin with unrounded scaled widths and heights.
            int originX = (int) Math.round(this.bounds.x * PdfContentBuilder.getDocument(parentRenderer).scale + this.pageFormat.getImageableX());
            int originY = (int) Math.round(this.pageFormat.getImageableHeight() + (-(int) this.pageFormat.getImageableY() + PdfContentBuilder.getDocument(parentRenderer).pageHeight - (this.pageFormat.getImageableHeight() + this.bounds.y * PdfContentBuilder.getDocument(parentRenderer).scale)));
            int leftCorrection = 0;
            int topCorrection = 0;
            Object backgroundValue = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (backgroundValue == null) {
                backgroundValue = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
            }
            if (backgroundValue == null) {
                if (this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null) {
                    if (this.view.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR, this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR))) {
                        backgroundValue = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);
                    }
                }
            }
            String operators = "";
            // The colour is parsed from the background value only when one was found, so a missing
            // background skips the fill instead of failing.
            Color backgroundColor = backgroundValue == null ? null : ((HTMLDocument) this.view.getDocument()).getStyleSheet().stringToColor(backgroundValue.toString());
            if (backgroundColor != null) {
                // Each channel is scaled to the range 0 to 1. Example: (255, 128, 0) gives 1.0,
                // about 0.502 and 0.0. The triple is written twice, in the same layout
                // colorToRgbString uses.
                double red = (double) backgroundColor.getRed() / 255;
                double green = (double) backgroundColor.getGreen() / 255;
                double blue = (double) backgroundColor.getBlue() / 255;
                operators += "" + red + " " + green + " " + blue + xorDecode("") + red + " " + green + " " + blue + xorDecode("");

                // Each positive fill-inset width loses one unit before use, so a 1-unit border
                // leaves the fill touching the box edge.
                int topBorder = CssUtils.getTopBorderWidth(this.view.getAttributes(), this.view.getElement());
                if (topBorder > 0) {
                    topBorder--;
                }
                int bottomBorder = CssUtils.getBottomBorderWidth(this.view.getAttributes(), this.view.getElement());
                if (bottomBorder > 0) {
                    bottomBorder--;
                }
                int leftBorder = CssUtils.getLeftBorderWidth(this.view.getAttributes(), this.view.getElement());
                if (leftBorder > 0) {
                    leftBorder--;
                }

                int position = (this.bounds.height * PdfContentBuilder.getDocument(parentRenderer).scale + "").indexOf("");
                if (position == -1) {
                    // Top and bottom insets are subtracted before scaling, while the left inset is
                    // subtracted after. Example: bounds 100 by 40, scale 0.5, borders 3 reduced to
                    // 2 gives width round(50 - 2) = 48 and height round(36 * 0.5) = 18. The right
                    // border is not subtracted from the width.
                    operators += xorDecode("") + (originX + leftBorder) + " " + (originY - topBorder) + " " + Math.round(PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width - leftCorrection - leftBorder) + xorDecode("") + Math.round((this.bounds.height - topBorder - bottomBorder) * PdfContentBuilder.getDocument(parentRenderer).scale) + xorDecode("");
                }
            }

            double scaledHeight = this.bounds.height * PdfContentBuilder.getDocument(parentRenderer).scale;
            String heightString = scaledHeight + "";
            if (heightString.indexOf("") == -1) {
                Object attr = CssUtils.getBorderColor(this.view.getElement(), this.view.getAttributes());
                // Table cells without an own border color use the table's border setting
                if (attr == null && ((CssUtils.hasTag(this.view.getElement(), HTML.Tag.TD)) || (CssUtils.hasTag(this.view.getElement(), HTML.Tag.TH)))) {
                    if (this.view.getElement().getParentElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.BORDER) != null) {
                        attr = Color.gray.brighter();
                    } else {
                        attr = this.view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                    }
                }
                if (attr == null) {
                    attr = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
                }
                if (attr != null) {
                    if (attr instanceof Color) {
                        operators = operators + colorToRgbString((Color) attr);
                    } else if (attr instanceof String) {
                        Color colorValue = ((HTMLDocument) this.view.getDocument()).getStyleSheet().stringToColor(attr.toString());
                        if (colorValue != null) {
                            operators += colorToRgbString(colorValue);
                        } else if (((String) attr).equalsIgnoreCase(xorDecode(""))) {
                            operators += colorToRgbString(Color.black);
                        } else {
                            operators += colorToRgbString(Color.white);
                        }
                    }
                }
                if (attr != null) {
                    // Top edge
                    int topWidth = CssUtils.getTopBorderWidth(this.view.getAttributes(), this.view.getElement());
                    String topBorderStyle = CssUtils.getTopBorderStyle(this.view.getAttributes());
                    if (topBorderStyle == null) {
                        topBorderStyle = xorDecode("");
                    }
                    Color topOutlineColor = CssUtils.getTopBorderColor(this.view.getElement(), this.view.getAttributes());
                    if (topOutlineColor != null && topOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(topOutlineColor);
                    }
                    // The stroke is one less than the CSS width, drawn exactly at originY.
                    // topWidth is decremented only when this branch runs, and the left and right
                    // edges later reuse that value.
                    if (topWidth > 0 && emptyMarker.equals(xorDecode("")) == false && topBorderStyle.equalsIgnoreCase(xorDecode("")) == false && topBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        topWidth--;
                        operators += topWidth + xorDecode("") + "" + " " + originX + " " + originY + xorDecode("") + (originX + PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + " " + originY + xorDecode("");
                    } else if (this.view instanceof CssBlockView || this.view instanceof TableView) {
                        Object tableBorder = findTableBorder(this.view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (this.view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 2;
                                }
                                // The fallback top line ends at the rounded right x. Blocks cap at
                                // 2 here, so the stroke is at most 1 unit.
                                operators += (tableBorderWidth - 1) + xorDecode("") + "" + " " + originX + " " + originY + xorDecode("") + (int) Math.round(originX + PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + " " + originY + xorDecode("");
                            }
                        }
                    }
                    // Bottom edge
                    int bottomWidth = CssUtils.getBottomBorderWidth(this.view.getAttributes(), this.view.getElement());
                    String bottomBorderStyle = CssUtils.getBottomBorderStyle(this.view.getAttributes());
                    if (bottomBorderStyle == null) {
                        bottomBorderStyle = xorDecode("");
                    }
                    Color bottomOutlineColor = CssUtils.getBottomBorderColor(this.view.getElement(), this.view.getAttributes());
                    if (bottomOutlineColor != null && bottomOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(bottomOutlineColor);
                    }
                    if (bottomWidth > 0 && emptyMarker.equals(xorDecode("")) == false && bottomBorderStyle.equalsIgnoreCase(xorDecode("")) == false && bottomBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        bottomWidth--;
                        // The bottom edge lies scaledHeight below originY, a double, so its y may
                        // be fractional even though the origin was rounded.
                        operators += bottomWidth + xorDecode("") + "" + " " + originX + " " + (originY - scaledHeight) + xorDecode("") + (int) Math.round(originX + PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + " " + (originY - scaledHeight) + xorDecode("");
                    } else if (this.view instanceof CssBlockView || this.view instanceof TableView) {
                        Object tableBorder = findTableBorder(this.view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (this.view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 2;
                                }
                                // topCorrection is 0, so the rounded y is simply originY minus
                                // scaledHeight.
                                operators += (tableBorderWidth - 1) + xorDecode("") + "" + " " + originX + " " + Math.round(originY - scaledHeight + topCorrection) + xorDecode("") + (int) Math.round(originX + PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + " " + Math.round(originY - scaledHeight + topCorrection) + xorDecode("");
                            }
                        }
                    }
                    // Left edge
                    int leftWidth = CssUtils.getLeftBorderWidth(this.view.getAttributes(), this.view.getElement());
                    String leftBorderStyle = CssUtils.getLeftBorderStyle(this.view.getAttributes());
                    if (leftBorderStyle == null) {
                        leftBorderStyle = xorDecode("");
                    }
                    Color leftOutlineColor = CssUtils.getLeftBorderColor(this.view.getElement(), this.view.getAttributes());
                    if (leftOutlineColor != null && leftOutlineColor != CssUtils.TRANSPARENT) {
                        operators = operators + colorToRgbString(leftOutlineColor);
                    }
                    if (leftWidth > 0 && leftBorderStyle.equalsIgnoreCase(xorDecode("")) == false && leftBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        // The left stroke sticks out past the top and bottom by half of (width +
                        // 0.5). Example: a CSS top width of 3 drawn above leaves topWidth at 2, so
                        // the line starts 1.25 above originY. If the top used the fallback
                        // instead, topWidth keeps its undecremented value; a width of 0 gives
                        // 0.25.
                        operators += (leftWidth - 1) + xorDecode("") + "" + " " + originX + " " + (originY + (topWidth + 0.5) / 2.0) + xorDecode("") + originX + " " + (originY + topCorrection + -scaledHeight - (bottomWidth + 0.5) / 2.0) + xorDecode("");
                    } else if (this.view instanceof CssBlockView || this.view instanceof TableView) {
                        Object tableBorder = findTableBorder(this.view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (this.view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 2;
                                }
                                float lineWidth = tableBorderWidth - 1;
                                // The fallback extends each end by half of (lineWidth + 0.5) and
                                // rounds both y values to whole numbers.
                                operators += lineWidth + xorDecode("") + "" + " " + originX + " " + Math.round(originY + (lineWidth + 0.5) / 2.0) + xorDecode("") + originX + " " + Math.round(originY + topCorrection + -scaledHeight - (lineWidth + 0.5) / 2.0) + xorDecode("");
                            }
                        }
                    }
                    // Right edge
                    int rightWidth = CssUtils.getRightBorderWidth(this.view.getAttributes(), this.view.getElement());
                    String rightBorderStyle = CssUtils.getRightBorderStyle(this.view.getAttributes());
                    if (rightBorderStyle == null) {
                        rightBorderStyle = xorDecode("");
                    }
                    Color rightOutlineColor = CssUtils.getRightBorderColor(this.view.getElement(), this.view.getAttributes());
                    if (rightOutlineColor != null && rightOutlineColor != CssUtils.TRANSPARENT) {
                        operators += colorToRgbString(rightOutlineColor);
                    }
                    if (rightWidth > 0 && rightBorderStyle.equalsIgnoreCase(xorDecode("")) == false && rightBorderStyle.equalsIgnoreCase(xorDecode("")) == false) {
                        // The right edge is at originX plus the scaled width, with end extensions
                        // computed from topWidth and bottomWidth like the left edge.
                        operators += (rightWidth - 1) + xorDecode("") + "" + " " + (originX + PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + " " + (originY + (topWidth + 0.5) / 2.0) + xorDecode("") + (originX + PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + " " + (originY + topCorrection - scaledHeight - (bottomWidth + 0.5) / 2.0) + xorDecode("");
                    } else if (this.view instanceof CssBlockView || this.view instanceof TableView) {
                        Object tableBorder = findTableBorder(this.view);
                        if (tableBorder != null) {
                            float tableBorderWidth = CssUtils.parseLength(tableBorder.toString());
                            if (tableBorderWidth > 0) {
                                if (this.view instanceof CssBlockView && tableBorderWidth > 2) {
                                    tableBorderWidth = 2;
                                }
                                float lineWidth = tableBorderWidth - 1;
                                // The right fallback rounds its x and both y values, matching the
                                // left fallback's extension rule.
                                operators += lineWidth + xorDecode("") + "" + " " + (int) Math.round(originX + PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + " " + Math.round(originY + (lineWidth + 0.5) / 2.0) + xorDecode("") + (int) Math.round(originX + PdfContentBuilder.getDocument(parentRenderer).scale * this.bounds.width) + " " + Math.round(originY + topCorrection - scaledHeight - (lineWidth + 0.5) / 2.0) + xorDecode("");
                            }
                        }
                    }
                }
            }
            operators += xorDecode("");

            String streamPrefix = operators;
            // The framing matches buildOperator: the default-charset byte length of the operators
            // only, followed by the wrapped operator text.
            String lengthPart = streamHeader + xorDecode("") + streamPrefix.getBytes().length + xorDecode("");
            String body = lengthPart + xorDecode("") + streamPrefix + xorDecode("");
            return body + xorDecode("");
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    // HTML border of the view (or of its table for block views), or null when a CSS border setting overrides it
    private static Object findTableBorder(View view) {
        Object border;
        if (view instanceof CssBlockView) {
            border = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
        } else {
            border = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            if (border == null) {
                border = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
            }
        }
        if (CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER) != null
                && ((String) CssUtils.getCssValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(xorDecode(""))) {
            if (view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                return null;
            }
            if (view instanceof CssBlockView && view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                return null;
            }
        }
        // The raw attribute value is returned unparsed; each caller turns it into a number with
        // CssUtils.parseLength.
        return border;
    }

    /**
     * Blends the alpha onto white: channel = (c*a + 255*(255-a)) / 255, with the sum cast to int
     * before the integer division. Example: black at alpha 128 gives 32385/255 = 127, written as
     * about 0.498. An opaque colour passes unchanged. The colour must be non-null. The triple is
     * written twice around literals.
     */
    public String colorToRgbString(Color color) {
        // Blend the color's alpha onto a white background
        Color backgroundColor = Color.white;
        double red = color.getRed() * color.getAlpha() + backgroundColor.getRed() * (255 - color.getAlpha());
        double green = color.getGreen() * color.getAlpha() + backgroundColor.getGreen() * (255 - color.getAlpha());
        double blue = color.getBlue() * color.getAlpha() + backgroundColor.getBlue() * (255 - color.getAlpha());
        Color correctedColor = new Color((int) red / 255, (int) green / 255, (int) blue / 255);
        double colorRed = (double) correctedColor.getRed() / 255;
        double colorGreen = (double) correctedColor.getGreen() / 255;
        double colorBlue = (double) correctedColor.getBlue() / 255;
        String colorString = "" + colorRed + " " + colorGreen + " " + colorBlue + xorDecode("") + colorRed + " " + colorGreen + " " + colorBlue + xorDecode("");
        // Every call flips the shared static ExportState.toggleState while HtmlEditor.toggleMode
        // is nonzero. Its final value therefore depends on whether an odd or even number of
        // colours was emitted across all instances.
        if (HtmlEditor.toggleMode != 0) {
            ExportState.toggleState = !ExportState.toggleState;
        }
        return colorString;
    }
    
    /**
     * Returns an empty string unchanged; without this check, the do-while would read index 0 of an
     * empty array. Otherwise, each character is XORed with a key chosen from five fixed values by
     * index modulo 5, on a copied array. Applying it twice restores the input.
     */
    private static String xorDecode(String str) {
        if (str.isEmpty()) return str;
        char[] chars = str.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }    
}
