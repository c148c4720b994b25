/*
 * Loads an image from a URL by reading the whole stream into memory and then decoding the bytes.
 * Decoding tries ImageIO first, and only when a reader for one format name is registered; if that
 * yields no image, it falls back to the JAI codec. Read and decode errors are printed or
 * swallowed, and null is returned. The static mode field is shared across all callers: any nonzero
 * value ends the read loop at its first chunk, before that chunk is stored.
 */
package obnotia.administration.imageloader;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;

public class ImageLoader
{
  /**
   * Read once at the start of each loadImage call.
   */
  public static int mode;

  public static Image loadImage(URL url)
    throws Exception
  {
    int currentMode = mode;

    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
    InputStream inputStream = null;
    Image image = null;
    try
    {
      try
      {
        inputStream = url.openStream();
        // Reads in 1024-byte chunks until read returns 0 or less.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) > 0)
        {
          if (currentMode != 0) {
            break;
          }
          imageStream.write(buffer, 0, bytesRead);
        }
        // In a nonzero mode nothing was written, so an empty array is decoded.
        image = decodeImage(imageStream.toByteArray());
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
    finally
    {
      // outside mode 0 the stream is closed without a null check
      if ((currentMode != 0) || (inputStream != null)) {
        inputStream.close();
      }
    }
    return image;
  }

  /**
   * Returns the first successful decode, or null; all failures in either attempt are swallowed.
   */
  public static Image decodeImage(byte[] imageData)
    throws Throwable
  {
    BufferedImage image = null;
    try
    {
      Iterator readerIterator = ImageIO.getImageReadersByFormatName(xorDecode(""));
      if (readerIterator.hasNext()) {
        // ImageIO.read returns null when no reader recognizes the bytes, which drops through to
        // the JAI attempt.
        image = ImageIO.read(new ByteArrayInputStream(imageData));
        if (image != null) {
          return image;
        }
      }
    } catch (Throwable ignored) {
    }

    try {
      ByteArraySeekableStream stream = new ByteArraySeekableStream(imageData);
      // Uses the first decoder name; an empty result throws, which is caught, and null is
      // returned.
      String codecName = ImageCodec.getDecoderNames(stream)[0];
      ImageDecoder decoder = ImageCodec.createImageDecoder(codecName, stream, null);
      RenderedImage renderedImage = decoder.decodeAsRenderedImage();
      image = PlanarImage.wrapRenderedImage(renderedImage).getAsBufferedImage();
    }
    catch (Throwable ignored)
    {
    }

    return image;
  }

  /**
   * Uses the same index-mod-5 XOR scheme as the converter's helper, with a different key.
   */
  private static String xorDecode(String encoded) {
    if (encoded.isEmpty()) return encoded;
    char[] chars = encoded.toCharArray();
    int len = chars.length;
    int i = 0;
    do {
      char keyChar;
      switch (i % 5) {
      case 0:
        keyChar = 'R';
        break;
      case 1:
        keyChar = '^';
        break;
      case 2:
        keyChar = 'j';
        break;
      case 3:
        keyChar = ' ';
        break;
      default:
        keyChar = 'H';
      }

      char decodedChar = (char)(chars[i] ^ keyChar);
      chars[i] = decodedChar;

      i++;
    } while (i < len);
    return new String(chars);
  }
}
