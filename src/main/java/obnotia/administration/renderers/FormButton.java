package obnotia.administration.renderers;

import javax.swing.JButton;

// The button of a form field.
class FormButton extends JButton {
  final FormFieldView view;

  FormButton(FormFieldView view, String label) {
    super(label);
    this.view = view;
  }
}
