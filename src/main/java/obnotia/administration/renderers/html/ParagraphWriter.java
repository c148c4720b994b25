/*
 * Renders paragraphs and table cells as HTML into the output buffer of a RenderState, driven by
 * keyword events and text runs. The constructor sets up table state. The keyword handlers track
 * nesting depth, close cells and complete rows. writeText opens each cell on first use, taking its
 * attributes from per-cell vectors indexed by itemIndex. Style strings come from the Swing
 * paragraph attributes and the inherited font style, with indents scaled by 1.33. Flags such as
 * inTable, cellReady, paragraphOpen, suppressStart and pendingBreak live on the RenderState, so
 * they also depend on what other writers do with that state.
 */
package obnotia.administration.renderers.html;

import java.awt.Color;
import java.util.Dictionary;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssUtils;

class ParagraphWriter extends HtmlWriter implements PendingWriter {
  /**
   * True once the current cell's opening markup has been written; writeText checks it so a cell is
   * opened only once, and the cell-end keyword resets it.
   */
  boolean pendingSpace = false;
  boolean finished = false;
  boolean ended = false;
  StringBuffer buffer;
  /**
   * Set by a keyword in handleKeyword(String) and cleared in the two-argument handler; while set,
   * it keeps levels of 2 or more from updating currentDepth.
   */
  boolean deferred = false;
  int count = 0;
  /**
   * Position of the next cell in the current row; it indexes colors, rowCells, classes and ids,
   * and returns to 0 when a row completes.
   */
  int itemIndex = 0;
  private final RenderState writer;
  StringBuffer tail;
  StringBuffer head;

  /**
   * Opens table state if none is active and clears cells collected earlier; if a row had been
   * started, it appends markup and marks a block open; it then leaves the state ready for a new
   * cell with no paragraph open.
   */
  public ParagraphWriter(RenderState state) {
    super(state);
    writer = state;

    if (!writer.inTable) {
      writer.output.append(decode(""));
      writer.inTable = true;
      writer.cells.removeAllElements();
      writer.rowStarted = false;
    }
    if (writer.rowStarted) {
      writer.output.append(decode(""));
      writer.blockOpen = true;
    }
    writer.rowStarted = false;
    writer.cellReady = true;
    writer.paragraphOpen = false;
  }

  /**
   * Before the normal close, it closes and removes the pending writer stored in nested, but only
   * when the current destination is a ParagraphWriter outside a table.
   */
  public void close() {
    if (
      (writer.currentDestination instanceof ParagraphWriter) &&
      (!writer.inTable)
    ) {
      PendingWriter child = (PendingWriter)writer.nested.get(decode(""));
      if (child != null) {
        child.close();
        writer.nested.remove(decode(""));
      }
    }
    super.close();
  }

  /**
   * Returns early when no paragraph is open, so callers may call it unconditionally without
   * emitting an unmatched closing tag.
   */
  protected void closeParagraph() {
    if (!writer.paragraphOpen) {
      return;
    }
    writer.output.append(decode(""));
    writer.paragraphOpen = false;
  }

