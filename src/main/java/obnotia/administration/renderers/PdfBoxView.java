package obnotia.administration.renderers;

// A box whose insets the PDF export adds to the positions of its children.
public interface PdfBoxView {
  short getLeftInset();

  int rightInset();
}
