/*
 * A ZipInputStream that ignores close unless FontConfig.enabled is set or its ArchiveLoader's
 * closeEnabled is true, so parsers cannot end the stream early.
 */
package obnotia.administration.renderers.fonts;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

class GuardedZipInputStream extends ZipInputStream
{
  private final ArchiveLoader loader;

  GuardedZipInputStream(ArchiveLoader loader, InputStream stream)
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
