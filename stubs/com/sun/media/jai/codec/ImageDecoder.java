// Stand-in for JAI's image decoder (not served by any registry), decoding through javax.imageio.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A concrete class here, where JAI's ImageDecoder is an interface; only the first ImageIO reader
 * for the format is used.
 */
public class ImageDecoder {
  private final String name;
  private final ByteArraySeekableStream stream;

  ImageDecoder(String name, ByteArraySeekableStream stream) {
    this.name = name;
    this.stream = stream;
  }

  public RenderedImage decodeAsRenderedImage() throws IOException {
    Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
    if (!readers.hasNext()) {
      throw new IOException("no decoder for " + name);
    }
    ImageReader reader = readers.next();
    try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(stream.data))) {
      reader.setInput(input);
      return reader.read(0);
    } finally {
      reader.dispose();
    }
  }
}
