package obnotia.administration.renderers.fonts;

import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Node;

public class DocxNodeRenderer implements NodeHandler {

    Hashtable cache;
    FontConfig options;
    StringBuffer buffer;
    Stack tagStack;
    boolean active;
    boolean escapeText;
    boolean inTable;
    boolean inSection;
    boolean inParagraph;
    boolean closeTags;
    boolean emitComments;
    boolean emitDoctype;
    boolean inEmphasis;
    boolean inItalic;
    boolean inField;
    boolean inLink;
    boolean inCaption;
    boolean inShape;
    boolean absoluteUrls;
    String linkTarget;
    String paragraphCss;
    String indentString;
    String lineBreak;
    String cellCss;
    String doctypeName;
    String alignment;
    String blockMarker;
    String anchorText;
    boolean forceClose;
    String indent;
    Stack listStack;
    String currentStyle;
    int currentIndent;
    int lineNumber;
    int columnNumber;
    int leftIndent;
    boolean inHead;
    boolean inBody;

    // Writes the closing output for the element of the given node and resets its state.
    public void endElement(Node node) {
        if (!isEmptyText(node)) {
            return;
        }
        if (tagStack.isEmpty()) {
            return;
        }
        tagStack.pop();
        cache.get(node);

        if (node.getNodeName().equals(decrypt(""))) {
            if (!forceClose) {
                if (buffer.charAt(buffer.length() - 1) == '\n') {
                    if (buffer.charAt(buffer.length() - 2) == '>') {
                        buffer.append(decrypt(""));
                    }
                }
                buffer.append(decrypt("") + alignment + decrypt(""));
            }
            currentStyle = alignment;
            alignment = "";
            paragraphCss = decrypt("");
            return;
        }

        if (node.getNodeName().equals(decrypt("")) ||
            node.getNodeName().equals(decrypt(""))) {
            buffer.append(decrypt(""));
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            buffer.append(decrypt(""));
            if (listStack.isEmpty()) {
                return;
            }
            listStack.pop();
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            buffer.append(decrypt(""));
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            if (forceClose) {
                forceClose = false;
                return;
            }
            buffer.append(decrypt(""));
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            escapeText = false;
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            inTable = false;
            return;
        }

        if (node.getNodeName().equals(decrypt("")) && inField) {
            inField = false;
            if (!linkTarget.equals("") && !linkTarget.equals(decrypt(""))) {
                indentString = indentString + decrypt("") + linkTarget + "";
                linkTarget = "";
            }
            if (!indentString.equals("")) {
                buffer.append(decrypt("") + indentString + decrypt(""));
            }
            indentString = "";
            buffer.append(decrypt(""));
            if (!inLink || linkTarget == null || !linkTarget.equals(decrypt(""))) {
                return;
            }
            linkTarget = "";
            buffer.append(decrypt("") + paragraphCss + decrypt(""));
            return;
        }

        if (node.getNodeName().equals(decrypt("")) && inLink) {
            inLink = false;
            return;
        }

        if (node.getNodeName().equals(decrypt("")) && inShape) {
            inShape = false;
            if (!linkTarget.equals("") && !linkTarget.equals(decrypt(""))) {
                indentString = indentString + decrypt("") + linkTarget + "";
                linkTarget = "";
            }
            if (!indentString.equals("")) {
                buffer.append(decrypt("") + indentString + decrypt(""));
            }
            indentString = "";
            buffer.append(decrypt(""));
            if (!inLink || linkTarget == null || !linkTarget.equals(decrypt(""))) {
                return;
            }
            linkTarget = "";
            buffer.append(decrypt("") + paragraphCss + decrypt(""));
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            boolean levelChanged = false;
            String level = (String) options.getCacheByAlias().get(leftIndent + "");
            String previousLevel = (String) options.getCacheByAlias().get(columnNumber + "");
            if (previousLevel == null) {
                previousLevel = "";
            }
            if (level == null) {
                level = "";
            }
            String styleId = (String) options.getCacheById().get(level + "" + currentIndent);
            String levelStyle;
            if (styleId != null) {
                levelStyle = decrypt("") + styleId;
            } else {
                levelStyle = decrypt("");
            }

            if (!previousLevel.equals(level) && alignment.equals(decrypt("")) && inParagraph
                    && currentIndent == lineNumber) {
                buffer.append(decrypt(""));
            }

            if (!alignment.equals(currentStyle) && alignment.equals(decrypt("")) && inParagraph
                    && !previousLevel.equals(level)) {
                String prefix = (String) options.getLookupTable().get(decrypt(""));
                if (levelStyle != null) {
                    if (prefix == null) {
                        prefix = "";
                    }
                    String extra = (String) options.getLookupTable().get(decrypt(""));
                    if (extra != null) {
                        buffer.append(decrypt("") + prefix + extra + levelStyle + decrypt(""));
                    } else {
                        buffer.append(decrypt("") + prefix + levelStyle + decrypt(""));
                    }
                } else if (prefix != null) {
                    buffer.append(decrypt("") + prefix + decrypt(""));
                } else {
                    buffer.append(decrypt(""));
                }
                levelChanged = true;
            }

            if (!alignment.equals(currentStyle) && currentStyle.equals(decrypt("")) && inParagraph) {
                currentIndent = 0;
                if (!inHead) {
                    buffer.append(decrypt(""));
                }
            }

            if (currentIndent > lineNumber) {
                if (!levelChanged && alignment.equals(decrypt("")) && inParagraph) {
                    String prefix = (String) options.getLookupTable().get(decrypt(""));
                    if (levelStyle != null) {
                        if (prefix == null) {
                            prefix = "";
                        }
                        String extra = (String) options.getLookupTable().get(decrypt(""));
                        if (extra != null) {
                            buffer.append(decrypt("") + prefix + extra + levelStyle + decrypt(""));
                        } else {
                            buffer.append(decrypt("") + prefix + levelStyle + decrypt(""));
                        }
                    } else {
                        String extra = (String) options.getLookupTable().get(decrypt(""));
                        if (extra != null) {
                            if (prefix == null) {
                                prefix = "";
                            }
                            buffer.append(decrypt("") + prefix + extra + decrypt(""));
                        } else if (prefix != null) {
                            buffer.append(decrypt("") + prefix + decrypt(""));
                        } else {
                            buffer.append(decrypt(""));
                        }
                    }
                    levelChanged = true;
                }
            } else if (currentIndent < lineNumber) {
                if (inParagraph) {
                    for (int i = currentIndent; i < lineNumber; i++) {
                        buffer.append(decrypt(""));
                    }
                }
            }

            if (columnNumber < leftIndent) {
                if (!levelChanged && alignment.equals(decrypt("")) && inParagraph) {
                    if (currentIndent == lineNumber) {
                        buffer.append(decrypt(""));
                    }
                    String prefix = (String) options.getLookupTable().get(decrypt(""));
                    if (levelStyle != null) {
                        String extra = (String) options.getLookupTable().get(decrypt(""));
                        if (prefix == null) {
                            prefix = "";
                        }
                        if (extra != null) {
                            buffer.append(decrypt("") + prefix + extra + levelStyle + decrypt(""));
                        } else {
                            buffer.append(decrypt("") + prefix + levelStyle + decrypt(""));
                        }
                    } else {
                        String extra = (String) options.getLookupTable().get(decrypt(""));
                        if (prefix == null) {
                            prefix = "";
                        }
                        if (extra != null) {
                            buffer.append(decrypt("") + prefix + extra + decrypt(""));
                        } else if (prefix != null) {
                            buffer.append(decrypt("") + prefix + decrypt(""));
                        } else {
                            buffer.append(decrypt(""));
                        }
                    }
                }
            }

            if (alignment.equals("")) {
                String prefix = (String) options.getLookupTable().get(decrypt(""));
                if (prefix == null) {
                    prefix = "";
                }
                String extra = (String) options.getLookupTable().get(decrypt(""));
                if (extra == null) {
                    extra = "";
                }
                paragraphCss = prefix + extra + paragraphCss;
            }

            if (!forceClose && inParagraph) {
                if (!paragraphCss.equals("")) {
                    buffer.append("" + alignment + decrypt("") + paragraphCss + decrypt(""));
                } else {
                    buffer.append("" + alignment + decrypt(""));
                }
            }
            paragraphCss = "";

            if (!indentString.equals("")) {
                buffer.append("" + blockMarker + decrypt("") + indentString + decrypt(""));
                inSection = true;
            }
            indentString = "";
            if (alignment.equals(decrypt("")) && inParagraph) {
                columnNumber = leftIndent;
            }
            inParagraph = false;
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            closeTags = false;
            String tag = "";
            String tag2 = "";
            ElementState item = null;
            int prevIndent = 0;
            int currIndent = 0;

            if (!listStack.isEmpty()) {
                item = (ElementState) listStack.peek();
                tag = item.attributes;
                tag2 = item.styleName;
                prevIndent = item.rowIndex;
                currIndent = item.columnIndex;
            }

            if (!tag2.equals("") && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = (String) options.getLookupTable().get(tag2 + decrypt("")) + lineBreak;
            }
            if (!tag2.equals("")
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) + lineBreak;
            }

            if (item != null && !item.rowBandingDisabled && !tag2.equals("") && (prevIndent - 1) % 2 != 0
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt(""));
            }
            if (item != null && !item.rowBandingDisabled && !tag2.equals("") && (prevIndent - 1) % 2 != 0
                    && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt(""));
            }
            if (item != null && !item.columnBandingDisabled && !tag2.equals("") && (currIndent - 1) % 2 != 0
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt(""));
            }
            if (item != null && !item.columnBandingDisabled && !tag2.equals("") && (currIndent - 1) % 2 != 0
                    && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt(""));
            }
            if (item != null && !item.rowBandingDisabled && !tag2.equals("") && (prevIndent - 1) % 2 == 0
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt(""));
            }
            if (item != null && !item.rowBandingDisabled && !tag2.equals("") && (prevIndent - 1) % 2 == 0
                    && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt(""));
            }
            if (item != null && !item.columnBandingDisabled && !tag2.equals("") && (currIndent - 1) % 2 == 0
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt(""));
            }
            if (item != null && !item.columnBandingDisabled && !tag2.equals("") && (currIndent - 1) % 2 == 0
                    && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt(""));
            }
            if (item != null && item.firstColumn && !tag2.equals("") && currIndent == 1
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt(""));
            }
            if (item != null && item.firstColumn && !tag2.equals("") && currIndent == 1
                    && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt(""));
            }
            if (item != null && item.firstRow && !tag2.equals("") && prevIndent == 1
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt(""));
            }
            if (item != null && item.firstRow && !tag2.equals("") && prevIndent == 1
                    && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt(""));
            }
            if (item != null && item.lastRow && !tag2.equals("") && prevIndent == item.rowCount
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt(""));
            }
            if (item != null && item.lastRow && !tag2.equals("") && prevIndent == item.rowCount
                    && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt(""));
            }
            if (!tag2.equals("") && currIndent == 1 && prevIndent == 1
                    && options.getLookupTable().get(tag2 + decrypt("") + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt("") + decrypt(""));
            }
            if (!tag2.equals("") && currIndent == 1 && prevIndent == 1
                    && options.getLookupTable().get(tag2 + decrypt("")) != null) {
                lineBreak = lineBreak + (String) options.getLookupTable().get(tag2 + decrypt(""));
            }

            String lstItem = decrypt("");

            if (!listStack.isEmpty()) {
                lineBreak = lineBreak + ((ElementState) listStack.peek()).styleSuffix;
                lineBreak = lineBreak + ((ElementState) listStack.peek()).extraStyle;
            }

            if (forceClose) {
                lineBreak = "";
                anchorText = "";
            } else if (!lineBreak.equals("")) {
                buffer.append(decrypt("") + lstItem + tag + lineBreak + indent + decrypt("") + anchorText + decrypt(""));
            } else {
                buffer.append(decrypt("") + lstItem + tag + indent + " " + anchorText + decrypt(""));
            }
            lineBreak = "";
            anchorText = "";
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            emitComments = false;
            if (!cellCss.equals("")) {
                buffer.append(decrypt("") + cellCss + decrypt(""));
            } else {
                buffer.append(decrypt(""));
            }
            cellCss = "";
            if (listStack.isEmpty()) {
                return;
            }
            ((ElementState) listStack.peek()).attributes = doctypeName;
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            inItalic = false;
            return;
        }
        if (node.getNodeName().equals(decrypt(""))) {
            emitDoctype = false;
            return;
        }
        if (node.getNodeName().equals(decrypt(""))) {
            inEmphasis = false;
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            if (!inParagraph) {
                if (!indentString.equals("")) {
                    String item = (String) options.getLookupTable().get(decrypt(""));
                    if (item == null) {
                        item = "";
                    }
                    buffer.append("" + blockMarker + decrypt("") + item + indentString + decrypt(""));
                    inSection = true;
                }
            }
            indentString = "";
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            if (inSection) {
                buffer.append(decrypt("") + blockMarker + "");
                inSection = false;
            }
            active = false;
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            Node tempNode = node.getAttributes().getNamedItem(decrypt(""));
            if (tempNode != null) {
                tempNode = node.getAttributes().getNamedItem(decrypt(""));
                if (tempNode.getNodeValue().equals(decrypt(""))) {
                    return;
                }
            }
            if (!inSection) {
                return;
            }
            buffer.append(decrypt(""));
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            inCaption = false;
            return;
        }
        if (node.getNodeName().equals(decrypt(""))) {
            inBody = false;
            return;
        }
        if (node.getNodeName().endsWith(decrypt(""))) {
            absoluteUrls = false;
        }
    }
}
