/*
 * Builds the text of one font resource object for a run of styled text in a Swing HTML document,
 * as part of PDF export. The constructor registers the run with the shared export document by
 * taking the next resource number and filling the document's shared font map once. buildOperator
 * then resolves the view's CSS font plus its bold and italic flags to a name through that map or a
 * fallback chain. It picks a body layout from the document's fontEncoding and appends the object
 * numbers of the stream, descriptor and children, so those fields should be set before it is
 * called.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.CssUtils;

class PdfTextView extends PdfTextRun {
    /**
     * Resource number given to this font in the constructor; it is written into some of the body
     * layouts that buildOperator produces.
     */
    int fontNumber = 0;
    /**
     * Optional linked object; its object number is appended only when it is non-null.
     */
    FontViewSegment descriptor = null;
    /**
     * Linked object whose object number is written only in the second encoding layout of
     * buildOperator.
     */
    PdfStreamElement stream = null;
    /**
     * Holds PdfObjectElement entries whose object numbers buildOperator lists, in insertion order,
     * at the end of the body.
     */
    Vector children = new Vector();
    /**
     * Kept so buildOperator can reach the shared document (font map, encoding) through
     * PdfContentBuilder.getDocument.
     */
    private final PdfContentBuilder owner;

    PdfTextView(PdfContentBuilder builder, View view, Rectangle bounds) {
        super(builder, view, bounds);
        this.owner = builder;
        // The count is incremented before it is read, so each new view gets a number one higher
        // than the previous one. The builder's currentFontId is left pointing at this view's
        // number.
        PdfContentBuilder.getDocument(builder).resourceCount++;
        builder.currentFontId = PdfContentBuilder.getDocument(builder).resourceCount;
        this.fontNumber = builder.currentFontId;
        // The map lives on the document, so every view built from the same builder shares it.
        Hashtable fontMap = PdfContentBuilder.getDocument(builder).fontMap;
        // Fill the shared font map with its default entries on first use
        if (!PdfExportState.controlFlag && fontMap.isEmpty()) {
            // Its keys are matched against the lowercased font name in buildOperator, so they
            // serve as that method's lookup names.
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
            PdfContentBuilder.getDocument(builder).fontMap.put(decode(""), decode(""));
        }
    }

    String buildOperator() {
        // The flag is read once at entry, so it stays fixed for the whole call; most steps below
        // run only while it is false.
        boolean flag = PdfExportState.controlFlag;

        try {
            AttributeSet attributes = this.view.getAttributes();
            // The output starts with this object's own inherited objectNumber; everything built
            // below is appended to this prefix at the end.
            String result = Integer.toString(this.objectNumber) + decode("");
            // Spaces are stripped from the family name that the stylesheet resolves for the view's
            // attributes, e.g. "Times New Roman" becomes "TimesNewRoman".
            String fontName = CssUtils.replace(((HTMLDocument)this.view.getDocument()).getStyleSheet().getFont(attributes).getName(), " ", "");
            int state = fontName.indexOf("");
            if (!flag) {
                if (state != -1) {
                    // Keeps only the text before the first occurrence of the marker, dropping any
                    // trailing qualifier.
                    fontName = fontName.substring(0, fontName.indexOf(""));
                }

                // The int is reused to hold the bold flag (1 or 0) for the suffix choice below.
                state = StyleConstants.isBold(attributes) ? 1 : 0;
            }

            Object value;
            fontLookup: {
                styleSuffix: {
                    if (!flag) {
                        // At most one style suffix is appended: one for bold with italic, another
                        // for bold alone, a third for italic alone, none for plain text.
                        if (state != 0) {
                            if (StyleConstants.isItalic(attributes)) {
                                fontName = fontName + decode("");
                                if (!flag) {
                                    break styleSuffix;
                                }
                            }

                            fontName = fontName + decode("");
                            if (!flag) {
                                break styleSuffix;
                            }
                        }

                        value = attributes;
                        if (flag) {
                            break fontLookup;
                        }

                        state = StyleConstants.isItalic((AttributeSet) value) ? 1 : 0;
                    }

                    if (state != 0) {
                        fontName = fontName + decode("");
                    }
                }

                // The key is lowercased, so only lowercase map keys can match; a miss leaves value
                // null and leads to the fallback chain.
                value = PdfContentBuilder.getDocument(this.owner).fontMap.get(fontName.toLowerCase());
            }

            fontResolved: {
                fontFallback: {
                    if (!flag) {
                        // A null lookup skips to the fallback chain, which picks a default name
                        // from the end of the styled name.
                        if (value == null) {
                            break fontFallback;
                        }

                        // This repeats the lookup with the same key, so fontName becomes the
                        // mapped value found above.
                        value = PdfContentBuilder.getDocument(this.owner).fontMap.get(fontName.toLowerCase());
                    }

                    fontName = (String) value;
                    if (!flag) {
                        break fontResolved;
                    }
                }

                // The fallback checks up to three endings in order and takes the first match; if
                // none match, a final default name is used. Because the style suffix was appended
                // earlier, bold or italic still steers which default is chosen.
                boolean endsWith = fontName.endsWith(decode(""));
                if (!flag) {
                    if (endsWith) {
                        fontName = decode("");
                        if (!flag) {
                            break fontResolved;
                        }
                    }

                    endsWith = fontName.endsWith(decode(""));
                }

                String resolvedName;
                if (!flag) {
                    if (endsWith) {
                        fontName = decode("");
                        if (!flag) {
                            break fontResolved;
                        }
                    }

                    resolvedName = fontName;
                    if (flag) {
                        fontName = resolvedName;
                        break fontResolved;
                    }

                    endsWith = resolvedName.endsWith(decode(""));
                }

                if (endsWith) {
                    fontName = decode("");
                    if (flag) {
                        resolvedName = decode("");
                        fontName = resolvedName;
                    }
                } else {
                    resolvedName = decode("");
                    fontName = resolvedName;
                }
            }

            String body = "";
            // fontEncoding selects the body layout; it is compared case-insensitively with up to
            // four constants in turn. A null value or no match falls through to the default
            // layout.
            String mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
            PdfTextView self;
            bodyDone: {
                fontWritten: {
                    if (!flag) {
                        if (mode != null) {
                            mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                            if (!flag) {
                                if (mode.equalsIgnoreCase(decode(""))) {
                                    body = body + decode("") + fontName + "\n" + decode("");
                                    if (!flag) {
                                        break fontWritten;
                                    }
                                }

                                mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                            }
                        } else {
                            mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                        }
                    }

                    if (!flag) {
                        if (mode != null) {
                            mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                            if (!flag) {
                                if (mode.equalsIgnoreCase(decode(""))) {
                                    // Only this layout refers to the stream object; the descriptor
                                    // reference is added just when a descriptor is set.
                                    body = body + decode("") + fontName + "\n" + decode("") + decode("") + decode("") + decode("") + this.stream.objectNumber + decode("");
                                    self = this;
                                    if (flag) {
                                        break bodyDone;
                                    }

                                    if (self.descriptor == null) {
                                        break fontWritten;
                                    }

                                    body = body + decode("") + this.descriptor.objectNumber + decode("");
                                    if (!flag) {
                                        break fontWritten;
                                    }
                                }

                                mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                            }
                        } else {
                            mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                        }
                    }

                    if (!flag) {
                        if (mode != null) {
                            mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                            if (!flag) {
                                if (mode.equalsIgnoreCase(decode(""))) {
                                    // This layout and the next also carry this view's fontNumber
                                    // ahead of the font name.
                                    body = body + decode("") + this.fontNumber + "\n" + decode("") + fontName + "\n" + decode("") + decode("") + decode("") + decode("");
                                    self = this;
                                    if (flag) {
                                        break bodyDone;
                                    }

                                    if (self.descriptor == null) {
                                        break fontWritten;
                                    }

                                    body = body + decode("") + this.descriptor.objectNumber + decode("");
                                    if (!flag) {
                                        break fontWritten;
                                    }
                                }

                                mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                            }
                        } else {
                            mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                        }
                    }

                    typeDone: {
                        if (!flag) {
                            if (mode != null) {
                                mode = PdfContentBuilder.getDocument(this.owner).fontEncoding;
                                if (flag) {
                                    break typeDone;
                                }

                                if (mode.equalsIgnoreCase(decode(""))) {
                                    body = body + decode("") + this.fontNumber + "\n" + decode("") + fontName + "\n" + decode("") + decode("") + decode("") + decode("");
                                    self = this;
                                    if (flag) {
                                        break bodyDone;
                                    }

                                    if (self.descriptor == null) {
                                        break fontWritten;
                                    }

                                    body = body + decode("") + this.descriptor.objectNumber + decode("");
                                    if (!flag) {
                                        break fontWritten;
                                    }
                                }
                            }

                            // Default layout used when the encoding is null or matched no
                            // constant; it carries no descriptor reference.
                            mode = body + decode("") + this.fontNumber + "\n" + decode("") + fontName + "\n" + decode("");
                        }
                    }

                    body = mode;
                }

                self = this;
            }

            // The child list is written only when there are children: an opening token, then each
            // child's number followed by a separator, then a closing token. With children numbered
            // 7 and 9, that gives opening, "7", separator, "9", separator, closing.
            int start = self.children.isEmpty() ? 1 : 0;
            childrenDone: {
                if (!flag) {
                    if (start != 0) {
                        break childrenDone;
                    }

                    body = body + decode("");
                    start = 0;
                }

                int index = start;
                while (index < this.children.size()) {
                    // Each entry is cast to PdfObjectElement; any other type throws, and the catch
                    // below turns that into an empty result.
                    body = body + ((PdfObjectElement)this.children.elementAt(index)).objectNumber + decode("");
                    index++;
                    if (flag) {
                        return result;
                    }

                    if (flag) {
                        break;
                    }
                }

                body = body + decode("");
            }

            String combined = result + body;
            // A closing token finishes the object text after the prefix and body.
            result = combined + decode("");
            return result;
        } catch (Throwable e) {
            // Any failure, including a null field reached by a layout, prints the trace and
            // returns an empty string instead of propagating.
            e.printStackTrace();
            return "";
        }
    }

    // Reverses the XOR masking of string constants
    private static String decode(String s) {
        // The loop below is a do-while and would index chars[0] at once, so empty input must
        // return before it.
        if (s.isEmpty()) return s;
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            // The key cycles with a period of five, so character 5 uses the same key as character
            // 0.
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 57;
                    break;
            }
            // XOR with the same key is its own inverse, so applying this twice returns the
            // original character.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);

        return new String(chars);
    }
}
