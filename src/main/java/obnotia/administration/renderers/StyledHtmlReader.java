/*
 * Builds Swing text-element specs from parsed HTML for a `BaseUrlDocument`, changing attributes,
 * styles and buffered specs before handing each parser callback to the stock
 * `HTMLDocument.HTMLReader`. The constructors register tag actions, and `registerDefaultTags` adds
 * fixed and registry-configured tags. The parser then calls `handleStartTag`, `handleSimpleTag`,
 * `handleText`, `handleComment` and `handleEndTag`, which merge class styles and resolve URLs
 * against the document's base. Those callbacks also capture STYLE text as rules, record image maps
 * and store trailing comments, driven by shared flags such as `inStyle`, `inComment`,
 * `keepComments` and `afterBlock`. The superclass fills `parseBuffer` with `ElementSpec`s, and
 * `flushBuffer` creates or inserts them at `insertPos`.
 */
package obnotia.administration.renderers;

import java.awt.font.TextAttribute;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * HTML reader that applies the document's class styles, base URL and
 * configured extra tags while parsing.
 **/
public class StyledHtmlReader extends HTMLDocument.HTMLReader {
	/**
	 * Initializes the reader to insert into doc at position pos.
	 *
	 * @param doc the document to insert into
	 * @param pos the position to begin inserting at
	 */
	public StyledHtmlReader(BaseUrlDocument doc, int pos)
	{
		// `HTMLReader` is an inner class of `HTMLDocument`, so `doc` is the enclosing instance;
		// zero pop and push depths with a null insert tag insert everything parsed at `pos`.
		doc.super(pos, 0, 0, null);
		// Kept as a `BaseUrlDocument` so methods here can reach its fields (`classStyles`,
		// `baseUrl`, `hideUnknown`, `maps`) without casting.
		document = doc;
		insertPos = pos;
		// Stays false until `registerDefaultTags` finishes its last step.
		initialized = false;

		// `registerTag` replaces any action already mapped to the same tag, so these override the
		// superclass defaults and the last registration for a tag wins.
		registerTag(HTML.Tag.A, new ElementTagAction(this));
		registerTag(HTML.Tag.U, new UnderlineAction(this));
		registerTag(HTML.Tag.B, new FontStyleAction(this));
		registerTag(HTML.Tag.I, new ItalicAction(this));
		registerTag(HTML.Tag.S, new StrikeAction(this));
		registerTag(HTML.Tag.SPAN, new SpanAction(this));
		registerTag(HTML.Tag.FONT, new FontAction(this));
		// The stock `SpecialAction` makes PARAM a single special element with no nested content.
		registerTag(HTML.Tag.PARAM, new HTMLDocument.HTMLReader.SpecialAction());
		registerTag(HTML.Tag.OBJECT, new SpecialTagAction(this));
		// Both extra tags are treated as character-level markup that only changes the current
		// character attributes.
		registerTag(ExtraTags.instance, new HTMLDocument.HTMLReader.CharacterAction());
		registerTag(ExtraTags.fallback, new HTMLDocument.HTMLReader.CharacterAction());

		// Runs last, so the fixed and configured tags it registers override any earlier action for
		// an equal tag.
		registerDefaultTags();
	}

	/**
	 * Initializes the reader to insert into doc at position pos.
	 *
	 * @param doc the document to insert into
	 * @param pos the position to begin inserting at
	 * @param popDepth the number of end tags to generate before inserting
	 * @param pushDepth the number of start tags to generate before inserting
	 * @param insertTag the first tag to start inserting into the document
	 */
	public StyledHtmlReader(
		BaseUrlDocument doc, int pos, int popDepth, int pushDepth
		, HTML.Tag insertTag)
	{
		// The depths and insert tag let parsing begin inside existing structure: the superclass
		// generates `popDepth` end specs and `pushDepth` start specs before content goes in.
		doc.super(pos, popDepth, pushDepth, insertTag);
		document = doc;
		insertPos = pos;
		initialized = false;
		registerTag(HTML.Tag.FONT, new FontAction(this));
		registerTag(HTML.Tag.A, new ElementTagAction(this));

		// Unlike the other constructor, U gets `UnderlineAction` only when
		// `HtmlEditor.underlineEnabled` is set; otherwise the superclass action for U remains.
		if (HtmlEditor.underlineEnabled) {
			registerTag(HTML.Tag.U, new UnderlineAction(this));
		}
		registerTag(HTML.Tag.B, new FontStyleAction(this));
		registerTag(HTML.Tag.I, new ItalicAction(this));
		registerTag(HTML.Tag.S, new StrikeAction(this));
		registerTag(HTML.Tag.SPAN, new SpanAction(this));
		registerTag(HTML.Tag.PARAM, new HTMLDocument.HTMLReader.SpecialAction());
		registerTag(HTML.Tag.OBJECT, new SpecialTagAction(this));
		registerTag(ExtraTags.instance, new HTMLDocument.HTMLReader.CharacterAction());
		registerTag(ExtraTags.fallback, new HTMLDocument.HTMLReader.CharacterAction());
		registerDefaultTags();
	}

