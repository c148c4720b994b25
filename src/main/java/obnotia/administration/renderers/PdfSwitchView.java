package obnotia.administration.renderers;

// A view the PDF export may show folded.
public interface PdfSwitchView {
  default boolean isCollapsed() {
    return false;
  }
}
