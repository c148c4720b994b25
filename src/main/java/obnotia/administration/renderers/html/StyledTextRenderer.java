package obnotia.administration.renderers.html;

import java.io.ByteArrayInputStream;

import javax.swing.text.AttributeSet;

import obnotia.administration.renderers.CssUtils;
import obnotia.administration.renderers.codec.stream.StreamDecoder;

/**
 * Collects hex encoded data and writes it, together with its size
 * attributes, to the owner's output.
 */
class StyledTextRenderer extends ParagraphRenderer implements NestedWriter {

  /**
   * First size, converted from twentieths to pixels; -1 if not set.
   */
  int width;

  /**
   * Second size, converted from twentieths to pixels; -1 if not set.
   */
  int height;

  /**
   * <code>true</code> if the buffered data is to be written out.
   */
  boolean active;

  /**
   * <code>true</code> if the buffered data must be decoded before output.
   */
  boolean compressed;

  /**
   * Horizontal scale percentage.
   */
  int scaleX;

  /**
   * Vertical scale percentage.
   */
  int scaleY;

  /**
   * Current content buffer.
   */
  StringBuffer buffer;

  /**
   * Shared render state.
   */
  private final RenderState owner;

  /**
   * Creates a new instance.
   */
  StyledTextRenderer(RenderState owner) {
    super(owner);
    this.owner = owner;
    width = -1;
    height = -1;
    active = false;
    compressed = false;
    scaleX = 100;
    scaleY = 100;
    buffer = new StringBuffer();
  }

  /**
   * Applies a numeric attribute. Returns <code>true</code> if the key was
   * consumed here.
   */
  public boolean handleKeyword(String key, int value) {
    boolean b = key.equals(decode(""));
    if (b) {
      width = (int) (value / 20.0 * 1.33d);
      return true;
    }
    b = key.equals(decode(""));
    if (b) {
      height = (int) (value / 20.0 * 1.33d);
      return true;
    }
    b = key.equals(decode(""));
    if (b) {
      scaleX = value;
      return true;
    }
    b = key.equals(decode(""));
    if (b) {
      scaleY = value;
      return true;
    }
    b = key.equals(decode(""));
    if (b) {
      active = true;
      compressed = true;
    }
    b = super.handleKeyword(key, value);
    return b;
  }

  /**
   * Marks the renderer active for matching keys, then delegates to the
   * superclass.
   */
  public boolean handleKeyword(String str) {
    boolean b = owner.handleOnce;
    if (!b) {
      b = str.equals(decode(""));
      if (b) {
        active = true;
      }
      b = str.equals(decode(""));
      if (b) {
        active = true;
      }
      b = str.equals(decode(""));
      if (b) {
        active = true;
      }
      b = str.equals(decode(""));
      if (b) {
        active = true;
      }
      owner.inputHandled = true;
      b = super.handleKeyword(str);
      return b;
    }
    b = owner.inputHandled;
    if (!b) {
      b = str.equals(decode(""));
      if (b) {
        active = true;
      }
      b = str.equals(decode(""));
      if (b) {
        active = true;
      }
      b = str.equals(decode(""));
      if (b) {
        active = true;
      }
      b = str.equals(decode(""));
      if (b) {
        active = true;
      }
      owner.inputHandled = true;
    }
    b = super.handleKeyword(str);
    return b;
  }

  /**
   * Appends the trimmed text to the buffer.
   */
  public void writeText(String s, AttributeSet attr) {
    getParagraphStyle();
    buffer.append(s.trim());
  }

  /**
   * Converts data from HEX.
   */
  public byte[] hexToBytes(String tohex) {
    int len = tohex.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(tohex.charAt(i), 16) << 4)
          + Character.digit(tohex.charAt(i + 1), 16));
    }
    return data;
  }

  /**
   * Appends the markup for the buffered data to the owner's output.
   */
  public void writeStyle(AttributeSet tag, AttributeSet doc) {
    if (!active) {
      return;
    }
    String result = buffer.toString();
    if (compressed) {
      try {
        RenderState.decodeCount++;
        StreamDecoder decoder = new StreamDecoder();
        result = CssUtils.encode(decoder.decode(new ByteArrayInputStream(hexToBytes(result))));
      } catch (Throwable ex) {
        return;
      }
    } else {
      result = CssUtils.encode(hexToBytes(result));
    }
    String widthStr = "";
    if (width != -1) {
      widthStr = decode("")
          + width * scaleX
              / 100 + "";
    }
    String heightStr = "";
    if (height != -1) {
      heightStr = decode("")
          + height * scaleY
              / 100 + "";
    }
    String compressStr = decode("");
    if (compressed) {
      compressStr = decode("");
    }
    String tagStr = decode("");
    tagStr += compressStr;
    tagStr += decode("");
    tagStr += result
        + decode("");
    tagStr += widthStr + " ";
    tagStr += heightStr + "";
    owner.output.append(tagStr);
  }

  /**
   * Does nothing.
   */
  public void lineBreak() {

  }

  /**
   * Writes the buffered data using the current attributes.
   */
  protected void endParagraph() {
    writeStyle(getCharacterStyle(), getParagraphStyle());
  }

  /**
   * Reverses the XOR encoding of string constants.
   */
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 84;
          break;
        case 1:
          key = 39;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 17;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs);
  }
}