	/**
	 * Registers a fixed set of block and inline tags, seeds two registry entries, maps MAP to
	 * `MapAction`, then registers one `ConfigurableTag` per name in the registry's flag table.
	 */
	void registerDefaultTags()
	{
		// extra block tags
		registerTag(
			new HTML.UnknownTag(mixChars("")), new HTMLDocument.HTMLReader.BlockAction());
		registerTag(
			new HTML.UnknownTag(mixChars("")), new HTMLDocument.HTMLReader.BlockAction());
		registerTag(
			new HTML.UnknownTag(mixChars("")), new HTMLDocument.HTMLReader.BlockAction());
		registerTag(
			new FlowBlockTag(this, mixChars("")), new HTMLDocument.HTMLReader.BlockAction());
		registerTag(
			new HTML.UnknownTag(mixChars("")), new HTMLDocument.HTMLReader.BlockAction());
		registerTag(
			new HTML.UnknownTag(mixChars("")), new HTMLDocument.HTMLReader.BlockAction());
		registerTag(
			new HTML.UnknownTag(mixChars("")), new HTMLDocument.HTMLReader.BlockAction());
		registerTag(
			new BlockTag(this, mixChars("")), new HTMLDocument.HTMLReader.BlockAction());
		registerTag(new BlockBreakTag(this, mixChars("")), new HTMLDocument.HTMLReader.BlockAction());

		// These entries are written before the flags are read below, so they take part in the loop
		// as non-special tags.
		PropertyRegistry.putFlag(mixChars(""), false);
		PropertyRegistry.putValue(mixChars(""), mixChars(""));

		PropertyRegistry.putFlag(mixChars(""), false);
		PropertyRegistry.putValue(mixChars(""), mixChars(""));

		registerTag(HTML.Tag.MAP, new MapAction(this));

		// extra inline tags
		registerTag(
			new HTML.UnknownTag(mixChars("")), new SpanAction(this));
		registerTag(
			new HTML.UnknownTag(mixChars("")), new SpanAction(this));
		registerTag(
			new HTML.UnknownTag(mixChars("")), new SpanAction(this));
		registerTag(
			new HTML.UnknownTag(mixChars("")), new SpanAction(this));
		registerTag(
			new HTML.UnknownTag(mixChars("")), new SpanAction(this));

		// register the tags configured in the registry
		Hashtable tags = PropertyRegistry.getFlags();
		// Every value in the flags table must be a `Boolean`, because of the cast below; each name
		// gets its own `ConfigurableTag`.
		for (Enumeration keys = tags.keys(); keys.hasMoreElements();) {
			String tagName = (String)keys.nextElement();
			boolean special = ((Boolean)tags.get(tagName)).booleanValue();

			// This one name is compared case-insensitively and never registered by the loop.
			if (tagName.equalsIgnoreCase(mixChars(""))) {
				continue;
			}

			// A special tag becomes one opaque element through `SpecialAction`, and its value in
			// the values table is never consulted.
			if (special) {
				registerTag(
					new ConfigurableTag(this, tagName, false, false)
					,new HTMLDocument.HTMLReader.SpecialAction());
				continue;
			}

			String tagValue = (String)PropertyRegistry.getValues().get(tagName);

			// When the registry is enabled and `resolveFlag` holds, the tag becomes a block
			// regardless of its stored value.
			if (
				PropertyRegistry.getEnabled()
				&& PropertyRegistry.resolveFlag(tagName)
			) {
				registerTag(
					new ConfigurableTag(this, tagName, false, false)
					, new BlockTagAction(this));
				continue;
			}

			// A name with no stored value gets the generic `DefaultAction`.
			if (tagValue == null) {
				registerTag(
					new ConfigurableTag(this, tagName, false, false)
					,new DefaultAction(this));
				continue;
			}

			// The value is matched against two fixed strings; a value matching neither leaves the
			// tag without any action from this loop.
			if (tagValue.equals(mixChars(""))) {
				registerTag(
					new ConfigurableTag(this, tagName, false, false)
					, new BlockTagAction(this));
				continue;
			}

			if (tagValue.equals(mixChars(""))) {
				registerTag(
					new ConfigurableTag(this, tagName, false, false)
					,new DefaultAction(this));
			}
		}
		initialized = true;
	}

	/**
	 * Goes through the local `addContent` override, so `lastContentLength` becomes 1 and both
	 * pending flags are cleared.
	 */
	void addSpace() {
		addContent(
			new char[]{' '}
			, 0, 1
		);
	}

	/**
	 * Public so the tag action classes can register further tags on this reader.
	 */
	public void registerTag(HTML.Tag tag, HTMLDocument.HTMLReader.TagAction action) {
		super.registerTag(tag, action);
	}

