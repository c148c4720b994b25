/*
 * Turns a DOM tree, fed node by node through startNode and endNode, into entries of a FontConfig,
 * or into relationship pairs of a FontEntry when built with the other constructor. processNode
 * reads an opening node's name and attributes, sets scope flags and appends converted fragments to
 * the shared buffer or spanText strings. endNode clears those flags and moves the collected text
 * into the lookup table or level styles, under keys built from currentName, attrName, keyPrefix
 * and keySuffix. Because a commit takes whatever the buffer holds when the closing node arrives, a
 * scope's start call must come before its end call. parseColor, formatSpacing and formatBorder
 * supply the converted values that are appended.
 */
package obnotia.administration.renderers.fonts;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Keeps the whole parse state in plain mutable fields that every callback shares, so an instance
 * serves one tree walk at a time and is not reset between walks. The boolean flags record which
 * kinds of enclosing element are open, and the strings carry the text collected for the current
 * scope. Each constructor sets exactly one of context and sink and leaves the other null, and
 * processNode branches on which one is non-null.
 */
public class XmlStyleRenderer implements NodeHandler {
    Hashtable symbols = new Hashtable();
    /**
     * Receives id-to-target relationship pairs when the FontEntry constructor was used. While it
     * is non-null and FontConfig.enabled is clear, processNode handles the node in the sink branch
     * and returns there in every case, so none of the context branches run in this mode.
     */
    FontEntry sink;
    /**
     * FontConfig filled during the walk: its lookup table, level styles, list definitions,
     * relationships, header and footer lists, partId and separator. It is null after the FontEntry
     * constructor, and then the whole context part of processNode is skipped.
     */
    FontConfig context;
    StringBuffer text = new StringBuffer();
    /**
     * Holds the nodes that startNode accepted while FontConfig.enabled is clear. endNode pops one
     * entry per accepted closing node and ignores closing nodes once the stack is empty, so an
     * unmatched end call cannot reach the commit logic.
     */
    Stack nodeStack = new Stack();
    /**
     * When true, relationship ids are stored in the context under a decoded prefix followed by the
     * id instead of under the bare id. It must be set through setPrefixed before the relationship
     * elements are reached to change their keys.
     */
    boolean prefixed = false;
    /**
     * Set by one opening element and cleared by the matching closing element. While it is true, a
     * later element with a matching name sets hidden from its attribute value.
     */
    boolean bold = false;
    /**
     * Gates the halving branch that depends on it: it is cleared when the last bold-scope check
     * found one of its three accepted values, and set when the attribute was missing or held any
     * other value.
     */
    boolean hidden = false;
    boolean inTable = false;
    /**
     * When true, several inTag branches return before appending their marker, and the branch that
     * tests it first returns at once.
     */
    boolean suppressed = false;
    boolean inList = false;
    /**
     * Opened inside a tag scope. Together with inFrame it lets the border branches run without
     * needing an open block or paragraph.
     */
    boolean inHeading = false;
    /**
     * True between a block's opening element and its close. On open, the current buffer is parked
     * in savedText and buffer restarts empty; on close, the block's text is merged into the lookup
     * entry and savedText is moved back into buffer.
     */
    boolean inBlock = false;
    /**
     * True between a span's opening element and its close. Fragments produced while both it and
     * inParagraph are set can go to spanText, which endNode merges into the lookup entry when the
     * span closes.
     */
    boolean inSpan = false;
    boolean inParagraph = false;
    boolean inLink = false;
    boolean inCell = false;
    /**
     * True inside the element that opens a named lookup scope, or inside a row. Most appending
     * branches test it, so their fragments are collected only while there is a currentName or row
     * entry for them to be stored under.
     */
    boolean inTag = false;
    /**
     * Set together with inTag by the row element. The separator branch copies its attribute only
     * while this is true, and the row's closing element clears both flags.
     */
    boolean inRow = false;
    /**
     * True inside a style definition, from the element that sets keyPrefix until that element
     * closes. While it is set, buffer collects style text that is stored in level styles under
     * keyPrefix plus keySuffix.
     */
    boolean inStyle = false;
    boolean inFrame = false;
    boolean inImage = false;
    boolean inAnchor = false;
    boolean inGroup = false;
    /**
     * First part of the level-styles key, read from the style element's attribute. It keeps its
     * value across style definitions until the next style element sets it again.
     */
    String keyPrefix = "";
    /**
     * Second part of the level-styles key, read from a child element but only while inStyle is
     * set, so each child pairs its own value with the current keyPrefix.
     */
    String keySuffix = "";
    /**
     * Lookup-table key of the current tag scope. It is read from the opening element's attribute
     * and reset when that scope commits. Block, span and anchor entries also use it as the first
     * part of their keys, so they land next to the tag's own entry.
     */
    String currentName = "";
    /**
     * Optional alternative key. When it holds a value at the tag's close, the committed buffer is
     * stored a second time under a decoded prefix followed by this suffix.
     */
    String currentSuffix = "";
    String pendingText = "";
    /**
     * Holds the outer buffer while a block scope is open. endNode moves it back into buffer when
     * the block closes, so text collected before the block survives until the enclosing tag
     * commits.
     */
    String savedText = "";
    /**
     * Collects formatted fragments for the current span scope. It is cleared when a span opens,
     * appended to the lookup entry when the span closes, and then reset.
     */
    String spanText = "";
    String fontFace = "";
    /**
     * Text gathered for the scope that is currently open. processNode branches append a decoded
     * marker plus a converted value to it, and endNode moves it into the table that owns the scope
     * and clears it. Block and anchor scopes swap it with savedText and savedAttr, so their text
     * does not mix with the outer entry.
     */
    String buffer = "";
    String lastValue = "";
    String indent = "";
    String tag = "";
    String align = "";
    String defaultValue = XmlStyleRenderer.decodeString("");
    String lastTag = "";
    Stack stateStack = new Stack();
    String href = "";
    /**
     * Second key part for anchor, block and span entries. It is reset when an anchor opens, then
     * read from the anchor's attribute if present, and reset again after the anchor closes.
     */
    String attrName = "";
    /**
     * Holds the outer buffer while an anchor scope is open. At the anchor's close the two are
     * swapped, so the anchor's text is stored and the outer text resumes collecting.
     */
    String savedAttr = "";
    int index = 0;
    int count = 0;

    /**
     * Builds a renderer that fills the given configuration. sink stays null, so processNode goes
     * straight to its context branches.
     */
    public XmlStyleRenderer(FontConfig config) {
        this.context = config;
    }

    /**
     * Builds a renderer that only records relationships into the given entry. context stays null,
     * so with FontConfig.enabled clear each node is handled by the sink branch alone.
     */
    public XmlStyleRenderer(FontEntry sink) {
        this.sink = sink;
    }

    public String getText() {
        return text.toString();
    }

    /**
     * Affects only relationship elements processed after the call, because the flag is read when
     * each such element is stored.
     */
    public void setPrefixed(boolean prefixed) {
        this.prefixed = prefixed;
    }

    /**
     * Entry point for each opening node. With FontConfig.enabled clear, nodes rejected by
     * hasContent are dropped before they reach the stack, and every accepted node is pushed so
     * that endNode can pair it. With the flag set the stack is bypassed and every node goes
     * straight to processNode.
     */
    public void startNode(Node n) {
        if (!FontConfig.enabled) {
            if (!hasContent(n)) {
                return;
            }
            // Pushing only accepted nodes keeps the stack depth equal to the number of accepted
            // nodes still waiting for their endNode call.
            this.nodeStack.push(n);
        }
        processNode(n);
    }