  /**
   * Does nothing while suppressStart is set; otherwise it appends one opening tag built from
   * indents, optional color attributes, font and alignment, in that order.
   */
  protected void startParagraph() {
    if (writer.suppressStart) {
      return;
    }
    writer.paragraphOpen = true;

    AttributeSet paragraphStyleSet = getParagraphStyle();

    String alignmentValue = "";
    // getAttribute can resolve through parent sets, while isDefined checks only this set, so
    // alignment is emitted only when set directly here; an alignment matching none of the four
    // constants leaves the value empty and unwrapped.
    if (paragraphStyleSet.getAttribute(StyleConstants.Alignment) != null
      && paragraphStyleSet.isDefined(StyleConstants.Alignment)
    ) {
      int alignment = StyleConstants.getAlignment(paragraphStyleSet);
      if (alignment == StyleConstants.ALIGN_LEFT) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_RIGHT) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_CENTER) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
        alignmentValue = decode("");
      }

      if (!alignmentValue.equals("")) {
        alignmentValue = decode("")+alignmentValue+"";
      }
    }

    // Each indent is multiplied by 1.33 before formatting, e.g. a left indent of 12 becomes 15.96.
    float leftIndentValue = (float)(StyleConstants.getLeftIndent(paragraphStyleSet) *
      1.33);
    String leftMarginStyle = decode("")+leftIndentValue+decode("");
    float rightIndentValue = (float)(StyleConstants.getRightIndent(paragraphStyleSet) *
      1.33);
    String rightMarginStyle = leftMarginStyle+decode("")+rightIndentValue+decode("");
    float firstLineIndentValue = (float)(StyleConstants.getFirstLineIndent(paragraphStyleSet) *
      1.33);
    String indentStyle = rightMarginStyle+decode("")+firstLineIndentValue+decode("");

    String colorAttributeValue = "";
    // The color attributes are read only when the first attribute is absent; if both of the other
    // two are present, the second is joined to the first with a separator.
    if (paragraphStyleSet.getAttribute(decode("")) == null) {
      if (paragraphStyleSet.getAttribute(decode("")) != null) {
        colorAttributeValue = decode("")+paragraphStyleSet.getAttribute(decode(""));
      }
      if (paragraphStyleSet.getAttribute(decode("")) != null) {
        if (colorAttributeValue.equals("")) {
          colorAttributeValue = decode("")+paragraphStyleSet.getAttribute(decode(""));
        } else {
          colorAttributeValue = colorAttributeValue+decode("")+paragraphStyleSet.getAttribute(decode(""));
        }
      }
    }

    // Use base style for font
    String fontFamily = StyleConstants.getFontFamily(this.fontStyle);
    String fontStyle = "";
    // Without a FontFamily attribute only the size is written; otherwise the family precedes the
    // size.
    if (this.fontStyle.getAttribute(StyleConstants.FontFamily) == null) {
      int fontSize = StyleConstants.getFontSize(this.fontStyle);
      fontStyle = decode("")+fontSize+decode("");
    } else {
      int fontSize = StyleConstants.getFontSize(this.fontStyle);
      fontStyle = decode("")+fontFamily+decode("")+fontSize+decode("");
    }

    writer.output.append(
      decode("")+
        indentStyle+
        colorAttributeValue+
        fontStyle+
        alignmentValue+
      decode("")
    );

    writer.paragraphOpen = true;
  }

  /**
   * Adjusts currentDepth according to the keyword and its level before delegating; while skipping,
   * every keyword is reported as handled without effect.
   */
  public boolean handleKeyword(String tag, int level) {
    if (writer.skipping) {
      return true;
    }

    if (tag.equals(decode(""))) {
      if (level == 0) {
        writer.currentDepth = level;
      }
    }
    // Going deeper appends opening markup and raises the depth, e.g. from 0 to level 1.
    if (tag.equals(decode("")) && level > writer.currentDepth) {
      writer.output.append(decode(""));
      writer.currentDepth = level;
    }
    // Going shallower first closes any open paragraph so the appended closing markup nests
    // correctly.
    if (tag.equals(decode("")) && level < writer.currentDepth) {
      closeParagraph();
      writer.output.append(decode(""));
      writer.currentDepth = level;
    }
    if (
      (tag.equals(decode(""))) &&
        level >= 2 &&
        (!deferred)
    ) {
      writer.currentDepth = level;
    }

    // A ready cell at depth zero takes the new depth and is handed on at once
    if (
      tag.equals(decode("")) &&
      level == 0 &&
      writer.cellReady
    ) {
      writer.currentDepth = level;
      return super.handleKeyword(tag, level);
    }

    // A deferred depth change is applied here, and the flag is cleared so it fires once.
    if (tag.equals(decode("")) && deferred) {
      deferred = false;
      writer.currentDepth = level;
    }
    return super.handleKeyword(tag, level);
  }

  /**
   * Returns true for keywords consumed here, otherwise defers to the superclass; the cell-end
   * branch applies only while cellReady is set.
   */
  public boolean handleKeyword(String tag) {
    if (writer.skipping) {
      return true;
    }

    if (tag.equals(decode(""))) {
      deferred = true;
    }
    if (tag.equals(decode(""))) {
      return true;
    }
    if (tag.equals(decode(""))) {
      ended = true;
      return true;
    } else if (tag.equals(decode(""))) {
      writer.output.append(decode(""));
      writer.blockOpen = false;
      writer.pendingBreak = true;
      return true;
    } else if (tag.equals(decode(""))) {
      if (writer.pendingBreak) {
        closeParagraph();
        writer.output.append(decode(""));
        writer.pendingBreak = false;
      }
      writer.suppressStart = false;
      return true;
    } else if ((tag.equals(decode("")) || tag.equals(decode(""))) && writer.cellReady) {
      // An empty cell never triggered writeText, so a space is written here to force the cell's
      // opening markup out before it is closed.
      if (!pendingSpace) {
        if (!writer.suppressStart) {
          handleKeyword(decode(""));
        }
        writeText(" ", getCharacterStyle());
      }

      if (writer.paragraphOpen) {
        writer.output.append(decode(""));
        writer.paragraphOpen = false;
      }

      writer.output.append(decode(""));

      pendingSpace = false;
      // The row ends when itemIndex reaches the number of entries in rowCells, e.g. after the
      // third cell of a three-cell row; the row is stored and itemIndex returns to 0.
      if (writer.rowCells.size() == itemIndex) {
        writer.output.append(decode(""));
        writer.blockOpen = false;
        writer.pendingText = "";
        writer.rowStarted = true;
        writer.cellReady = false;
        finished = true;
        itemIndex = 0;
        // Vector.clone gives a shallow copy, so later structural changes to rowCells do not alter
        // the stored row.
        writer.cells.addElement(writer.rowCells.clone());
      }

      return true;
    }
    return super.handleKeyword(tag);
  }

  /**
   * Appends a paragraph opening tag like startParagraph, but without color attributes and with
   * alignment placed before the font; it ignores suppressStart.
   */
  void writeOpeningTag() {
    AttributeSet paragraphStyleSet = getParagraphStyle();

    String alignmentValue = "";
    if (paragraphStyleSet.getAttribute(StyleConstants.Alignment) != null
      && paragraphStyleSet.isDefined(StyleConstants.Alignment)
    ) {
      int alignment = StyleConstants.getAlignment(paragraphStyleSet);
      if (alignment == StyleConstants.ALIGN_LEFT) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_RIGHT) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_CENTER) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
        alignmentValue = decode("");
      }

      if (!alignmentValue.equals("")) {
        alignmentValue = decode("")+alignmentValue+"";
      }
    }

    float leftIndentValue = (float)(StyleConstants.getLeftIndent(paragraphStyleSet) *
      1.33);
    String leftMarginStyle = decode("")+leftIndentValue+decode("");
    float rightIndentValue = (float)(StyleConstants.getRightIndent(paragraphStyleSet) *
      1.33);
    String paragraphStyle = leftMarginStyle+decode("")+rightIndentValue+decode("");
    float firstLineIndentValue = (float)(
      StyleConstants.getFirstLineIndent(paragraphStyleSet) *
      1.33
    );
    paragraphStyle += decode("")+firstLineIndentValue+decode("");

    // Use base style for font
    String fontFamily = StyleConstants.getFontFamily(this.fontStyle);
    String fontStyle = "";
    if (this.fontStyle.getAttribute(StyleConstants.FontFamily) == null) {
      int fontSize = StyleConstants.getFontSize(this.fontStyle);
      fontStyle = decode("")+fontSize+decode("");
    } else {
      int fontSize = StyleConstants.getFontSize(this.fontStyle);
      fontStyle = decode("")+fontFamily+decode("")+fontSize+decode("");
    }

    writer.output.append(decode("")+paragraphStyle+alignmentValue+fontStyle+decode(""));

    writer.paragraphOpen = true;
  }

  /**
   * Builds the same indent, alignment and font style as writeOpeningTag, but returns it for
   * embedding in cell markup instead of appending it.
   */
  String buildParagraphStyle() {
    AttributeSet paraAttrSet = getParagraphStyle();

    String alignmentValue = "";
    if (paraAttrSet.getAttribute(StyleConstants.Alignment) != null
      && paraAttrSet.isDefined(StyleConstants.Alignment)
    ) {
      int alignment = StyleConstants.getAlignment(paraAttrSet);
      if (alignment == StyleConstants.ALIGN_LEFT) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_RIGHT) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_CENTER) {
        alignmentValue = decode("");
      } else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
        alignmentValue = decode("");
      }

      if (!alignmentValue.equals("")) {
        alignmentValue = decode("")+alignmentValue+"";
      }
    }

    float leftIndentValue = (float)(StyleConstants.getLeftIndent(paraAttrSet) *
      1.33);
    String leftMarginStyle = decode("")+leftIndentValue+decode("");
    float rightIndentValue = (float)(StyleConstants.getRightIndent(paraAttrSet) *
      1.33);
    String paragraphStyle = leftMarginStyle+decode("")+rightIndentValue+decode("");
    float firstLineIndentValue = (float)(
      StyleConstants.getFirstLineIndent(paraAttrSet) *
      1.33
    );
    paragraphStyle += decode("")+firstLineIndentValue+decode("");

    // Use base style for font
    String fontFamily = StyleConstants.getFontFamily(this.fontStyle);
    String fontStyle = "";
    if (this.fontStyle.getAttribute(StyleConstants.FontFamily) == null) {
      int fontSize = StyleConstants.getFontSize(this.fontStyle);
      fontStyle = decode("")+fontSize+decode("");
    } else {
      int fontSize = StyleConstants.getFontSize(this.fontStyle);
      fontStyle = decode("")+fontFamily+decode("")+fontSize+decode("");
    }

    String cellStyle =
      decode("")+
        paragraphStyle+
        alignmentValue+
        fontStyle;

    return cellStyle+"";
  }

  public void writeText(String text, AttributeSet as) {
    if (!writer.suppressStart) {
      // Text outside suppressed mode ends table mode: the open paragraph and table are closed and
      // the table is laid out.
      if (writer.inTable) {
        closeParagraph();
        writer.output.append(decode(""));
        writer.inTable = false;
        layoutTable();
      }
    }

    // Opens a cell lazily on its first text run; pendingSpace guards against opening it twice.
    if (!pendingSpace && writer.cellReady && writer.suppressStart) {
      String colorValue = "";
      String classesValue = "";
      String spacingStyle = "";
      String idValue = "";
      String cellSpanWidth = "";

      // Each per-cell vector is consulted only when it has an entry at itemIndex, so a shorter
      // vector simply omits that attribute for later cells.
      if (writer.colors != null
        && writer.colors.size() > itemIndex
        && writer.colors.elementAt(itemIndex) instanceof Color
      ) {
        Color cellColor = (Color)writer.colors.elementAt(itemIndex);
        colorValue = decode("")+CssUtils.toHex(cellColor);
      }
      if (writer.rowCells != null
        && writer.rowCells.size() > itemIndex
        && writer.rowCells.elementAt(itemIndex) instanceof Integer
      ) {
        Integer cellColSpan = (Integer)writer.rowCells.elementAt(itemIndex);
        cellSpanWidth = decode("")+cellColSpan.intValue();
      }
      if (writer.classes != null
        && writer.classes.size() > itemIndex
      ) {
        classesValue = (String)writer.classes.elementAt(itemIndex);
        if (classesValue != null && classesValue.equals("")) {
          classesValue = decode("");
        }
      }
      if (writer.ids != null
        && writer.ids.size() > itemIndex
      ) {
        idValue = (String)writer.ids.elementAt(itemIndex);
        if (idValue != null && idValue.equals("")) {
          idValue = "";
        }
      }
      // Spacing is emitted only when positive; zero adds no style.
      if (writer.spacing > 0) {
        spacingStyle += decode("")+writer.spacing+decode("");
      }

      String paraStyle = buildParagraphStyle();
      // The cell markup includes the number of completed rows and this cell's index within the
      // row.
      writer.output.append(
        decode("")+writer.cells.size()+""+itemIndex+
          decode("")+
          colorValue+cellSpanWidth+spacingStyle+classesValue+idValue+paraStyle+decode("")
      );
      pendingSpace = true;
      itemIndex++;

      // Whitespace-only text opens the cell but writes no paragraph or text.
      if (text.trim().equals("")) {
        return;
      }
      writeOpeningTag();
    }
    super.writeText(text, getCharacterStyle());
  }

  public void lineBreak() {
    super.lineBreak();
  }

  /**
   * Performs the same nested-writer cleanup as close before ending the group.
   */
  public void endGroup(Dictionary as) {
    if (
      (writer.currentDestination instanceof ParagraphWriter) &&
      (!writer.inTable)
    ) {
      PendingWriter child = (PendingWriter)writer.nested.get(decode(""));
      if (child != null) {
        child.close();
        writer.nested.remove(decode(""));
      }
    }
    super.endGroup(as);
  }

  /**
   * XORs each character with a repeating five-character key, cycling by index modulo 5.
   */
  private static String decode(String input) {
    // The do-while loop would index position 0 of an empty array, so empty input is returned
    // before the loop.
    if (input.isEmpty()) return input;
    char[] dataChars = input.toCharArray();
    int length = dataChars.length;
    int index = 0;
    do {
      int keyIndex = index % 5;
      char key = keyIndex == 0 ? 'u' :
        keyIndex == 1 ? '^' :
          keyIndex == 2 ? 's' :
            keyIndex == 3 ? ')' : 'Q';
      char encryptedChar = (char)(dataChars[index] ^ key);
      dataChars[index] = encryptedChar;
      index++;
    } while (index < length);
    return new String(dataChars);
  }

}
