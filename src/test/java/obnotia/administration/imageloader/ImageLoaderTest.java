/*
 * Checks that ImageLoader.loadImage decodes PNG and JPEG files written by ImageIO and returns null
 * for bytes that are not an image.
 */
package obnotia.administration.imageloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageLoaderTest {
  @TempDir
  Path dir;

  /**
   * Saves a 7x5 image filled with opaque red as image.<format>; the argument is both the ImageIO
   * format name and the file extension.
   */
  private File write(String format) throws Exception {
    BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 7; x++) {
      for (int y = 0; y < 5; y++) {
        image.setRGB(x, y, Color.RED.getRGB());
      }
    }
    File file = dir.resolve("image." + format).toFile();
    ImageIO.write(image, format, file);
    return file;
  }

  @Test
  void loadsPngAndJpegFromUrl() throws Exception {
    // The result is cast to BufferedImage, so the test requires that type and not just any Image.
    BufferedImage png = (BufferedImage) ImageLoader.loadImage(write("png").toURI().toURL());
    assertEquals(7, png.getWidth());
    assertEquals(5, png.getHeight());
    assertEquals(Color.RED.getRGB(), png.getRGB(3, 2));

    BufferedImage jpeg = (BufferedImage) ImageLoader.loadImage(write("jpg").toURI().toURL());
    assertEquals(7, jpeg.getWidth());
    Color pixel = new Color(jpeg.getRGB(3, 2));
    // JPEG is lossy, so only near-red is required: red above 200 and green below 60.
    assertEquals(true, pixel.getRed() > 200 && pixel.getGreen() < 60);
  }

  @Test
  void returnsNullForBytesThatAreNoImage() throws Exception {
    Path file = dir.resolve("text.bin");
    Files.writeString(file, "no image here");
    assertNull(ImageLoader.loadImage(file.toUri().toURL()));
  }
}