    /**
     * Closes the scope that a node opened, by running a chain of name tests. Each test stores its
     * result in matched. The tag, row and style tests go on to later tests after resetting state,
     * while the block, span, anchor and flag tests return once handled. A correct commit depends
     * on buffer, savedText, spanText and savedAttr holding exactly what processNode collected
     * since the matching open.
     */
    public void endNode(Node node) {
        // The static flag is read once into a local so that every branch below sees the same
        // value.
        boolean enabled = FontConfig.enabled;
        // Applies the same filter startNode used, so a node skipped on the way in is also skipped
        // on the way out and the stack stays balanced.
        boolean matched = hasContent(node);
        if (!enabled) {
            if (!matched) {
                return;
            }
            // An empty stack means no accepted opening node is outstanding. Returning then also
            // keeps Stack.pop from throwing EmptyStackException.
            matched = this.nodeStack.isEmpty();
        }
        if (!enabled) {
            if (matched) {
                return;
            }
            // The popped node is not compared with node, so pairing relies on callers issuing end
            // calls in reverse order of the accepted start calls.
            this.nodeStack.pop();
            matched = node.getNodeName().equals(decodeString(""));
        }
        // Closing a tag scope. When the node carries the key attribute, buffer is committed under
        // currentName and, if currentSuffix was set, also under the decoded prefix plus the
        // suffix, and then every scope string is reset. inTag is cleared in either case, and the
        // chain goes on to the next test instead of returning.
        if (!enabled) {
            if (matched) {
                if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                    if (this.currentName.equals(decodeString(""))) {}
                    // put replaces any earlier value, so when two scopes share a name the table
                    // keeps the text of the later one.
                    this.context.getLookupTable().put(this.currentName, this.buffer);
                    if (!enabled) {
                        if (!this.currentSuffix.equals("")) {
                            this.context.getLookupTable().put(new StringBuffer().append(decodeString(""))
                                    .append(this.currentSuffix).toString(), this.buffer);
                        }
                        // Clearing these after the commit keeps the next scope from inheriting
                        // this scope's name, suffix or anchor state.
                        this.currentName = "";
                        this.buffer = "";
                        this.currentSuffix = "";
                        this.attrName = "";
                        this.savedAttr = "";
                    }
                    this.inAnchor = false;
                }
                this.inTag = false;
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        // Closing a row. The buffer is stored under one decoded key, so each row close replaces
        // the entry written by the previous row; buffer, inTag and inRow are then cleared for the
        // next row.
        if (!enabled) {
            if (matched) {
                this.context.getLookupTable().put(decodeString(""), this.buffer);
                this.buffer = "";
                this.inTag = false;
                this.inRow = false;
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        // Closing a style child. While inStyle is set, buffer is stored in level styles under
        // keyPrefix followed by keySuffix and then cleared, so each suffix gets its own entry.
        // Example: keyPrefix "1" and keySuffix "0" give the key "10". Outside a style the chain
        // moves on to the next name.
        if (!enabled) {
            if (matched) {
                matched = this.inStyle;
                if (!enabled) {
                    if (matched) {
                        String key = new StringBuffer().append(this.keyPrefix).append(this.keySuffix).append("")
                                .toString();
                        this.context.getLevelStyles().put(key, this.buffer);
                        this.buffer = "";
                    }
                    matched = node.getNodeName().equals(decodeString(""));
                }
            } else {
                matched = node.getNodeName().equals(decodeString(""));
            }
        }
        // Closing the style definition itself drops whatever text is left in buffer and leaves
        // style mode, so text after the last committed child is discarded rather than stored.
        if (!enabled) {
            if (matched) {
                matched = this.inStyle;
                if (!enabled) {
                    if (matched) {
                        this.buffer = "";
                        this.inStyle = false;
                    }
                    matched = node.getNodeName().equals(decodeString(""));
                }
            } else {
                matched = node.getNodeName().equals(decodeString(""));
            }
        }
        // Closing a block. Its text is appended to any existing entry at currentName plus attrName
        // plus a decoded suffix, or stored fresh when there is none, and the outer text parked in
        // savedText is restored into buffer. Example: an existing entry "ab" and block text "cd"
        // give "abcd"; with no entry the stored value is "cd".
        if (!enabled) {
            if (matched) {
                this.inBlock = false;
                Object existing = this.context.getLookupTable().get(new StringBuffer().append(this.currentName)
                        .append(this.attrName).append(decodeString("")).toString());
                // The labeled block works as an if/else: after the joined value is stored, the
                // break skips the plain store below, which would otherwise overwrite the joined
                // text with the block text alone.
                store: {
                    if (!enabled) {
                        if (existing != null) {
                            String joined = new StringBuffer()
                                    .append((String) this.context.getLookupTable()
                                            .get(new StringBuffer().append(this.currentName).append(this.attrName)
                                                    .append(decodeString("")).toString()))
                                    .append(this.buffer).toString();
                            this.context.getLookupTable().put(new StringBuffer().append(this.currentName)
                                    .append(this.attrName).append(decodeString("")).toString(), joined);
                            if (!enabled) {
                                break store;
                            }
                        }
                        this.context.getLookupTable().put(new StringBuffer().append(this.currentName)
                                .append(this.attrName).append(decodeString("")).toString(), this.buffer);
                    }
                }
                this.pendingText = "";
                // This restore is the counterpart of the block-open branch in processNode. Without
                // it, the enclosing tag's text collected before the block would be lost when the
                // tag commits.
                this.buffer = this.savedText;
                this.savedText = "";
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        // Closing a span. spanText is merged into the same currentName-plus-attrName-based entry,
        // with the same append-or-store logic as a block, but only when spanText holds text; it is
        // then reset for the next span.
        if (!enabled) {
            if (matched) {
                this.inSpan = false;
                if (!enabled) {
                    storeSpan: {
                        if (!this.spanText.equals("")) {
                            Object existing = this.context.getLookupTable().get(new StringBuffer()
                                    .append(this.currentName).append(this.attrName).append(decodeString(""))
                                    .toString());
                            if (!enabled) {
                                if (existing != null) {
                                    String joined = new StringBuffer()
                                            .append((String) this.context.getLookupTable()
                                                    .get(new StringBuffer().append(this.currentName)
                                                            .append(this.attrName).append(decodeString(""))
                                                            .toString()))
                                            .append(this.spanText).toString();
                                    this.context.getLookupTable().put(new StringBuffer().append(this.currentName)
                                            .append(this.attrName).append(decodeString("")).toString(), joined);
                                    if (!enabled) {
                                        break storeSpan;
                                    }
                                }
                                this.context.getLookupTable().put(new StringBuffer().append(this.currentName)
                                        .append(this.attrName).append(decodeString("")).toString(), this.spanText);
                            }
                        }
                    }
                }
                this.spanText = "";
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        // Closing these elements clears only the scope flag that the matching open set. They
        // commit nothing and return.
        if (!enabled) {
            if (matched) {
                this.inLink = false;
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        if (!enabled) {
            if (matched) {
                this.inParagraph = false;
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        if (!enabled) {
            if (matched) {
                this.inImage = false;
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        if (!enabled) {
            if (matched) {
                this.bold = false;
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        if (!enabled) {
            if (matched) {
                this.inHeading = false;
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        if (!enabled) {
            if (matched) {
                this.inFrame = false;
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        // Closing an anchor. Swapping savedAttr and buffer puts the anchor's own text into
        // savedAttr, where it is stored under currentName plus attrName, and brings the outer text
        // back into buffer. Example: outer buffer "x" and anchor text "y" give an entry "y", and
        // buffer holds "x" again.
        if (!enabled) {
            if (matched) {
                String previous = this.savedAttr;
                this.savedAttr = this.buffer;
                this.buffer = previous;
                this.context.getLookupTable().put(new StringBuffer().append(this.currentName).append(this.attrName)
                        .toString(), this.savedAttr);
                this.savedAttr = "";
                this.attrName = "";
                this.inAnchor = false;
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        // Handled the same way as the anchor close above: the swapped anchor text is stored under
        // currentName plus attrName, and the anchor state is reset.
        if (!enabled) {
            if (matched) {
                String previous = this.savedAttr;
                this.savedAttr = this.buffer;
                this.buffer = previous;
                this.context.getLookupTable().put(new StringBuffer().append(this.currentName).append(this.attrName)
                        .toString(), this.savedAttr);
                this.savedAttr = "";
                this.attrName = "";
                this.inAnchor = false;
                this.buffer = previous;
                if (!enabled) {
                    return;
                }
            }
            matched = node.getNodeName().equals(decodeString(""));
        }
        // Reached only when no earlier branch returned. With FontConfig.enabled set, matched still
        // holds hasContent's result at this point, so that value alone decides whether inGroup is
        // cleared.
        if (matched) {
            this.inGroup = false;
        }
    }

    /**
     * Dispatches one opening node by name through a long chain of tests. The first branch whose
     * name and state checks pass usually returns; a branch whose name matches but whose state
     * check fails recomputes matched from the next name, so the chain goes on. Flags set here are
     * the preconditions that later branches read and endNode clears, and fragments are appended to
     * buffer or spanText as a decoded marker followed by a converted value.
     */
    public void processNode(Node node) {
        boolean enabled = FontConfig.enabled;
        node.getNodeName();
        if (!enabled) {
            // Sink mode: the only name accepted is the relationship element, from which an id and
            // target pair is stored. Processing returns for every node here, so none of the
            // context branches below run.
            if (this.sink != null) {
                Node current = node;
                if (!enabled) {
                    if (!current.getNodeName().equals(decodeString(""))) {
                        return;
                    }
                    current = node.getAttributes().getNamedItem(decodeString(""));
                }
                if (!enabled) {
                    if (current == null) {
                        return;
                    }
                    current = node.getAttributes().getNamedItem(decodeString(""));
                }
                // The id comes from the attribute checked for null just above. The target
                // attribute is read without such a check, so a relationship element is expected to
                // carry it.
                String id = current.getNodeValue();
                String target = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                // Hashtable rejects null values, so the pair is stored only when a target value
                // exists.
                if (!enabled && target != null) {
                    this.sink.getRelationships().put(id, target);
                }
                if (!enabled) {
                    return;
                }
            }
        }
        if (this.context != null) {
            // Relationship elements in context mode. Besides storing id to target, the ending of
            // the type attribute decides whether the id becomes partId or is added as a header or
            // footer entry. Each ending is tested on its own, so one type could pass more than one
            // test.
            boolean matched = node.getNodeName().equals(decodeString(""));
            if (!enabled) {
                if (matched) {
                    Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled) {
                        if (namedItem == null) {
                            return;
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    }
                    String id = namedItem.getNodeValue();
                    String target = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                    String type = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                    String checked = target;
                    if (!enabled) {
                        if (checked != null && !enabled) {
                            // With prefixed set, the id is stored under a decoded prefix plus the
                            // id, which keeps these entries apart from bare ids in the same
                            // relationships table.
                            if (this.prefixed) {
                                this.context.getRelationships().put(new StringBuffer().append(decodeString(""))
                                        .append(id).toString(), target);
                                if (enabled) {
                                    this.context.getRelationships().put(id, target);
                                }
                            } else {
                                this.context.getRelationships().put(id, target);
                            }
                        }
                        // From here on checked follows type, so a null type skips every ending
                        // test below without a NullPointerException.
                        checked = type;
                    }
                    if (!enabled) {
                        if (checked != null) {
                            checked = type;
                            if (!enabled) {
                                if (checked.endsWith(decodeString(""))) {
                                    FontConfig config = this.context;
                                    if (!enabled) {
                                        if (config != null) {
                                            config = this.context;
                                            // partId is overwritten by each later relationship
                                            // that passes this test, so the last one in document
                                            // order wins.
                                            config.partId = id;
                                        }
                                    } else {
                                        config.partId = id;
                                    }
                                }
                                checked = type;
                            }
                        } else {
                            checked = type;
                        }
                    }
                    if (!enabled) {
                        if (checked != null) {
                            checked = type;
                            if (!enabled) {
                                if (checked.endsWith(decodeString("")) && this.context != null) {
                                    // Each header or footer is a new FontEntry carrying just id
                                    // and target. Entries are added to the context's list in
                                    // document order.
                                    FontEntry entry = new FontEntry();
                                    entry.id = id;
                                    entry.target = target;
                                    this.context.headers.addElement(entry);
                                }
                                checked = type;
                            }
                        } else {
                            checked = type;
                        }
                    }
                    registerAlias: {
                        if (!enabled) {
                            if (checked == null) {
                                break registerAlias;
                            }
                            checked = type;
                        }
                        if (checked.endsWith(decodeString("")) && this.context != null) {
                            FontEntry entry = new FontEntry();
                            entry.id = id;
                            entry.target = target;
                            this.context.footers.addElement(entry);
                        }
                    }
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            // Opening a tag scope. inTag is set and buffer cleared before the name attribute is
            // checked, so even without that attribute the scope opens and currentName keeps
            // whatever value it held before.
            if (!enabled) {
                if (matched) {
                    this.inTag = true;
                    this.buffer = "";
                    if (!enabled) {
                        if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                            return;
                        }
                        this.currentName = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                    }
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            if (!enabled) {
                if (matched) {
                    // A row opening sets inTag as well, so the inTag-gated fragment branches
                    // collect the row's text, which the row's closing element then commits.
                    this.inRow = true;
                    this.inTag = true;
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            // The suffix child is honoured only inside a tag scope. Outside one, matched is
            // recomputed from the next name and the chain goes on.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                                return;
                            }
                            // currentSuffix stays set until the tag scope closes with its key
                            // attribute, which clears it after the extra store.
                            this.currentSuffix = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Opening a style definition clears buffer so the style text starts fresh, and records
            // keyPrefix, the first part of every level-styles key created until the style closes.
            if (!enabled) {
                if (matched) {
                    this.inStyle = true;
                    this.buffer = "";
                    if (!enabled) {
                        if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                            return;
                        }
                        this.keyPrefix = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                    }
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            if (!enabled) {
                if (matched) {
                    matched = this.inStyle;
                    if (!enabled) {
                        if (matched) {
                            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                                return;
                            }
                            // keySuffix is replaced by each child read while inStyle, so a later
                            // commit uses the most recent suffix.
                            this.keySuffix = node.getAttributes().getNamedItem(decodeString("")).getNodeValue();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Maps an attribute value before appending it inside a style. The first five
            // case-insensitive matches each replace the value and jump straight to the append. A
            // sixth match replaces it and then scans the parent's children, where a qualifying
            // child can replace it again. Any other value is appended unchanged after its marker.
            if (!enabled) {
                if (matched) {
                    matched = this.inStyle;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            if (!enabled) {
                                if (namedItem == null) {
                                    return;
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            String nodeValue = namedItem.getNodeValue();
                            boolean equalsIgnoreCase = nodeValue.equalsIgnoreCase(decodeString(""));
                            // Breaking out of mapped lands on the append below, while breaking out
                            // of appendValue skips the append; the mapping steps use the first and
                            // the scan uses the second only when the flag is set.
                            appendValue: {
                                mapped: {
                                    if (!enabled) {
                                        if (equalsIgnoreCase) {
                                            nodeValue = decodeString("");
                                            if (!enabled) {
                                                break mapped;
                                            }
                                        }
                                        equalsIgnoreCase = nodeValue.equalsIgnoreCase(decodeString(""));
                                    }
                                    if (!enabled) {
                                        if (equalsIgnoreCase) {
                                            nodeValue = decodeString("");
                                            if (!enabled) {
                                                break mapped;
                                            }
                                        }
                                        equalsIgnoreCase = nodeValue.equalsIgnoreCase(decodeString(""));
                                    }
                                    if (!enabled) {
                                        if (equalsIgnoreCase) {
                                            nodeValue = decodeString("");
                                            if (!enabled) {
                                                break mapped;
                                            }
                                        }
                                        equalsIgnoreCase = nodeValue.equalsIgnoreCase(decodeString(""));
                                    }
                                    if (!enabled) {
                                        if (equalsIgnoreCase) {
                                            nodeValue = decodeString("");
                                            if (!enabled) {
                                                break mapped;
                                            }
                                        }
                                        equalsIgnoreCase = nodeValue.equalsIgnoreCase(decodeString(""));
                                    }
                                    String mappedValue;
                                    lastMapping: {
                                        if (!enabled) {
                                            if (equalsIgnoreCase) {
                                                nodeValue = decodeString("");
                                                if (!enabled) {
                                                    break mapped;
                                                }
                                            }
                                            mappedValue = nodeValue;
                                            if (enabled) {
                                                break lastMapping;
                                            }
                                            equalsIgnoreCase = mappedValue.equalsIgnoreCase(decodeString(""));
                                        }
                                        if (!equalsIgnoreCase) {
                                            break mapped;
                                        }
                                        mappedValue = decodeString("");
                                    }
                                    nodeValue = mappedValue;
                                    // Sibling nodes may override the mapped value
                                    NodeList childNodes = node.getParentNode().getChildNodes();
                                    // The scan covers every child of the parent, the node itself
                                    // included, and keeps going after a replacement, so the last
                                    // qualifying child decides the value that is appended.
                                    int childIndex = 0;
                                    while (childIndex < childNodes.getLength()) {
                                        Node sibling = childNodes.item(childIndex);
                                        if (enabled) {
                                            break appendValue;
                                        }
                                        // A child whose name passes the first test and whose
                                        // attribute equals the compared literal replaces the
                                        // value. In every other case the child's own name is
                                        // checked against a second name, and such a child replaces
                                        // the value when its attribute equals the literal.
                                        boolean siblingMatches = sibling.getNodeName().equals(decodeString(""));
                                        nextSibling: {
                                            Node siblingAttribute;
                                            readAttribute: {
                                                checkName: {
                                                    if (!enabled) {
                                                        if (siblingMatches) {
                                                            siblingAttribute = sibling.getAttributes()
                                                                    .getNamedItem(decodeString(""));
                                                            if (!enabled) {
                                                                if (siblingAttribute != null) {
                                                                    siblingMatches = sibling.getAttributes()
                                                                            .getNamedItem(decodeString(""))
                                                                            .getNodeValue().equals("");
                                                                    if (enabled) {
                                                                        break checkName;
                                                                    }
                                                                    if (siblingMatches) {
                                                                        nodeValue = decodeString("");
                                                                        if (!enabled) {
                                                                            break nextSibling;
                                                                        }
                                                                    }
                                                                }
                                                                siblingAttribute = sibling;
                                                            }
                                                        } else {
                                                            siblingAttribute = sibling;
                                                        }
                                                        if (enabled) {
                                                            break readAttribute;
                                                        }
                                                        siblingMatches = siblingAttribute.getNodeName()
                                                                .equals(decodeString(""));
                                                    }
                                                }
                                                if (!siblingMatches) {
                                                    break nextSibling;
                                                }
                                                siblingAttribute = sibling.getAttributes()
                                                        .getNamedItem(decodeString(""));
                                            }
                                            if (!enabled) {
                                                if (siblingAttribute == null) {
                                                    break nextSibling;
                                                }
                                                siblingAttribute = sibling.getAttributes()
                                                        .getNamedItem(decodeString(""));
                                            }
                                            String siblingValue = siblingAttribute.getNodeValue();
                                            if (!enabled) {
                                                if (siblingValue.equals("")) {
                                                    siblingValue = decodeString("");
                                                    nodeValue = siblingValue;
                                                }
                                            } else {
                                                nodeValue = siblingValue;
                                            }
                                        }
                                        childIndex++;
                                        if (enabled) {
                                            break;
                                        }
                                    }
                                }
                                // Fragments accumulate in call order, so several such elements
                                // inside one style produce several marker-value pairs in the
                                // stored style text.
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(nodeValue).append("").toString();
                            }
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            if (!enabled) {
                if (matched) {
                    matched = this.inStyle;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            if (!enabled) {
                                if (namedItem == null) {
                                    return;
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            namedItem.getNodeValue();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // List definitions map the parent element's attribute value to this node's attribute
            // value. If the parent lacks that attribute nothing is stored, and either way the
            // chain stops here.
            if (!enabled) {
                if (matched) {
                    Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled) {
                        if (namedItem == null) {
                            return;
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    }
                    String nodeValue = namedItem.getNodeValue();
                    Node parentNode = node.getParentNode();
                    Node parentAttribute = parentNode.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled && parentAttribute != null) {
                        this.context.getListDefinitions().put(
                                parentNode.getAttributes().getNamedItem(decodeString("")).getNodeValue(), nodeValue);
                    }
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            // Marker branch inside a tag. The marker is appended when the attribute is missing or
            // when neither value test matches it; a match on either test returns without
            // appending.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            checkFirst: {
                                if (!enabled) {
                                    if (namedItem == null) {
                                        break checkFirst;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem.getNodeValue().equalsIgnoreCase("")) {
                                        return;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem == null) {
                                        break checkFirst;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (namedItem.getNodeValue().equalsIgnoreCase(decodeString(""))) {
                                    return;
                                }
                            }
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString("")).toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Same rule as the branch above for another element name: the marker is appended
            // unless one of the two value tests matches.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            checkSecond: {
                                if (!enabled) {
                                    if (namedItem == null) {
                                        break checkSecond;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem.getNodeValue().equalsIgnoreCase("")) {
                                        return;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem == null) {
                                        break checkSecond;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (namedItem.getNodeValue().equalsIgnoreCase(decodeString(""))) {
                                    return;
                                }
                            }
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString("")).toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Like the marker branches above, but a missing attribute or a value that passes
            // neither test falls back to suppressed, which can still block the append.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            boolean skip;
                            checkThird: {
                                if (!enabled) {
                                    if (namedItem == null) {
                                        skip = this.suppressed;
                                        break checkThird;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem.getNodeValue().equalsIgnoreCase("")) {
                                        return;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem == null) {
                                        skip = this.suppressed;
                                        break checkThird;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                skip = namedItem.getNodeValue().equalsIgnoreCase(decodeString(""));
                                if (!enabled) {
                                    if (skip) {
                                        return;
                                    }
                                    skip = this.suppressed;
                                }
                            }
                            if (skip) {
                                return;
                            }
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString("")).toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Same rule as the branch above: a value test match returns at once, and otherwise
            // suppressed decides whether the marker is appended.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            boolean skip;
                            checkFourth: {
                                if (!enabled) {
                                    if (namedItem == null) {
                                        skip = this.suppressed;
                                        break checkFourth;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem.getNodeValue().equalsIgnoreCase("")) {
                                        return;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem == null) {
                                        skip = this.suppressed;
                                        break checkFourth;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                skip = namedItem.getNodeValue().equalsIgnoreCase(decodeString(""));
                                if (!enabled) {
                                    if (skip) {
                                        return;
                                    }
                                    skip = this.suppressed;
                                }
                            }
                            if (skip) {
                                return;
                            }
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString("")).toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Appends another attribute's value after a marker. The value test only decides which
            // marker and attribute are used, and in either case the chain stops after appending.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            if (!enabled) {
                                if (namedItem == null) {
                                    return;
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            if (namedItem.getNodeValue().equalsIgnoreCase(decodeString(""))) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(node.getAttributes().getNamedItem(decodeString("")).getNodeValue())
                                        .append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                    .append(node.getAttributes().getNamedItem(decodeString("")).getNodeValue())
                                    .append("").toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Opens the bold scope, which makes the hidden check further down take effect.
            if (!enabled) {
                if (matched) {
                    this.bold = true;
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            // Skipped entirely while suppressed. Otherwise one attribute value selects a first
            // marker; failing that, a second attribute must match for a second marker, and a node
            // that matches neither appends nothing.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            if (this.suppressed) {
                                return;
                            }
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            if (!enabled) {
                                if (namedItem == null) {
                                    return;
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            boolean valueMatches = namedItem.getNodeValue().equals(decodeString(""));
                            if (!enabled) {
                                if (valueMatches) {
                                    this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                            .toString();
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                valueMatches = node.getAttributes().getNamedItem(decodeString("")).getNodeValue()
                                        .equals(decodeString(""));
                            }
                            if (!valueMatches) {
                                return;
                            }
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString("")).toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Copies an attribute value after a marker. A node without the attribute adds nothing
            // and ends the chain.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            if (node.getAttributes().getNamedItem(decodeString("")) == null) {
                                return;
                            }
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                    .append(node.getAttributes().getNamedItem(decodeString("")).getNodeValue())
                                    .append("").toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Appends a bare marker for each such node inside a tag, so repeated nodes repeat the
            // marker in the stored text.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString("")).toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Appends an optional attribute value, then checks the node's own name and, while a
            // row is open and a second attribute is present, copies that attribute into
            // context.separator. Later rows overwrite the separator.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            if (!enabled) {
                                if (namedItem != null) {
                                    this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                            .append(node.getAttributes().getNamedItem(decodeString(""))
                                                    .getNodeValue())
                                            .append("").toString();
                                }
                                namedItem = node;
                            }
                            boolean nameMatches = namedItem.getNodeName().equals(decodeString(""));
                            if (!enabled) {
                                if (!nameMatches) {
                                    return;
                                }
                                nameMatches = this.inRow;
                            }
                            if (!nameMatches || node.getAttributes().getNamedItem(decodeString("")) == null) {
                                return;
                            }
                            this.context.separator = node.getAttributes().getNamedItem(decodeString(""))
                                    .getNodeValue();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // While bold is set, sets hidden from an attribute: a value that passes any of the
            // three tests clears it, and a missing attribute or any other value sets it.
            if (!enabled) {
                if (matched) {
                    matched = this.bold;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            hide: {
                                if (!enabled) {
                                    if (namedItem == null) {
                                        break hide;
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                boolean valueMatches = namedItem.getNodeValue().equals(decodeString(""));
                                show: {
                                    if (!enabled) {
                                        if (valueMatches) {
                                            break show;
                                        }
                                        valueMatches = node.getAttributes().getNamedItem(decodeString(""))
                                                .getNodeValue().equals("");
                                    }
                                    if (!enabled) {
                                        if (valueMatches) {
                                            break show;
                                        }
                                        valueMatches = node.getAttributes().getNamedItem(decodeString(""))
                                                .getNodeValue().equals(decodeString(""));
                                    }
                                    if (!valueMatches) {
                                        break hide;
                                    }
                                }
                                this.hidden = false;
                                if (!enabled) {
                                    return;
                                }
                            }
                            this.hidden = true;
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Halving branch gated by hidden: the attribute is parsed as a float and halved before
            // it is appended between two markers. Example: "24" gives 12.0 and "7" gives 3.5. A
            // value that Float.parseFloat rejects is caught, and nothing is appended.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            matched = this.hidden;
                            if (!enabled) {
                                if (matched) {
                                    Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    halfFirst: {
                                        if (!enabled) {
                                            if (namedItem == null) {
                                                return;
                                            }
                                            try {
                                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                            } catch (Throwable ex) {
                                                break halfFirst;
                                            }
                                        }
                                        try {
                                            float parseFloat = Float.parseFloat(namedItem.getNodeValue());
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).append(parseFloat / 2.0F)
                                                    .append(decodeString("")).toString();
                                            return;
                                        } catch (Throwable ex) {
                                        }
                                    }
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                matched = node.getNodeName().equals(decodeString(""));
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Same halving without the hidden gate. Example: "22" appends 11.0; an unparsable
            // value appends nothing.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            halfSecond: {
                                if (!enabled) {
                                    if (namedItem == null) {
                                        return;
                                    }
                                    try {
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    } catch (Throwable ex) {
                                        break halfSecond;
                                    }
                                }
                                try {
                                    float parseFloat = Float.parseFloat(namedItem.getNodeValue());
                                    this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                            .append(parseFloat / 2.0F).append(decodeString("")).toString();
                                    return;
                                } catch (Throwable ex) {
                                }
                            }
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Tries up to three attribute values in turn, appending the marker of the first one
            // that matches and returning. A final check appends its marker only on an exact match.
            // Each lookup has its own null guard, so a node may lack any of the earlier
            // attributes.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            if (!enabled) {
                                if (namedItem != null) {
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    if (!enabled) {
                                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).toString();
                                            if (!enabled) {
                                                return;
                                            }
                                        }
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    }
                                } else {
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                            }
                            if (!enabled) {
                                if (namedItem != null) {
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    if (!enabled) {
                                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).toString();
                                            if (!enabled) {
                                                return;
                                            }
                                        }
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    }
                                } else {
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                            }
                            if (!enabled) {
                                if (namedItem != null) {
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    if (!enabled) {
                                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).toString();
                                            if (!enabled) {
                                                return;
                                            }
                                        }
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    }
                                } else {
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                            }
                            if (!enabled) {
                                if (namedItem == null) {
                                    return;
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            if (!namedItem.getNodeValue().equals(decodeString(""))) {
                                return;
                            }
                            this.buffer = new StringBuffer().append(this.buffer).append(decodeString("")).toString();
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Converts up to three numeric attributes by dividing by 20. The first two are
            // appended when present and parsable without stopping the branch; the last returns
            // after appending. Example: "240" gives 12.0 and "30" gives 1.5. Parse failures are
            // caught per attribute, so one bad value does not drop the others.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            if (!enabled) {
                                if (namedItem != null) {
                                    try {
                                        float parseFloat = Float.parseFloat(node.getAttributes()
                                                .getNamedItem(decodeString("")).getNodeValue());
                                        this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                                .append(parseFloat / 20.0F).append(decodeString("")).toString();
                                    } catch (Throwable ignored) {
                                    }
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            if (!enabled) {
                                if (namedItem != null) {
                                    try {
                                        float parseFloat = Float.parseFloat(node.getAttributes()
                                                .getNamedItem(decodeString("")).getNodeValue());
                                        this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                                .append(parseFloat / 20.0F).append(decodeString("")).toString();
                                    } catch (Throwable ignored) {
                                    }
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            lastLength: {
                                if (!enabled) {
                                    if (namedItem == null) {
                                        return;
                                    }
                                    try {
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    } catch (Throwable ex) {
                                        break lastLength;
                                    }
                                }
                                try {
                                    float parseFloat = Float.parseFloat(namedItem.getNodeValue());
                                    this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                            .append(parseFloat / 20.0F).append(decodeString("")).toString();
                                    return;
                                } catch (Throwable ex) {
                                }
                            }
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // The same division by 20 for another element name, but here the test is on the
            // negation of inStyle, so it runs only outside a style definition.
            if (!enabled) {
                if (matched) {
                    matched = this.inStyle;
                    if (!enabled) {
                        if (!matched) {
                            Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            if (!enabled) {
                                if (namedItem != null) {
                                    try {
                                        float parseFloat = Float.parseFloat(node.getAttributes()
                                                .getNamedItem(decodeString("")).getNodeValue());
                                        this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                                .append(parseFloat / 20.0F).append(decodeString("")).toString();
                                    } catch (Throwable ignored) {
                                    }
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            if (!enabled) {
                                if (namedItem != null) {
                                    try {
                                        float parseFloat = Float.parseFloat(node.getAttributes()
                                                .getNamedItem(decodeString("")).getNodeValue());
                                        this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                                .append(parseFloat / 20.0F).append(decodeString("")).toString();
                                    } catch (Throwable ignored) {
                                    }
                                }
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                            }
                            lastOffset: {
                                if (!enabled) {
                                    if (namedItem == null) {
                                        return;
                                    }
                                    try {
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    } catch (Throwable ex) {
                                        break lastOffset;
                                    }
                                }
                                try {
                                    float parseFloat = Float.parseFloat(namedItem.getNodeValue());
                                    this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                            .append(parseFloat / 20.0F).append(decodeString("")).toString();
                                    return;
                                } catch (Throwable ex) {
                                }
                            }
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Span open: spanText is cleared so the span's fragments start fresh, and the span's
            // close merges them into the lookup entry.
            if (!enabled) {
                if (matched) {
                    this.inSpan = true;
                    this.spanText = "";
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            // Block open: the outer buffer is parked in savedText and buffer restarts empty, so
            // the block's text can be merged on its own when the block closes.
            if (!enabled) {
                if (matched) {
                    this.inBlock = true;
                    this.savedText = this.buffer;
                    this.pendingText = "";
                    this.buffer = this.pendingText;
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            // A link scope needs an open block inside a tag. It enables the border branches that
            // test inBlock together with inLink.
            if (!enabled) {
                if (matched) {
                    matched = this.inBlock;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inTag;
                            if (!enabled) {
                                if (matched) {
                                    this.inLink = true;
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                matched = node.getNodeName().equals(decodeString(""));
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // A heading opens inside a tag scope. Together with inFrame it enables the border
            // branches that need no block or paragraph.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            this.inHeading = true;
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // A frame scope needs an open heading inside a tag.
            if (!enabled) {
                if (matched) {
                    matched = this.inHeading;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inTag;
                            if (!enabled) {
                                if (matched) {
                                    this.inFrame = true;
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                matched = node.getNodeName().equals(decodeString(""));
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // A paragraph scope needs an open span inside a tag, and together with inSpan it
            // enables the span border branches.
            if (!enabled) {
                if (matched) {
                    matched = this.inSpan;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inTag;
                            if (!enabled) {
                                if (matched) {
                                    this.inParagraph = true;
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                matched = node.getNodeName().equals(decodeString(""));
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // An image scope needs an open block inside a tag. It enables the four spacing
            // branches that test inBlock, inImage and inTag together.
            if (!enabled) {
                if (matched) {
                    matched = this.inBlock;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inTag;
                            if (!enabled) {
                                if (matched) {
                                    this.inImage = true;
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                matched = node.getNodeName().equals(decodeString(""));
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Anchor open: attrName is reset and then read from the attribute when present, and
            // the outer buffer moves into savedAttr so the anchor's text collects alone until
            // endNode swaps them back.
            if (!enabled) {
                if (matched) {
                    matched = this.inTag;
                    if (!enabled) {
                        if (matched) {
                            this.inAnchor = true;
                            this.attrName = "";
                            this.savedAttr = "";
                            if (!enabled) {
                                if (node.getAttributes().getNamedItem(decodeString("")) != null) {
                                    this.attrName = node.getAttributes().getNamedItem(decodeString(""))
                                            .getNodeValue();
                                }
                                this.savedAttr = this.buffer;
                                this.buffer = "";
                            }
                            if (!enabled) {
                                return;
                            }
                        }
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Colour fragment for a block or heading inside a tag. When an opacity is found and
            // the colour parses, the red, green and blue components plus the opacity are appended;
            // otherwise the raw colour text, or failing that the alternative colour, is appended.
            colorBlock: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inBlock;
                        // Needs inBlock or inHeading; a node with neither recomputes matched from
                        // the next name and leaves the labeled block.
                        if (!enabled) {
                            if (!matched) {
                                matched = this.inHeading;
                                if (enabled) {
                                    break colorBlock;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break colorBlock;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                String opacity = "";
                                String colorValue = "";
                                String altColorValue = "";
                                Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                if (!enabled) {
                                    if (namedItem != null) {
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                        if (!enabled) {
                                            if (namedItem.getNodeValue().startsWith(decodeString(""))) {
                                                try {
                                                    // substring(3) drops the first three characters, and
                                                    // the rest is divided by 100, so a trailing "50"
                                                    // gives an opacity of 0.5. A shorter or non-numeric
                                                    // value throws, is caught, and leaves opacity unset.
                                                    float parseFloat = Float.parseFloat(node.getAttributes()
                                                            .getNamedItem(decodeString("")).getNodeValue()
                                                            .substring(3));
                                                    opacity = new StringBuffer().append(parseFloat / 100.0F)
                                                            .append("").toString();
                                                } catch (Throwable ignored) {
                                                }
                                            }
                                            namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                        }
                                    } else {
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    }
                                }
                                if (!enabled) {
                                    if (namedItem != null) {
                                        colorValue = node.getAttributes().getNamedItem(decodeString(""))
                                                .getNodeValue();
                                    }
                                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                }
                                if (!enabled) {
                                    if (namedItem != null) {
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                        altColorValue = namedItem.getNodeValue();
                                    }
                                } else {
                                    altColorValue = namedItem.getNodeValue();
                                }
                                // The primary colour is parsed first. When either of its two value
                                // tests matches, the alternative colour is parsed instead, and
                                // valueMatches then records whether no opacity was found.
                                Color color = parseColor(colorValue);
                                boolean valueMatches = colorValue.equals(decodeString(""));
                                pickColor: {
                                    if (!enabled) {
                                        if (valueMatches) {
                                            color = parseColor(altColorValue);
                                            valueMatches = opacity.equals("");
                                            break pickColor;
                                        }
                                        valueMatches = colorValue.equals("");
                                    }
                                    if (!enabled) {
                                        if (valueMatches) {
                                            color = parseColor(altColorValue);
                                        }
                                        valueMatches = opacity.equals("");
                                    }
                                }
                                appendColor: {
                                    if (!enabled) {
                                        // Example: a colour that decodes to 0xFF8000 with opacity
                                        // 0.5 appends a marker, then 255, 128, 0 and 0.5, then a
                                        // closing marker.
                                        if (!valueMatches && color != null) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString(""))
                                                    .append(color.getRed()).append("").append(color.getGreen())
                                                    .append("").append(color.getBlue()).append("").append(opacity)
                                                    .append(decodeString("")).toString();
                                            if (!enabled) {
                                                break appendColor;
                                            }
                                        }
                                        valueMatches = colorValue.equals(decodeString(""));
                                    }
                                    // Without a usable opacity and colour, the primary colour text
                                    // is appended as written when neither of its value tests
                                    // matches. The alternative colour is the last resort and is
                                    // skipped when it matches its own test.
                                    if (!enabled) {
                                        if (!valueMatches) {
                                            valueMatches = colorValue.equals("");
                                            if (!enabled) {
                                                if (!valueMatches) {
                                                    this.buffer = new StringBuffer().append(this.buffer)
                                                            .append(decodeString("")).append(colorValue)
                                                            .append("").toString();
                                                    if (!enabled) {
                                                        break appendColor;
                                                    }
                                                }
                                                valueMatches = altColorValue.equals(decodeString(""));
                                            }
                                        } else {
                                            valueMatches = altColorValue.equals(decodeString(""));
                                        }
                                    }
                                    if (!valueMatches) {
                                        this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                                .append(altColorValue).append("").toString();
                                    }
                                }
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            // Same colour handling for a span inside a tag. The fragment still goes to buffer, not
            // to spanText.
            if (!enabled) {
                if (matched) {
                    matched = this.inSpan;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inTag;
                            if (!enabled) {
                                if (matched) {
                                    String opacity = "";
                                    String colorValue = "";
                                    String altColorValue = "";
                                    Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    if (!enabled) {
                                        if (namedItem != null) {
                                            namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                            if (!enabled) {
                                                if (namedItem.getNodeValue().startsWith(decodeString(""))) {
                                                    try {
                                                        float parseFloat = Float.parseFloat(node.getAttributes()
                                                                .getNamedItem(decodeString("")).getNodeValue()
                                                                .substring(3));
                                                        opacity = new StringBuffer().append(parseFloat / 100.0F)
                                                                .append("").toString();
                                                    } catch (Throwable ignored) {
                                                    }
                                                }
                                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                            }
                                        } else {
                                            namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                        }
                                    }
                                    if (!enabled) {
                                        if (namedItem != null) {
                                            colorValue = node.getAttributes().getNamedItem(decodeString(""))
                                                    .getNodeValue();
                                        }
                                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                    }
                                    if (!enabled) {
                                        if (namedItem != null) {
                                            namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                            altColorValue = namedItem.getNodeValue();
                                        }
                                    } else {
                                        altColorValue = namedItem.getNodeValue();
                                    }
                                    Color color = parseColor(colorValue);
                                    boolean valueMatches = colorValue.equals(decodeString(""));
                                    pickSpanColor: {
                                        if (!enabled) {
                                            if (valueMatches) {
                                                color = parseColor(altColorValue);
                                                valueMatches = opacity.equals("");
                                                break pickSpanColor;
                                            }
                                            valueMatches = colorValue.equals("");
                                        }
                                        if (!enabled) {
                                            if (valueMatches) {
                                                color = parseColor(altColorValue);
                                            }
                                            valueMatches = opacity.equals("");
                                        }
                                    }
                                    appendSpanColor: {
                                        if (!enabled) {
                                            if (!valueMatches && color != null) {
                                                this.buffer = new StringBuffer().append(this.buffer)
                                                        .append(decodeString(""))
                                                        .append(color.getRed()).append("").append(color.getGreen())
                                                        .append("").append(color.getBlue()).append("")
                                                        .append(opacity).append(decodeString("")).toString();
                                                if (!enabled) {
                                                    break appendSpanColor;
                                                }
                                            }
                                            valueMatches = colorValue.equals(decodeString(""));
                                        }
                                        if (!enabled) {
                                            if (!valueMatches) {
                                                valueMatches = colorValue.equals("");
                                                if (!enabled) {
                                                    if (!valueMatches) {
                                                        this.buffer = new StringBuffer().append(this.buffer)
                                                                .append(decodeString("")).append(colorValue)
                                                                .append("").toString();
                                                        if (!enabled) {
                                                            break appendSpanColor;
                                                        }
                                                    }
                                                    valueMatches = altColorValue.equals(decodeString(""));
                                                }
                                            } else {
                                                valueMatches = altColorValue.equals(decodeString(""));
                                            }
                                        }
                                        if (!valueMatches) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).append(altColorValue).append("")
                                                    .toString();
                                        }
                                    }
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                matched = node.getNodeName().equals(decodeString(""));
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Spacing fragment from formatSpacing for a block inside a tag, appended to buffer.
            if (!enabled) {
                if (matched) {
                    matched = this.inBlock;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inTag;
                            if (!enabled) {
                                if (matched) {
                                    this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                            .append(formatSpacing(node)).append("").toString();
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                matched = node.getNodeName().equals(decodeString(""));
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Spacing fragment for a span inside a tag, also appended to buffer.
            if (!enabled) {
                if (matched) {
                    matched = this.inSpan;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inTag;
                            if (!enabled) {
                                if (matched) {
                                    this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                            .append(formatSpacing(node)).append("").toString();
                                    if (!enabled) {
                                        return;
                                    }
                                }
                                matched = node.getNodeName().equals(decodeString(""));
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Border fragment when a tag scope is active and either a link inside a block or a
            // frame inside a heading is open. The nested labels express that OR, and a failed test
            // recomputes matched from the next name. The three blocks after this one repeat the
            // same conditions for their own name tests.
            formatBlock1: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inBlock;
                        formatBlock1Tag: {
                            formatBlock1Link: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inLink;
                                        if (enabled) {
                                            break formatBlock1Tag;
                                        }
                                        // Breaking out of formatBlock1Link skips the heading and
                                        // frame tests, so an open link inside a block is enough to
                                        // reach the inTag check.
                                        if (matched) {
                                            break formatBlock1Link;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break formatBlock1;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break formatBlock1;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break formatBlock1;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break formatBlock1;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            formatBlock2: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inBlock;
                        formatBlock2Tag: {
                            formatBlock2Link: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inLink;
                                        if (enabled) {
                                            break formatBlock2Tag;
                                        }
                                        if (matched) {
                                            break formatBlock2Link;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break formatBlock2;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break formatBlock2;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break formatBlock2;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break formatBlock2;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            formatBlock3: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inBlock;
                        formatBlock3Tag: {
                            formatBlock3Link: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inLink;
                                        if (enabled) {
                                            break formatBlock3Tag;
                                        }
                                        if (matched) {
                                            break formatBlock3Link;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break formatBlock3;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break formatBlock3;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break formatBlock3;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break formatBlock3;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            formatBlock4: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inBlock;
                        formatBlock4Tag: {
                            formatBlock4Link: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inLink;
                                        if (enabled) {
                                            break formatBlock4Tag;
                                        }
                                        if (matched) {
                                            break formatBlock4Link;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break formatBlock4;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break formatBlock4;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break formatBlock4;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break formatBlock4;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            // Spacing fragment for an image inside a block within a tag. This branch and the next
            // three share these conditions and differ only in the name they test.
            if (!enabled) {
                if (matched) {
                    matched = this.inBlock;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inImage;
                            if (!enabled) {
                                if (matched) {
                                    matched = this.inTag;
                                    if (!enabled) {
                                        if (matched) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).append(formatSpacing(node))
                                                    .append("").toString();
                                            if (!enabled) {
                                                return;
                                            }
                                        }
                                        matched = node.getNodeName().equals(decodeString(""));
                                    }
                                } else {
                                    matched = node.getNodeName().equals(decodeString(""));
                                }
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            if (!enabled) {
                if (matched) {
                    matched = this.inBlock;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inImage;
                            if (!enabled) {
                                if (matched) {
                                    matched = this.inTag;
                                    if (!enabled) {
                                        if (matched) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).append(formatSpacing(node))
                                                    .append("").toString();
                                            if (!enabled) {
                                                return;
                                            }
                                        }
                                        matched = node.getNodeName().equals(decodeString(""));
                                    }
                                } else {
                                    matched = node.getNodeName().equals(decodeString(""));
                                }
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            if (!enabled) {
                if (matched) {
                    matched = this.inBlock;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inImage;
                            if (!enabled) {
                                if (matched) {
                                    matched = this.inTag;
                                    if (!enabled) {
                                        if (matched) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).append(formatSpacing(node))
                                                    .append("").toString();
                                            if (!enabled) {
                                                return;
                                            }
                                        }
                                        matched = node.getNodeName().equals(decodeString(""));
                                    }
                                } else {
                                    matched = node.getNodeName().equals(decodeString(""));
                                }
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            if (!enabled) {
                if (matched) {
                    matched = this.inBlock;
                    if (!enabled) {
                        if (matched) {
                            matched = this.inImage;
                            if (!enabled) {
                                if (matched) {
                                    matched = this.inTag;
                                    if (!enabled) {
                                        if (matched) {
                                            this.buffer = new StringBuffer().append(this.buffer)
                                                    .append(decodeString("")).append(formatSpacing(node))
                                                    .append("").toString();
                                            if (!enabled) {
                                                return;
                                            }
                                        }
                                        matched = node.getNodeName().equals(decodeString(""));
                                    }
                                } else {
                                    matched = node.getNodeName().equals(decodeString(""));
                                }
                            }
                        } else {
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    }
                } else {
                    matched = node.getNodeName().equals(decodeString(""));
                }
            }
            // Border fragment appended to buffer when a tag scope is active and either a span
            // inside a paragraph or a frame inside a heading is open. The next three blocks share
            // these conditions.
            spanBlock1: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inParagraph;
                        spanBlock1Tag: {
                            spanBlock1Span: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inSpan;
                                        if (enabled) {
                                            break spanBlock1Tag;
                                        }
                                        if (matched) {
                                            break spanBlock1Span;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break spanBlock1;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanBlock1;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break spanBlock1;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanBlock1;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            spanBlock2: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inParagraph;
                        spanBlock2Tag: {
                            spanBlock2Span: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inSpan;
                                        if (enabled) {
                                            break spanBlock2Tag;
                                        }
                                        if (matched) {
                                            break spanBlock2Span;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break spanBlock2;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanBlock2;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break spanBlock2;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanBlock2;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            spanBlock3: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inParagraph;
                        spanBlock3Tag: {
                            spanBlock3Span: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inSpan;
                                        if (enabled) {
                                            break spanBlock3Tag;
                                        }
                                        if (matched) {
                                            break spanBlock3Span;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break spanBlock3;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanBlock3;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break spanBlock3;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanBlock3;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            spanBlock4: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inParagraph;
                        spanBlock4Tag: {
                            spanBlock4Span: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inSpan;
                                        if (enabled) {
                                            break spanBlock4Tag;
                                        }
                                        if (matched) {
                                            break spanBlock4Span;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break spanBlock4;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanBlock4;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break spanBlock4;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanBlock4;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.buffer = new StringBuffer().append(this.buffer).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            // Same conditions as the span border blocks above, but the output goes to spanText,
            // which endNode merges into the lookup entry when the span closes.
            spanText1: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inParagraph;
                        spanText1Tag: {
                            spanText1Span: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inSpan;
                                        if (enabled) {
                                            break spanText1Tag;
                                        }
                                        if (matched) {
                                            break spanText1Span;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break spanText1;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanText1;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break spanText1;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanText1;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.spanText = new StringBuffer().append(this.spanText).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                this.spanText = new StringBuffer().append(this.spanText).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            spanText2: {
                if (!enabled) {
                    if (matched) {
                        matched = this.inParagraph;
                        spanText2Tag: {
                            spanText2Span: {
                                if (!enabled) {
                                    if (matched) {
                                        matched = this.inSpan;
                                        if (enabled) {
                                            break spanText2Tag;
                                        }
                                        if (matched) {
                                            break spanText2Span;
                                        }
                                    }
                                    matched = this.inHeading;
                                }
                                if (enabled) {
                                    break spanText2;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanText2;
                                }
                                matched = this.inFrame;
                                if (enabled) {
                                    break spanText2;
                                }
                                if (!matched) {
                                    matched = node.getNodeName().equals(decodeString(""));
                                    break spanText2;
                                }
                            }
                            matched = this.inTag;
                        }
                        if (!enabled) {
                            if (matched) {
                                this.spanText = new StringBuffer().append(this.spanText).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                this.spanText = new StringBuffer().append(this.spanText).append(decodeString(""))
                                        .append(formatBorder(node)).append("").toString();
                                if (!enabled) {
                                    return;
                                }
                            }
                            matched = node.getNodeName().equals(decodeString(""));
                        }
                    } else {
                        matched = node.getNodeName().equals(decodeString(""));
                    }
                }
            }
            // Opens a group scope, which the final test in endNode clears.
            if (!enabled) {
                if (matched) {
                    this.inGroup = true;
                    if (!enabled) {
                        return;
                    }
                }
                matched = node.getNodeName().equals(decodeString(""));
            }
            // Last test in the chain: a node that matched nothing ends here, and a matching node
            // copies an attribute into context.separator, but only while a group is open.
            if (!enabled) {
                if (!matched) {
                    return;
                }
                matched = this.inGroup;
            }
            // With FontConfig.enabled set, this is the only branch processNode can run in context
            // mode, and matched still holds the first name test made at the top.
            if (matched) {
                Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
                if (!enabled) {
                    if (namedItem == null) {
                        return;
                    }
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                }
                String nodeValue = namedItem.getNodeValue();
                this.context.separator = nodeValue;
            }
        }
    }

    /**
     * Converts colour text to a java.awt.Color by placing a decoded marker in front of it and
     * calling Color.decode. One value, compared case-insensitively, returns Color.black without
     * parsing. When c starts with the prefix literal, the first character is dropped and at most
     * six more are kept, so for a ten-character value the characters at positions 1 through 6
     * remain. Text that Color.decode rejects gives null, which callers test before reading
     * components.
     */
    public Color parseColor(String c) {
        boolean enabled = FontConfig.enabled;
        if (!enabled && c != null && c.equalsIgnoreCase(decodeString(""))) {
            return Color.black;
        }
        int length = c.length();
        String hex;
        if (!enabled && c.startsWith("")) {
            hex = c.substring(1, Math.min(c.length(), 7));
        } else {
            hex = c;
        }
        String code = new StringBuffer().append(decodeString("")).append(hex).toString();
        Color result;
        try {
            // Color.decode throws NumberFormatException for malformed numbers. Catching it turns
            // bad input into a null result instead of ending the walk.
            result = Color.decode(code);
        } catch (NumberFormatException e) {
            result = null;
        }
        return result;
    }

    /**
     * Builds a spacing fragment from a node's attributes, each part preceded by a space. A first
     * value test switches to either copying another attribute's text or dividing its integer part
     * by 50. Otherwise a numeric attribute is truncated to an int, divided by 20 and rounded.
     * Returns an empty result when the main attribute is missing, and an exception leaves whatever
     * was built so far.
     */
    public String formatSpacing(Node node) {
        boolean enabled = FontConfig.enabled;
        String result = "";
        Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
        if (!enabled) {
            if (namedItem == null) {
                return result;
            }
            try {
                namedItem = node.getAttributes().getNamedItem(decodeString(""));
            } catch (Throwable ex) {
                return result;
            }
        }
        try {
            int value;
            if (!enabled) {
                if (namedItem != null) {
                    // value works as a boolean here: it is 1 when the first attribute passes the
                    // value test, and that selects the alternative forms below.
                    value = node.getAttributes().getNamedItem(decodeString("")).getNodeValue()
                            .equals(decodeString("")) ? 1 : 0;
                    if (!enabled) {
                        if (value != 0) {
                            int raw = node.getAttributes().getNamedItem(decodeString("")).getNodeValue().endsWith("")
                                    ? 1 : 0;
                            if (!enabled) {
                                if (raw != 0) {
                                    result = new StringBuffer().append(result).append(" ")
                                            .append(node.getAttributes().getNamedItem(decodeString("")).getNodeValue())
                                            .toString();
                                    if (!enabled) {
                                        return result;
                                    }
                                }
                                // Example: "75" parses to 75 and appends " 1.5"; "75.9" is
                                // truncated to 75 first and gives the same result.
                                raw = (int) Float.parseFloat(node.getAttributes().getNamedItem(decodeString(""))
                                        .getNodeValue());
                            }
                            result = new StringBuffer().append(result).append(" ").append(raw / 50.0F).append("")
                                    .toString();
                            if (!enabled) {
                                return result;
                            }
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                        // The int cast truncates toward zero, so "12.9" becomes 12 and "-3.7"
                        // becomes -3 before any scaling.
                        value = (int) Float.parseFloat(namedItem.getNodeValue());
                    }
                } else {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    value = (int) Float.parseFloat(namedItem.getNodeValue());
                }
            } else {
                value = (int) Float.parseFloat(namedItem.getNodeValue());
            }
            float amount = value;
            // sign is -1, 0 or 1. A zero amount takes the unit path, so a zero whose unit
            // attribute matches is written as a marker rather than as a number.
            int sign = amount > 0.0F ? 1 : amount == 0.0F ? 0 : -1;
            checkZero: {
                if (!enabled) {
                    if (sign == 0) {
                        Node unitItem = node.getAttributes().getNamedItem(decodeString(""));
                        if (!enabled) {
                            if (unitItem == null) {
                                sign = amount > 0.0F ? 1 : amount == 0.0F ? 0 : -1;
                                break checkZero;
                            }
                            unitItem = node.getAttributes().getNamedItem(decodeString(""));
                        }
                        sign = unitItem.getNodeValue().equals(decodeString("")) ? 1 : 0;
                        if (!enabled) {
                            if (sign != 0) {
                                result = new StringBuffer().append(result).append(decodeString("")).toString();
                                if (!enabled) {
                                    return result;
                                }
                            }
                            sign = amount > 0.0F ? 1 : amount == 0.0F ? 0 : -1;
                        }
                    } else {
                        sign = amount > 0.0F ? 1 : amount == 0.0F ? 0 : -1;
                    }
                }
            }
            if (!enabled) {
                if (sign == 0) {
                    // Zero fallback: appends " 0.0" followed by a decoded suffix.
                    result = new StringBuffer().append(result).append(" ").append(amount).append(decodeString(""))
                            .toString();
                    if (!enabled) {
                        return result;
                    }
                }
                // The variable is reused for the rounded result. Math.round rounds half up, so 250
                // becomes 12.5 and then 13, appended as " 13.0", and -90 becomes -4.5 and then -4.
                sign = Math.round(amount / 20.0F);
            }
            result = new StringBuffer().append(result).append(" ").append((float) sign).append(decodeString(""))
                    .toString();
        } catch (Throwable ex) {
        }
        return result;
    }

    /**
     * Builds a border fragment in three parts: a style marker from the first of up to six value
     * tests that matches; a width parsed from an attribute, divided by 6 and clamped; and a
     * trailing part that is either a marker or a decoded prefix followed by another attribute's
     * value. A width that fails to parse is skipped without affecting the other parts.
     */
    public String formatBorder(Node node) {
        boolean enabled = FontConfig.enabled;
        String result = "";
        Node namedItem = node.getAttributes().getNamedItem(decodeString(""));
        // Each test reads an attribute and appends its marker on a match. The first five break out
        // of the labeled block after a match, so this chain appends at most one marker.
        units: {
            if (!enabled) {
                if (namedItem != null) {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled) {
                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                            result = new StringBuffer().append(result).append(decodeString("")).toString();
                            if (!enabled) {
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                break units;
                            }
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    }
                } else {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                }
            }
            if (!enabled) {
                if (namedItem != null) {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled) {
                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                            result = new StringBuffer().append(result).append(decodeString("")).toString();
                            if (!enabled) {
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                break units;
                            }
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    }
                } else {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                }
            }
            if (!enabled) {
                if (namedItem != null) {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled) {
                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                            result = new StringBuffer().append(result).append(decodeString("")).toString();
                            if (!enabled) {
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                break units;
                            }
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    }
                } else {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                }
            }
            if (!enabled) {
                if (namedItem != null) {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled) {
                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                            result = new StringBuffer().append(result).append(decodeString("")).toString();
                            if (!enabled) {
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                break units;
                            }
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    }
                } else {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                }
            }
            if (!enabled) {
                if (namedItem != null) {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled) {
                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                            result = new StringBuffer().append(result).append(decodeString("")).toString();
                            if (!enabled) {
                                namedItem = node.getAttributes().getNamedItem(decodeString(""));
                                break units;
                            }
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    }
                } else {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                }
            }
            if (!enabled) {
                if (namedItem != null) {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    if (!enabled) {
                        if (namedItem.getNodeValue().equals(decodeString(""))) {
                            result = new StringBuffer().append(result).append(decodeString("")).toString();
                        }
                        namedItem = node.getAttributes().getNamedItem(decodeString(""));
                    }
                } else {
                    namedItem = node.getAttributes().getNamedItem(decodeString(""));
                }
            }
        }
        if (!enabled) {
            size: {
                if (namedItem != null) {
                    try {
                        float parseFloat = Float.parseFloat(node.getAttributes().getNamedItem(decodeString(""))
                                .getNodeValue());
                        float dividend = parseFloat;
                        float divisor = 0.0F;
                        if (!enabled) {
                            // A zero width skips the division and the clamp and is appended as "
                            // 0.0".
                            if (dividend == divisor) {
                                result = new StringBuffer().append(result).append(" ").append(parseFloat)
                                        .append(decodeString("")).toString();
                                if (!enabled) {
                                    break size;
                                }
                            }
                            dividend = parseFloat;
                            divisor = 6.0F;
                        }
                        // Worked values: 24 gives 4.0; 90 gives 15.0, lowered to 10.0; -12 gives
                        // -2.0, raised to 0.0.
                        float scaled = dividend / divisor;
                        int comparison = scaled < 0.0F ? -1 : scaled == 0.0F ? 0 : 1;
                        // Clamp the scaled value to the range 0..10
                        clamp: {
                            float bounded;
                            if (!enabled) {
                                if (comparison < 0) {
                                    scaled = 0.0F;
                                }
                                bounded = scaled;
                                if (enabled) {
                                    scaled = bounded;
                                    break clamp;
                                }
                                comparison = bounded > 10.0F ? 1 : bounded == 10.0F ? 0 : -1;
                            }
                            if (comparison > 0) {
                                bounded = 10.0F;
                                scaled = bounded;
                            }
                        }
                        result = new StringBuffer().append(result).append(" ").append(scaled).append(decodeString(""))
                                .toString();
                    } catch (Throwable ignored) {
                    }
                }
            }
            namedItem = node.getAttributes().getNamedItem(decodeString(""));
        }
        // Without the trailing attribute the fragment ends with the style and width parts.
        if (!enabled) {
            if (namedItem == null) {
                return result;
            }
            namedItem = node.getAttributes().getNamedItem(decodeString(""));
        }
        String nodeValue = namedItem.getNodeValue();
        // A matching value appends a marker only. Any other value sets the result to the running
        // text plus a decoded prefix plus another attribute's value, so the earlier parts are
        // kept.
        if (!enabled) {
            if (nodeValue.equals(decodeString(""))) {
                result = new StringBuffer().append(result).append(decodeString("")).toString();
                if (!enabled) {
                    return result;
                }
            }
            nodeValue = new StringBuffer().append(result).append(decodeString(""))
                    .append(node.getAttributes().getNamedItem(decodeString("")).getNodeValue()).toString();
        }
        result = nodeValue;
        return result;
    }

    /**
     * Filter shared by startNode and endNode. With FontConfig.enabled clear it rejects only a node
     * that passes the name test and whose Text data equals the compared literal, and it accepts
     * every other node. Nodes that pass the name test are cast to org.w3c.dom.Text, so that name
     * must belong to text nodes. With the flag set it returns the name test itself.
     */
    public boolean hasContent(Node n) {
        boolean enabled = FontConfig.enabled;
        boolean result = n.getNodeName().equals(decodeString(""));
        if (!enabled) {
            if (result) {
                result = ((Text) n).getData().equals("");
                if (enabled) {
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

    // Decodes an XOR-encoded string constant
    private static String decodeString(String s) {
        if (s.isEmpty()) return s;
        // Each character is XORed with one of five keys chosen by its index modulo 5. Because XOR
        // undoes itself, applying the method twice gives back the original text.
        char[] cs = s.toCharArray();
        int decoded;
        // decoded alternates between a bounds check and an XOR step, so the loop visits each index
        // once and returns after the last character. A one-character input starts on the XOR step.
        if (cs.length > 1) {
            decoded = 1;
        } else {
            decoded = 0;
        }
        int index = 0;
        do {
            if (decoded != 0) {
                if (index >= cs.length) {
                    return new String(cs);
                }
                decoded = 0;
            } else {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 34;
                }
                cs[index] = (char) (cs[index] ^ key);
                index++;
                decoded = 1;
            }
        } while (true);
    }
}
