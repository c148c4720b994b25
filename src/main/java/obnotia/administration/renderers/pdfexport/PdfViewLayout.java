/*
 * Turns one laid-out line of an HTML view tree into the text of a PDF content-stream object, with
 * positions scaled by the export document's scale and flipped to page coordinates. The constructor
 * runs first: it walks the line's children, registers anchors, images, captured form-field images
 * and fonts with the shared render context, and records one resource id per child. buildOperator
 * then walks the same children for decorations (buildTextRunOps), an optional list marker, and
 * each child's text or image (buildBoxOps, which reads fontId and imageId set per child).
 * encodedLength sizes the assembled operators for the stream header.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.BaseUrlDocument;
import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.FormFieldView;
import obnotia.administration.renderers.ImageAwareView;
import obnotia.administration.renderers.PdfBoxView;
import obnotia.administration.renderers.PdfHiddenView;
import obnotia.administration.renderers.PdfSwitchView;

/**
 * Extends PdfTextRun, which supplies the view, bounds, pageFormat, streamNumber, fontId and
 * imageId used throughout this class without being declared here.
 */
class PdfViewLayout extends PdfTextRun {
    /**
     * One Integer per child view of the line, in child order, holding the font or image object
     * number that child draws with. The constructor adds exactly one entry on every path through
     * its loop, so buildOperator can read entry n for child n. The list marker uses entry 0 as its
     * font reference.
     */
    ArrayList resourceIds = new ArrayList();
    /**
     * The builder this line writes into. Through PdfContentBuilder.getDocument it also reaches the
     * export document state that all lines share: scale, fontEncoding, the resource maps and the
     * object counter.
     */
    private final PdfContentBuilder renderContext;
    /**
     * Set by buildBoxOps to the element of the last text child it rendered; images and captured
     * form fields leave it unchanged.
     */
    Element currentElement = null;

