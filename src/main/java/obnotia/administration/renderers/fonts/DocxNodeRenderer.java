/*
 * Turns a stream of document XML nodes into text collected in a StringBuffer. A tree walker calls
 * startNode on entering a node and endNode on leaving it, and startNode passes the node to
 * renderNode. renderNode mostly raises context flags and gathers style fragments into
 * paragraphCss, cellCss, tableCss and indentString, while endNode writes those fragments into the
 * buffer and resets them, so every start must be followed by its end in document order. Nested
 * tables keep their row and cell counters, style id and border defaults on tableStack as
 * ElementState objects. Embedded fonts and images are read from the archive given by setZipFile
 * or, when none is set, streamed from the URL given by setUrl, and images are written inline as
 * base64 text.
 */
package obnotia.administration.renderers.fonts;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.RenderGuard;

public class DocxNodeRenderer implements NodeHandler {

	Hashtable cache = new Hashtable();

	/**
	 * Null until a constructor runs; both constructors assign it on every path, so getOutput and
	 * all appends can rely on it being set.
	 */
	StringBuffer buffer = null;
	/**
	 * Holds the nodes startNode accepted; endNode pops one per accepted end and returns early when
	 * it is empty, so an unmatched end cannot underflow it.
	 */
	Stack tagStack = new Stack();
	/**
	 * escapeText is raised by one start tag and lowered by that tag's end; while it is raised,
	 * neither text path writes anything for a text node.
	 */
	boolean isEmpty, escapeText = false;
	/**
	 * Context flags: renderNode raises each one when its element starts and endNode lowers it when
	 * that element ends. Property branches test them to decide whether a value goes into
	 * paragraphCss, cellCss, tableCss or nowhere. inCaption starts raised, so the fallback text
	 * path drops text until a caption end lowers it.
	 */
	boolean inTable, inSection, inParagraph, inCellProperties, inTableProperties, inTableBorders, inCellMargins,
			inParagraphBorders, inCellBorders, inField, inLink = false, inCaption = true, inShape = false;
	/**
	 * Shared configuration: it supplies the lookup table of style fragments, relationship targets,
	 * list definitions, level styles, header and footer entries and the separator, and it receives
	 * the ascent, descent, size and spacing values parsed in renderNode.
	 */
	FontConfig options;
	/**
	 * Raised when a tag ending in a given suffix starts and lowered when any tag with that suffix
	 * ends. renderNode returns at once while it is raised, so the whole subtree produces nothing.
	 * No nesting count is kept, so the first such end lowers it.
	 */
	boolean skipping = false;

	/**
	 * Accumulators filled during start events and written at the matching end: paragraphCss for
	 * the current paragraph, cellCss for the current cell, indentString for fragments written with
	 * blockMarker, and tableBorderCss for the outer table borders copied onto the table's
	 * ElementState. alignment holds the value the paragraph end writes, which then moves into
	 * currentStyle.
	 */
	String linkTarget = "", paragraphCss = "", cellCss = "", indentString = "", tableBorderCss = "",
			doctypeType = "", header = "", footer = decrypt(""), alignment = "";
	/**
	 * Raised while reading the properties of a cell that continues a merge. While it is raised,
	 * paragraph ends and the cell end write nothing; the end branch that lowers it also writes
	 * nothing for its own element.
	 */
	boolean forceClose = false;
	/**
	 * Row-level value computed when a row starts and written into the output of every cell in that
	 * row; each row start resets it to empty first.
	 */
	String indent = "";
	/**
	 * One ElementState per open table: pushed when table properties start, popped at the table
	 * end, and peeked for row and cell counters, style id, look flags and border defaults.
	 */
	Stack tableStack = new Stack();
	String currentStyle = "";
	/**
	 * listLevel and listId describe the paragraph being read and the two previous values describe
	 * the one before; the list-aware paragraph end compares them to choose which fragments to
	 * write. The four counters number items produced by their own start tags and start at 1,
	 * because each one is increased before use.
	 */
	int listLevel = 0, previousListLevel, previousListId, listId, decimalCounter, letterCounter,
			indexCounter, tableColumns;
	/**
	 * inHead is raised by a list id element and by one paragraph style value and lowered by
	 * another style value; inBody gates both text paths; inStyle and hasLeadingText decide whether
	 * text is wrapped in currentTag.
	 */
	boolean inHead, inBody, inFooter, inStyle, hasLeadingText;
	/**
	 * Opening fragment taken from a preserved text node; in style mode it is written before each
	 * text node and a fixed closing fragment after it.
	 */
	String currentTag = "";
	/**
	 * Gates the two size branches that only apply between the element that raises it and the ones
	 * that lower it.
	 */
	boolean active;
	boolean preserveSpace;
	/**
	 * tableCss collects table property fragments until the table properties end; blockMarker is
	 * written around pending indentString fragments; anchorText carries a cell's span fragment to
	 * that cell's end.
	 */
	String tableCss = "", blockMarker = "", anchorText = "";

	/**
	 * base64Encode indexes this array with 6-bit values from 0 to 63, so it must hold at least 64
	 * characters.
	 */
	private static final char[] ALPHABET = decrypt("")
			.toCharArray();

	/**
	 * Maps a character code to its position in ALPHABET; every ALPHABET character must have a code
	 * below 128, or the static block throws while the class loads.
	 */
	private static int[] reverseIndex = new int[128];

	static {
		// Runs once at class load; if ALPHABET repeats a character, the later position is the one
		// kept.
		for (int i = 0; i < ALPHABET.length; i++)
			reverseIndex[(ALPHABET[i])] = i;
	}

	/**
	 * Returns everything appended so far; calling it before the walk ends gives text with elements
	 * still open.
	 */
	public String getOutput() {
		return buffer.toString();
	}

	// Nodes are only pushed and rendered when accepted, unless the global flag is set.
	public void startNode(Node node) {
		// Empty text nodes are dropped here before renderNode sees them, which is why endNode
		// ignores their ends too. With the flag set, nothing is pushed, and endNode then returns
		// early for every end while tagStack is empty.
		if (!FontConfig.enabled) {
			if (!hasContent(node))
				return;
			tagStack.push(node);
		}
		renderNode(node);
	}

	/**
	 * Seeds the buffer with a header built from fixed strings, options.separator and, when the
	 * lookup table holds an entry under a fixed key, that font name. With FontConfig.enabled
	 * clear, the first assignment reached is kept and the constructor returns; with it set, every
	 * path falls through to the final assignment, which carries no font name.
	 */
	public DocxNodeRenderer(FontConfig options) {
		this.options = options;
		String fontName;
		// The font name is optional; without it only the separator variants below are built.
		if ((fontName = (String) options.getLookupTable().get(decrypt(""))) != null) {
			if (options.isAppending()) {
				buffer = new StringBuffer(new StringBuffer()
						.append(decrypt("")).append(options.separator)
						.append(decrypt("")).append(fontName)
						.append(decrypt("")).toString());
				if (!FontConfig.enabled)
					return;
				// Reached only while the global flag is set and appending is on; this shared
				// counter later makes the other constructor toggle that flag.
				RenderGuard.counter += 1;
			}
			buffer = new StringBuffer(new StringBuffer()
					.append(decrypt("")).append(options.separator)
					.append(decrypt("")).append(fontName)
					.append(decrypt("")).toString());
			if (!FontConfig.enabled)
				return;
		}
		if (options.isAppending()) {
			buffer = new StringBuffer(new StringBuffer().append(decrypt(""))
					.append(options.separator).append(decrypt("")).toString());
			if (!FontConfig.enabled)
				return;
		}
		buffer = new StringBuffer(new StringBuffer().append(decrypt(""))
				.append(options.separator).append(decrypt("")).toString());
	}

	/**
	 * Seeds the buffer like the other constructor, except that isEmpty true leaves it empty.
	 * Afterwards a non-zero RenderGuard.counter toggles FontConfig.enabled, a global that changes
	 * branching in startNode, hasContent, formatAttribute, formatBorder, the Roman numeral helpers
	 * and both constructors of every instance.
	 */
	public DocxNodeRenderer(FontConfig config, boolean isEmpty) {
		options = config;
		String fontName = (String) options.getLookupTable().get(decrypt(""));
		// Leaving the labelled block through break skips the empty assignment at its end and keeps
		// the buffer built above; with the flag set, no break runs, so the empty buffer replaces
		// whatever was built.
		build: {
			if (!isEmpty) {
				if (fontName != null) {
					if (options.isAppending()) {
						buffer = new StringBuffer(new StringBuffer()
								.append(decrypt("")).append(options.separator)
								.append(decrypt(""))
								.append(fontName).append(decrypt("")).toString());
						if (!FontConfig.enabled)
							break build;
					}
					buffer = new StringBuffer(new StringBuffer()
							.append(decrypt("")).append(options.separator)
							.append(decrypt(""))
							.append(fontName).append(decrypt("")).toString());
					if (!FontConfig.enabled)
						break build;
				}
				if (options.isAppending()) {
					buffer = new StringBuffer(new StringBuffer()
							.append(decrypt("")).append(options.separator)
							.append(decrypt("")).toString());
					if (!FontConfig.enabled)
						break build;
				}
				buffer = new StringBuffer(new StringBuffer()
						.append(decrypt("")).append(options.separator)
						.append(decrypt("")).toString());
				if (!FontConfig.enabled)
					break build;
			}
			buffer = new StringBuffer("");
		}
		// Runs on every path, including isEmpty true, so each call of this constructor while the
		// counter is non-zero flips the flag again; two such calls restore it.
		if (RenderGuard.counter != 0)
			FontConfig.enabled = !FontConfig.enabled;
	}

	/**
	 * Archive sources for embedded parts. When zipFile is null, the loaders reopen archiveUrl and
	 * scan it entry by entry, so setUrl must have been called; zipStream holds the stream of the
	 * latest scan, which is closed once that scan ends.
	 */
	ZipFile zipFile;
	URL archiveUrl;
	ZipInputStream zipStream;

