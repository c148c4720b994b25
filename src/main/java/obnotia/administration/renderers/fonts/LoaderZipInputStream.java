/*
 * The same guarded close for FontReader: close requests do nothing until FontReader sets
 * closeEnabled in its finally block or FontConfig.enabled is set.
 */
package obnotia.administration.renderers.fonts;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

class LoaderZipInputStream extends ZipInputStream
{
  private final FontReader loader;

  LoaderZipInputStream(FontReader loader, InputStream stream)
    throws IOException
  {
    super(stream);

    this.loader = loader;
  }

  public void close()
    throws IOException
  {
    if ((FontConfig.enabled) || (this.loader.closeEnabled))
    {
      super.close();
    }
  }
}