    /**
     * Returns the byte count the operator text will take once written, used as the stream length
     * in buildOperator. Most tokens count by their byte length at once. Text inside a segment is
     * instead collected in pendingString and, when a closing token arrives, counted after the same
     * encoding the renderer applies: encodeWith under one font encoding, the document's own
     * charset otherwise, then encodeBytes. Any failure, such as a null fontEncoding reaching
     * getBytes, is swallowed and the count so far is returned.
     */
    int encodedLength(String text) {
        int count = 0;
        try {
            // The delimiters are returned as tokens (third argument true), so the branches below
            // see separators as well as the text between them.
            StringTokenizer st = new StringTokenizer(text, decodeLiteral(""), true);
            boolean prevSpace = false;
            String prevToken = "";
            String pendingString = "";
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // This branch only fires while no segment is open, so a repeated token of this
                // kind is handled by the branches below instead.
                if (token.equals("") && !prevSpace) {
                    count += "".getBytes(decodeLiteral("")).length;
                    prevSpace = true;
                    pendingString = "";
                } else if ((token.equals("") && !prevToken.trim().endsWith(""))
                        || (token.equals("") && prevToken.trim().endsWith(decodeLiteral("")))) {
                    // End of a text run: encode the collected text
                    prevSpace = false;
                    byte[] bytes;
                    // Pending text is measured in the form it will be written. Under the encoding
                    // matched here it is converted through ExportState.encodeWith and then taken
                    // as bytes of a fixed charset; otherwise its bytes come from the document's
                    // font encoding. Either way encodeBytes produces the written form whose length
                    // is counted.
                    if (PdfContentBuilder.getDocument(renderContext).fontEncoding != null
                            && PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))) {
                        pendingString = ExportState.encodeWith(PdfContentBuilder.getDocument(renderContext), pendingString, view);
                        bytes = pendingString.getBytes(decodeLiteral(""));
                    } else {
                        bytes = pendingString.getBytes(PdfContentBuilder.getDocument(renderContext).fontEncoding);
                    }
                    count += ExportState.encodeBytes(PdfContentBuilder.getDocument(renderContext), bytes).length;
                    // Clearing pendingString keeps one segment's text from being counted again in
                    // the next; the closing token itself is then counted as is.
                    pendingString = "";
                    count += token.getBytes(decodeLiteral("")).length;
                } else {
                    // The token gets a literal appended before the suffix check. Only while a
                    // segment is open is it added to pendingString, possibly with its last
                    // character dropped. Outside a segment the bare token's bytes are counted at
                    // once.
                    String part = new StringBuffer().append(token).append("").toString();
                    if (prevSpace) {
                        if (part.endsWith("")) {
                            if (!part.endsWith(decodeLiteral(""))) {
                                part = part.substring(0, part.length() - 1);
                            }
                        }
                        pendingString = new StringBuffer().append(pendingString).append(part).toString();
                    } else {
                        count += token.getBytes(decodeLiteral("")).length;
                    }
                }
                // prevToken lets the closing test look at how the previous token ends after
                // trimming.
                prevToken = token;
            }
        } catch (Throwable ex) {
        }
        // Text still pending when the tokens run out was never added, so it is not part of the
        // returned count.
        return count;
    }

    /**
     * Registers every resource the line's children need before any operator is built, so the
     * object numbers written later already exist. For each child in order: a type-matched form
     * field records the current image id, and a link becomes an anchor. An image or a captured
     * form field becomes an image object; anything else is treated as text and mapped to a font
     * resource chosen by the document's fontEncoding. Exceptions from resource constructors
     * outside the inner try blocks propagate to the caller.
     */
    PdfViewLayout(PdfContentBuilder renderContext, View view, Rectangle allocation) {
        super(renderContext, view, allocation);
        this.renderContext = renderContext;
        // The counter is lowered here and raised again at the end, and streamNumber is read only
        // after every child resource has been added. This stream's object number is therefore one
        // above whatever value the child registrations leave behind.
        PdfContentBuilder.getDocument(renderContext).objectCounter--;
        // Running horizontal offset, in scaled units truncated to int, of all children already
        // visited; an anchor's left edge is the line's left edge plus this value.
        int shift = 0;
        for (int n = 0; n < view.getViewCount(); n++) {
            View itView = view.getView(n);
            Rectangle rectangle = (Rectangle) view.getChildAllocation(n, allocation);
            if (itView instanceof ImageAwareView && ((ImageAwareView) itView).getImage() != null) {
                int imageWidth = (int) (((ImageAwareView) itView).getImage().getWidth(PdfContentBuilder.getDocument(renderContext).editorPane)
                        * PdfContentBuilder.getDocument(renderContext).scale);
                if (imageWidth != 0
                        && (int) (((ImageAwareView) itView).getImage().getHeight(PdfContentBuilder.getDocument(renderContext).editorPane)
                        * PdfContentBuilder.getDocument(renderContext).scale) == 0) {
                }
            }
            // These form fields get no resource of their own. The id recorded is the context's
            // current image id at this point, and buildOperator skips these children when drawing.
            if (itView instanceof FormFieldView && ((FormFieldView) itView).isTypeMatch()) {
                resourceIds.add(new Integer(renderContext.currentImageId));
                continue;
            }
            AttributeSet attributeSet = itView.getElement().getAttributes();
            // A child inside an A element gets an anchor whether it carries HREF or NAME. Its HREF
            // also becomes a URL with three further URL resources only when CLASS equals the
            // decoded literal and is set on the anchor set itself; isDefined does not look through
            // resolving parents. Otherwise a plain anchor is added.
            if (attributeSet.getAttribute(HTML.Tag.A) != null) {
                Object str = ((AttributeSet) attributeSet.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF);
                if (str != null || ((AttributeSet) attributeSet.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.NAME) != null) {
                    AttributeSet anchorSet = (AttributeSet) attributeSet.getAttribute(HTML.Tag.A);
                    if (anchorSet.getAttribute(HTML.Attribute.CLASS) != null
                            && anchorSet.getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeLiteral(""))
                            && anchorSet.isDefined(HTML.Attribute.CLASS)
                            && anchorSet.containsAttribute(HTML.Attribute.CLASS, anchorSet.getAttribute(HTML.Attribute.CLASS))) {
                        // A missing HREF makes toString throw and a malformed one makes the URL
                        // constructor throw. Both land in the catch below, and because the anchor
                        // is created after the URL, no anchor is added for this child.
                        try {
                            URL url = new URL(anchorSet.getAttribute(HTML.Attribute.HREF).toString());
                            Rectangle rect = new Rectangle(rectangle);
                            PdfAnchorElement anchor = new PdfAnchorElement(renderContext, itView, rect);
                            // Left edge of the line in page units: allocation x times scale plus
                            // the page's imageable x, plus the box's left inset for PdfBoxView.
                            // For example allocation.x 100, scale 0.75 and imageable x 36 give
                            // 111, and with shift 40 the anchor starts at 151.
                            double x;
                            if (view instanceof PdfBoxView) {
                                x = allocation.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX()
                                        + ((PdfBoxView) view).getLeftInset() * PdfContentBuilder.getDocument(renderContext).scale;
                            } else {
                                x = allocation.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX();
                            }
                            anchor.offsetX = x + shift;
                            renderContext.addOperation(anchor);
                            renderContext.addOperation(new DefaultResource(renderContext));
                            renderContext.addOperation(new UrlResource(renderContext, url, decodeLiteral("")));
                            renderContext.addOperation(new CompressedUrlResource(renderContext, url));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else {
                        Rectangle rect = new Rectangle(rectangle);
                        PdfAnchorElement anchor = new PdfAnchorElement(renderContext, itView, rect);
                        double x;
                        if (view instanceof PdfBoxView) {
                            x = allocation.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX()
                                    + ((PdfBoxView) view).getLeftInset() * PdfContentBuilder.getDocument(renderContext).scale;
                        } else {
                            x = allocation.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX();
                        }
                        anchor.offsetX = x + shift;
                        renderContext.addOperation(anchor);
                    }
                }
            }
            // The width is added after the anchor is placed, so an anchor starts where its own
            // child begins. Casting back to int after each step drops fractions: two spans of 10.6
            // give 10 and then 20, not 21.2.
            shift = (int) ((float) shift + (float) PdfContentBuilder.getDocument(renderContext).measureSpan(itView));
            // Images share one object per URL: the first occurrence creates and caches an
            // ImageObject in imageObjects, and later ones reuse its imageNumber. An image without
            // a URL is keyed by its own object, so it is never shared. Images are fully handled
            // here and skip the font logic below.
            if (itView instanceof ImageAwareView) {
                URL imageURL = ((ImageAwareView) itView).getImageUrl();
                if (imageURL != null && !PdfContentBuilder.getDocument(renderContext).imageObjects.containsKey(imageURL)) {
                    ImageObject object1 = new ImageObject(renderContext, itView, rectangle);
                    renderContext.addOperation(object1);
                    PdfContentBuilder.getDocument(renderContext).imageObjects.put(imageURL, object1);
                    resourceIds.add(new Integer(object1.imageNumber));
                } else if (imageURL == null) {
                    ImageObject object1 = new ImageObject(renderContext, itView, rectangle);
                    renderContext.addOperation(object1);
                    try {
                        PdfContentBuilder.getDocument(renderContext).imageObjects.put(object1, object1);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    resourceIds.add(new Integer(object1.imageNumber));
                } else {
                    resourceIds.add(new Integer(((ImageObject) PdfContentBuilder.getDocument(renderContext).imageObjects.get(imageURL)).imageNumber));
                }
                continue;
            }
            // A form field that yields a captured image is embedded as a JPEG image object made
            // for this child alone. Its id is the context's current image id read right after the
            // object is added.
            if (itView instanceof FormFieldView && ((FormFieldView) itView).captureImage() != null) {
                renderContext.addOperation(new JpegImageObject(renderContext, itView, rectangle));
                resourceIds.add(new Integer(renderContext.currentImageId));
                continue;
            }
            // Text children get a font resource whose kind depends on the document's fontEncoding,
            // compared case-insensitively against decoded literals. A null encoding goes straight
            // to the fallback key.
            String fontProps = PdfContentBuilder.getDocument(renderContext).fontEncoding;
            // Under this encoding the whole document shares one text view stored under a fixed
            // key. The first text child creates it, together with its leaf object and an
            // EncodedFontSegment descriptor built from the parent line view and its allocation.
            // Later children only reuse its fontNumber.
            if (fontProps != null && fontProps.equalsIgnoreCase(decodeLiteral(""))) {
                if (PdfContentBuilder.getDocument(renderContext).styleResources.get(decodeLiteral("")) == null) {
                    PdfTextView pdfTextView = new PdfTextView(renderContext, itView, rectangle);
                    renderContext.addOperation(pdfTextView);
                    // The id stored is renderContext.currentFontId as it stands right after the
                    // new PdfTextView has been added.
                    resourceIds.add(new Integer(renderContext.currentFontId));
                    PdfObjectElement leaf = new PdfObjectElement(renderContext, itView, rectangle);
                    renderContext.addOperation(leaf);
                    pdfTextView.children.addElement(leaf);
                    leaf.descriptor = new EncodedFontSegment(renderContext, view, allocation);
                    renderContext.addOperation(leaf.descriptor);
                    PdfContentBuilder.getDocument(renderContext).styleResources.put(decodeLiteral(""), pdfTextView);
                    PdfContentBuilder.getDocument(renderContext).textViews.add(pdfTextView);
                    continue;
                }
                // Reusing an existing font also moves currentFontId to it, so code reading the
                // context's current font afterwards sees the font this child uses.
                resourceIds.add(new Integer(((PdfTextView) PdfContentBuilder.getDocument(renderContext).styleResources.get(decodeLiteral(""))).fontNumber));
                renderContext.currentFontId = ((PdfTextView) PdfContentBuilder.getDocument(renderContext).styleResources.get(decodeLiteral(""))).fontNumber;
                continue;
            }
            // For these three encodings fonts are keyed per style through buildKey, so children
            // with the same key share one PdfTextView and its font number.
            if (fontProps != null
                    && (PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))
                    || PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))
                    || PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral("")))) {
                ((HTMLDocument) itView.getDocument()).getStyleSheet().getFont(itView.getAttributes());
                fontProps = PdfContentBuilder.getDocument(renderContext).buildKey(itView);
                if (PdfContentBuilder.getDocument(renderContext).styleResources.get(fontProps) == null) {
                    PdfTextView pdfTextView = new PdfTextView(renderContext, itView, rectangle);
                    renderContext.addOperation(pdfTextView);
                    resourceIds.add(new Integer(renderContext.currentFontId));
                    // One encoding also needs a stream element, a leaf object, a FontViewSegment,
                    // an embedded FontResource and a LineCounterSegment whose length is the font
                    // data's byte count. The others attach descriptor, font and length object
                    // directly to the text view. If the first variant fails before its puts, the
                    // view stays in resourceIds and textViews while the key stays unmapped, so the
                    // next child with this key creates another view.
                    if (PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))) {
                        try {
                            pdfTextView.stream = new PdfStreamElement(renderContext, itView, rectangle);
                            renderContext.addOperation(pdfTextView.stream);
                            PdfObjectElement leaf = new PdfObjectElement(renderContext, itView, rectangle);
                            renderContext.addOperation(leaf);
                            pdfTextView.children.addElement(leaf);
                            leaf.descriptor = new FontViewSegment(renderContext, itView, allocation);
                            renderContext.addOperation(leaf.descriptor);
                            ((FontViewSegment) leaf.descriptor).font = new FontResource(renderContext, itView, allocation);
                            renderContext.addOperation(((FontViewSegment) leaf.descriptor).font);
                            ((FontViewSegment) leaf.descriptor).font.lengthObject = new LineCounterSegment(renderContext, itView, allocation);
                            ((FontViewSegment) leaf.descriptor).font.lengthObject.length = ((FontViewSegment) leaf.descriptor).font.data.length;
                            renderContext.addOperation(((FontViewSegment) leaf.descriptor).font.lengthObject);
                            // Both puts use the same key, so the second replaces the first and the
                            // map ends holding the PdfTextView that the reuse branch casts to.
                            PdfContentBuilder.getDocument(renderContext).styleResources.put(fontProps, ((FontViewSegment) leaf.descriptor).font);
                            PdfContentBuilder.getDocument(renderContext).styleResources.put(fontProps, pdfTextView);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else {
                        pdfTextView.descriptor = new FontViewSegment(renderContext, itView, allocation);
                        renderContext.addOperation(pdfTextView.descriptor);
                        pdfTextView.descriptor.font = new FontResource(renderContext, itView, allocation);
                        renderContext.addOperation(pdfTextView.descriptor.font);
                        pdfTextView.descriptor.font.lengthObject = new LineCounterSegment(renderContext, itView, allocation);
                        pdfTextView.descriptor.font.lengthObject.length = pdfTextView.descriptor.font.data.length;
                        renderContext.addOperation(pdfTextView.descriptor.font.lengthObject);
                        PdfContentBuilder.getDocument(renderContext).styleResources.put(fontProps, pdfTextView.descriptor.font);
                        PdfContentBuilder.getDocument(renderContext).styleResources.put(fontProps, pdfTextView);
                    }
                    PdfContentBuilder.getDocument(renderContext).textViews.add(pdfTextView);
                } else {
                    resourceIds.add(new Integer(((PdfTextView) PdfContentBuilder.getDocument(renderContext).styleResources.get(fontProps)).fontNumber));
                    renderContext.currentFontId = ((PdfTextView) PdfContentBuilder.getDocument(renderContext).styleResources.get(fontProps)).fontNumber;
                }
                continue;
            }
            // Any other encoding, including null, uses the fallback key and creates only a
            // PdfTextView, without a descriptor or embedded font.
            fontProps = PdfContentBuilder.getDocument(renderContext).buildFallbackKey(itView);
            if (PdfContentBuilder.getDocument(renderContext).styleResources.get(fontProps) == null) {
                PdfTextView pdfTextView = new PdfTextView(renderContext, itView, rectangle);
                renderContext.addOperation(pdfTextView);
                resourceIds.add(new Integer(renderContext.currentFontId));
                PdfContentBuilder.getDocument(renderContext).styleResources.put(fontProps, pdfTextView);
                PdfContentBuilder.getDocument(renderContext).textViews.add(pdfTextView);
            } else {
                resourceIds.add(new Integer(((PdfTextView) PdfContentBuilder.getDocument(renderContext).styleResources.get(fontProps)).fontNumber));
                renderContext.currentFontId = ((PdfTextView) PdfContentBuilder.getDocument(renderContext).styleResources.get(fontProps)).fontNumber;
            }
        }
        // Restores the counter lowered at the start; the value it now holds becomes this line's
        // object number written in the header.
        PdfContentBuilder.getDocument(renderContext).objectCounter++;
        this.streamNumber = PdfContentBuilder.getDocument(renderContext).objectCounter;
    }

    /**
     * Builds the complete stream object text for the line: a header with streamNumber, a length
     * from encodedLength, the operators, and closing literals. It works in phases over the
     * children: an optional width sum for right placement, a decoration pass, the list marker,
     * then the text and image pass. It depends on the constructor having filled resourceIds with
     * one entry per child. Any exception is printed and yields an empty string.
     */
    String buildOperator() {
        try {
            double x;
            // Same left edge as the constructor's anchor placement: scaled bounds.x plus imageable
            // x, plus the left inset for PdfBoxView.
            if (this.view instanceof PdfBoxView) {
                x = this.bounds.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX()
                        + ((PdfBoxView) this.view).getLeftInset() * PdfContentBuilder.getDocument(renderContext).scale;
            } else {
                x = this.bounds.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX();
            }
            // When the editor document carries this property set to Boolean.TRUE, the line moves 5
            // units left, but only when x exceeds 5; smaller values are left alone.
            Object property = PdfContentBuilder.getDocument(renderContext).editorPane.getDocument().getProperty(decodeLiteral(""));
            if (property != null && property.equals(Boolean.TRUE)) {
                if (x > 5.0D) {
                    x -= 5.0D;
                }
            }
            // Swing y grows downward and page y grows upward, so the top is flipped. The
            // expression reduces to pageHeight minus imageable y minus bounds.y times scale, with
            // imageable y cast to int. For example pageHeight 842, imageable y 36, bounds.y 100
            // and scale 0.75 give 731.
            int baseline = (int) (this.pageFormat.getImageableHeight() + (-(int) this.pageFormat.getImageableY()
                    + PdfContentBuilder.getDocument(renderContext).pageHeight
                    - (this.pageFormat.getImageableHeight() + this.bounds.y * PdfContentBuilder.getDocument(renderContext).scale)));
            // A collapsed, absolutely positioned switch view is placed at its scaled y without
            // flipping.
            if (this.view instanceof PdfSwitchView && ((PdfSwitchView) this.view).isCollapsed() && CssUtils.isAbsolute(this.view)) {
                baseline = (int) (this.bounds.y * PdfContentBuilder.getDocument(renderContext).scale);
            }
            Font font;
            // Metrics come from the first child only, so the line needs at least one child view;
            // otherwise getView(0) fails and the method returns an empty string.
            if (this.view.getView(0) instanceof LabelView) {
                font = ((LabelView) this.view.getView(0)).getFont();
            } else {
                font = ((HTMLDocument) this.view.getDocument()).getStyleSheet().getFont(this.view.getView(0).getAttributes());
            }
            FontMetrics fontMetrics = ((HTMLDocument) this.view.getDocument()).getStyleSheet().getFontMetrics(font);
            int lineHeight = (int) (fontMetrics.getHeight() * PdfContentBuilder.getDocument(renderContext).scale);
            // The text origin sits one scaled maximum ascent below the top: baseline 731, max
            // ascent 12 and scale 0.75 give 731 - 9 = 722. lineHeight is scaled the same way and
            // passed down as the lower edge textY + lineHeight.
            int textY = baseline - (int) (fontMetrics.getMaxAscent() * PdfContentBuilder.getDocument(renderContext).scale);
            // The header starts with this line's object number from the constructor.
            String header = new StringBuffer().append(Integer.toString(this.streamNumber)).append(decodeLiteral("")).toString();
            double xIndex = 0.0D;
            String line = "";
            // Right placement is used for floating views as well as right floats. List-item layout
            // places each child at its own allocated x instead of packing runs from the left. It
            // starts on only for list items under one font encoding, but can switch on later.
            boolean isRightFloat = CssUtils.isFloating(this.view) || CssUtils.isRightFloat(this.view);
            boolean listItemLayout = CssUtils.isListItem(this.view)
                    && PdfContentBuilder.getDocument(renderContext).fontEncoding != null
                    && PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""));
            double dx = 0.0D;
            // Total width of the runs, needed for right-aligned placement
            if (isRightFloat || listItemLayout) {
                // Sums the measured widths of all children that will be drawn. It skips images
                // whose scaled width or height truncates to 0, and hidden views, the same skips as
                // the drawing passes, so dx matches the width the runs will take.
                for (int n = 0; n < this.view.getViewCount(); n++) {
                    View itView = this.view.getView(n);
                    if (itView instanceof ImageAwareView && ((ImageAwareView) itView).getImage() != null) {
                        if ((int) (((ImageAwareView) itView).getImage().getWidth(PdfContentBuilder.getDocument(renderContext).editorPane)
                                * PdfContentBuilder.getDocument(renderContext).scale) == 0) {
                            continue;
                        }
                        if ((int) (((ImageAwareView) itView).getImage().getHeight(PdfContentBuilder.getDocument(renderContext).editorPane)
                                * PdfContentBuilder.getDocument(renderContext).scale) == 0) {
                            continue;
                        }
                    }
                    if (itView instanceof PdfHiddenView) {
                        continue;
                    }
                    try {
                        Rectangle childAllocation = (Rectangle) this.view.getChildAllocation(n, this.bounds);
                        dx += (double) (float) PdfContentBuilder.getDocument(renderContext).measureSpan(itView);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
            // Decoration pass: for each drawn child, buildTextRunOps emits its background, color
            // and text-decoration lines at the run's x. In right placement the first run starts at
            // the right edge minus dx. For example bounds.x 100, width 400, scale 0.75, imageable
            // x 36 and dx 120 give 75 + 300 - 120 + 36 = 291, and each later run starts further
            // right by the widths already placed.
            for (int n = 0; n < this.view.getViewCount(); n++) {
                View itView = this.view.getView(n);
                if (itView instanceof ImageAwareView && ((ImageAwareView) itView).getImage() != null) {
                    if ((int) (((ImageAwareView) itView).getImage().getWidth(PdfContentBuilder.getDocument(renderContext).editorPane)
                            * PdfContentBuilder.getDocument(renderContext).scale) == 0) {
                        continue;
                    }
                    if ((int) (((ImageAwareView) itView).getImage().getHeight(PdfContentBuilder.getDocument(renderContext).editorPane)
                            * PdfContentBuilder.getDocument(renderContext).scale) == 0) {
                        continue;
                    }
                }
                if (itView instanceof PdfHiddenView) {
                    continue;
                }
                try {
                    Rectangle rect2 = (Rectangle) this.view.getChildAllocation(n, this.bounds);
                    // A null child allocation is replaced by an empty rectangle so the width
                    // assignment below cannot fail.
                    if (rect2 == null) {
                        rect2 = new Rectangle(0, 0, 0, 0);
                    }
                    float currentResult = (float) PdfContentBuilder.getDocument(renderContext).measureSpan(itView);
                    if (currentResult > rect2.width * PdfContentBuilder.getDocument(renderContext).scale) {
                    }
                    // The allocation's width is overwritten with the measured width, truncated to
                    // int, before it is passed on.
                    rect2.width = (int) currentResult;
                    if (isRightFloat) {
                        line = new StringBuffer().append(line).append(buildTextRunOps(itView,
                                this.bounds.x * PdfContentBuilder.getDocument(renderContext).scale
                                + this.bounds.width * PdfContentBuilder.getDocument(renderContext).scale - dx
                                + this.pageFormat.getImageableX() + xIndex,
                                textY, currentResult, rect2, textY + lineHeight)).toString();
                    } else if (listItemLayout) {
                        line = new StringBuffer().append(line).append(buildTextRunOps(itView,
                                rect2.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX(),
                                textY, currentResult, rect2, textY + lineHeight)).toString();
                    } else {
                        line = new StringBuffer().append(line).append(buildTextRunOps(itView, x + xIndex,
                                textY, currentResult, rect2, textY + lineHeight)).toString();
                    }
                    // xIndex ends as the total width of the drawn runs, which the right-placement
                    // recomputation below relies on.
                    xIndex += (double) currentResult;
                    // A tab in any child's text switches list-item layout on for the rest of this
                    // call, and it is never switched back. Later children here, the trailing
                    // text-position setup and the positioning in the drawing pass all follow it.
                    if (!listItemLayout) {
                        listItemLayout = itView.getDocument().getText(itView.getStartOffset(),
                                itView.getEndOffset() - itView.getStartOffset()).indexOf("\t") != -1;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            // With the runs now measured, the right-placed start x is recomputed as the right edge
            // minus the total width, also subtracting the right inset for PdfBoxView. The marker
            // and the drawing pass use this x.
            if (isRightFloat) {
                if (this.view instanceof PdfBoxView) {
                    x = this.bounds.x * PdfContentBuilder.getDocument(renderContext).scale
                            + this.bounds.width * PdfContentBuilder.getDocument(renderContext).scale - xIndex
                            + this.pageFormat.getImageableX()
                            - ((PdfBoxView) this.view).rightInset() * PdfContentBuilder.getDocument(renderContext).scale;
                } else {
                    x = this.bounds.x * PdfContentBuilder.getDocument(renderContext).scale
                            + this.bounds.width * PdfContentBuilder.getDocument(renderContext).scale - xIndex
                            + this.pageFormat.getImageableX();
                }
            }
            // List item marker
            try {
                // The marker is drawn only on the line that starts its list item, found through
                // the document's list lookups at this view's start offset. Any failure in this
                // block, such as a document that is not a BaseUrlDocument, is printed and the line
                // is emitted without a marker.
                Element element = this.view.getElement();
                BaseUrlDocument document = (BaseUrlDocument) element.getDocument();
                Element listElement = document.findListElement(element.getStartOffset());
                Element itemElement = document.findListItemElement(element.getStartOffset());
                // Fixed 20-unit indent. In right placement x shifts left by this much, and the
                // marker is later positioned relative to the box's right edge.
                int markerIndent = 20;
                if (itemElement != null) {
                    boolean rightFloat = CssUtils.isRightFloat(this.view);
                    if (rightFloat) {
                        x -= (double) markerIndent;
                    }
                    decodeLiteral("");
                    View listView = CssUtils.findView(listElement, (JEditorPane) this.view.getContainer());
                    View itemView = CssUtils.findView(itemElement, (JEditorPane) this.view.getContainer());
                    Object listStyle = null;
                    if (itemElement.getStartOffset() == this.view.getStartOffset()) {
                        listStyle = listView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
                    }
                    // A list style equal to the decoded literal suppresses the marker. The default
                    // styleType depends on whether the list view carries a style. An explicit
                    // list-style-type on the list element, or failing that on this view, overrides
                    // it.
                    if (itemElement.getStartOffset() == this.view.getStartOffset()
                            && (listStyle == null || !listView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().equalsIgnoreCase(decodeLiteral("")))) {
                        String styleType;
                        if (listStyle == null) {
                            styleType = decodeLiteral("");
                        } else {
                            styleType = decodeLiteral("");
                        }
                        if (listElement.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null) {
                            styleType = listElement.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
                        } else if (this.view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null) {
                            styleType = this.view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
                        }
                        // The marker text starts from a choice among literals keyed by style type,
                        // and for two types also by font encoding. An item view with an inline
                        // style gets its own choice.
                        String marker = "";
                        if (styleType.equalsIgnoreCase(decodeLiteral(""))
                                && PdfContentBuilder.getDocument(renderContext).fontEncoding != null
                                && PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))) {
                            marker = "";
                        } else if (styleType.equalsIgnoreCase(decodeLiteral(""))
                                && PdfContentBuilder.getDocument(renderContext).fontEncoding != null
                                && PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))) {
                            marker = "";
                        } else if (styleType.equalsIgnoreCase(decodeLiteral(""))) {
                            marker = "";
                        } else if (itemView != null && CssUtils.hasInlineStyle(itemView, document.getStyleSheet())) {
                            marker = "";
                        }
                        // position counts the item's earlier siblings whose element name equals
                        // the decoded literal, so the item's number is start + position. For
                        // example START="3" with two such earlier items gives 5. An absent or
                        // unparsable START keeps 1, since the parse error is ignored.
                        int start = 1;
                        int position = 0;
                        for (int i = 0; i < listElement.getElementCount(); i++) {
                            Element sibling = listElement.getElement(i);
                            if (sibling == itemElement) {
                                break;
                            }
                            if (sibling.getName().equals(decodeLiteral(""))) {
                                position++;
                            }
                        }
                        // Ordered lists and one style type get a numeric marker, with a literal
                        // put before the number in right placement and after it otherwise.
                        if (CssUtils.hasTag(listElement, HTML.Tag.OL) || styleType.equalsIgnoreCase(decodeLiteral(""))) {
                            String startValue = (String) listElement.getAttributes().getAttribute(HTML.Attribute.START);
                            try {
                                if (startValue != null) {
                                    start = Integer.parseInt(startValue);
                                }
                            } catch (Throwable ex) {
                            }
                            marker = new StringBuffer().append(start + position).append("").toString();
                            if (rightFloat) {
                                marker = new StringBuffer().append("").append(marker).toString();
                            } else {
                                marker = new StringBuffer().append(marker).append("").toString();
                            }
                        }
                        // The list element's list-style-type, or else this view's, can replace the
                        // marker with a letter label (letterLabel), a roman label (romanLabel) or
                        // a number. Letter and roman labels also have upper-case variants, made
                        // with toUpperCase after the surrounding literal is added. A type matching
                        // none of the literals keeps the marker chosen above.
                        String markerType = "";
                        if (listElement.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null) {
                            markerType = listElement.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
                            if (markerType.equals(decodeLiteral(""))) {
                                marker = renderContext.letterLabel(start + position);
                                if (rightFloat) {
                                    marker = new StringBuffer().append("").append(marker).toString();
                                } else {
                                    marker = new StringBuffer().append(marker).append("").toString();
                                }
                            } else if (markerType.equals(decodeLiteral(""))) {
                                String label = renderContext.letterLabel(start + position);
                                if (rightFloat) {
                                    label = new StringBuffer().append("").append(label).toString();
                                } else {
                                    label = new StringBuffer().append(label).append("").toString();
                                }
                                marker = label.toUpperCase();
                            } else if (markerType.equals(decodeLiteral(""))) {
                                marker = renderContext.romanLabel(0, start + position);
                                if (rightFloat) {
                                    marker = new StringBuffer().append("").append(marker).toString();
                                } else {
                                    marker = new StringBuffer().append(marker).append("").toString();
                                }
                            } else if (markerType.equals(decodeLiteral(""))) {
                                String label = renderContext.romanLabel(0, start + position);
                                if (rightFloat) {
                                    label = new StringBuffer().append("").append(label).toString();
                                } else {
                                    label = new StringBuffer().append(label).append("").toString();
                                }
                                marker = label.toUpperCase();
                            } else if (markerType.equals(decodeLiteral(""))) {
                                marker = new StringBuffer().append(start + position).append("").toString();
                                if (rightFloat) {
                                    marker = new StringBuffer().append("").append(marker).toString();
                                } else {
                                    marker = new StringBuffer().append(marker).append("").toString();
                                }
                            }
                        } else if (this.view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null) {
                            markerType = this.view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
                            if (markerType.equals(decodeLiteral(""))) {
                                marker = renderContext.letterLabel(start + position);
                                if (rightFloat) {
                                    marker = new StringBuffer().append("").append(marker).toString();
                                } else {
                                    marker = new StringBuffer().append(marker).append("").toString();
                                }
                            } else if (markerType.equals(decodeLiteral(""))) {
                                String label = renderContext.letterLabel(start + position);
                                if (rightFloat) {
                                    label = new StringBuffer().append("").append(label).toString();
                                } else {
                                    label = new StringBuffer().append(label).append("").toString();
                                }
                                marker = label.toUpperCase();
                            } else if (markerType.equals(decodeLiteral(""))) {
                                marker = renderContext.romanLabel(0, start + position);
                                if (rightFloat) {
                                    marker = new StringBuffer().append("").append(marker).toString();
                                } else {
                                    marker = new StringBuffer().append(marker).append("").toString();
                                }
                            } else if (markerType.equals(decodeLiteral(""))) {
                                String label = renderContext.romanLabel(0, start + position);
                                if (rightFloat) {
                                    label = new StringBuffer().append("").append(label).toString();
                                } else {
                                    label = new StringBuffer().append(label).append("").toString();
                                }
                                marker = label.toUpperCase();
                            } else if (markerType.equals(decodeLiteral(""))) {
                                marker = new StringBuffer().append(start + position).append("").toString();
                                if (rightFloat) {
                                    marker = new StringBuffer().append("").append(marker).toString();
                                } else {
                                    marker = new StringBuffer().append(marker).append("").toString();
                                }
                            }
                        }
                        // Marker width is measured at size 10. For some types it is instead one
                        // literal glyph's width times the marker's length; for others 5 units of
                        // gap are added. The marker then ends at the line's start: markerX = x -
                        // markerWidth, so x 111 and width 19 give 92.
                        int markerWidth = PdfContentBuilder.getDocument(renderContext).measureText(marker, this.view, 10);
                        if (markerType == null) {
                            markerWidth += 5;
                        } else if (markerType.equals(decodeLiteral(""))) {
                            markerWidth = PdfContentBuilder.getDocument(renderContext).measureText("", this.view, 10) * marker.length();
                        } else if (markerType.equals(decodeLiteral(""))) {
                            markerWidth = PdfContentBuilder.getDocument(renderContext).measureText("", this.view, 10) * marker.length();
                        } else if (markerType.equals(decodeLiteral(""))) {
                            markerWidth += 5;
                        } else if (markerType.equals(decodeLiteral(""))) {
                            markerWidth += 5;
                        } else if (!markerType.equals(decodeLiteral(""))) {
                            markerWidth += 5;
                        } else {
                            markerWidth = PdfContentBuilder.getDocument(renderContext).measureText("", this.view, 10) * marker.length();
                        }
                        double fontSize = ((HTMLDocument) this.view.getDocument()).getStyleSheet()
                                .getFont(this.view.getAttributes()).getSize() * PdfContentBuilder.getDocument(renderContext).scale;
                        double markerX = x - markerWidth;
                        // In right placement the marker goes right of the box instead: the right
                        // edge plus markerWidth minus the 20-unit indent.
                        if (rightFloat) {
                            markerX = this.bounds.x * PdfContentBuilder.getDocument(renderContext).scale
                                    + this.bounds.width * PdfContentBuilder.getDocument(renderContext).scale
                                    + this.pageFormat.getImageableX() + markerWidth - markerIndent;
                        }
                        // One style is drawn as a small shape of size 3 anchored at markerX and
                        // textY + 3, rather than as text.
                        if (styleType.equals(decodeLiteral(""))) {
                            int size = 3;
                            line = new StringBuffer().append(line).append(size).append(decodeLiteral(""))
                                    .append((int) markerX).append(" ").append(textY + size).append(decodeLiteral(""))
                                    .append((int) (markerX + size)).append(" ").append(textY + size).append(decodeLiteral(""))
                                    .toString();
                            line = new StringBuffer().append(line).append(decodeLiteral("")).toString();
                        } else {
                            // Text markers use the first child's resource id as font reference, or
                            // currentFontId when the constructor recorded none. For one style the
                            // document's currentFontKey is also set from the first child's key, or
                            // the view's. The font size is the view's style-sheet size times
                            // scale, truncated to int.
                            if (styleType.equals(decodeLiteral(""))) {
                                int fontRef = renderContext.currentFontId;
                                if (!resourceIds.isEmpty()) {
                                    fontRef = (Integer) resourceIds.get(0);
                                    if (this.view.getView(0) != null) {
                                        PdfContentBuilder.getDocument(renderContext).currentFontKey =
                                                PdfContentBuilder.getDocument(renderContext).buildKey(this.view.getView(0));
                                    } else {
                                        PdfContentBuilder.getDocument(renderContext).currentFontKey =
                                                PdfContentBuilder.getDocument(renderContext).buildKey(this.view);
                                    }
                                }
                                line = new StringBuffer().append(line).append(decodeLiteral(""))
                                        .append((int) markerX).append(" ").append(textY).append(decodeLiteral(""))
                                        .append(fontRef).append(" ").append((int) fontSize).append(decodeLiteral("")).toString();
                            } else {
                                StringBuffer buffer = new StringBuffer().append(line).append(decodeLiteral(""))
                                        .append((int) markerX).append(" ").append(textY).append(decodeLiteral(""));
                                int fontRef;
                                if (resourceIds != null && resourceIds.size() > 0) {
                                    fontRef = (Integer) resourceIds.get(0);
                                } else {
                                    fontRef = renderContext.currentFontId;
                                }
                                line = buffer.append(fontRef).append(" ").append((int) fontSize).append(decodeLiteral("")).toString();
                            }
                            // Under one encoding the marker is converted with encodeText and
                            // rebuilt from its bytes in a fixed charset, matching how
                            // encodedLength counts such text. A charset error keeps the converted
                            // text.
                            if (PdfContentBuilder.getDocument(renderContext).fontEncoding != null
                                    && PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))) {
                                marker = ExportState.encodeText(PdfContentBuilder.getDocument(renderContext), marker);
                                try {
                                    marker = ExportState.bytesToString(marker.getBytes(decodeLiteral("")));
                                } catch (Exception ex) {
                                }
                                line = new StringBuffer().append(line).append("").append(marker).append(decodeLiteral("")).toString();
                            } else {
                                line = new StringBuffer().append(line).append("").append(marker).append(decodeLiteral("")).toString();
                            }
                            line = new StringBuffer().append(line).append(decodeLiteral("")).toString();
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Outside list-item layout all children share one text position starting at x, textY;
            // in list-item layout each child is positioned separately in the loop below.
            if (!listItemLayout) {
                line = new StringBuffer().append(line).append(decodeLiteral("")).append(x).append(" ").append(textY)
                        .append(decodeLiteral("")).toString();
            }
            float advance = 0.0F;
            // Drawing pass, with the same skips as before plus type-matched form fields. fontId
            // and imageId are set from entry n of resourceIds before buildBoxOps reads them, so
            // the list must stay aligned with child order.
            for (int n = 0; n < this.view.getViewCount(); n++) {
                View itView = this.view.getView(n);
                if (itView instanceof ImageAwareView && ((ImageAwareView) itView).getImage() != null) {
                    if ((int) (((ImageAwareView) itView).getImage().getWidth(PdfContentBuilder.getDocument(renderContext).editorPane)
                            * PdfContentBuilder.getDocument(renderContext).scale) == 0) {
                        continue;
                    }
                    if ((int) (((ImageAwareView) itView).getImage().getHeight(PdfContentBuilder.getDocument(renderContext).editorPane)
                            * PdfContentBuilder.getDocument(renderContext).scale) == 0) {
                        continue;
                    }
                }
                if (itView instanceof FormFieldView && ((FormFieldView) itView).isTypeMatch()) {
                    continue;
                }
                Rectangle childAllocation = (Rectangle) this.view.getChildAllocation(n, this.bounds);
                if (listItemLayout) {
                    line = new StringBuffer().append(line).append(decodeLiteral(""))
                            .append(childAllocation.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX())
                            .append(" ").append(textY).append(decodeLiteral("")).toString();
                }
                float spanWidth = (float) PdfContentBuilder.getDocument(renderContext).measureSpan(itView);
                this.fontId = (Integer) resourceIds.get(n);
                this.imageId = (Integer) resourceIds.get(n);
                // A collapsed switch view draws nothing and does not advance the running x.
                if (itView instanceof PdfSwitchView && ((PdfSwitchView) itView).isCollapsed()) {
                    continue;
                }
                // In list-item layout a child is drawn at its allocated x when that lies right of
                // the running position, otherwise at the running position, so a run never starts
                // left of where the previous one ended.
                if (!listItemLayout) {
                    line = new StringBuffer().append(line).append(buildBoxOps(itView, childAllocation, x + advance)).toString();
                } else if (childAllocation.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX() > x + advance) {
                    line = new StringBuffer().append(line).append(buildBoxOps(itView, childAllocation,
                            childAllocation.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX())).toString();
                } else {
                    line = new StringBuffer().append(line).append(buildBoxOps(itView, childAllocation, x + advance)).toString();
                }
                // The running x grows by the image's scaled span width or the form component's
                // scaled width, each truncated to int, and by the measured span for text.
                if (itView instanceof ImageAwareView) {
                    advance += (float) (int) (((ImageAwareView) itView).spanWidth * PdfContentBuilder.getDocument(renderContext).scale);
                } else if (itView instanceof FormFieldView && ((FormFieldView) itView).getComponent() != null) {
                    advance += (float) (int) (((FormFieldView) itView).getComponent().getWidth() * PdfContentBuilder.getDocument(renderContext).scale);
                } else {
                    advance += spanWidth;
                }
                if (listItemLayout) {
                    line = new StringBuffer().append(line).append(decodeLiteral("")).toString();
                }
            }
            if (!listItemLayout) {
                line = new StringBuffer().append(line).append(decodeLiteral("")).toString();
            }

            // The length placed between the header and the operators is computed by encodedLength
            // over the operators plus a trailing literal, not over the header or closing literals.
            String body = new String(new StringBuffer().append(header).append(decodeLiteral("")).append(encodedLength(new String(new StringBuffer().append(line).append("").toString()))).append(decodeLiteral("")).toString());

            body = new String(new StringBuffer().append(body).append(decodeLiteral("")).toString());

            body = new String(new StringBuffer().append(body).append(line).toString());

            body = new String(new StringBuffer().append(body).append(decodeLiteral("")).toString());

            return new String(new StringBuffer().append(body).append(decodeLiteral("")).toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the background, color and decoration operators for one text run; the glyphs
     * themselves come later from buildBoxOps. startX and width are the run's page-space x and
     * measured width, and y is the text origin from buildOperator. Any exception yields an empty
     * string.
     */
    String buildTextRunOps(View child, double startX, int y, double width, Rectangle rect1, int height1) {
        try {
            String prefix = "";
            Font baseFont;
            if (child instanceof LabelView) {
                baseFont = ((LabelView) child).getFont();
            } else {
                baseFont = ((HTMLDocument) child.getDocument()).getStyleSheet().getFont(child.getAttributes());
            }
            ((HTMLDocument) child.getDocument()).getStyleSheet().getFontMetrics(baseFont);
            PdfContentBuilder.getDocument(renderContext).measureSpan(child);
            Font scaledBaseFont = baseFont.deriveFont((float) (baseFont.getSize2D() * PdfContentBuilder.getDocument(renderContext).scale));
            ((HTMLDocument) child.getDocument()).getStyleSheet().getFontMetrics(scaledBaseFont);
            PdfContentBuilder.getDocument(renderContext).measureSpan(child);
            double runX = startX;
            Font font;
            if (child instanceof LabelView) {
                font = ((LabelView) child).getFont();
            } else {
                font = ((HTMLDocument) child.getDocument()).getStyleSheet().getFont(child.getAttributes());
            }
            Font finalScaledFont = font.deriveFont((float) (font.getSize2D() * PdfContentBuilder.getDocument(renderContext).scale));
            FontMetrics finalMetrics = ((HTMLDocument) child.getDocument()).getStyleSheet().getFontMetrics(finalScaledFont);
            // Ascent and descent come from the run's font scaled by the document scale. With scale
            // 0.75 a 12-point font is measured as a 9-point one, so both are already in page
            // units.
            int ascent = finalMetrics.getAscent();
            int descent = finalMetrics.getDescent();
            String suffix = "";
            boolean emptyImage = false;
            if (child instanceof ImageAwareView && ((ImageAwareView) child).getImage() != null) {
                if ((int) (((ImageAwareView) child).getImage().getWidth(PdfContentBuilder.getDocument(renderContext).editorPane)
                        * PdfContentBuilder.getDocument(renderContext).scale) != 0) {
                    if ((int) (((ImageAwareView) child).getImage().getHeight(PdfContentBuilder.getDocument(renderContext).editorPane)
                            * PdfContentBuilder.getDocument(renderContext).scale) == 0) {
                        emptyImage = true;
                    }
                } else {
                    emptyImage = true;
                }
            }
            if (child instanceof ImageAwareView && !emptyImage) {
                ((ImageAwareView) child).getImage();
            }
            String backgroundOps = "";
            // Only a background color set on the run's own attribute set counts, since isDefined
            // does not resolve through parent sets. It is drawn as a rectangle starting at runX, y
            // - descent, width wide and ascent + descent high.
            Object backgroundValue = child.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (backgroundValue != null && child.getAttributes().isDefined(CSS.Attribute.BACKGROUND_COLOR)
                    && child.getAttributes().containsAttribute(CSS.Attribute.BACKGROUND_COLOR, backgroundValue)) {
                Color backgroundColor = ((HTMLDocument) child.getDocument()).getStyleSheet().stringToColor(backgroundValue.toString());
                // Color channels are written as fractions of 255, each color twice with a
                // different literal after each copy: 255, 128, 0 becomes 1.0, about 0.502 and 0.0.
                double bgRed = backgroundColor.getRed() / 255.0;
                double bgGreen = backgroundColor.getGreen() / 255.0;
                double bgBlue = backgroundColor.getBlue() / 255.0;
                String background = new StringBuffer().append(backgroundOps).append("").append(bgRed).append(" ").append(bgGreen).append(" ")
                        .append(bgBlue).append(decodeLiteral("")).append(bgRed).append(" ").append(bgGreen).append(" ")
                        .append(bgBlue).append(decodeLiteral("")).toString();
                backgroundOps = new StringBuffer().append(background).append(decodeLiteral("")).append(runX).append(" ")
                        .append(y - descent).append(" ").append(width).append(" ").append(descent + ascent)
                        .append(decodeLiteral("")).toString();
            }
            // Text with no resolved foreground color is drawn black.
            Color fg3 = ((HTMLDocument) child.getElement().getDocument()).getForeground(child.getAttributes());
            if (fg3 == null) {
                fg3 = Color.black;
            }
            double red = fg3.getRed() / 255.0;
            double green = fg3.getGreen() / 255.0;
            double blue = fg3.getBlue() / 255.0;
            String decoratedOps = new StringBuffer().append(backgroundOps).append("").append(red).append(" ").append(green).append(" ").append(blue)
                    .append(decodeLiteral("")).append(red).append(" ").append(green).append(" ").append(blue)
                    .append(decodeLiteral("")).toString();
            // Decoration lines run from runX to (int)(runX + width): underline at y - 1, overline
            // at y + ascent - 2, and line-through at y + ascent/2 - 2 with integer division, so
            // ascent 9 puts it at y + 2. Overline and line-through compare the whole
            // text-decoration value to literals; underline and strike-through also follow
            // StyleConstants.
            if (StyleConstants.isUnderline(child.getAttributes())) {
                decoratedOps = new StringBuffer().append(decoratedOps).append(decodeLiteral("")).append(runX).append(" ").append(y - 1)
                        .append(decodeLiteral("")).append((int) (runX + width)).append(" ").append(y - 1)
                        .append(decodeLiteral("")).toString();
            }
            Object overlineValue = child.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION);
            boolean overline = overlineValue != null
                    && child.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase(decodeLiteral(""));
            if (overline) {
                decoratedOps = new StringBuffer().append(decoratedOps).append(decodeLiteral("")).append(runX).append(" ")
                        .append(y + ascent - 2).append(decodeLiteral("")).append((int) (runX + width)).append(" ")
                        .append(y + ascent - 2).append(decodeLiteral("")).toString();
            }
            Object lineThroughValue = child.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION);
            boolean lineThrough = lineThroughValue != null
                    && child.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase(decodeLiteral(""));
            if (lineThrough || StyleConstants.isStrikeThrough(child.getAttributes())) {
                decoratedOps = new StringBuffer().append(decoratedOps).append(decodeLiteral("")).append(runX).append(" ")
                        .append(y + ascent / 2 - 2).append(decodeLiteral("")).append((int) (runX + width)).append(" ")
                        .append(y + ascent / 2 - 2).append(decodeLiteral("")).toString();
            }

            String runOps = new String(new StringBuffer().append(decoratedOps).append(suffix).toString());

            return new String(new StringBuffer().append(prefix).append(runOps).toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the operators that draw one child, preceded by its fill color. Images and captured
     * form fields get an image placement; everything else gets a text show. It reads this.fontId
     * and this.imageId, which buildOperator sets for the child right before the call, and startX,
     * the x the caller chose. Any failure yields an empty string.
     */
    String buildBoxOps(View child, Rectangle rect, double startX) {
        try {
            if (rect == null) {
                rect = new Rectangle(0, 0, 0, 0);
            }
            AttributeSet as = child.getAttributes();
            String prefix = "";
            double fontSize;
            if (child instanceof LabelView) {
                fontSize = ((LabelView) child).getFont().getSize2D();
            } else {
                fontSize = ((HTMLDocument) child.getDocument()).getStyleSheet().getFont(as).getSize2D();
            }
            // Font size in page units, so 12 points at scale 0.75 gives 9. Under one encoding a
            // positive document spacingFactor scales it further: factor 1.1 gives 9.9.
            double scaledFontSize = fontSize * PdfContentBuilder.getDocument(renderContext).scale;
            if (PdfContentBuilder.getDocument(renderContext).fontEncoding != null
                    && PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))) {
                if (PdfContentBuilder.getDocument(renderContext).spacingFactor < 0.0D) {
                    PdfContentBuilder.getDocument(renderContext).measureSpan(child);
                }
                if (PdfContentBuilder.getDocument(renderContext).spacingFactor > 0.0D) {
                    scaledFontSize *= PdfContentBuilder.getDocument(renderContext).spacingFactor;
                }
            } else if (PdfContentBuilder.getDocument(renderContext).fontEncoding == null
                    && PdfContentBuilder.getDocument(renderContext).measureSpan(child) > rect.width * PdfContentBuilder.getDocument(renderContext).scale) {
            }
            int childIndex = CssUtils.getChildIndex(child);
            double x = startX;
            // Same flip as buildOperator's baseline, using the child's own allocation y;
            // fontMaxAscent is the text origin one scaled maximum ascent below it.
            double top = this.pageFormat.getImageableHeight() + (-this.pageFormat.getImageableY()
                    + PdfContentBuilder.getDocument(renderContext).pageHeight
                    - (this.pageFormat.getImageableHeight() + rect.y * PdfContentBuilder.getDocument(renderContext).scale));
            Font font;
            if (child instanceof LabelView) {
                font = ((LabelView) child).getFont();
            } else {
                font = ((HTMLDocument) child.getDocument()).getStyleSheet().getFont(as);
            }
            FontMetrics fontMetrics = ((HTMLDocument) child.getDocument()).getStyleSheet().getFontMetrics(font);
            double fontMaxAscent = top - fontMetrics.getMaxAscent() * PdfContentBuilder.getDocument(renderContext).scale;

            String body = "";
            String text;
            // Padded blocks are placed at their own allocated x, flow blocks at startX, each at y
            // equal to fontMaxAscent minus the scaled preferred height. Inline images use
            // spanWidth at startX, raised by the scaled maximum ascent. The trailing part moves
            // the text position past the image to x + spanWidth times scale.
            if (child instanceof ImageAwareView) {
                ((ImageAwareView) child).getImage();
                String imageOps = new StringBuffer().append(body).append(decodeLiteral("")).toString();
                if (CssUtils.isPaddedBlock(child)) {
                    imageOps = new StringBuffer().append(imageOps).append(decodeLiteral(""))
                            .append(child.getPreferredSpan(View.X_AXIS) * PdfContentBuilder.getDocument(renderContext).scale).append(decodeLiteral(""))
                            .append(child.getPreferredSpan(View.Y_AXIS) * PdfContentBuilder.getDocument(renderContext).scale).append(" ")
                            .append(rect.x * PdfContentBuilder.getDocument(renderContext).scale + this.pageFormat.getImageableX()).append(" ")
                            .append(fontMaxAscent - child.getPreferredSpan(View.Y_AXIS) * PdfContentBuilder.getDocument(renderContext).scale)
                            .append(decodeLiteral("")).append(this.imageId).append(decodeLiteral("")).toString();
                } else if (CssUtils.isFlowBlock(child)) {
                    imageOps = new StringBuffer().append(imageOps).append(decodeLiteral(""))
                            .append(child.getPreferredSpan(View.X_AXIS) * PdfContentBuilder.getDocument(renderContext).scale).append(decodeLiteral(""))
                            .append(child.getPreferredSpan(View.Y_AXIS) * PdfContentBuilder.getDocument(renderContext).scale).append(" ").append(x)
                            .append(" ").append(fontMaxAscent - child.getPreferredSpan(View.Y_AXIS) * PdfContentBuilder.getDocument(renderContext).scale)
                            .append(decodeLiteral("")).append(this.imageId).append(decodeLiteral("")).toString();
                } else {
                    imageOps = new StringBuffer().append(imageOps).append(decodeLiteral(""))
                            .append(((ImageAwareView) child).spanWidth * PdfContentBuilder.getDocument(renderContext).scale).append(decodeLiteral(""))
                            .append(child.getPreferredSpan(View.Y_AXIS) * PdfContentBuilder.getDocument(renderContext).scale).append(" ").append(x)
                            .append(" ")
                            .append(fontMaxAscent - child.getPreferredSpan(View.Y_AXIS) * PdfContentBuilder.getDocument(renderContext).scale
                            + fontMetrics.getMaxAscent() * PdfContentBuilder.getDocument(renderContext).scale)
                            .append(decodeLiteral("")).append(this.imageId).append(decodeLiteral("")).toString();
                }
                body = new StringBuffer().append(imageOps).append(decodeLiteral(""))
                        .append(x + ((ImageAwareView) child).spanWidth * PdfContentBuilder.getDocument(renderContext).scale).append(" ")
                        .append(fontMaxAscent).append(decodeLiteral("")).toString();
                text = "";
            } else if (child instanceof FormFieldView && ((FormFieldView) child).captureImage() != null) {
                Image image1 = ((FormFieldView) child).captureImage();
                String imageOps = new StringBuffer().append(body).append(decodeLiteral("")).toString();
                imageOps = new StringBuffer().append(imageOps).append(decodeLiteral(""))
                        .append(image1.getWidth(PdfContentBuilder.getDocument(renderContext).editorPane) * PdfContentBuilder.getDocument(renderContext).scale)
                        .append(decodeLiteral(""))
                        .append(image1.getHeight(PdfContentBuilder.getDocument(renderContext).editorPane) * PdfContentBuilder.getDocument(renderContext).scale)
                        .append(" ").append(x).append(" ")
                        .append(fontMaxAscent - image1.getHeight(PdfContentBuilder.getDocument(renderContext).editorPane) * PdfContentBuilder.getDocument(renderContext).scale
                        + fontMetrics.getMaxAscent() * PdfContentBuilder.getDocument(renderContext).scale)
                        .append(decodeLiteral("")).append(this.imageId).append(decodeLiteral("")).toString();
                body = new StringBuffer().append(imageOps).append(decodeLiteral(""))
                        .append(x + image1.getWidth(PdfContentBuilder.getDocument(renderContext).editorPane) * PdfContentBuilder.getDocument(renderContext).scale)
                        .append(" ").append(fontMaxAscent).append(decodeLiteral("")).toString();
                text = "";
            } else {
                // Text comes from ExportState.describeElement for the child's element.
                text = ExportState.describeElement(PdfContentBuilder.getDocument(renderContext), child.getElement(), child);
                currentElement = child.getElement();
                if (childIndex > 0) {
                    PdfContentBuilder.getDocument(renderContext).measureSpan(child.getParent().getView(childIndex - 1));
                }
                Object verticalAlign = as.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
                boolean superscript = verticalAlign != null
                        && (as.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString().equalsIgnoreCase(decodeLiteral(""))
                        || as.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString().equalsIgnoreCase(decodeLiteral("")));
                boolean subscript = StyleConstants.isSubscript(as);
                // Rise is +3 for either of two vertical-align values and -3 for subscript;
                // subscript wins when both hold.
                int rise = 0;
                if (superscript) {
                    rise = 3;
                }
                if (subscript) {
                    rise = -3;
                }
                // Under this encoding letter spacing ends as -0.03 times the scaled font size, so
                // 9 gives -0.27. Under other encodings the value last stored on the document is
                // reused, since this is shared document state rather than per-child state.
                if (PdfContentBuilder.getDocument(renderContext).fontEncoding != null
                        && PdfContentBuilder.getDocument(renderContext).fontEncoding.equalsIgnoreCase(decodeLiteral(""))) {
                    if (font.getFamily().equalsIgnoreCase(decodeLiteral("")) || font.getFamily().equalsIgnoreCase(decodeLiteral(""))) {
                        PdfContentBuilder.getDocument(renderContext).letterSpacing = -0.03;
                        PdfContentBuilder.getDocument(renderContext).letterSpacing = PdfContentBuilder.getDocument(renderContext).letterSpacing * scaledFontSize;
                    } else {
                        PdfContentBuilder.getDocument(renderContext).letterSpacing = 0.0;
                    }
                    PdfContentBuilder.getDocument(renderContext).letterSpacing = -0.03;
                    PdfContentBuilder.getDocument(renderContext).letterSpacing = PdfContentBuilder.getDocument(renderContext).letterSpacing * scaledFontSize;
                }
                // The text show names the font by fontId, then the size, rise, letter spacing and
                // text, with literal operators between them.
                body = new StringBuffer().append(decodeLiteral("")).append(this.fontId).append(" ").append(scaledFontSize)
                        .append(decodeLiteral("")).append(rise).append(decodeLiteral(""))
                        .append(PdfContentBuilder.getDocument(renderContext).letterSpacing).append(decodeLiteral("")).append("")
                        .append(text).append(decodeLiteral("")).append("").toString();
                if (StyleConstants.isUnderline(as)) {
                    String underline = "";
                    for (int i = 0; i < text.length(); i++) {
                        underline = new StringBuffer().append(underline).append("").toString();
                    }
                }
                text = "";
            }
            // The fill color goes in front of the body. text is empty in every branch by now, so
            // nothing precedes the color operators.
            Color fg = ((HTMLDocument) child.getElement().getDocument()).getForeground(as);
            if (fg == null) {
                fg = Color.black;
            }
            double red = fg.getRed() / 255.0;
            double green = fg.getGreen() / 255.0;
            double blue = fg.getBlue() / 255.0;
            String colorOps = new StringBuffer().append(text).append("").append(red).append(" ").append(green).append(" ").append(blue)
                    .append(decodeLiteral("")).append(red).append(" ").append(green).append(" ").append(blue)
                    .append(decodeLiteral("")).toString();
            StyleConstants.isUnderline(as);
            body = new StringBuffer().append(colorOps).append(body).toString();
            return new StringBuffer().append(prefix).append(body).toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "";
        }
    }

    // Decodes an XOR-obfuscated string literal
    private static String decodeLiteral(String source) {
        // The empty check comes first because the do-while below touches the first character
        // before testing the length.
        if (source.isEmpty()) return source;
        char[] chars = source.toCharArray();
        int length = chars.length;
        int currentIndex = 0;
        do {
            int keyIndex;
            // Each character is XORed with one of five fixed values picked by its index modulo 5,
            // so characters 0, 5 and 10 share a value; applying the method twice returns the
            // input.
            switch (currentIndex % 5) {
                case 0:
                    keyIndex = 100;
                    break;
                case 1:
                    keyIndex = 54;
                    break;
                case 2:
                    keyIndex = 78;
                    break;
                case 3:
                    keyIndex = 59;
                    break;
                default:
                    keyIndex = 95;
                    break;
            }
            chars[currentIndex] = (char) (chars[currentIndex] ^ keyIndex);
            currentIndex++;
        } while (currentIndex < length);
        return new String(chars);
    }
}
