package obnotia.administration.renderers;

// A paragraph of flowed rows; the PDF export takes its borders from the enclosing block.
public interface FlowView {
}
