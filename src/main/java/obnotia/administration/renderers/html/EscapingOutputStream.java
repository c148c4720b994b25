/*
 * Turns a byte stream into characters by passing each byte through two 256-entry tables. Bytes
 * flagged in escapeTable go to the subclass's writeEscaped. The rest are mapped through charTable
 * and handed to writeChar, and a mapped value of zero is dropped. With the default tables nothing
 * is escaped and each byte maps to the char of the same value. Characters from a Reader bypass
 * both tables and go straight to writeChar.
 */
package obnotia.administration.renderers.html;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

abstract class EscapingOutputStream extends OutputStream
{
  /**
   * Both fields start out referencing the shared static arrays, so writing into their elements
   * changes every instance still using the defaults.
   */
  protected boolean[] escapeTable = defaultEscapeTable;
  protected char[] charTable = defaultCharTable;
  static final char[] defaultCharTable;
  static final boolean[] defaultEscapeTable;
  static final boolean[] extraEscapeTable;
  public void writeStream (InputStream inputStream)
                    throws IOException
  { int flag = RenderFlags.mode;
    byte[] buffer = new byte [(1024 * 16)];
    do {
      int size;
      if ((size = inputStream.read (buffer)) < 0)
        break;
      write (buffer, 0, size);
    } while (flag == 0);
  }
  public void writeReader (Reader reader)
                    throws IOException
  { int flag = RenderFlags.mode;
    char[] buffer = new char [(1024 * 2)];
    for (;;) {
      int size;
      if ((size = reader.read (buffer)) < 0 && flag == 0)
        break;
      for (int i = 0; i < size; i++) {
        writeChar (buffer[i]);
        if (flag != 0)
          break;
      }
      if (flag != 0)
        break;
    }
  }
  public EscapingOutputStream ()
  {
  }
  public void write (int c)
          throws IOException
  { int flag = RenderFlags.mode;
    if (flag == 0) {
      // Folds negative byte values into 0..255 before indexing the tables, e.g. -1 becomes 255.
      if (c < 0)
        c += 256;
      if (escapeTable[c]) {
        writeEscaped (c);
        return;
      }
      c = charTable[c];
    }
    // Under the default table byte 0 maps to char 0 and so produces no output.
    if (c != 0)
      writeChar ((char) c);
  }
  public void write (byte[] buffer, int offset, int length)
          throws IOException
  { int flag = RenderFlags.mode;
    StringBuffer sb = null;
    // Runs of plain characters are gathered and sent in one writeString call, flushed before each
    // escape to keep output order: bytes a, b, X (escaped), c give writeString("ab"),
    // writeEscaped(X), writeString("c").
    while (length > 0) {
      short c = (short) buffer[offset];
      if (flag != 0)
        return;
      if (c < 0)
        c += 256;
      if (escapeTable[c]) {
        if (sb != null) {
          writeString (sb.toString ());
          sb = null;
        }
        writeEscaped (c);
      }
      else {
        int translated = charTable[c];
        if (translated != 0) {
          if (sb == null)
            sb = new StringBuffer ();
          sb.append ((char) translated);
        }
      }
      length--;
      offset++;
    }
    if (sb == null)
      return;
    writeString (sb.toString ());
  }
  public void writeString (String string)
                    throws IOException
  { for (int i = 0, end = string.length (); i < end; i++) {
      writeChar (string.charAt (i));
      if (RenderFlags.mode != 0)
        break;
    }
  }
  protected abstract void writeEscaped (int c)
                                 throws IOException;
  protected abstract void writeChar (char c)
                              throws IOException;
  static {
    int flag = RenderFlags.mode;
    defaultEscapeTable = new boolean [256];
    for (int i = 0; i < 256; i++) {
      defaultEscapeTable[i] = false;
      if (flag != 0)
        break;
    }
    // Marks all 256 byte values for escaping, the opposite of the default table.
    extraEscapeTable = new boolean [256];
    for (int i = 0; i < 256; i++) {
      extraEscapeTable[i] = true;
      if (flag != 0)
        break;
    }
    defaultCharTable = new char [256];
    for (int i = 0; i < 256; i++) {
      defaultCharTable[i] = (char) i;
      if (flag != 0)
        break;
    }
  }
}
