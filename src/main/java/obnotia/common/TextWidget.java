package obnotia.common;

// A rich text component that a form control can embed.
public interface TextWidget {
  void setContent(String content);

  Object getContent();

  void setToolbarVisible(boolean visible);

  void setStatusBarVisible(boolean visible);

  void setMenuBarVisible(boolean visible);
}
