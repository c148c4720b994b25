package obnotia.administration.renderers;

import java.awt.print.PageFormat;

// The default page: its printable width in points.
public class PageLayout
{
  private final PageFormat pageFormat = new PageFormat();

  public int getWidth()
  {
    return (int) pageFormat.getImageableWidth();
  }
}
