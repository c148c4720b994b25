// Stand-in for JAI's codec registry (not served by any registry), handing on to javax.imageio.
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageCodec {
  /** Names the formats whose ImageIO readers accept the bytes. */
  public static String[] getDecoderNames(ByteArraySeekableStream stream) throws IOException {
    List<String> names = new ArrayList<>();
    try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(stream.data))) {
      Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
      while (readers.hasNext()) {
        names.add(readers.next().getFormatName());
      }
    }
    return names.toArray(new String[0]);
  }

  public static ImageDecoder createImageDecoder(String name, ByteArraySeekableStream stream, Object param) {
    return new ImageDecoder(name, stream);
  }
}