	/**
	 * Removes redundant trailing end and newline specs from the parse buffer
	 * and, if a break is pending, makes sure the last content ends with a newline.
	 */
	private void normalizeParseBuffer() {
		// Runs in three steps over the unsent specs: it trims trailing end specs, drops a trailing
		// lone newline on the first flush, and appends a newline when a break is pending.
		int size = parseBuffer.size();

		// Runs once per unit below zero: with `lineState` at -2, up to two trailing `EndTag` specs
		// are removed, stopping at the first spec of another type.
		for (int i = lineState; i < 0; i++) {
			if (size < 0 || parseBuffer.elementAt(size - 1).getType() != DefaultStyledDocument.ElementSpec.EndTagType) {
				break;
			}
			parseBuffer.removeElementAt(--size);
		}

		// This trimming runs only before the first flush, and it is skipped when `needsBreak` and
		// `pendingBreak` are both set.
		if (flushCount == 0 && !(this.needsBreak && pendingBreak)) {
			// Skips `baseOffset` plus `pendingSpecs` leading specs, and one more when there are
			// pending specs and the buffer opens with content.
			int startIndex
				= (pendingSpecs > 0 && parseBuffer.elementAt(0).getType() == DefaultStyledDocument.ElementSpec.ContentType ? 1 : 0)
				+ baseOffset + pendingSpecs;

			int contentCount = 0;
			int pos = startIndex;
			while (pos < size && parseBuffer.elementAt(pos).getType() == DefaultStyledDocument.ElementSpec.ContentType) {
				pos++;
				contentCount++;
			}

			// Only a run of two or more content specs followed solely by end specs qualifies; for
			// example, [C"abc", C"\n", End, End] from index 0 gives `contentCount` 2 and `pos` 4,
			// which equals `size`.
			if (contentCount > 1) {
				while (pos < size && parseBuffer.elementAt(pos).getType() == DefaultStyledDocument.ElementSpec.EndTagType) {
					pos++;
				}

				if (pos == size) {
					char[] clientData
						= parseBuffer.elementAt(
							startIndex + contentCount - 1
						).getArray();

					// The last content of the run must be exactly one newline character; in the
					// example, `keep` is 1 and the buffer shrinks to [C"abc"].
					if (clientData.length == 1
							&& clientData[0] == BaseUrlDocument.newlineChars()[0]) {
						int keep = startIndex + contentCount - 1;
						while (size > keep) {
							parseBuffer.removeElementAt(--size);
						}
					}
				}
			}
		}

		if (!pendingBreak) {
			return;
		}

		// Scans backwards to the last content spec; if that spec's final character is not '\n', a
		// newline content spec is inserted right after it. Only that one spec is examined.
		for (int i = parseBuffer.size() - 1; i >= 0; i--) {
			DefaultStyledDocument.ElementSpec spec = parseBuffer.elementAt(i);

			if (spec.getType() == DefaultStyledDocument.ElementSpec.ContentType) {
				if (
					spec.getArray()[spec.getLength() - 1 ] == '\n'
				) {
					break;
				}
				SimpleAttributeSet attr = new SimpleAttributeSet();
				attr.addAttribute(
					StyleConstants.NameAttribute, HTML.Tag.CONTENT
				);
				parseBuffer.insertElementAt(
					new DefaultStyledDocument.ElementSpec(
						attr, DefaultStyledDocument.ElementSpec.ContentType, BaseUrlDocument.newlineChars(), 0, 1
					)
					, i + 1
				);
				break;
			}
		}
	}

	/**
	 * Appends to `parseBuffer` the specs needed to close the elements around `position` up to the
	 * level just below BODY. It adds an optional newline first, and when the BODY search succeeds
	 * only at `position` itself, it opens a start spec that joins the following element.
	 */
	private void insertBreakElements(int position)
	{
		try {
			// Looks at the character before `position` (clamped to 0) and counts the parent levels
			// from that leaf up to BODY; -1 means no BODY ancestor.
			int popDepth
				= countAncestorsWithAttr(
					HTML.Tag.BODY, Math.max(0, position - 1)
				);

			boolean check = false; // a new paragraph is opened after the end specs
			System.out.println(
				mixChars("") + popDepth
			);

			// Falls back to `position` itself; if that lies under BODY, the end count comes from
			// the tree depth at `position - 1` minus one, and `check` asks for a joining start
			// spec.
			if (popDepth == -1) {
				if (position > 0) {
					popDepth
						= countAncestorsWithAttr(HTML.Tag.BODY, position);
					System.out.println(
						mixChars("") + popDepth
					);

					if (popDepth != -1) {
						check = true;
						// For a root → body → p → content path, `depthAt` gives 3, so two end
						// specs are generated.
						popDepth = depthAt(position - 1) - 1;
					}
				}
			}

			// With no BODY ancestor either way, the exception is caught by the `Throwable` handler
			// below and printed, so nothing beyond what was already appended reaches the buffer.
			if (popDepth == -1) {
				throw new RuntimeException(mixChars(""));
			}

			if (popDepth == -1) {
				return;
			}

			// A newline is added only when the text just before `position` is not already "\n"; a
			// `BadLocationException` from the lookup is ignored.
			if (!check && position > 0) {
				try {
					if (!document.getText(position - 1, 1).equals("\n")) {
						// insert a newline
						SimpleAttributeSet attr = new SimpleAttributeSet();

						attr.addAttribute(
							StyleConstants.NameAttribute, HTML.Tag.CONTENT
						);

						DefaultStyledDocument.ElementSpec spec
							= new DefaultStyledDocument.ElementSpec(
								attr, DefaultStyledDocument.ElementSpec.ContentType, BaseUrlDocument.newlineChars(), 0, 1
							);
						parseBuffer.addElement(spec);
					}
				}
				catch (BadLocationException ble) {
				}
			}

			// One `EndTag` spec is added per level counted above.
			for (; popDepth > 0; popDepth--) {
				parseBuffer.addElement(
					new DefaultStyledDocument.ElementSpec(
						null, DefaultStyledDocument.ElementSpec.EndTagType
					)
				);
			}

			if (check) {
				DefaultStyledDocument.ElementSpec spec
					= new DefaultStyledDocument.ElementSpec(
						null, DefaultStyledDocument.ElementSpec.StartTagType
					);
				// In `DefaultStyledDocument`, a start spec with `JoinNextDirection` continues the
				// existing element that follows instead of creating a new one.
				spec.setDirection(DefaultStyledDocument.ElementSpec.JoinNextDirection);
				parseBuffer.addElement(spec);
			}
		}
		catch (Throwable thr) {
			// Every failure ends here and is printed, so callers never see an exception from this
			// method.
			thr.printStackTrace();
		}
	}

	/**
	 * Descends from the root, at each branch taking the child that holds `pos`, and counts the
	 * branch levels passed before reaching a leaf.
	 */
	private int depthAt(int pos)
	{
		Element elem = document.getDefaultRootElement();
		int depth = 0;

		while (!elem.isLeaf()) {
			depth++;
			elem = elem.getElement(elem.getElementIndex(pos));
		}

		return depth;
	}

