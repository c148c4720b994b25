package obnotia.administration.renderers;

import javax.swing.JEditorPane;

// The editor's pane; views leave out their editing guides while it prints.
public class EditorContainer extends JEditorPane {

  public boolean isPrinting() {
    return isPaintingForPrint();
  }
}
