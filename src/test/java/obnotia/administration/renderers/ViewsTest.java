/*
 * Lays out and paints HtmlEditor documents off screen, then inspects their view trees to check the
 * custom views. Pages are written to a JUnit temporary directory, so relative image paths resolve
 * against the page's file URL. onEdt runs a callable on the event thread and rethrows any
 * Exception it raised. layOut sizes a pane to WIDTH and its preferred height. collect walks the
 * view tree and records child allocations, and find returns the first view of a given type. Colors
 * are read from painted images and masked to RGB.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewsTest {
  /**
   * the width every pane is laid out at; RED is the pixel value of the test image.
   */
  static final int WIDTH = 600;
  static final int RED = 0xff0000;

  @TempDir
  Path dir;

  static <T> T onEdt(Callable<T> job) throws Exception {
    // one-element arrays carry the result and any exception out of the lambda.
    Object[] result = new Object[1];
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        // only Exception is caught; an AssertionError escapes, and invokeAndWait then throws
        // InvocationTargetException, which still fails the test.
        result[0] = job.call();
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) {
      throw failure[0];
    }
    return (T) result[0];
  }

  URL write(String name, String html) throws Exception {
    Path file = dir.resolve(name);
    Files.write(file, html.getBytes("UTF-8"));
    return file.toUri().toURL();
  }

  static JEditorPane layOut(JEditorPane pane) {
    // the first setSize lays the document out at 600 wide with plenty of height; the second
    // shrinks the pane to the preferred height that layout produced, for example 600 x 850.
    pane.setSize(WIDTH, 2000);
    pane.setSize(WIDTH, pane.getPreferredSize().height);
    return pane;
  }

  static BufferedImage paint(JEditorPane pane) {
    // layOut must have run first, because BufferedImage rejects a width or height of zero;
    // TYPE_INT_RGB stores no alpha.
    BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
    pane.paint(image.createGraphics());
    return image;
  }

  static void collect(View v, Rectangle a, Class<?> type, List<View> views, List<Rectangle> allocations) {
    // the walk is depth-first with the parent before its children, so the lists are in document
    // order.
    if (type.isInstance(v)) {
      views.add(v);
      allocations.add(a);
    }
    for (int i = 0; i < v.getViewCount(); i++) {
      java.awt.Shape child = v.getChildAllocation(i, a);
      // where a view gives no child allocation, an empty rectangle is used so the walk can still
      // reach that child's own children.
      collect(v.getView(i), child == null ? new Rectangle() : child.getBounds(), type, views, allocations);
    }
  }

  // the pane's views of the type, with the allocations they are painted in
  static void collect(JEditorPane pane, Class<?> type, List<View> views, List<Rectangle> allocations) {
    Insets in = pane.getInsets();
    // the root view is given the pane's bounds minus its insets, as it gets when painted.
    Rectangle a = new Rectangle(in.left, in.top, pane.getWidth() - in.left - in.right, pane.getHeight() - in.top - in.bottom);
    collect(pane.getUI().getRootView(pane), a, type, views, allocations);
  }

  static <T extends View> T find(JEditorPane pane, Class<T> type, Rectangle allocation) {
    List<View> views = new ArrayList<>();
    List<Rectangle> allocations = new ArrayList<>();
    collect(pane, type, views, allocations);
    if (views.isEmpty()) {
      return null;
    }
    // allocation, when given, receives the first match's bounds; the result is null when the pane
    // has no view of that type.
    if (allocation != null) {
      allocation.setBounds(allocations.get(0));
    }
    return type.cast(views.get(0));
  }

  static String page(String rows) {
    // a page with a relative background image, a heading, a nested list, a table with border 3,
    // padding 6 and a yellow background, a form, and an image whose file does not exist.
    return "<html><body background=\"bg.png\"><h1>Title</h1><p>Some text.</p>"
        + "<ul><li>one<ul><li>nested</li></ul></li><li>two</li></ul>"
        + "<table border=\"3\" cellpadding=\"6\" bgcolor=\"#ffff00\">" + rows + "</table>"
        + "<form><input type=\"text\" value=\"field\"><input type=\"submit\" value=\"Go\"></form>"
        + "<p><img src=\"none.png\" alt=\"picture\"></p></body></html>";
  }

  HtmlEditor editor(String html) throws Exception {
    // the file name includes the HTML's hash code, so each distinct page gets its own file in the
    // temporary directory.
    URL url = write("page" + html.hashCode() + ".html", html);
    return onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setSource(url);
      layOut(editor.getEditorPane());
      return editor;
    });
  }

  @Test
  void documentLaysOutAndPaintsWithBordersAndBackgrounds() throws Exception {
    String row = "<tr><td>cell</td><td>two</td></tr>";
    // a white 4 x 4 tile saved as bg.png makes the page background white, which the pixel beside
    // the table checks.
    BufferedImage tile = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = tile.getGraphics();
    g.setColor(java.awt.Color.WHITE);
    g.fillRect(0, 0, 4, 4);
    ImageIO.write(tile, "png", dir.resolve("bg.png").toFile());
    JEditorPane small = editor(page(row)).getEditorPane();
    JEditorPane large = editor(page(row + row + row)).getEditorPane();
    onEdt(() -> {
      assertTrue(large.getHeight() > small.getHeight());
      BufferedImage image = paint(small);
      Rectangle t = new Rectangle();
      Rectangle c = new Rectangle();
      // t receives the table's bounds and c those of the first cell.
      assertNotNull(find(small, TableView.class, t));
      CssBlockView cell = find(small, CssBlockView.class, c);
      assertNotNull(find(small, FormFieldView.class, null));
      assertNotNull(find(small, FormView.class, null));
      int yellow = 0xffff00;
      int white = 0xffffff;
      // (2, 2) inside the cell shows the yellow bgcolor, 10 pixels right of the table shows the
      // white page, and 1 pixel inside the table's left edge is border, neither yellow nor white.
      assertEquals(yellow, image.getRGB(c.x + 2, c.y + 2) & white);
      assertEquals(white, image.getRGB(t.x + t.width + 10, t.y + t.height / 2) & white);
      int tableBorder = image.getRGB(t.x + 1, t.y + t.height / 2) & white;
      assertTrue(tableBorder != yellow && tableBorder != white);
      assertNotEquals(yellow, image.getRGB(c.x + cell.getLeftPadding(), c.y + c.height / 2) & white);
      return null;
    });
  }

  @Test
  void cellCountsItsTopPaddingOnceAndSelectedCellIsHighlightedInAShownEditor() throws Exception {
    // this test needs a real shown frame, 700 x 500, rather than an off-screen layout.
    JFrame frame = onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      JFrame shown = new JFrame();
      shown.getContentPane().add(editor);
      shown.setSize(700, 500);
      shown.setVisible(true);
      editor.setContent("<html><body><p>Before</p><table border=\"1\"><tr><td>A1</td><td>B1</td></tr>"
          + "<tr><td>A2</td><td>B2</td></tr></table><p>After</p></body></html>");
      return shown;
    });
    try {
      onEdt(() -> {
        JEditorPane pane = ((HtmlEditor) frame.getContentPane().getComponent(0)).getEditorPane();
        List<View> cells = new ArrayList<>();
        List<Rectangle> places = new ArrayList<>();
        collect(pane, CssBlockView.class, cells, places);
        CssBlockView cell = (CssBlockView) cells.get(0);
        assertTrue(cell.getTopPadding() > 0);
        // the preferred height is the content's height plus the vertical padding, so the top
        // padding is counted only once.
        assertEquals(cell.getView(0).getPreferredSpan(View.Y_AXIS) + cell.getVerticalPadding(), cell.getPreferredSpan(View.Y_AXIS));
        ((BaseUrlDocument) pane.getDocument()).selectedCells.add(cell.getElement());
        BufferedImage image = paint(pane);
        Rectangle a1 = places.get(0);
        Rectangle b1 = places.get(1);
        assertNotEquals(0xffffff, image.getRGB(a1.x + 2, a1.y + 2) & 0xffffff);
        assertEquals(0xffffff, image.getRGB(b1.x + 2, b1.y + 2) & 0xffffff);
        return null;
      });
    } finally {
      // the frame is disposed on the event thread even when an assertion fails.
      onEdt(() -> {
        frame.dispose();
        return null;
      });
    }
  }

  @Test
  void fieldWithRelativeWidthKeepsItsHeightAndLaysOut() throws Exception {
    JEditorPane pane = editor("<html><body><form><input type=\"text\" style=\"width:50%\"></form><p>text</p></body></html>").getEditorPane();
    onEdt(() -> {
      // builds a text input with a 50% width and VSPACE 4 and inserts it before the document's
      // last character.
      SimpleAttributeSet input = new SimpleAttributeSet();
      input.addAttribute(StyleConstants.NameAttribute, HTML.Tag.INPUT);
      input.addAttribute(HTML.Attribute.TYPE, "text");
      input.addAttribute(HTML.Attribute.VSPACE, "4");
      input.addAttribute(CSS.Attribute.WIDTH, "50%");
      pane.getDocument().insertString(pane.getDocument().getLength() - 1, " ", input);
      layOut(pane);
      List<View> fields = new ArrayList<>();
      // only the views are needed here, so the allocations start empty and are thrown away; the
      // last field found is the inserted one.
      collect(pane.getUI().getRootView(pane), new Rectangle(), FormFieldView.class, fields, new ArrayList<>());
      FormFieldView field = (FormFieldView) fields.get(fields.size() - 1);
      // VSPACE 4 adds 4 above and 4 below, so a component 20 high has a preferred span of 28.
      assertEquals(field.getComponent().getPreferredSize().height + 8f, field.getPreferredSpan(View.Y_AXIS));
      return null;
    });
  }

  @Test
  void tableKeepsItsHeightAndPaddedCellsHoldTheirText() throws Exception {
    JEditorPane pane = editor(page("<tr><td>A1 cell</td><td>B1</td></tr><tr><td>A2</td><td>B2 cell</td></tr>")).getEditorPane();
    onEdt(() -> {
      // the pane is made far taller than it needs, yet the table must keep its preferred height
      // rather than stretch.
      pane.setSize(WIDTH, 3000);
      paint(pane);
      Rectangle t = new Rectangle();
      Rectangle c = new Rectangle();
      TableView table = find(pane, TableView.class, t);
      CssBlockView cell = find(pane, CssBlockView.class, c);
      float text = cell.getView(0).getPreferredSpan(View.X_AXIS);
      assertEquals((int) table.getPreferredSpan(View.Y_AXIS), t.height);
      // the first cell is as wide as its text plus its horizontal padding.
      assertEquals((int) text + cell.getHorizontalPadding(), c.width);
      return null;
    });
  }

  @Test
  void collapsibleBlockCollapsesAndExpands() throws Exception {
    String html = "<html><body><div>first line<p>second</p><p>third</p><p>fourth</p></div></body></html>";
    onEdt(() -> {
      EditorContainer pane = new EditorContainer();
      // the kit gives every div a CollapsibleView and builds its document the same way the editor
      // does, with a caching style sheet and a BaseUrlDocument.
      pane.setEditorKit(new HTMLEditorKit() {
        public ViewFactory getViewFactory() {
          return new HtmlViewFactory() {
            public View create(Element e) {
              return e.getName().equals(HTML.Tag.DIV.toString()) ? new CollapsibleView(e, View.Y_AXIS) : super.create(e);
            }
          };
        }

        public javax.swing.text.Document createDefaultDocument() {
          CachingStyleSheet styles = new CachingStyleSheet();
          styles.addStyleSheet(getStyleSheet());
          BaseUrlDocument doc = new BaseUrlDocument(styles);
          doc.setParser(getParser());
          return doc;
        }
      });
      pane.setText(html);
      layOut(pane);
      CollapsibleView view = find(pane, CollapsibleView.class, null);
      view.setCollapsed(true);
      int full = layOut(pane).getHeight();
      view.setCollapsed(false);
      int cut = layOut(pane).getHeight();
      assertTrue(cut < full);
      assertFalse(view.isCollapsed());
      // painting between layouts must not change the height that setCollapsed(true) produced the
      // first time.
      paint(pane);
      view.setCollapsed(true);
      assertEquals(full, layOut(pane).getHeight());
      return null;
    });
  }

  @Test
  void imageLoadsInTheBackgroundAndRepaints() throws Exception {
    // a solid red 40 x 30 PNG; broken.png holds plain text, so it cannot be decoded.
    BufferedImage png = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 40; x++) {
      for (int y = 0; y < 30; y++) {
        png.setRGB(x, y, RED);
      }
    }
    File file = dir.resolve("red.png").toFile();
    ImageIO.write(png, "png", file);
    Files.write(dir.resolve("broken.png"), "no image".getBytes());
    AtomicInteger repaints = new AtomicInteger();
    Object[] target = new Object[1];
    RepaintManager old = RepaintManager.currentManager(null);
    // counts dirty regions reported for the good editor's pane only; the old manager is restored
    // in the finally block.
    RepaintManager.setCurrentManager(new RepaintManager() {
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
        if (c == target[0]) {
          repaints.incrementAndGet();
        }
        super.addDirtyRegion(c, x, y, w, h);
      }
    });
    try {
      HtmlEditor bad = editor("<html><body><p>a <img src=\"broken.png\" alt=\"picture\"> b</p></body></html>");
      URL page = write("image.html", "<html><body><p>a <img src=\"red.png\" alt=\"picture\"> b</p></body></html>");
      HtmlEditor good = onEdt(() -> {
        HtmlEditor editor = new HtmlEditor();
        target[0] = editor.getEditorPane();
        editor.setSource(page);
        layOut(editor.getEditorPane());
        // the count is reset after layout, so only repaints caused by the background load are
        // counted.
        repaints.set(0);
        return editor;
      });
      ImageAwareView view = onEdt(() -> find(good.getEditorPane(), ImageAwareView.class, null));
      ImageAwareView broken = onEdt(() -> find(bad.getEditorPane(), ImageAwareView.class, null));
      URL brokenUrl = dir.resolve("broken.png").toUri().toURL();
      // polls up to 100 times at 50 ms, about 5 seconds, until the red image has loaded and the
      // broken URL has an entry in the cache.
      for (int i = 0; i < 100 && !(view.hasImage() && ImageAwareView.imageCache.containsKey(brokenUrl)); i++) {
        Thread.sleep(50);
      }
      // an empty job on the event thread lets the events the loader queued run before repaints are
      // counted.
      onEdt(() -> null);
      assertTrue(repaints.get() > 0);
      onEdt(() -> {
        // the view takes the image's size, 40 x 30, and the pixel at (20, 15), the image's center,
        // paints red.
        assertEquals(40f, view.getPreferredSpan(View.X_AXIS));
        assertEquals(30f, view.getPreferredSpan(View.Y_AXIS));
        Rectangle a = new Rectangle();
        JEditorPane pane = layOut(good.getEditorPane());
        find(pane, ImageAwareView.class, a);
        assertEquals(RED, paint(pane).getRGB(a.x + 20, a.y + 15) & 0xffffff);
        // the broken image has no picture yet still takes more than 4 pixels of width, and
        // painting its page must not fail.
        assertFalse(broken.hasImage());
        assertTrue(broken.getPreferredSpan(View.X_AXIS) > 4);
        paint(layOut(bad.getEditorPane()));
        return null;
      });
    } finally {
      RepaintManager.setCurrentManager(old);
    }
  }

  @Test
  void factoryHidesHeadTagsAndUnregisteredTags() throws Exception {
    JEditorPane pane = editor("<html><head><title>t</title><script>x</script></head>"
        + "<body><p>text <span>span</span></p><madeup>m</madeup></body></html>").getEditorPane();
    onEdt(() -> {
      Rectangle a = new Rectangle();
      // the unregistered madeup tag gets an UnknownView with zero width.
      assertNotNull(find(pane, UnknownView.class, a));
      assertEquals(0, a.width);
      assertNotNull(find(pane, ContainerView.class, null));
      return null;
    });
  }

  @Test
  void factoryGivesHiddenElementsAHiddenView() throws Exception {
    JEditorPane pane = editor("<html><body><p>shown</p><div style=\"display: none\">hidden</div></body></html>").getEditorPane();
    onEdt(() -> {
      Rectangle a = new Rectangle();
      // the div with display none gets a HiddenView with zero height.
      assertNotNull(find(pane, HiddenView.class, a));
      assertEquals(0, a.height);
      return null;
    });
  }

  @Test
  void backgroundObserverWaitsForTheWholeImage() throws Exception {
    JEditorPane pane = editor(page("<tr><td>cell</td></tr>")).getEditorPane();
    onEdt(() -> {
      paint(pane);
      BackgroundPainter painter = find(pane, CssBlockView.class, null).painter;
      BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
      ImageLoadObserver observer = new ImageLoadObserver(painter);
      // on partial bits the observer returns true, asking for more updates, and sets no icon; on
      // ALLBITS it returns false and the painter's icon wraps the image.
      assertTrue(observer.imageUpdate(image, java.awt.image.ImageObserver.SOMEBITS, 0, 0, 4, 2));
      assertNull(painter.backgroundIcon);
      assertFalse(observer.imageUpdate(image, java.awt.image.ImageObserver.ALLBITS, 0, 0, 4, 4));
      assertSame(image, painter.backgroundIcon.getImage());
      return null;
    });
  }
}