    // Writes the closing output for the element of the given node and resets its state.
    public void endNode(Node node) {
        // startNode never pushed empty text nodes, so their ends are ignored to keep tagStack
        // aligned with the accepted starts.
        if (!hasContent(node)) {
            return;
        }
        if (tagStack.isEmpty()) {
            return;
        }
        tagStack.pop();
        cache.get(node);

        // For this element, unless a continuing merge cell suppresses output, a separator fragment
        // is inserted when the buffer ends in a tag close followed by a newline, and then the
        // closing fragment carrying alignment is written. alignment then moves into currentStyle,
        // which the next start of this element checks.
        if (node.getNodeName().equals(decrypt(""))) {
            if (!forceClose) {
                // buffer.length() > 1 keeps both charAt lookups in range.
                if (buffer.length() > 1 && buffer.charAt(buffer.length() - 1) == '\n') {
                    if (buffer.charAt(buffer.length() - 2) == '>') {
                        buffer.append(decrypt(""));
                    }
                }
                buffer.append(decrypt("") + alignment + decrypt(""));
            }
            currentStyle = alignment;
            alignment = "";
            // paragraphCss is reset to a fixed value rather than to empty, so the fragments
            // gathered next are added after it.
            paragraphCss = decrypt("");
            return;
        }

        if (node.getNodeName().equals(decrypt("")) ||
            node.getNodeName().equals(decrypt(""))) {
            buffer.append(decrypt(""));
            return;
        }

        // The table end pops the ElementState pushed when its properties started; with an empty
        // stack the pop is skipped, so an unmatched end leaves outer tables alone.
        if (node.getNodeName().equals(decrypt(""))) {
            buffer.append(decrypt(""));
            if (tableStack.isEmpty()) {
                return;
            }
            tableStack.pop();
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            buffer.append(decrypt(""));
            return;
        }

        // This end lowers forceClose instead of writing, which ends the suppression begun by a
        // continuing merge cell.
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

        // Ends a field only if one is open. A link target that is neither empty nor a fixed value
        // is moved into indentString, indentString is written inside its wrapper, and a closing
        // fragment follows. When the field sits in a link whose target equals that fixed value,
        // the target is cleared and paragraphCss is written again.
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

        // Mirrors the field end above, keyed on inShape instead of inField, so a shape flushes its
        // own indentString and link target the same way.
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

        // List-aware end of the paragraph element. The list definitions of the current and
        // previous list ids decide whether a new block is started, and listLevel against
        // previousListLevel decides how many nesting fragments are written. levelChanged stops
        // later checks from writing a second start fragment for the same paragraph.
        if (node.getNodeName().equals(decrypt(""))) {
            boolean levelChanged = false;
            // Definitions are keyed by the decimal text of the id, so listId 4 looks up "4"; a
            // missing definition counts as empty, so two missing definitions compare equal and
            // start nothing.
            String definition = (String) options.getListDefinitions().get(listId + "");
            String previousDefinition = (String) options.getListDefinitions().get(previousListId + "");
            if (previousDefinition == null) {
                previousDefinition = "";
            }
            if (definition == null) {
                definition = "";
            }
            // The key joins the definition text and the level number, so definition "7" at level 2
            // looks up "72".
            String styleId = (String) options.getLevelStyles().get(definition + "" + listLevel);
            String levelStyle;
            if (styleId != null) {
                levelStyle = decrypt("") + styleId;
            } else {
                levelStyle = decrypt("");
            }

            // A change of definition at the same level writes a fragment before the start fragment
            // of the new block.
            if (!previousDefinition.equals(definition) && alignment.equals(decrypt("")) && inParagraph
                    && listLevel == previousListLevel) {
                buffer.append(decrypt(""));
            }

            // The first list paragraph after a non-list one, when its definition also differs from
            // the previous one, writes a start fragment built from the optional lookup prefix, the
            // optional extra fragment and levelStyle, and marks levelChanged.
            if (!alignment.equals(currentStyle) && alignment.equals(decrypt("")) && inParagraph
                    && !previousDefinition.equals(definition)) {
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

            // Leaving a list: when the previous paragraph had the list style and this one does
            // not, listLevel goes back to 0 and an end fragment is written unless inHead is set.
            if (!alignment.equals(currentStyle) && currentStyle.equals(decrypt("")) && inParagraph) {
                listLevel = 0;
                if (!inHead) {
                    buffer.append(decrypt(""));
                }
            }

            // Going deeper writes one start fragment however many levels were skipped, so level 0
            // to 2 writes one; going shallower writes one fragment per level left, so 3 to 1
            // writes two.
            if (listLevel > previousListLevel) {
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
            } else if (listLevel < previousListLevel) {
                if (inParagraph) {
                    for (int i = listLevel; i < previousListLevel; i++) {
                        buffer.append(decrypt(""));
                    }
                }
            }

            // A larger list id starts a new list: when nothing was started above, a same-level
            // block first gets a fragment and then the start fragment follows. A smaller id writes
            // nothing here.
            if (previousListId < listId) {
                if (!levelChanged && alignment.equals(decrypt("")) && inParagraph) {
                    if (listLevel == previousListLevel) {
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

            // With no alignment, the lookup defaults are placed before the paragraph's own
            // fragments, so the paragraph's values come later in the string.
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

            // The paragraph fragment is written only inside a paragraph and outside a continuing
            // merge cell; paragraphCss is emptied either way, so nothing carries into the next
            // paragraph.
            if (!forceClose && inParagraph) {
                if (!paragraphCss.equals("")) {
                    buffer.append("" + alignment + decrypt("") + paragraphCss + decrypt(""));
                } else {
                    buffer.append("" + alignment + decrypt(""));
                }
            }
            paragraphCss = "";

            // Pending indentString fragments are written with blockMarker, and inSection records
            // that a later end must write the matching closing fragment.
            if (!indentString.equals("")) {
                buffer.append("" + blockMarker + decrypt("") + indentString + decrypt(""));
                inSection = true;
            }
            indentString = "";
            // previousListId advances only for list paragraphs, so a non-list paragraph between
            // two lists does not hide a change of list id.
            if (alignment.equals(decrypt("")) && inParagraph) {
                previousListId = listId;
            }
            inParagraph = false;
            return;
        }

        // Cell end: merges table style fragments, banding, first and last row and column fragments
        // and the table's default borders into cellCss, then writes the cell with borderCss,
        // indent and anchorText unless forceClose is set.
        if (node.getNodeName().equals(decrypt(""))) {
            inCellProperties = false;
            String borderCss = "";
            String styleId = "";
            ElementState item = null;
            int rowIndex = 0;
            int cellIndex = 0;

            // Values come from the innermost open table; with no open table they stay empty or 0,
            // which turns off every style-dependent step below.
            if (!tableStack.isEmpty()) {
                item = (ElementState) tableStack.peek();
                borderCss = item.tableBorderCss;
                styleId = item.styleId;
                rowIndex = item.rowIndex;
                cellIndex = item.cellIndex;
            }

            // Table-wide style fragments go in front of the cell's own fragments, while the
            // conditional ones below are appended after them.
            if (!styleId.equals("") && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = (String) options.getLookupTable().get(styleId + decrypt("")) + cellCss;
            }
            if (!styleId.equals("")
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = (String) options.getLookupTable().get(styleId + decrypt("") + decrypt("")) + cellCss;
            }

            // rowIndex and cellIndex count from 1, so (index - 1) % 2 is 0 for rows or cells 1, 3,
            // 5 and 1 for 2, 4, 6. Each parity group has its own lookup keys, and the banding
            // flags from the table look switch a group off.
            if (item != null && !item.rowBandingDisabled && !styleId.equals("") && (rowIndex - 1) % 2 != 0
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt("") + decrypt(""));
            }
            if (item != null && !item.rowBandingDisabled && !styleId.equals("") && (rowIndex - 1) % 2 != 0
                    && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt(""));
            }
            if (item != null && !item.columnBandingDisabled && !styleId.equals("") && (cellIndex - 1) % 2 != 0
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt("") + decrypt(""));
            }
            if (item != null && !item.columnBandingDisabled && !styleId.equals("") && (cellIndex - 1) % 2 != 0
                    && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt(""));
            }
            if (item != null && !item.rowBandingDisabled && !styleId.equals("") && (rowIndex - 1) % 2 == 0
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt("") + decrypt(""));
            }
            if (item != null && !item.rowBandingDisabled && !styleId.equals("") && (rowIndex - 1) % 2 == 0
                    && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt(""));
            }
            if (item != null && !item.columnBandingDisabled && !styleId.equals("") && (cellIndex - 1) % 2 == 0
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt("") + decrypt(""));
            }
            if (item != null && !item.columnBandingDisabled && !styleId.equals("") && (cellIndex - 1) % 2 == 0
                    && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt(""));
            }
            // First column and first row apply only when the table look asked for them; the
            // top-left cell rule further down checks only the position.
            if (item != null && item.firstColumn && !styleId.equals("") && cellIndex == 1
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt("") + decrypt(""));
            }
            if (item != null && item.firstColumn && !styleId.equals("") && cellIndex == 1
                    && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt(""));
            }
            if (item != null && item.firstRow && !styleId.equals("") && rowIndex == 1
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt("") + decrypt(""));
            }
            if (item != null && item.firstRow && !styleId.equals("") && rowIndex == 1
                    && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt(""));
            }
            // rowCount was counted from the row siblings when the table properties started, so
            // this matches the last of those rows.
            if (item != null && item.lastRow && !styleId.equals("") && rowIndex == item.rowCount
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt("") + decrypt(""));
            }
            if (item != null && item.lastRow && !styleId.equals("") && rowIndex == item.rowCount
                    && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt(""));
            }
            if (!styleId.equals("") && cellIndex == 1 && rowIndex == 1
                    && options.getLookupTable().get(styleId + decrypt("") + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt("") + decrypt(""));
            }
            if (!styleId.equals("") && cellIndex == 1 && rowIndex == 1
                    && options.getLookupTable().get(styleId + decrypt("")) != null) {
                cellCss = cellCss + (String) options.getLookupTable().get(styleId + decrypt(""));
            }

            String lstItem = decrypt("");

            // The table's default cell borders and margins are appended after the conditional
            // style fragments at every cell end of that table.
            if (!tableStack.isEmpty()) {
                cellCss = cellCss + ((ElementState) tableStack.peek()).cellBorderCss;
                cellCss = cellCss + ((ElementState) tableStack.peek()).cellMarginCss;
            }

            // A continuing merge cell writes nothing and discards the fragments it collected.
            if (forceClose) {
                cellCss = "";
                anchorText = "";
            } else if (!cellCss.equals("")) {
                // anchorText carries the span fragment set while the cell properties were read.
                buffer.append(decrypt("") + lstItem + borderCss + cellCss + indent + decrypt("") + anchorText + decrypt(""));
            } else {
                buffer.append(decrypt("") + lstItem + borderCss + indent + " " + anchorText + decrypt(""));
            }
            cellCss = "";
            anchorText = "";
            return;
        }

        // Table properties end: tableCss is written, then tableBorderCss is copied onto the
        // table's ElementState so each cell end can put it in front of the cell's own fragments.
        if (node.getNodeName().equals(decrypt(""))) {
            inTableProperties = false;
            if (!tableCss.equals("")) {
                buffer.append(decrypt("") + tableCss + decrypt(""));
            } else {
                buffer.append(decrypt(""));
            }
            tableCss = "";
            // With no open table, the border string is not stored anywhere.
            if (tableStack.isEmpty()) {
                return;
            }
            ((ElementState) tableStack.peek()).tableBorderCss = tableBorderCss;
            return;
        }

        if (node.getNodeName().equals(decrypt(""))) {
            inCellBorders = false;
            return;
        }
        if (node.getNodeName().equals(decrypt(""))) {
            inTableBorders = false;
            return;
        }
        if (node.getNodeName().equals(decrypt(""))) {
            inCellMargins = false;
            return;
        }

        // Outside a paragraph, pending indentString is written with a default prefix from the
        // lookup table and inSection is raised; inside one it is discarded.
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

        // Writes the closing fragment for a block opened when indentString was written, and lowers
        // active.
        if (node.getNodeName().equals(decrypt(""))) {
            if (inSection) {
                buffer.append(decrypt("") + blockMarker + "");
                inSection = false;
            }
            active = false;
            return;
        }

        // Writes its fragment only inside an open section, and not when a given attribute holds a
        // fixed value.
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
        // Any end with the suffix lowers skipping; being the last check, it is never reached for
        // ends matched by an earlier branch.
        if (node.getNodeName().endsWith(decrypt(""))) {
            skipping = false;
        }
    }

	/**
	 * Dispatches on the tag name: each branch raises a context flag, adds a fragment to an
	 * accumulator, updates table or list counters, or writes directly to the buffer, then returns.
	 * Branches guarded by a context flag fall through to later comparisons when the flag is down.
	 * Numbers in twentieths are divided by 20 and half-unit numbers by 2, so 240 and 24 both give
	 * 12.0.
	 */
	public void renderNode(Node node)
	{
		String tag = node.getNodeName();
		// Without options no lookups are possible, so nothing is rendered.
		if(options == null) return;
		if(skipping) return;

		// Paragraph start, with alignment cleared first. After a list-style paragraph, a paragraph
		// with no child of the given name resets listLevel and writes an end fragment. Otherwise
		// such a paragraph writes its opening fragment with the default lookup styles in front of
		// its own.
		if(tag.equals(decrypt("")))
		{
			alignment = "";
			if(currentStyle.equals(decrypt("")))
			{
				if(!node.hasChildNodes())
				{
					listLevel = 0;
					buffer.append(decrypt(""));
					return;
				}
				NodeList nl0 = node.getChildNodes();
				boolean yes = false;
				for(int ii = 0; ii < nl0.getLength(); ii++)
				{
					Node nx0 = (Node) nl0.item(ii);
					if(nx0.getNodeName().equals(decrypt("")))
					{
						yes = true;
						break;
					}
				}
				if(!yes)
				{
					listLevel = 0;
					buffer.append(decrypt(""));
				}
				return;
			}

			if(!node.hasChildNodes()) return;
			NodeList nl0 = node.getChildNodes();

			Node nx0 = null;
			boolean yes = false;
			for(int ii = 0; ii < nl0.getLength(); ii++)
			{
				nx0 = (Node) nl0.item(ii);
				if(nx0.getNodeName().equals(decrypt("")))
				{
					yes = true;
					break;
				}
			}

			if(!yes)
			{
				// The defaults stay in paragraphCss, so property fragments added later in this
				// paragraph come after them.
				String paragraphStyle = (String) options.getLookupTable().get(decrypt(""));
				if(paragraphStyle == null) paragraphStyle = "";
				String paragraphData = (String) options.getLookupTable().get(decrypt(""));
				if(paragraphData == null) paragraphData = "";
				paragraphCss = paragraphStyle + paragraphData + paragraphCss;
				buffer.append(decrypt("") + paragraphCss
					+ decrypt(""));
			}
			return;
		}

		// Suffix-matched tags suppress their whole subtree until an end with the same suffix.
		if(tag.endsWith(decrypt("")))
		{
			skipping = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			escapeText = true;
			return;
		}

		// element that is skipped entirely
		if(tag.equals(decrypt(""))) return;

		// Row start: scans the row's property child for a numeric attribute and turns it into
		// indent, so 360 becomes 18.0. Then the innermost table's row counter advances and its
		// cell counter resets, so the next cell becomes cell 1.
		if(tag.equals(decrypt("")))
		{
			indent = "";
			boolean found = false;
			NodeList children = node.getChildNodes();
			for(int ii = 0; ii < children.getLength(); ii++)
			{
				Node child = children.item(ii);
				if(!child.getNodeName().equals(decrypt(""))) continue;

				NodeList grandChildren = child.getChildNodes();
				for(int jj = 0; jj < grandChildren.getLength(); jj++)
				{
					Node grandChild = grandChildren.item(jj);
					if(grandChild.getNodeName().equals(decrypt(""))) found = true;
					if(grandChild.getNodeName().equals(decrypt("")))
					{
						try
						{
							// A missing attribute or an unparsable number is swallowed and leaves
							// indent empty.
							float f = Float.parseFloat(grandChild.getAttributes().getNamedItem(decrypt("")).getNodeValue());
							indent = decrypt("") + (f / 20) + decrypt("");
						}
						catch(Throwable e)
						{
						}
					}
				}
				// Scanning stops at the first property child that holds the marker grandchild;
				// found picks which row opening fragment is written.
				if(found) break;
			}

			if(found) buffer.append(decrypt(""));
			else buffer.append(decrypt(""));

			if(!tableStack.isEmpty())
			{
				((ElementState) tableStack.peek()).rowIndex++;
				((ElementState) tableStack.peek()).cellIndex = 0;
			}
			return;
		}

		if(tag.equals(decrypt("")))
		{
			// Cells outside any table are not counted.
			if(tableStack.isEmpty()) return;
			((ElementState) tableStack.peek()).cellIndex++;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			inCellProperties = true;
			return;
		}

		// A new ElementState is pushed here rather than at the table element itself, and rowCount
		// is the number of row siblings of this properties node, so a table with four rows gets 4.
		if(tag.equals(decrypt("")))
		{
			inTableProperties = true;
			tableBorderCss = "";
			ElementState state = new ElementState(this);
			tableStack.push(state);
			NodeList siblings = node.getParentNode().getChildNodes();
			int count = 0;
			for(int ii = 0; ii < siblings.getLength(); ii++)
			{
				if(siblings.item(ii).getNodeName().equals(decrypt(""))) count++;
			}
			state.rowCount = count;
			return;
		}

		// Embedded font references: skipped in either of two render modes; otherwise the
		// relationship id is mapped to an archive path and the part is handed to
		// FontUtil.loadEmbeddedFont with the font key, a family built from the parent's name
		// attribute and a suffix chosen by the tag.
		if(tag.equals(decrypt("")) || tag.equals(decrypt("")) || tag.equals(decrypt("")) || tag.equals(decrypt("")))
		{
			if(HtmlEditor.renderMode.startsWith(decrypt("")))
			{
				return;
			}
			if(HtmlEditor.renderMode.startsWith(decrypt("")))
			{
				return;
			}
			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;
			String id = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
			// Font relationship keys carry a fixed prefix before the id, unlike the image lookups
			// below, which use the bare id.
			String target = (String) options.getRelationships().get(decrypt("") + id);
			if(target != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;
				String fontKey = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				// Without an open archive the URL is reopened and every entry is scanned; the
				// loader reads zipStream while it is positioned at the matching entry. The stream
				// closes when the try block ends, so the font data has to be read inside
				// loadEmbeddedFont.
				if(zipFile == null)
				{
					try(ZipInputStream stream = new ZipInputStream(archiveUrl.openConnection().getInputStream()))
					{
						zipStream = stream;
						ZipEntry zipEntry = null;
						while((zipEntry = zipStream.getNextEntry()) != null)
						{
							if(zipEntry.getName().equals(decrypt("") + target))
							{
								Node parentNode = node.getParentNode();
								// An entry whose node lacks a usable parent name is skipped and
								// the scan goes on.
								if(parentNode == null) continue;
								if(parentNode.getAttributes().getNamedItem(decrypt("")) == null) continue;
								String name = parentNode.getAttributes().getNamedItem(decrypt("")).getNodeValue();

								String styleFamily = name;
								if(node.getNodeName().equals(decrypt("")))
									styleFamily = styleFamily + decrypt("");
								else if(node.getNodeName().equals(decrypt("")))
									styleFamily = styleFamily + decrypt("");
								else if(node.getNodeName().equals(decrypt("")))
									styleFamily = styleFamily + decrypt("");

								FontUtil.loadEmbeddedFont(zipStream, fontKey, styleFamily, name);
							}
						}
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
					// The URL path returns here, so the archive branch below runs only when
					// zipFile is set.
					return;
				}

				ZipEntry entry = zipFile.getEntry(decrypt("") + target);

				if(entry != null)
				{
					try
					{
						// The entry stream is passed to the loader and is not closed here.
						InputStream stream = zipFile.getInputStream(entry);
						Node parentNode = node.getParentNode();
						if(parentNode == null) return;
						if(parentNode.getAttributes().getNamedItem(decrypt("")) == null) return;
						String name = parentNode.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						String styleFamily = name;
						if(node.getNodeName().equals(decrypt(""))) styleFamily = styleFamily + decrypt("");
						else if(node.getNodeName().equals(decrypt(""))) styleFamily = styleFamily + decrypt("");
						else if(node.getNodeName().equals(decrypt(""))) styleFamily = styleFamily + decrypt("");
						FontUtil.loadEmbeddedFont(stream, fontKey, styleFamily, name);
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
			return;
		}

		// Inside a paragraph, two optional numeric attributes add fragments and a third is read
		// last; values are in twentieths, so 120 becomes 6.0. Outside a paragraph this tag falls
		// through to the later comparisons.
		if(tag.equals(decrypt("")))
		{
			float f = 0;
			if(inParagraph)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						// Unparsable values are swallowed and leave paragraphCss unchanged for
						// that attribute.
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt(""))
															.getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (f / 20)
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt(""))
															.getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (f / 20)
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (f / 20)
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}

					return;
				}
			}
		}

		// Same rule as the branch above for a second spacing-style tag: two optional twentieth
		// values, then a third that decides the return.
		if(tag.equals(decrypt("")))
		{
			float f = 0;

			if(inParagraph)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (f / 20)
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (f / 20)
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (f / 20)
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}

					return;
				}
			}
		}

		if(tag.equals(decrypt("")))
		{
			float f = 0;

			if(inField)
			{
				// Worked values: 952500 gives 100.0 and 1905000 gives 200.0.
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						// EMU to pixels at 96 dpi
						indentString = indentString + decrypt("") + (f * 96 / 914400)
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						indentString = indentString + decrypt("") + (f * 96 / 914400)
							+ decrypt("");
					}
					catch(Throwable e)
					{
					}

					return;
				}
			}
		}

		// Inside a paragraph this tag adds one fixed fragment.
		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				paragraphCss = paragraphCss + decrypt("");

				return;
			}
		}

		// Tests up to four attributes in order and adds the fragment of the first one holding its
		// expected value; the last test returns when its attribute is missing.
		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						paragraphCss = paragraphCss + decrypt("");

						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						paragraphCss = paragraphCss + decrypt("");

						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						paragraphCss = paragraphCss + decrypt("");

						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					paragraphCss = paragraphCss + decrypt("");
				}
				return;
			}
		}

		// Adds a fragment when the attribute holds either of two values, whether or not a
		// paragraph is open.
		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))
				|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
			{
				paragraphCss = paragraphCss + decrypt("");
			}

			return;
		}

		// Inside table properties, the first attribute holding an expected value picks the table
		// fragment.
		if(tag.equals(decrypt("")))
		{
			if(inTableProperties)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					tableCss = tableCss + decrypt("");
					return;
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& (node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))
					|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))))
				{
					tableCss = tableCss + decrypt("");
					return;
				}

				if((node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					tableCss = tableCss + decrypt("");
				}
				return;
			}
		}

		// Up to four table offsets in twentieths are added, then a fixed fragment is added unless
		// a checked attribute rules it out.
		if(tag.equals(decrypt("")))
		{
			if(inTableProperties)
			{
				float f = 0;

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
						tableCss = tableCss + decrypt("") + (f / 20) + decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
						tableCss = tableCss + decrypt("") + (f / 20) + decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
						tableCss = tableCss + decrypt("") + (f / 20) + decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
						tableCss = tableCss + decrypt("") + (f / 20) + decrypt("");
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					tableCss = tableCss + decrypt("");
					return;
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")) == null) return;
					if(!node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))) return;
				}

				tableCss = tableCss + decrypt("");
				return;
			}
		}

		// The style's fragment goes in front of earlier table fragments, and its id is stored on
		// the innermost ElementState, where the cell end uses it as the prefix of its banding
		// keys.
		if(tag.equals(decrypt("")))
		{
			if(inTableProperties)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				String styleId = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				String data = (String) options.getLookupTable().get(styleId);

				if(data != null)
				{
					tableCss = data + tableCss;
				}

				if(!tableStack.isEmpty()) ((ElementState) tableStack.peek()).styleId = styleId;

				return;
			}
		}

		// Table look: each named attribute raises its flag when its value matches, and the packed
		// value parsed as hexadecimal can raise the same flags; flags are only ever raised here,
		// never lowered.
		if(tag.equals(decrypt("")))
		{
			if(inTableProperties)
			{
				ElementState s0 = null;

				if(!tableStack.isEmpty()) s0 = (ElementState) tableStack.peek();

				if(s0 != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.firstRow = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.lastRow = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.firstColumn = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.lastColumn = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.rowBandingDisabled = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) != null)
					{
						String fmt = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

						if(fmt.equals(decrypt("")) || fmt.equals(""))
							s0.columnBandingDisabled = true;
					}

					if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

					// the same flags packed as a hexadecimal bit mask
					int y = Integer.parseInt(node.getAttributes().getNamedItem(decrypt("")).getNodeValue(), 16);

					// Example: "04A0" is 1184 = 1024 + 128 + 32, so firstRow, firstColumn and
					// columnBandingDisabled are raised. The parse has no try block, so a
					// non-hexadecimal value throws NumberFormatException out of renderNode.
					if((y & 32) == 32) s0.firstRow = true;

					if((y & 64) == 64) s0.lastRow = true;

					if((y & 128) == 128) s0.firstColumn = true;

					if((y & 256) == 256) s0.lastColumn = true;

					if((y & 512) == 512) s0.rowBandingDisabled = true;

					if((y & 1024) == 1024) s0.columnBandingDisabled = true;
				}

				return;
			}
		}

		// Size in half-units, so 28 becomes 14.0; ignored inside tables.
		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				if(inTable) return;

				float f = 0;

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						paragraphCss = paragraphCss + decrypt("") + (f / 2)
							+ decrypt("");
					}
					catch (Throwable e)
					{

					}

					return;
				}
			}
		}

		// Same half-unit size rule, applied only while active is set.
		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				if(active)
				{
					if(inTable) return;

					float f = 0;

					if(node.getAttributes().getNamedItem(decrypt("")) == null)
					{
						return;
					}
					else
					{
						try
						{
							f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

							paragraphCss = paragraphCss + decrypt("") + (f / 2)
								+ decrypt("");
						}
						catch (Throwable e)
						{

						}

						return;
					}
				}
			}
		}

		// The table's default cell borders and margins move into cellCss ahead of this cell's own
		// border fragments and are cleared on the ElementState, so later cell ends of that table
		// no longer append them.
		if(tag.equals(decrypt("")))
		{
			if(inCellProperties)
			{
				inCellBorders = true;

				if(tableStack.isEmpty()) return;

				cellCss = cellCss + ((ElementState) tableStack.peek()).cellBorderCss;
				cellCss = cellCss + ((ElementState) tableStack.peek()).cellMarginCss;
				((ElementState) tableStack.peek()).cellBorderCss = "";
				((ElementState) tableStack.peek()).cellMarginCss = "";

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				inParagraphBorders = true;
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inTableProperties)
			{
				inTableBorders = true;
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inCellProperties)
			{
				inCellMargins = true;
				return;
			}
		}

		// Inside cell properties, the first of up to four attributes holding its expected value
		// adds its cell fragment.
		if(tag.equals(decrypt("")))
		{
			if(inCellProperties)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						cellCss = cellCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						cellCss = cellCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						cellCss = cellCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					cellCss = cellCss + decrypt("");
				}
				return;
			}
		}

		// Paragraph shading: a value starting with a marker carries an opacity in percent after
		// its third character, so a suffix of 85 gives 0.85. With an opacity and a parsed colour,
		// the red, green, blue and opacity values are written; otherwise the colour text, or
		// failing that the fallback attribute, is used.
		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				String opacity = "";
				String colorValue = "";
				String fallbackValue = "";

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().startsWith(decrypt("")))
				{
					try
					{
						float f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().substring(3));
						opacity = (f / 100) + "";
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					colorValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					fallbackValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				// The fallback attribute is parsed instead when the main value is empty or equals
				// a fixed value.
				Color color = parseColor(colorValue);
				if(colorValue.equals(decrypt("")) || colorValue.equals("")) color = parseColor(fallbackValue);

				if(!opacity.equals("") && color != null)
				{
					paragraphCss = paragraphCss + decrypt("") + color.getRed() + "" + color.getGreen() + ""
						+ color.getBlue() + "" + opacity + decrypt("");
				}
				else if(!colorValue.equals(decrypt("")) && !colorValue.equals(""))
				{
					paragraphCss = paragraphCss + decrypt("") + colorValue + "";
				}
				else if(!fallbackValue.equals(decrypt("")))
				{
					paragraphCss = paragraphCss + decrypt("") + fallbackValue + "";
				}

				return;
			}
		}

		// Same colour rule for cell shading, applied inside cell properties or a paragraph and
		// added to cellCss.
		if(tag.equals(decrypt("")))
		{
			if(inCellProperties || inParagraph)
			{
				String opacity = "";
				String colorValue = "";
				String fallbackValue = "";

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().startsWith(decrypt("")))
				{
					try
					{
						float f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().substring(3));
						opacity = (f / 100) + "";
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					colorValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					fallbackValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				Color color = parseColor(colorValue);
				if(colorValue.equals(decrypt("")) || colorValue.equals("")) color = parseColor(fallbackValue);

				if(!opacity.equals("") && color != null)
				{
					cellCss = cellCss + decrypt("") + color.getRed() + "" + color.getGreen() + ""
						+ color.getBlue() + "" + opacity + decrypt("");
				}
				else if(!colorValue.equals(decrypt("")) && !colorValue.equals(""))
				{
					cellCss = cellCss + decrypt("") + colorValue + "";
				}
				else if(!fallbackValue.equals(decrypt("")))
				{
					cellCss = cellCss + decrypt("") + fallbackValue + "";
				}

				return;
			}
		}

		// Same colour rule inside table properties, added to tableCss.
		if(tag.equals(decrypt("")))
		{
			if(inTableProperties)
			{
				String opacity = "";
				String colorValue = "";
				String fallbackValue = "";

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().startsWith(decrypt("")))
				{
					try
					{
						float f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().substring(3));
						opacity = (f / 100) + "";
					}
					catch(Throwable e)
					{
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					colorValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					fallbackValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				}

				Color color = parseColor(colorValue);
				if(colorValue.equals(decrypt("")) || colorValue.equals("")) color = parseColor(fallbackValue);

				if(!opacity.equals("") && color != null)
				{
					tableCss = tableCss + decrypt("") + color.getRed() + "" + color.getGreen() + ""
						+ color.getBlue() + "" + opacity + decrypt("");
				}
				else if(!colorValue.equals(decrypt("")) && !colorValue.equals(""))
				{
					tableCss = tableCss + decrypt("") + colorValue + "";
				}
				else if(!fallbackValue.equals(decrypt("")))
				{
					tableCss = tableCss + decrypt("") + fallbackValue + "";
				}

				return;
			}
		}

		// Builds a fragment from the attribute value in anchorText, which the cell end writes.
		if(tag.equals(decrypt("")))
		{
			if(inCellProperties)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				anchorText = decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + " ";

				return;
			}
		}

		// Merge handling: the first cell of a merge computes how many rows it spans, and a
		// continuing cell raises forceClose so its output is dropped.
		if(tag.equals(decrypt("")))
		{
			if(inCellProperties)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
					{
						// count the rows this cell spans by walking the merged cells below it
						NodeList rows = node.getParentNode().getParentNode().getParentNode()
							.getParentNode().getChildNodes();
						// Example: a first cell in row 2 with continuing settings in rows 3 and 4
						// and no later merge settings gives span 3; its own setting is passed over
						// through the node != setting test. The search peeks tableStack without a
						// guard, so it needs an open table.
						int span = 1;
						boolean merged = false;
						int rowCount = 0;
						int cellCount = 0;

						search:
						for(int ii = 0; ii < rows.getLength(); ii++)
						{
							Node row = rows.item(ii);
							if(!row.getNodeName().equals(decrypt(""))) continue;

							rowCount++;
							// Rows before the current one are skipped; the current row is examined
							// too.
							if(((ElementState) tableStack.peek()).rowIndex > rowCount) continue;
							cellCount = 0;

							NodeList cells = row.getChildNodes();
							Node cell = null;
							for(int jj = 0; jj < cells.getLength(); jj++)
							{
								Node candidate = cells.item(jj);
								if(!candidate.getNodeName().equals(decrypt(""))) continue;

								cellCount++;
								// Takes the first cell whose position is at least the current
								// cellIndex.
								if(((ElementState) tableStack.peek()).cellIndex <= cellCount)
								{
									cell = candidate;
									break;
								}
							}
							if(cell == null) continue;

							NodeList properties = cell.getChildNodes();
							for(int kk = 0; kk < properties.getLength(); kk++)
							{
								Node property = properties.item(kk);
								if(!property.getNodeName().equals(decrypt(""))) continue;

								NodeList settings = property.getChildNodes();
								for(int mm = 0; mm < settings.getLength(); mm++)
								{
									Node setting = settings.item(mm);
									if(!setting.getNodeName().equals(decrypt(""))) continue;

									if(setting.getAttributes().getNamedItem(decrypt("")) == null
										|| setting.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
									{
										span++;
										merged = true;
									}
									else if(setting.getAttributes().getNamedItem(decrypt("")) != null
										&& setting.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))
										&& node != setting)
									{
										span++;
										merged = false;
										break search;
									}
								}

								if(!merged) break;
							}
						}

						anchorText = decrypt("") + span + " ";
						return;
					}

					// A value other than the two handled ones leaves the cell untouched.
					if(!node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;

					forceClose = true;
					return;
				}

				// A merge element without a value attribute counts as continuing, unless another
				// attribute is present.
				if(node.getAttributes().getNamedItem(decrypt("")) != null) return;

				forceClose = true;
				return;
			}
		}

		// Size fragments for cells and tables come from formatAttribute, which converts the node's
		// number and type attributes.
		if(tag.equals(decrypt("")))
		{
			if(inCellProperties)
			{
				cellCss = cellCss + decrypt("") + formatAttribute(node) + "";
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inTableProperties)
			{
				tableCss = tableCss + decrypt("") + formatAttribute(node) + "";
				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(inTableProperties)
			{
				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						tableCss = tableCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						tableCss = tableCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
					{
						tableCss = tableCss + decrypt("");
						return;
					}
				}

				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					tableCss = tableCss + decrypt("");
				}
				return;
			}
		}

		// Border sides: inside paragraph borders the fragment goes to paragraphCss, otherwise to
		// cellCss; formatBorder turns each side into a style fragment, a scaled number and a
		// colour text.
		if(tag.equals(decrypt("")) && ((inCellProperties && inCellBorders) || (inParagraph && inParagraphBorders)))
		{
			if(inParagraph && inParagraphBorders)
			{
				paragraphCss = paragraphCss + decrypt("") + formatBorder(node) + "";
				return;
			}
			cellCss = cellCss + decrypt("") + formatBorder(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((inCellProperties && inCellBorders) || (inParagraph && inParagraphBorders)))
		{
			if(inParagraph && inParagraphBorders)
			{
				paragraphCss = paragraphCss + decrypt("") + formatBorder(node) + "";
				return;
			}
			cellCss = cellCss + decrypt("") + formatBorder(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((inCellProperties && inCellBorders) || (inParagraph && inParagraphBorders)))
		{
			if(inParagraph && inParagraphBorders)
			{
				paragraphCss = paragraphCss + decrypt("") + formatBorder(node) + "";
				return;
			}
			cellCss = cellCss + decrypt("") + formatBorder(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((inCellProperties && inCellBorders) || (inParagraph && inParagraphBorders)))
		{
			if(inParagraph && inParagraphBorders)
			{
				paragraphCss = paragraphCss + decrypt("") + formatBorder(node) + "";
				return;
			}
			cellCss = cellCss + decrypt("") + formatBorder(node) + "";
			return;
		}

		// Cell margin sides go through formatAttribute into cellCss.
		if(tag.equals(decrypt("")) && inCellProperties && inCellMargins)
		{
			cellCss = cellCss + decrypt("") + formatAttribute(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && inCellProperties && inCellMargins)
		{
			cellCss = cellCss + decrypt("") + formatAttribute(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && inCellProperties && inCellMargins)
		{
			cellCss = cellCss + decrypt("") + formatAttribute(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && inCellProperties && inCellMargins)
		{
			cellCss = cellCss + decrypt("") + formatAttribute(node) + "";
			return;
		}

		// Table border sides go both into tableCss, written when the properties end, and into
		// tableBorderCss, copied onto the ElementState for every cell.
		if(tag.equals(decrypt("")) && ((inTableBorders && inTableProperties) || (inParagraph && inParagraphBorders)))
		{
			tableCss = tableCss + decrypt("") + formatBorder(node) + "";
			tableBorderCss = tableBorderCss + decrypt("") + formatBorder(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((inTableBorders && inTableProperties) || (inParagraph && inParagraphBorders)))
		{
			tableCss = tableCss + decrypt("") + formatBorder(node) + "";
			tableBorderCss = tableBorderCss + decrypt("") + formatBorder(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((inTableBorders && inTableProperties) || (inParagraph && inParagraphBorders)))
		{
			tableCss = tableCss + decrypt("") + formatBorder(node) + "";
			tableBorderCss = tableBorderCss + decrypt("") + formatBorder(node) + "";
			return;
		}

		if(tag.equals(decrypt("")) && ((inTableBorders && inTableProperties) || (inParagraph && inParagraphBorders)))
		{
			tableCss = tableCss + decrypt("") + formatBorder(node) + "";
			tableBorderCss = tableBorderCss + decrypt("") + formatBorder(node) + "";
			return;
		}

		// Inner border defaults are stored on the table's ElementState and appended at each cell
		// end of that table until a cell with its own borders takes them.
		if(tag.equals(decrypt("")) && ((inTableBorders && inTableProperties) || (inParagraph && inParagraphBorders)))
		{
			if(tableStack.isEmpty()) return;

			ElementState s1 = (ElementState) tableStack.peek();
			s1.cellBorderCss = s1.cellBorderCss + decrypt("") + formatBorder(node) + "";
			s1 = (ElementState) tableStack.peek();
			s1.cellBorderCss = s1.cellBorderCss + decrypt("") + formatBorder(node) + "";

			return;
		}

		if(tag.equals(decrypt("")) && ((inTableBorders && inTableProperties) || (inParagraph && inParagraphBorders)))
		{
			if(tableStack.isEmpty()) return;

			ElementState s1 = (ElementState) tableStack.peek();
			s1.cellMarginCss = s1.cellMarginCss + decrypt("") + formatBorder(node) + "";
			s1 = (ElementState) tableStack.peek();
			s1.cellMarginCss = s1.cellMarginCss + decrypt("") + formatBorder(node) + "";

			return;
		}

		// Raised here and lowered only by the list-aware paragraph end.
		if(tag.equals(decrypt("")))
		{
			inParagraph = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			inTable = true;
			return;
		}

		// active is raised unless the attribute holds one of the listed values.
		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null
				&& (node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))
				|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals("")
				|| node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))))
			{
				active = false;
				return;
			}

			active = true;
			return;
		}

		if(tag.equals(decrypt("")))
		{
			active = false;
			return;
		}

		// Paragraph properties outside tables: the first matching value sets alignment or toggles
		// inHead, then the default paragraph style and the named style's lookup fragment are
		// appended.
		if(tag.equals(decrypt("")))
		{
			if(inParagraph)
			{
				if(inTable) return;

				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = "";
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					alignment = decrypt("");
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
				{
					inHead = true;
				}
				else if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
						inHead = false;
				}

				String style = (String) options.getLookupTable().get(decrypt(""));
				if(style != null) paragraphCss = paragraphCss + style;

				if(node.getAttributes().getNamedItem(decrypt("")) != null)
				{
					String data = (String) options.getLookupTable().get(
						node.getAttributes().getNamedItem(decrypt("")).getNodeValue());
					if(data != null) paragraphCss = paragraphCss + data;
				}

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			inCaption = true;
			return;
		}

		// Three attribute values switch text handling: one sets preserveSpace; one clears
		// preserveSpace, inStyle, hasLeadingText and currentTag; one turns on inStyle with
		// preserveSpace cleared.
		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null
				&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
			{
				preserveSpace = true;
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null
				&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
			{
				preserveSpace = false;
				inStyle = false;
				hasLeadingText = false;
				currentTag = "";
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}
			else if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
			{
				preserveSpace = false;
				inStyle = true;
			}
			return;
		}

		if(tag.equals(decrypt("")))
		{
			inBody = true;
			return;
		}

		// Appends the lookup fragment for the named value to indentString.
		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}
			else
			{
				String levelName = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
				String s = (String) options.getLookupTable().get(levelName);
				if(s != null) indentString = indentString + s;
				return;
			}
		}

		// Each of four toggles adds a fixed fragment to indentString unless its value attribute
		// switches it off; ignored inside tables.
		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase("")) return;
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;
			}

			if(inTable) return;
			indentString = indentString + decrypt("");
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase("")) return;
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;
			}

			if(inTable) return;
			indentString = indentString + decrypt("");
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase("")) return;
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;
			}

			if(inTable) return;
			indentString = indentString + decrypt("");
			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase("")) return;
				if(node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt(""))) return;
			}

			if(inTable) return;
			indentString = indentString + decrypt("");
			return;
		}

		// Adds a fragment carrying the attribute value; a fixed value picks a different prefix.
		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
			{
				indentString = indentString + decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";
				return;
			}

			indentString = indentString + decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			indentString = indentString + decrypt("");

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt("")))
			{
				indentString = indentString + decrypt("");
				return;
			}

			if(!node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))) return;

			indentString = indentString + decrypt("");

			return;
		}

		if(tag.equals(decrypt("")))
		{
			if(inTable || node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}

			indentString = indentString + decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";

			return;
		}

		// Same colour rule as the shading branches, added to indentString without any context
		// check.
		if(tag.equals(decrypt("")))
		{
			String opacity = "";
			String colorValue = "";
			String fallbackValue = "";

			if(node.getAttributes().getNamedItem(decrypt("")) != null
				&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().startsWith(decrypt("")))
			{
				try
				{
					float f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().substring(3));
					opacity = (f / 100) + "";
				}
				catch(Throwable e)
				{
				}
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				colorValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				fallbackValue = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();
			}

			Color color = parseColor(colorValue);
			if(colorValue.equals(decrypt("")) || colorValue.equals("")) color = parseColor(fallbackValue);

			if(!opacity.equals("") && color != null)
			{
				indentString = indentString + decrypt("") + color.getRed() + "" + color.getGreen() + ""
					+ color.getBlue() + "" + opacity + decrypt("");
			}
			else if(!colorValue.equals(decrypt("")) && !colorValue.equals(""))
			{
				indentString = indentString + decrypt("") + colorValue + "";
			}
			else if(!fallbackValue.equals(decrypt("")))
			{
				indentString = indentString + decrypt("") + fallbackValue + "";
			}

			return;
		}

		// Writes options.separator into indentString when the type attribute holds one of two
		// values; an attribute checked first writes its own value instead.
		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			String s = null;

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				indentString = indentString + decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";
				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}
			else
			{
				s = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				if(s == null)
				{
					return;
				}
				else if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
				{
					s = options.separator;
				}
				else if(node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equalsIgnoreCase(decrypt("")))
				{
					s = options.separator;
				}
				else
				{
					return;
				}

				if(s == null) return;
				else if(s.equals("")) return;

				indentString = indentString + decrypt("") + options.separator + "";

				return;
			}
		}

		// Half-unit size into indentString, so 22 gives 11.0; ignored inside tables.
		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			float f = 0;

			if(node.getAttributes().getNamedItem(decrypt("")) == null)
			{
				return;
			}
			else
			{
				try
				{
					f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

					indentString = indentString + decrypt("") + (f / 2)
						+ decrypt("");
				}
				catch (Throwable e)
				{

				}

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(active)
			{
				if(inTable) return;

				float f = 0;

				if(node.getAttributes().getNamedItem(decrypt("")) == null)
				{
					return;
				}
				else
				{
					try
					{
						f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

						indentString = indentString + decrypt("") + (f / 2)
							+ decrypt("");
					}
					catch (Throwable e)
					{

					}

					return;
				}
			}
		}

		// previousListLevel takes the old level before parsing, so a non-numeric value leaves the
		// two equal and the paragraph end sees no level change.
		if(tag.equals(decrypt("")))
		{
			if(inTable)
			{
				return;
			}

			String level = null;

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			try
			{
				previousListLevel = listLevel;

				level = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				listLevel = Integer.parseInt(level);

			}
			catch(Throwable t)
			{

			}

			return;
		}

		// inHead is raised even inside tables; previousListId takes the old id before parsing, and
		// alignment becomes the fixed marker the paragraph end compares against.
		if(tag.equals(decrypt("")))
		{
			inHead = true;

			if(inTable)
			{
				return;
			}

			String id = null;

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			try
			{
				previousListId = listId;

				id = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				listId = Integer.parseInt(id);

			}
			catch(Throwable e)
			{

			}

			if(!inHead) return;

			alignment = decrypt("");

			return;
		}

		// Field start writes its opening fragment, preceded by another one when inside a link
		// whose target equals a fixed value.
		if ( tag.equals(decrypt("")) ) {

			if(!skipping)
			{
				inField = true;

				if(inLink && linkTarget != null && linkTarget.equals(decrypt("")))
				buffer.append(decrypt(""));
				buffer.append(decrypt(""));

				return;
			}
		}
		// Link start clears linkTarget; the instruction text below fills it.
		if ( tag.equals(decrypt("")) ) {

			if(!skipping)
			{
				inLink = true;
				linkTarget = "";

				return;
			}
		}

		if(tag.equals(decrypt("")))
		{
			if(!skipping)
			{
				inShape = true;

				if(inLink && linkTarget != null && linkTarget.equals(decrypt("")))
				buffer.append(decrypt(""));
				buffer.append(decrypt(""));

				return;
			}
		}

		// Maps the first child's text case-insensitively to one of three fixed targets; other text
		// leaves linkTarget unchanged.
		if ( tag.equals(decrypt("")) ) {

			if(!skipping && inLink)
			{
				if(!node.hasChildNodes()) return;

				String data = node.getFirstChild().getNodeValue();

				if(data != null && data.equalsIgnoreCase(decrypt("")))
				{
					linkTarget = decrypt("");
				}
				else if(data != null && data.equalsIgnoreCase(decrypt("")))
				{
					linkTarget = decrypt("");
				}
				else if(data != null && data.equalsIgnoreCase(decrypt("")))
				{
					linkTarget = decrypt("");
				}

				return;
			}
		}

		if ( tag.equals(decrypt(""))) {

			if(!skipping)
			{
				if (node.getAttributes().getNamedItem(decrypt("")) != null
					&& node.getAttributes().getNamedItem(decrypt("")).getNodeValue().equals(decrypt(""))) {

					buffer.append(decrypt(""));
					return;
				}

				buffer.append(decrypt(""));
				return;
			}
		}

		// Image inside a field: the relationship id is mapped to an archive path, and the chosen
		// loader appends the data as base64 to the buffer.
		if (tag.equals(decrypt("")) && inField) {

			String id = null;

			if (node.getAttributes().getNamedItem(decrypt("")) == null) return;

			id = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

			String target = (String)options.getRelationships().get(id);

			if (target != null) {

				if (zipFile == null) {

					loadFromUrl(target);
				}
				else {

					loadFromZip(target);
				}
			}

			return;
		}

		// Same image loading for a shape, keyed on inShape.
		if(tag.equals(decrypt("")))
		{
			if(inShape)
			{

				String id = null;

				if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

				id = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				String target = (String)options.getRelationships().get(id);

				if(target != null)
				{
					if(zipFile == null)
					{
						loadFromUrl(target);
					}
					else
					{
						loadFromZip(target);
					}
				}

				return;
			}
		}

		// Stores the reference type on every header entry with the same id; writes no output.
		if(tag.equals(decrypt("") ) )
		{
			String id = null;

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			id = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

			String target = (String)options.getRelationships().get(id);

			String type = null;

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				type = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				for(int i = 0; i < options.headers.size(); i++)
				{
					FontEntry e = (FontEntry) options.headers.elementAt(i);

					if(e.id != null && e.id.equals(id)) e.type = type;
				}
			}

			return;
		}
		if(tag.equals(decrypt("")))
		{
			options.useDefault = true;
			return;
		}
		// Same as the header branch, for footer entries.
		if(tag.equals(decrypt("")))
		{
			String id = null;

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			id = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

			String target = null;

			if((target = (String) options.getRelationships().get(id)) == null) {}

			String type = null;

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				type = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				for(int i = 0; i < options.footers.size(); i++)
				{
					FontEntry e = (FontEntry) options.footers.elementAt(i);

					if(e.id != null && e.id.equals(id)) e.type = type;
				}
			}

			return;
		}
		// Measurements in twentieths stored on options, so 1440 becomes 72.0; these parses have no
		// try block, so a non-numeric value throws out of renderNode.
		if(tag.equals(decrypt("")))
		{
			float f = 0;

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.ascent = f / 20;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.descent = f / 20;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.headerSize = f / 20;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.footerSize = f / 20;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

				options.leading = f / 20;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			f = Float.parseFloat(node.getAttributes().getNamedItem(decrypt("")).getNodeValue());

			options.capHeight = f / 20;

			return;

		}

		// Two more twentieth values for options, with the same unguarded parsing.
		if(tag.equals(decrypt("")))
		{
			float f = 0;

			if(node.getAttributes().
			getNamedItem(decrypt("")) != null) {

				f = Float.parseFloat(node.getAttributes().
				getNamedItem(decrypt("")).getNodeValue());

				options.xHeight = f / 20;
			}

			if(node.getAttributes().
			getNamedItem(decrypt("")) == null) return;

			f = Float.parseFloat(node.getAttributes().
			getNamedItem(decrypt("")).getNodeValue());

			options.stemWidth = f / 20;

			return;

		}

		// Each counter is increased before use, so the first item is 1 or I; the text form also
		// goes through normalize.
		if (tag.equals(decrypt("")))
		{
			decimalCounter++;

			buffer.append(decrypt("") + decimalCounter
				+ "" + normalize(decimalCounter + "") + decrypt(""));

			return;
		}

		if (tag.equals(decrypt("")))
		{
			letterCounter++;

			buffer.append(decrypt("") + toRoman(letterCounter)
				+ "" + normalize(toRoman(letterCounter)) + decrypt(""));

			return;
		}

		if (tag.equals(decrypt("")))
		{
			indexCounter++;

			buffer.append(decrypt("") + indexCounter
				+ "" + normalize(indexCounter + "") + decrypt(""));

			return;
		}

		if (tag.equals(decrypt("")))
		{
			tableColumns++;

			buffer.append(decrypt("") + toRoman(tableColumns)
				+ "" + normalize(toRoman(tableColumns)) + decrypt(""));

			return;
		}
		// With an id attribute, the relationship target is written when known and an unknown id
		// writes nothing; otherwise another attribute's value is written.
		if (tag.equals(decrypt("")))
		{
			String id = null;
			if(node.getAttributes().getNamedItem(decrypt("")) != null)
			{
				id = node.getAttributes().getNamedItem(decrypt("")).getNodeValue();

				String target = (String) options.getRelationships().get(id);

				if(target != null)
				{
					buffer.append(decrypt("") + target + decrypt(""));
				}

				return;
			}

			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			buffer.append(decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + decrypt(""));

			return;
		}
		if (tag.equals(decrypt("")))
		{
			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			buffer.append(decrypt("") + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + decrypt(""));

			return;
		}
		// Inside a shape, the attribute value is appended to indentString as it is.
		if (tag.equals(decrypt("")) && inShape)
		{
			if(node.getAttributes().getNamedItem(decrypt("")) == null) return;

			indentString = indentString + node.getAttributes().getNamedItem(decrypt("")).getNodeValue() + "";

			return;
		}

		// Main text path. With preserveSpace inside the body, marker texts are replaced by an
		// empty string passed through normalize, and other text only marks hasLeadingText and may
		// set currentTag. In style mode text is wrapped in currentTag once leading text was seen.
		// Otherwise text is written through normalize unless preserveSpace is set.
		if (tag.equals(decrypt("")) && !escapeText)
		{
			String nativeValue = ((Text) node).getData();

			if(inBody && preserveSpace)
			{
				if(nativeValue != null && nativeValue.trim().startsWith(decrypt("")) && nativeValue.trim().endsWith(decrypt("")))
				{
					nativeValue = "";
					buffer.append(normalize(nativeValue));
				}
				else if(nativeValue != null && nativeValue.trim().equals(decrypt("")))
				{
					nativeValue = "";
					buffer.append(normalize(nativeValue));
				}
				else if(nativeValue != null && nativeValue.trim().equals(decrypt("")))
				{
					nativeValue = "";
					buffer.append(normalize(nativeValue));
				}
				else
				{
					// currentTag is taken from the trimmed remainder after the marker position,
					// with a fixed part removed.
					if(nativeValue != null && nativeValue.trim().startsWith(decrypt("")))
					{
						int start = nativeValue.indexOf("");
						if(start > 0)
						{
							currentTag = decrypt("")
								+ CssUtils.replace(nativeValue.substring(start).trim(), decrypt(""), "")
								+ "";
						}
					}

					hasLeadingText = true;
				}

				return;
			}

			if(inStyle)
			{
				if(hasLeadingText)
				{
					if(!currentTag.equals(""))
					{
						buffer.append(currentTag);
					}

					buffer.append(normalize(nativeValue));

					if(!this.currentTag.equals(""))
					{
						buffer.append(decrypt(""));
					}
				}

				return;
			}

			if(!preserveSpace)
			{
				this.buffer.append(normalize(nativeValue));
			}

			return;
		}

		// Fallback text path: nothing is written outside the body, in escape mode or while
		// inCaption is set. With preserveSpace only marker texts produce output, and what is
		// appended is normalize of an empty string, never the node's own text.
		if(!tag.equals(decrypt(""))) return;
		if(escapeText || inCaption) return;

		String nativeValue = ((Text) node).getData();

		if(!inBody) return;

		if(preserveSpace)
		{
			if(nativeValue != null && nativeValue.trim().startsWith(decrypt("")) && nativeValue.trim().endsWith(decrypt("")))
			{
				nativeValue = "";
				buffer.append(normalize(nativeValue));
				return;
			}

			if(nativeValue != null && nativeValue.trim().equals(decrypt("")))
			{
				nativeValue = "";
				buffer.append(normalize(nativeValue));
				return;
			}

			if(nativeValue == null) return;

			if(!nativeValue.trim().equals(decrypt(""))) return;

			buffer.append(normalize(""));
		}
	}


    /**
     * Returns black for a fixed keyword; otherwise prefixes the value and decodes it with
     * Color.decode, returning null when decoding fails. When the prefix test passes, the first
     * character is dropped and at most six follow, so X1F4E79AA becomes 1F4E79. Only
     * NumberFormatException is caught.
     */
    public Color parseColor(String arg) {
        if (arg != null && arg.equalsIgnoreCase(decrypt(""))) return Color.black;

        if (arg.startsWith("")) {
            arg = arg.substring(1, Math.min(arg.length(), 7));
        }
        String text = decrypt("") + arg;
        Color color;
        try {
            color = Color.decode(text);
        } catch (NumberFormatException e) {
            // Couldn't decode it.
            color = null;
        }

        return color;
    }

    /**
     * Reopens archiveUrl and scans entries in order for a fixed prefix plus arg, reads that entry
     * fully and appends a data fragment with a default mime type and the base64 text. Failures are
     * printed and leave the buffer unchanged.
     */
    public String loadFromUrl(String arg) {
        try (ZipInputStream stream = new ZipInputStream(archiveUrl.openConnection().getInputStream())) {
            zipStream = stream;
            for (ZipEntry entry = null; (entry = zipStream.getNextEntry()) != null; ) {
                if (entry != null && entry.getName().equals(decrypt("") + arg)) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();

                    int nb, left;
                    byte[] buf = new byte[1000];

                    while (true) {
                        // ZipInputStream.available() reports 1 until the entry's end and 0 after
                        // it, so this loop reads one byte per call and stops at the entry's end.
                        if ((left = zipStream.available()) == 0)
                            break;

                        if (left < buf.length) {
                            nb = zipStream.read(buf, 0, left);
                        } else nb = zipStream.read(buf, 0, buf.length);
                        if (nb < 0) break;

                        bao.write(buf, 0, nb);
                    }

                    bao.flush();
                    String mime = decrypt("");
                    // The result goes into the buffer; the returned string is always empty.
                    buffer.append(decrypt("") + mime + base64Encode(bao.toByteArray()) + "");
                    break;
                }
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the entry at a fixed prefix plus name from zipFile, picks a mime type by suffix and
     * appends the same data fragment as loadFromUrl; a missing entry appends nothing and
     * exceptions are swallowed silently.
     */
    public String loadFromZip(String name) {
        String mime = decrypt("");
        ZipEntry entry = zipFile.getEntry(decrypt("") + name);
        try {
            if (entry != null) {
                InputStream is = zipFile.getInputStream(entry);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                int nb, left;
                byte[] buf = new byte[1000];
                // Reads whole 1000-byte blocks while that many are reported available, then the
                // smaller remainder, stopping when a read of the remainder returns 0 or less.
                while (true) {
                    left = is.available();
                    if (left >= buf.length) {
                        nb = is.read(buf, 0, buf.length);
                        bao.write(buf, 0, nb);
                    } else {
                        // read what is still available until nothing is left
                        nb = is.read(buf, 0, left);
                        if (nb <= 0) break;
                        bao.write(buf, 0, nb);
                    }
                }

                bao.flush();
                is.close();
                // The mime type comes from the lowercased name's suffix; the default stays when no
                // suffix matches.
                if (name.toString().toLowerCase().endsWith(decrypt(""))) {
                    mime = decrypt("");
                } else if (name.toString().toLowerCase().endsWith(decrypt(""))) {
                    mime = decrypt("");
                } else if (name.toString().toLowerCase().endsWith(decrypt(""))) {
                    mime = decrypt("");
                } else if (name.toString().toLowerCase().endsWith(decrypt("")))
                    mime = decrypt("");

                buffer.append(decrypt("") + mime + base64Encode(bao.toByteArray()) + "");
            }
        } catch (Throwable thr) {

        }
        return "";
    }

    /**
     * Applies four replaceIgnoreCase passes in a fixed order, so each pass sees the output of the
     * one before.
     */
    public static String normalize(String asXML) {
        return DocxNodeRenderer.replaceIgnoreCase(DocxNodeRenderer.replaceIgnoreCase(DocxNodeRenderer.replaceIgnoreCase(DocxNodeRenderer.replaceIgnoreCase(asXML, "", decrypt(""))
                , "", decrypt(""))
                , "", decrypt(""))
                , decrypt(""), decrypt(""));
    }

    /**
     * Returns the source unchanged when key equals value or key is empty; otherwise replaces
     * matches one at a time.
     */
    public static String replaceIgnoreCase(String source, String key, String value) {

        if (key.equals(value))
            return source;

        int index = 0;

        if (key.equals(""))
            return source;

        // Tries the key as given, then in lower case, then in upper case, taking the first form
        // found from index; mixed-case forms are not matched. Example: source "AbA", key "a",
        // value "x" finds "A" at 0 and then at 2, giving "xbx".
        while (index != -1) {
            int found = source.indexOf(key, index);
            if (found == -1)
                found = source.indexOf(key.toLowerCase(), index);
            if (found == -1)
                found = source.indexOf(key.toUpperCase(), index);

            if (found != -1) {
                String begin = source.substring(0, found);
                String end = source.substring(found + key.length());
                source = begin + value + end;

                // Searching resumes after the inserted value, so a value that contains the key is
                // never replaced again.
                index = begin.length() + value.length();
            } else {
                index = -1;
            }
        }

        return source;
    }

    /**
     * Packs each group of three bytes into four 6-bit indexes into ALPHABET.
     */
    public static String base64Encode(byte[] d) {
        int x;
        int xlen = d.length;
        int y;
        int z;
        int block = 0;
        int l = 0;
        // Four characters per started group of three bytes, so 4 bytes give 8 characters.
        char[] buf = new char[((xlen + 2) / 3) * 4];
        for (l = 0; l < xlen; ) {
            // Bytes are sign-extended, so the low bits are masked with 0xff before shifting right.
            y = d[l++];
            x = (l < xlen) ? d[l++] : 0;
            z = (l < xlen) ? d[l++] : 0;
            buf[block++] = ALPHABET[(y >> 2) & 0x3f];
            buf[block++] = ALPHABET[((y << 4) | ((x & 0xff) >> 4)) & 0x3f];
            buf[block++] = ALPHABET[((x << 2) | ((z & 0xff) >> 6)) & 0x3f];
            buf[block++] = ALPHABET[z & 0x3f];
        }
        // One leftover byte falls through both cases and turns the last two characters into '=';
        // two leftover bytes turn only the last one. Example: the single byte 77 gives indexes 19
        // and 16, then two '='.
        switch (xlen % 3) {
            case 1:
                buf[--block] = '=';
            case 2:
                buf[--block] = '=';
        }
        return new String(buf);
    }

    /**
     * Once set, the loaders read entries from this archive instead of reopening archiveUrl.
     */
    public void setZipFile(ZipFile file) {
        zipFile = file;
    }

    /**
     * Needed only while no archive is set; each embedded part then reopens this URL and scans it.
     */
    public void setUrl(URL archiveUrl) {
        this.archiveUrl = archiveUrl;
    }

	// Roman numeral symbols per decimal place: the one and the five of that place
	static final char	nameTable[][]=
	{
		{'I', 'V'},
		{'X', 'L'},
		{'C', 'D'},
		{'M', '\0'},
	};

	/**
	 * With the global flag clear: a missing first attribute gives an empty string. When the type
	 * matches a fixed value, the result is the raw width text or, depending on a suffix check, the
	 * number divided by 50, so 5000 gives 100.0. Otherwise the number is read from another
	 * attribute. Any exception returns the text built so far.
	 */
	public String formatAttribute(Node node)
	{
		boolean bool=FontConfig.enabled;
		String s="";
		Node attribute=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
		if(!bool)
		{
			if(attribute==null)
			{
				return s;
			}
			try
			{
				attribute=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
			}
			catch(Throwable t)
			{
				return s;
			}
		}
		try
		{
			int value;
			if(!bool)
			{
				if(attribute!=null)
				{
					value=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue()
							.equals(DocxNodeRenderer.decrypt(""))?1:0;
					if(!bool)
					{
						if(value!=0)
						{
							int width=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue().endsWith("")?1:0;
							if(!bool)
							{
								if(width!=0)
								{
									s+=" "+node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue();
									if(!bool)
									{
										return s;
									}
								}
								width=(int)Float.parseFloat(node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue());
							}
							s+=" "+(width/50.0F)+"";
							if(!bool)
							{
								return s;
							}
						}
						attribute=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
						value=(int)Float.parseFloat(attribute.getNodeValue());
					}
				}
				else
				{
					attribute=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					value=(int)Float.parseFloat(attribute.getNodeValue());
				}
			}
			else
			{
				value=(int)Float.parseFloat(attribute.getNodeValue());
			}
			// The value was truncated to int. Zero writes " 0.0" with a suffix, or a fixed
			// fragment when a further attribute matches; any other value is divided by 20 and
			// rounded, so 240 gives 12.0 and 250 gives 13.0.
			float size=value;
			int sign=size>0.0F?1:size==0.0F?0:-1;
			checkZero:
			{
				if(!bool)
				{
					if(sign==0)
					{
						Node attribute2=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
						if(!bool)
						{
							if(attribute2==null)
							{
								sign=size>0.0F?1:size==0.0F?0:-1;
								break checkZero;
							}
							attribute2=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
						}
						sign=attribute2.getNodeValue().equals(DocxNodeRenderer.decrypt(""))?1:0;
						if(!bool)
						{
							if(sign!=0)
							{
								s+=DocxNodeRenderer.decrypt("");
								if(!bool)
								{
									return s;
								}
							}
							sign=size>0.0F?1:size==0.0F?0:-1;
						}
					}
					else
					{
						sign=size>0.0F?1:size==0.0F?0:-1;
					}
				}
			}
			if(!bool)
			{
				if(sign==0)
				{
					s+=" "+size+DocxNodeRenderer.decrypt("");
					if(!bool)
					{
						return s;
					}
				}
				sign=Math.round(size/20.0F);
			}
			s+=" "+(float)sign+DocxNodeRenderer.decrypt("");
		}
		catch(Throwable t)
		{
		}
		return s;
	}

	/**
	 * With the global flag clear: up to six style values are tested in order and the first match
	 * adds its fragment. The size attribute is divided by 8 and clamped to 0..10, so 12 gives 1.5,
	 * 96 gives 10.0 and a negative value 0.0, while 0 is written as it is.
	 */
	public String formatBorder(Node node)
	{
		boolean skip=FontConfig.enabled;
		String result="";
		Node attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
		styles:
		{
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
							if(!skip)
							{
								attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
								break styles;
							}
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
			if(!skip)
			{
				if(attribute1!=null)
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					if(!skip)
					{
						if(attribute1.getNodeValue().equals(DocxNodeRenderer.decrypt("")))
						{
							result+=DocxNodeRenderer.decrypt("");
						}
						attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
					}
				}
				else
				{
					attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
				}
			}
		}
		if(!skip)
		{
			fontSizeBlock:
			{
				if(attribute1!=null)
				{
					try
					{
						// A missing or unparsable size is swallowed and adds nothing.
						float fontSize=Float.parseFloat(node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""))
								.getNodeValue());
						float dividend=fontSize;
						float divisor=0.0F;
						if(!skip)
						{
							if(dividend==divisor)
							{
								result+=" "+fontSize+DocxNodeRenderer.decrypt("");
								if(!skip)
								{
									break fontSizeBlock;
								}
							}
							dividend=fontSize;
							divisor=8.0F;
						}
						float scaled=dividend/divisor;
						int sign=scaled<0.0F?-1:scaled==0.0F?0:1;
						// clamp the scaled size to the range 0..10
						clamp:
						{
							float limit;
							if(!skip)
							{
								if(sign<0)
								{
									scaled=0.0F;
								}
								limit=scaled;
								if(skip)
								{
									scaled=limit;
									break clamp;
								}
								sign=limit>10.0F?1:limit==10.0F?0:-1;
							}
							if(sign>0)
							{
								limit=10.0F;
								scaled=limit;
							}
						}
						result+=" "+scaled+DocxNodeRenderer.decrypt("");
					}
					catch(Throwable t)
					{
					}
				}
			}
			// A missing colour attribute returns what was built; a fixed colour value adds a fixed
			// fragment, any other is appended after a fixed separator.
			attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
		}
		if(!skip)
		{
			if(attribute1==null)
			{
				return result;
			}
			attribute1=node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt(""));
		}
		String value=attribute1.getNodeValue();
		if(!skip)
		{
			if(value.equals(DocxNodeRenderer.decrypt("")))
			{
				result+=DocxNodeRenderer.decrypt("");
				if(!skip)
				{
					return result;
				}
			}
			value=result+DocxNodeRenderer.decrypt("")
					+node.getAttributes().getNamedItem(DocxNodeRenderer.decrypt("")).getNodeValue();
		}
		result=value;
		return result;
	}

    // false for a text node with empty data, true for any other node
    public boolean hasContent(Node node) {
        boolean skip = FontConfig.enabled;
        boolean result = node.getNodeName().equals(DocxNodeRenderer.decrypt(""));
        // With the flag set, the result is only whether the node name equals the fixed name, so
        // endNode then ignores the ends of all other nodes.
        if (!skip) {
            if (result) {
                result = ((Text) node).getData().equals("");
                if (skip) {
                    return result;
                }
                if (result) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Example: 1994 is written place by place from the thousands down as M, CM, XC, IV, giving
     * MCMXCIV; 0 gives an empty string. The thousands row has no five symbol and no row follows
     * it, so values should stay below 4000.
     */
    public static String toRoman(int number) {
        return toRomanDigits(0, number);
    }

    /**
     * Recurses on the number without its last digit at the next table row and appends the last
     * digit, so the highest place is written first.
     */
    public static String toRomanDigits(int digitIndex, int digit) {
        int first = digit;
        int second = 10;
        if (!FontConfig.enabled) {
            if (first >= second)
                return toRomanDigits(digitIndex + 1, digit / 10) + romanDigit(digitIndex, digit % 10);
            first = digitIndex;
            second = digit;
        }
        return romanDigit(first, second);
    }

    /**
     * With the global flag clear: 9 is the row's one followed by the next row's one, 4 is the one
     * followed by the five, 5 to 8 start with the five, and the rest adds ones, so row 1 with
     * digit 7 gives LXX.
     */
    public static String romanDigit(int digitIndex, int digit) {
        boolean skip = FontConfig.enabled;
        String roman = "";
        int limit = 9;
        if (!skip) {
            if (digit == 9)
                return (roman + nameTable[digitIndex][0]) + nameTable[digitIndex + 1][0];
            limit = 4;
        }
        if (!skip) {
            if (digit == 4)
                return (roman + nameTable[digitIndex][0]) + nameTable[digitIndex][1];
            limit = 5;
        }
        if (digit >= limit) {
            roman += nameTable[digitIndex][1];
            digit -= 5;
        }
        for (int i = 0; i < digit; i++)
        {
            roman += nameTable[digitIndex][0];
            if (skip) {
                return roman;
            }
        }
        return roman;

    }

	// Decodes a string by XOR-ing each character with a key that cycles over five values
	private static String decrypt(String encryptedString)
	{
		// The check flag alternates between the bounds test and one XOR step, so each character is
		// processed once; a one-character input starts with the XOR because check starts false.
		// Since XOR undoes itself, applying the method twice returns the input.
		if (encryptedString.isEmpty()) return encryptedString;
		char[] chars=encryptedString.toCharArray();
		int length=chars.length;
		int i=0;
		boolean check=length>1;
		while (true)
		{
			if (check)
			{
				if (i >= length)
				{
					return new String(chars);
				}
				check=false;
				continue;
			}
			int b=0;
			switch (i % 5)
			{
			case 0: b = 93; break;
			case 1: b = 99; break;
			case 2: b = 123; break;
			case 3: b = 127; break;
			default: b = 81; break;
			}
			chars[i] = (char)(chars[i] ^ b);
			i++;
			check=true;
		}
	}
}