	private int countAncestorsWithAttr(Object elemName, int pos)
	{
		// Starts from the parent of the leaf character element at `pos`, so the leaf itself is
		// never counted.
		Element elem
			= document.getCharacterElement(
				pos
			).getParentElement();
		int count = 0;

		System.out.println(
			mixChars("") + elem.getName()
		);

		// Compares the `NameAttribute` by reference, which matches because `HTML.Tag` constants
		// are shared instances. For content in a p under body, the loop moves once and returns 1;
		// reaching the root without a match returns -1. Each visited element's name is printed to
		// standard output.
		while (elem != null
				&& elem.getAttributes().getAttribute(
					StyleConstants.NameAttribute
				) != elemName
		) {
			count++;
			elem = elem.getParentElement();

			if (elem != null) {
				System.out.println(
					mixChars("") + elem.getName()
				);
			}
			else {
				System.out.println(
					mixChars("") + null
				);
			}
		}

		if (elem == null) {
			return -1;
		}
		return count;
	}

	private int countAncestorsNamed(String name, int pos)
	{
		Element elem
			= document.getCharacterElement(
				pos
			).getParentElement();
		int count = 0;

		System.out.println(
			mixChars("") + elem.getName()
		);

		// Same walk as `countAncestorsWithAttr`, but it matches the element name as a string,
		// ignoring case.
		while (elem != null
				&& !elem.getName().equalsIgnoreCase(name)
		) {
			count++;
			elem = elem.getParentElement();

			if (elem != null) {
				System.out.println(
					mixChars("") + elem.getName()
				);
			}
			else {
				System.out.println(
					mixChars("") + null
				);
			}
		}

		if (elem == null) {
			return -1;
		}
		return count;
	}

	public HTMLDocument.HTMLReader.BlockAction newBlockAction()
	{
		return new HTMLDocument.HTMLReader.BlockAction();
	}

	protected void addBlockWithAttrs(HTML.Tag tag, MutableAttributeSet set)
	{
		// Removing the IMPLIED key keeps the new block from being taken as a generated paragraph.
		if (set.isDefined(IMPLIED)) {
			set.removeAttribute(IMPLIED);
		}
		set.addAttribute(StyleConstants.NameAttribute, tag);
		// The start spec sits between two newline contents; it holds a copy of `set`, so later
		// changes to `set` do not reach the spec.
		addContent(BaseUrlDocument.newlineChars(), 0, 1, true);
		DefaultStyledDocument.ElementSpec spec
			= new DefaultStyledDocument.ElementSpec(
				set.copyAttributes(), DefaultStyledDocument.ElementSpec.StartTagType);
		parseBuffer.addElement(spec);
		addContent(BaseUrlDocument.newlineChars(), 0, 1, true);
	}

