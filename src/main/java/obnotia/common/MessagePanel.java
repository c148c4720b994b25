package obnotia.common;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

// Shows a message in place of a text widget that could not be made; keeps the content it is given.
public class MessagePanel extends JPanel implements TextWidget {
  private Object content;

  public MessagePanel(String message) {
    super(new BorderLayout());
    add(new JLabel(message), BorderLayout.CENTER);
  }

  public void setContent(String content) {
    this.content = content;
  }

  public Object getContent() {
    return content;
  }

  public void setToolbarVisible(boolean visible) {
  }

  public void setStatusBarVisible(boolean visible) {
  }

  public void setMenuBarVisible(boolean visible) {
  }
}
