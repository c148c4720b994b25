package obnotia.administration.renderers;

import javax.swing.JPanel;

// The panel that holds a form field's embedded control.
class PanelRenderer extends JPanel {
  final FormFieldView view;

  PanelRenderer(FormFieldView view) {
    this.view = view;
  }
}