	protected void addBlockEnd(HTML.Tag tag)
	{
		addContent(BaseUrlDocument.newlineChars(), 0, 1, true);
		DefaultStyledDocument.ElementSpec spec = this.parseBuffer.size() > 0
			? this.parseBuffer.lastElement() : null;
		// When the last buffered spec is still an open start tag, a single space is added so the
		// element does not close empty.
		if (spec != null && spec.getType() == DefaultStyledDocument.ElementSpec.StartTagType) {
			addContent(new char[]{' '}, 0, 1);
		}

		spec = new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType);
		parseBuffer.addElement(spec);
		addContent(BaseUrlDocument.newlineChars(), 0, 1, true);
	}

	protected void blockOpen(HTML.Tag tag, MutableAttributeSet set)
	{
		// An implied paragraph inside PRE receives the attributes saved when that PRE opened,
		// keeping its formatting.
		if (tag == HTML.Tag.IMPLIED) {
			if (preAttrs != null) {
				set.addAttributes(preAttrs);
			}
		}
		else if (tag == HTML.Tag.PRE) {
			preAttrs = set.copyAttributes();
		}
		// A document-wide default font family, when set, is written onto every opened block.
		if (this.document.defaultFontFamily != null) {
			set.addAttribute(
				CSS.Attribute.FONT_FAMILY, document.defaultFontFamily
			);
		}

		if (this.inImage) {
			set.addAttribute(
				mixChars("")
				, mixChars("")
			);
			set.addAttribute(
				mixChars("")
				, mixChars("")
			);
			set.addAttribute(
				"", ""
			);
			set.addAttribute(
				"", ""
			);
		}

		// a list opened inside a list item gets an explicit content break first
		if (!this.afterBlock) {
			if (
				(tag == HTML.Tag.UL || tag == HTML.Tag.OL)
				&& listTag == HTML.Tag.LI
			) {
				addContent(BaseUrlDocument.newlineChars(), 0, 1, true);
			}
		}

		superBlockOpen(tag, set);

		// `afterBlock` ends up true only after opening IMPLIED or P, and any other block clears
		// it.
		if (
			!(
				tag == HTML.Tag.IMPLIED || tag == HTML.Tag.P
			)
		) {
			this.afterBlock = false;
		}
		else {
			this.afterBlock = true;
		}
		// Records every opened tag, not only list tags, so the LI test above sees only the block
		// opened immediately before.
		listTag = tag;
	}

	private void superBlockOpen(HTML.Tag tag, MutableAttributeSet set)
	{
		super.blockOpen(tag, set);
	}

	protected void blockClose(HTML.Tag tag)
	{
		if (tag == HTML.Tag.PRE) {
			preAttrs = null;
		}

		// When the editor's body prefix starts with a certain string and a block is about to close
		// with only a start spec buffered, an implied paragraph holding one newline is added
		// first. The nested `blockOpen(IMPLIED)` sets `afterBlock`, so the nested `blockClose`
		// does not repeat this step.
		if (HtmlEditor.bodyPrefix.startsWith(mixChars(
				""
			))
		) {
			DefaultStyledDocument.ElementSpec lastSpec
				=  this.parseBuffer.size() > 0
					? this.parseBuffer.lastElement()
					: null;

			if (
				lastSpec != null
				&& lastSpec.getType() == DefaultStyledDocument.ElementSpec.StartTagType
				&& !this.afterBlock
			) {
				SimpleAttributeSet attr = new SimpleAttributeSet();
				attr.addAttribute(
					StyleConstants.NameAttribute, HTML.Tag.IMPLIED
				);

				blockOpen(HTML.Tag.IMPLIED, attr);
				addContent(BaseUrlDocument.newlineChars(), 0, 1, false);
				blockClose(HTML.Tag.IMPLIED);
			}
		}

		// `blockTag` holds the previously closed tag, so a DIV, BODY, TD or LI closing right after
		// a DIV or TABLE closed may get an extra newline.
		if (tag == HTML.Tag.DIV || tag == HTML.Tag.BODY
				|| tag == HTML.Tag.TD
				|| tag == HTML.Tag.LI) {
			if (
				this.blockTag == HTML.Tag.DIV
				|| this.blockTag == HTML.Tag.TABLE
			) {
				addPendingNewline();
			}
		}

		superBlockClose(tag);

		if (
			tag == HTML.Tag.IMPLIED
			|| tag == HTML.Tag.P
		) {
			this.afterBlock = false;
		}

		// Remembered for the next call, as the previously closed tag.
		this.blockTag = tag;
	}

	private void superBlockClose(HTML.Tag tag)
	{
		super.blockClose(tag);
	}

	void addPendingNewline()
	{
		// Reduces to adding a newline only when `document.skipBlank` and
		// `HtmlEditor.keepEmptyLines` are both true.
		if (
			!(
				!this.document.skipBlank
				|| !HtmlEditor.keepEmptyLines
			)
		) {
			addContent(BaseUrlDocument.newlineChars(), 0, 1, true);
		}
	}

	public void handleEndTag(HTML.Tag t, int pos) {
		// Unknown tags that pass the name test are dropped while the document hides unknown tags,
		// matching how their start tags are skipped.
		if (t instanceof HTML.UnknownTag) {
			if (!(
					t.toString().indexOf("") == -1
					|| !document.hideUnknown
				)
			) {
				return;
			}
		}

		// Ending STYLE stops rule capture in `handleText`. After BODY or HTML ends, later comments
		// go to `storeLine`, and ending a COMMENT clears `inComment`.
		if (t == HTML.Tag.STYLE) {
			this.inStyle = false;
		}
		else if (t == HTML.Tag.BODY) {
			this.keepComments = true;
		}
		else if (t == HTML.Tag.HTML) {
			this.keepComments = true;
		}
		else if (t == HTML.Tag.COMMENT) {
			inComment = false;
		}

		super.handleEndTag(t, pos);
	}

	Object findAttributeValue(AttributeSet attr, String name)
	{
		// Matches the key names case-insensitively by their `toString`, returning the value of the
		// first match in enumeration order, or null.
		for (Enumeration names = attr.getAttributeNames();
				names.hasMoreElements();
		) {
			Object key = names.nextElement();

			if (key.toString().equalsIgnoreCase(name)) {
				return attr.getAttribute(key);
			}
		}

		return null;
	}

	/**
	 * `baseOffset` and `pendingSpecs` together set how many leading specs `normalizeParseBuffer`
	 * skips.
	 */
	int baseOffset;
	int pendingSpecs;
	/**
	 * Document offset where the next flush inserts; `flushBuffer` advances it by how much the
	 * document grew.
	 */
	int insertPos;
	/**
	 * Number of completed flushes; the trailing-newline trimming applies only while it is 0.
	 */
	int flushCount;
	/**
	 * A negative value is the number of trailing end specs to trim before flushing.
	 */
	int lineState;

	boolean spaceNeeded;

	boolean needsBreak;
	boolean pendingBreak;
	boolean inTitle;
	boolean inHead;
	boolean inTable;

	HTML.Tag pendingTag;
	boolean initialized;
	boolean contentPending;
	boolean specialPending;
	AttributeSet savedAttrs;
	/**
	 * True after an IMPLIED or P block opens and until one of them closes or another block opens.
	 */
	boolean afterBlock = false;

	/**
	 * Attributes of the open PRE block, given to implied paragraphs inside it, and cleared when
	 * PRE closes.
	 */
	AttributeSet preAttrs = null;
	HTML.Tag listTag = null;
	HTML.Tag blockTag = null;
	boolean inPre = false;
	boolean emitImplied = false;
	/**
	 * Set once BODY or HTML has ended, so later comments are stored as a document property.
	 */
	boolean keepComments = false;
	/**
	 * The attributes and tag of the last simple tag passed to the superclass; both are set
	 * together.
	 */
	AttributeSet lastAttrs;
	HTML.Tag lastTag;
	int lastContentLength = 0;

	boolean inStyle = false;
	boolean inComment = false;
	/** flag for inside image. */
	boolean inImage = false;

	/**
	 * Records a LINK element and imports the style sheet it refers to.
	 **/
	private void importLinkedStyle(AttributeSet set)
	{
		// Each LINK's attributes are recorded in `styleLinks` before any filtering, even when no
		// sheet is imported.
		this.document.styleLinks.addElement(set.copyAttributes());
		String type = (String)set.getAttribute(HTML.Attribute.TYPE);

		// A missing TYPE takes a default, and only one type value continues past the check below.
		if (type == null) {
			type = mixChars("");
		}
		if (!type.equals(mixChars(
				""
			))
		) {
			return;
		}
		String rel = (String)set.getAttribute(HTML.Attribute.REL);
		String title = (String)set.getAttribute(HTML.Attribute.TITLE);

		// This attribute is found case-insensitively and lower-cased; when it is absent, a default
		// is used so the substring test below still runs.
		String s3 = (String)findAttributeValue(set, mixChars(
				""
			));
		String s4 = s3 == null ? mixChars("") : s3.toLowerCase();

		// The link needs a REL, an attribute value containing one of two substrings, and a REL
		// equal to one fixed value; failing any of these returns without importing.
		if (!(
				rel != null
			)
		) {
			return;
		}
		rel = rel.toLowerCase();
		if (
			!(
				s4.indexOf(mixChars("")) != -1
				|| s4.indexOf(mixChars("")) != -1
			)
		) {
			return;
		}
		if (!(
				rel.equals(mixChars(""))
			)
		) {
			return;
		}

		String href = (String)set.getAttribute(HTML.Attribute.HREF);

		// The href is resolved against `document.baseUrl` when set, otherwise `getBase()`; if that
		// is malformed, the href is tried as an absolute URL, and if both fail nothing is
		// imported.
		if (href != null) {
			URL url = null;
			try {
				if (this.document.baseUrl != null) {
					url = new URL(
						document.baseUrl
						, href);
				}
				else {
					url = new URL(
						document.getBase()
						, href
					);
				}
			} catch (MalformedURLException malformedurlexception) {
				try {
					url = new URL(href);
				} catch (MalformedURLException malformedurlexception1) {
					url = null;
				}
			}

			if (url != null) {
				document.getStyleSheet().importStyleSheet(url);
			}
		}
	}

	public StyleSheet getStyleSheet() {
		return this.document.getStyleSheet();
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet set, int pos)
	{
		// Class styles are merged first, so the combined style attribute is in place before any
		// early return or superclass handling.
		if (this.document.classStyles != null) {
			this.applyClassStyle(tag, set);
		}

		// hide unknown tags
		if (tag instanceof HTML.UnknownTag
				&& tag.toString().indexOf("") != -1
				&& document.hideUnknown) {
			return;
		}
		if (tag instanceof HTML.UnknownTag
				&& tag.toString().equalsIgnoreCase(mixChars(""))
				&& document.hideUnknown) {
			return;
		}
		// Tags with this name are dropped entirely, whatever the `hideUnknown` setting.
		if (tag.toString().equalsIgnoreCase(mixChars(""))) {
			return;
		}

		if (tag == HTML.Tag.AREA) {
			// Areas attach to the map most recently opened in `handleStartTag`; an AREA outside
			// any map is ignored here but still reaches the superclass.
			if (this.document.currentMap != null) {
				this.document.currentMap.addArea(
					(MutableAttributeSet)set.copyAttributes());
			}
		}

		// LINK is fully handled here and never reaches the superclass, so it becomes no element.
		if (tag == HTML.Tag.LINK) {
			this.importLinkedStyle(set);
			return;
		}

		// take the CSS size of the preceding element over as HTML width and height
		if (tag != null
				&& tag.toString().equalsIgnoreCase(mixChars(""))
				&& this.lastAttrs != null
				&& this.lastTag.toString().equalsIgnoreCase(mixChars(""))
		) {
			// `lastTag` is never null when `lastAttrs` is set, since both are assigned together.
			// The CSS length is parsed and rounded: a parsed 120.6 becomes "121".
			AttributeSet previous = this.lastAttrs;
			// Copied only when the current tag has no HTML width of its own and the preceding
			// element has a CSS width.
			if (set.getAttribute(HTML.Attribute.WIDTH) == null
					&& previous.getAttribute(CSS.Attribute.WIDTH) != null
					&& previous.containsAttribute(
						CSS.Attribute.WIDTH
						, previous.getAttribute(CSS.Attribute.WIDTH))
			) {
				try {
					set.addAttribute(HTML.Attribute.WIDTH
						, new StringBuffer().append("").append(Math
							.round(
								CssUtils.parseLength(
									previous
										.getAttribute(CSS.Attribute.WIDTH)
										.toString())
							)).toString()
					);
				}
				catch (Throwable thr) {
					// A parse failure is printed and the attribute is left unset; parsing
					// continues.
					thr.printStackTrace();
				}
			}
			if (set.getAttribute(HTML.Attribute.HEIGHT) == null
					&& previous.getAttribute(CSS.Attribute.HEIGHT) != null
					&& previous.containsAttribute(
						CSS.Attribute.HEIGHT
						, previous.getAttribute(CSS.Attribute.HEIGHT))
			) {
				try {
					set.addAttribute(HTML.Attribute.HEIGHT
						, new StringBuffer().append("").append(Math
							.round(
								CssUtils.parseLength(
									previous
										.getAttribute(CSS.Attribute.HEIGHT)
										.toString())
							)).toString()
					);
				}
				catch (Throwable thr) {
					thr.printStackTrace();
				}
			}
		}

		// resolve the source against the base URL
		if (tag != null
				&& tag.toString().equalsIgnoreCase(mixChars(""))
				&& this.document.baseUrl != null
				&& set.getAttribute(HTML.Attribute.SRC) != null
		) {
			// The relative source is replaced by its absolute form; any failure keeps the original
			// value.
			String srcStr = set.getAttribute(HTML.Attribute.SRC).toString();
			try {
				URL u = new URL(
					document.baseUrl, srcStr
				);
				set.addAttribute(
					HTML.Attribute.SRC, u.toString());
			}
			catch (Throwable thr) {
			}
		}

		if (tag instanceof HTML.UnknownTag
				&& tag.toString().indexOf("") != -1
				&& document.hideUnknown) {
			return;
		}

		super.handleSimpleTag(tag, set, pos);
		// The copy keeps the remembered attributes apart from later changes to `set`.
		this.lastAttrs = set.copyAttributes();
		this.lastTag = tag;
	}

	public void handleText(char[] data, int pos) {
		// Text inside STYLE becomes style-sheet rules rather than document content.
		if (this.inStyle) {
			String text = new String(data);
			this.document.getStyleSheet().addRule(text);
			return;
		}

		// Comment text is dropped while unknown tags are hidden.
		if (this.inComment && this.document.hideUnknown) {
			return;
		}

		super.handleText(data, pos);
	}

	private void storeLine(String s)
	{
		// The stored property must be a `Vector` of lines; any other non-null value makes this
		// drop the line.
		Object lines = this.document.getProperty(mixChars(""));
		if ((
				!(
					lines == null
				)
				&& !(
					lines instanceof Vector
				)
			)
		) {
			return;
		}

		// The list is created lazily on the first stored comment.
		if (lines == null) {
			lines = new Vector();
			this.document.putProperty(mixChars(""), lines);
		}
		// The comment text passes through three `CssUtils.replace` calls before it is appended.
		s = CssUtils.replace(
			CssUtils.replace(
				CssUtils.replace(s, mixChars(""), "")
				, mixChars(""), "")
				, mixChars(""), "");
		((Vector)lines).addElement(s);
	}

	public void handleComment(char[] data, int pos) {
		// Comments are dropped entirely while unknown tags are hidden, so none are stored either.
		if (this.document.hideUnknown) {
			return;
		}

		// comments after the end of body or html are stored as document property
		if (this.keepComments) {
			storeLine(new String(data));
			return;
		}

		super.handleComment(data, pos);
	}

	void applyClassStyle(HTML.Tag tag, MutableAttributeSet set)
	{
		// Tags without a CLASS attribute are left unchanged.
		String className = (String)set.getAttribute(HTML.Attribute.CLASS);
		if (className == null) {
			return;
		}
		String style = "";

		// The class entry is looked up by a key built from the class name; when it starts with a
		// marker, only the text between the first and last delimiter is kept.
		if (document.classStyles.get(
				new StringBuffer().append("").append(className).toString()) != null) {
			style = (String)document.classStyles.get(
				new StringBuffer().append("").append(className).toString());
			if (style.startsWith(mixChars(""))) {
				style = style.substring(
					style.indexOf("") + 1, style.lastIndexOf("")
				);
			}
		}

		// The tag name is lower-cased for the lookup, so tag entries must be stored in lower case.
		String tagName = tag.toString().toLowerCase();

		if (document.classStyles.get(tagName) != null) {
			String tagStyle = (String)document.classStyles.get(tagName);
			if (tagStyle.startsWith(mixChars(""))) {
				tagStyle = tagStyle.substring(
					tagStyle.indexOf("") + 1, tagStyle.lastIndexOf("")
				);
			}

			// The tag's style is placed before the class style.
			style = new StringBuffer().append(tagStyle).append("").append(style).toString();
		}

		// An inline STYLE attribute is always appended after the computed style, in one of three
		// joins chosen by how that style begins or ends.
		if (set.getAttribute(HTML.Attribute.STYLE) != null) {
			String styleAttribute = (String)set.getAttribute(HTML.Attribute.STYLE);
			if (style.endsWith("") || style.equals("")) {
				set.addAttribute(HTML.Attribute.STYLE,
					new StringBuffer().append(style).append(styleAttribute).toString());
				return;
			}

			if (style.startsWith(mixChars(""))) {
				set.addAttribute(HTML.Attribute.STYLE,
					new StringBuffer().append(
						style.substring(
							style.indexOf("") + 1
							, style.lastIndexOf("")
						)
					).append("")
						.append(styleAttribute).toString());
				return;
			}

			set.addAttribute(HTML.Attribute.STYLE,
				new StringBuffer().append(style).append("")
					.append(styleAttribute).toString());
			return;
		}

		// Without an inline style, the computed value is written even when neither lookup found an
		// entry.
		set.addAttribute(HTML.Attribute.STYLE, style);
	}

	public void handleStartTag(HTML.Tag tag, MutableAttributeSet set, int pos) {
		if (document.classStyles != null) {
			this.applyClassStyle(tag, set);
		}

		// Each `!(!(x))` reduces to `x`, so each of the four checks tests whether an attribute
		// equals a direction value.
		if (!(
			!(
				set.getAttribute(HTML.Attribute.DIR) != null
				&& set.getAttribute(HTML.Attribute.DIR).toString()
					.equalsIgnoreCase(mixChars(""))
			)
		) ) {
			set.addAttribute(
				TextAttribute.RUN_DIRECTION
				, TextAttribute.RUN_DIRECTION_RTL);
		}
		if (!(
			!(
				set.getAttribute(mixChars("")) != null
				&& set.getAttribute(mixChars("")).toString().equalsIgnoreCase(
					mixChars("")
				)
			)
		) ) {
			set.addAttribute(
				TextAttribute.RUN_DIRECTION
				, TextAttribute.RUN_DIRECTION_RTL);
		}
		// The LTR checks run after the RTL ones, and `addAttribute` replaces the earlier value, so
		// LTR wins when both match.
		if (!(
			!(
				set.getAttribute(HTML.Attribute.DIR) != null
				&& set.getAttribute(HTML.Attribute.DIR).toString()
					.equalsIgnoreCase(mixChars(""))
			)
		) ) {
			set.addAttribute(
				TextAttribute.RUN_DIRECTION
				, TextAttribute.RUN_DIRECTION_LTR);
		}
		if (!(
			!(
				set.getAttribute(mixChars("")) != null
				&& set.getAttribute(mixChars("")).toString().equalsIgnoreCase(
					mixChars("")
				)
			)
		) ) {
			set.addAttribute(
				TextAttribute.RUN_DIRECTION
				, TextAttribute.RUN_DIRECTION_LTR);
		}

		// hide unknown tags
		if (tag instanceof HTML.UnknownTag) {
			if (!(
					tag.toString().indexOf("") == -1
					|| !document.hideUnknown
				)
			) {
				return;
			}
		}

		if (tag == HTML.Tag.MAP) {
			// The new map becomes `currentMap` for the AREA tags that follow and is stored in
			// `document.maps` under a key built from NAME; a missing NAME is appended by
			// `StringBuffer` as the text "null".
			this.document.currentMap = new ImageMap(document, set);
			this.document.maps.put(
				new StringBuffer().append("").append(
					set.getAttribute(HTML.Attribute.NAME)).toString(), this.document.currentMap);
		}
		else if (tag == HTML.Tag.STYLE) {
			this.inStyle = true;
		}
		else if (tag == HTML.Tag.COMMENT) {
			this.inComment = true;
		}

		super.handleStartTag(tag, set, pos);

		// After the superclass opens an H1 or DIV, an implied start spec is added only when
		// `emitImplied` is set and no paragraph is open.
		if (tag != HTML.Tag.H1 && tag != HTML.Tag.DIV) {
			return;
		}
		if (this.afterBlock) {
			return;
		}
		if (this.emitImplied) {
			SimpleAttributeSet attr = new SimpleAttributeSet();
			attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
			DefaultStyledDocument.ElementSpec spec
				= new DefaultStyledDocument.ElementSpec(attr, DefaultStyledDocument.ElementSpec.StartTagType);
			parseBuffer.addElement(spec);
		}
	}

	protected void addContent(
		char[] data, int offs, int length, boolean generateImpliedPIfNecessary
	) {
		if (data != null) {
			// Records the whole array's length, not the `length` argument.
			this.lastContentLength = data.length;
		}
		this.contentPending = false;
		this.specialPending = false;
		super.addContent(
			data, offs, length, generateImpliedPIfNecessary
		);
	}

	protected void addSpecialElement(HTML.Tag t, MutableAttributeSet a) {
		this.contentPending = false;
		this.specialPending = false;

		if (t != HTML.Tag.SCRIPT && t == HTML.Tag.COMMENT) {
		}

		// images carry their attributes as character style
		if (
			t == HTML.Tag.IMG
		) {
			// Image attributes are pushed onto the character style so the superclass stores them
			// on the image element. They are popped right after, so they do not spread to the text
			// that follows.
			this.pushCharacterStyle();
			this.charAttr.addAttributes(a.copyAttributes());
		}
		super.addSpecialElement(t, a);

		if (
			t == HTML.Tag.IMG
		) {
			this.popCharacterStyle();
		}
		// Any special element ends image mode, so `blockOpen` stops adding its image attributes.
		inImage = false;
	}

	public void clearBuffer() {
		try {
			// Drops buffered specs without inserting them; any exception is ignored.
			parseBuffer.removeAllElements();
		}
		catch (Throwable thr) {
		}
	}

	public DefaultStyledDocument.ElementSpec[] takeSpecs() {
		// Returns a snapshot array and leaves the buffer unchanged.
		DefaultStyledDocument.ElementSpec[] elements = new DefaultStyledDocument.ElementSpec[this
			.parseBuffer.size()];
		this.parseBuffer.copyInto(elements);

		return elements;
	}

	public void flushBuffer(boolean globalInsert) throws BadLocationException {
		int oldEnd = document.getLength();
		int size = parseBuffer.size();

		// Normalization runs only for global inserts with a pending tag or break, and only on a
		// non-empty buffer.
		if (globalInsert && (this.pendingTag != null || this.needsBreak)) {
			if (size > 0) {
				normalizeParseBuffer();
				size = parseBuffer.size();
			}
		}

		DefaultStyledDocument.ElementSpec[] specs = new DefaultStyledDocument.ElementSpec[size];

		parseBuffer.copyInto(specs);

		// an empty document is created directly, otherwise the specs are inserted
		if (oldEnd == 0 && this.pendingTag == null && !this.needsBreak) {
			document.create(specs);
		}
		else {
			document.insert(insertPos, specs);
		}

		parseBuffer.removeAllElements();

		// If the document grew from 10 to 25 characters, `insertPos` moves 15 forward, so the next
		// flush lands after this one.
		insertPos += document.getLength() - oldEnd;
		flushCount++;
	}

	/**
	 * Appends one spec to the buffer; any exception is ignored.
	 */
	public void addSpec(DefaultStyledDocument.ElementSpec elementspec) {
		try {
			parseBuffer.addElement(elementspec);
		}
		catch (Throwable thr) {
		}
	}

	private static String mixChars(String s)
	{
		// XORs each character with one of five fixed values chosen by its index modulo 5; index 7,
		// for example, uses the case-2 value. Applying the method twice returns the input.
		char[] c = s.toCharArray();

		for (int i = c.length - 1; i >= 0; i--) {
			char ch = c[i];
			int xor;
			switch (i % 5) {
				case 0:
					xor = 29;
					break;
				case 1:
					xor = 112;
					break;
				case 2:
					xor = 60;
					break;
				case 3:
					xor = 76;
					break;
				default:
					xor = 42;
			}
			c[i] = (char) (ch ^ xor);
		}
		return new String(c);
	}


	// accessors for the tag actions
	static MutableAttributeSet getCharAttr(StyledHtmlReader r) {
		// These static helpers give the tag action classes access to the reader's character
		// attributes, its style stack and its document.
		return r.charAttr;
	}

	static void pushStyle(StyledHtmlReader r) {
		r.pushCharacterStyle();
	}

	static void popStyle(StyledHtmlReader r) {
		r.popCharacterStyle();
	}

	static BaseUrlDocument getDocument(StyledHtmlReader r) {
		return r.document;
	}

	/**
	 * The same object that served as the enclosing instance in the `super` call.
	 */
	private final BaseUrlDocument document;
}
