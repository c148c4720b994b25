/*
 * Wraps an HtmlEditor in an AWT container so that an Oracle Forms VBean can host it, and forwards
 * most setters and getters directly to that editor. The listener methods send mouse, key, focus,
 * document and action events on as CustomEvent messages to the nearest enclosing VBean. This
 * happens only after setEventsEnabled(true), and the bean is looked up lazily when the first such
 * event arrives. Focus that reaches the parent container is redirected into the editor's text
 * pane.
 */
package obnotia.administration.renderers;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.html.StyleSheet;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

public class EditorPanel extends Container
  implements
             ActionListener, MouseListener, MouseMotionListener, FocusListener, DocumentListener, KeyListener {

  /**
   * Gate for fireCustomEvent: while this is false, no event reaches the bean and no bean lookup
   * happens.
   */
  boolean eventsEnabled = false;
  Applet applet;
  /**
   * Enclosing Forms bean, set by findBean. It stays null until an event fires with events enabled
   * and a VBean ancestor exists.
   */
  VBean bean;
  /**
   * The wrapped editor, created once in the constructor. Every delegating method below forwards to
   * it.
   */
  HtmlEditor editor;


	/**
	 * The enabled state lives on the editor, not on this container, so setEnabled and isEnabled
	 * both delegate to it.
	 */
	public void setEnabled(boolean value)
	{	this.editor.setEnabled(value);
	}

	public boolean isEnabled()
	{	return this.editor.isEnabled();
	}


	  /**
	   * Once attached, the panel listens to its parent's focus so that focusGained can push focus
	   * that lands on the parent into the text pane.
	   */
	  public void addNotify()
	  {	super.addNotify();
		this.getParent().addFocusListener(this);
	  }

	  /**
	   * Unregisters from the parent before detaching. The null check covers removal when no parent
	   * is set.
	   */
	  public void removeNotify()
	  {	if (this.getParent() != null) this.getParent().removeFocusListener(this);
		super.removeNotify();
	  }


  public EditorPanel() {
    try {
      // Uses the platform look and feel. On failure the catch keeps the default one and
      // construction goes on.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      SwingUtilities.updateComponentTreeUI(this);
    }
    catch (Exception exc) {
      /* keeps the default look and feel */
    }

    setLayout(new BorderLayout());

    editor = new HtmlEditor(true, true, true, true);

    // Any failure here, including a null toolbar, is swallowed so the panel still gets built.
    try
    {	editor.getToolBar().setFloatable(false);
    }
    catch(Throwable thr)
    {}

    // Document changes drive insertUpdate and changedUpdate, which pass them on to the bean.
    editor.addDocumentListener(this);

    // The listeners go on the inner editing component, not on this container, because input events
    // arrive there.
    editor.getEditingComponent().addMouseListener(this);
    editor.getEditingComponent().addFocusListener(this);
    editor.getEditingComponent().addMouseMotionListener(this);
    editor.getEditingComponent().addKeyListener(this);

    // removes an action from the menu bar's UI action map
    try
    {	JMenuBar menuBar = editor.getMenuBar();
        // The action key comes from decode. The whole step sits in a try block, so a missing menu
        // bar action map cannot stop construction.
        if (menuBar != null)
    	{	menuBar = editor.getMenuBar();
    		SwingUtilities.getUIActionMap(menuBar).remove(decode(""));
    	}
    }
    catch(Throwable thr)
    {}

    // Added without a constraint, so BorderLayout places the editor in the center and it fills the
    // panel.
    add(editor);

    System.out.println(decode(""));
  }

    /**
     * Must be called with true before any event is sent to the bean.
     */
    public void setEventsEnabled(boolean value) {
        eventsEnabled = value;
    }

    public boolean getEventsEnabled() {
        return eventsEnabled;
    }


	/**
	 * Each mouse handler forwards its event with a name from decode. Nothing is sent unless events
	 * are enabled and a bean has been found.
	 */
	public void mouseReleased(MouseEvent e)
	  {	fireCustomEvent(decode(""), e);
	  }
	  public void mousePressed(MouseEvent e)
	  {	fireCustomEvent(decode(""), e);
	  }
	  public void mouseExited(MouseEvent e)
	  {	fireCustomEvent(decode(""), e);
	  }
	  public void mouseEntered(MouseEvent e)
	  {	fireCustomEvent(decode(""), e);
	  }
	  public void mouseClicked(MouseEvent e)
	  {	fireCustomEvent(decode(""), e);
	  }
	  public void mouseMoved(MouseEvent e)
	  {	fireCustomEvent(decode(""), e);
	  }
	  public void mouseDragged(MouseEvent e)
	  {	fireCustomEvent(decode(""), e);
	  }

	  /**
	   * When focus arrives on the parent container (registered in addNotify), it is passed to the
	   * text pane through requestFocus. The event is forwarded to the bean in either case.
	   */
	  public void focusGained(FocusEvent e)
	  {	if (e.getSource() == this.getParent())
		{	System.out.println(decode(""));
			this.requestFocus();
		}

		fireCustomEvent(decode(""), e);
	  }
	  public void focusLost(FocusEvent e)
	  {	fireCustomEvent(decode(""), e);
	  }

	  /**
	   * Removals send nothing to the bean, unlike insertions and attribute changes.
	   */
	  public void removeUpdate(DocumentEvent e)
	  {
		}

		public void insertUpdate(DocumentEvent e)
		{	fireCustomEvent(decode(""), e);
		}

		public void changedUpdate(DocumentEvent e)
		{	fireCustomEvent(decode(""), e);
		}


		  public void actionPerformed(ActionEvent e) {
			  fireCustomEvent(decode(""), e);

			}

			  public void keyTyped(KeyEvent e)
			  {
				fireCustomEvent(decode(""), e);
				}
                public void keyPressed(KeyEvent e)
                {
                    fireCustomEvent(decode(""), e);
                }
                public void keyReleased(KeyEvent e)
                {
                    fireCustomEvent(decode(""), e);
                }

    /**
     * Walks up the parent chain looking for the enclosing Forms bean.
     */
    void findBean() {
      // Climbs getParent until it reaches a VBean or the top of the hierarchy. If none is found,
      // bean stays null and the next enabled event tries again. Errors are printed, never thrown.
      try {
        Container par = this.getParent();

        if (par == null)
          return;

        while (par != null && !(par instanceof VBean)) {
          par = par.getParent();
        }

        if (par instanceof VBean) {
          this.bean = (VBean) par;
        }
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }

    public void fireCustomEvent(String name, Object object) {
      try {
        // The lookup is retried on every enabled event while bean is null, so a VBean that enters
        // the hierarchy later is still found.
        if (this.bean == null && eventsEnabled) {
          this.findBean();
        }

        // The message text is the name, then the result of decode, then object.toString(). A null
        // object sends nothing.
        if (this.bean != null && eventsEnabled && object != null) {
          bean.dispatchCustomEvent(new CustomEvent(this, name + decode("") + object.toString()));
        }
      }
      catch (Throwable e) {
        // Any failure in lookup or dispatch is printed, so a listener callback never throws back
        // into Swing.
        e.printStackTrace();
      }
    }

  public void setContent(String value) {
    // A null value is ignored and does not clear the text. setText further down has no such check.
    if (this.editor != null && value != null)
      editor.setText(value);
  }

  public void initialize() {
  }

  public void setEditable(boolean value) {
    if (this.editor == null)
      return;
    editor.setEditable(value);
  }

  public void setReadOnly(boolean value) {
    if (this.editor == null)
      return;
    editor.setReadOnly(value);
  }

  public void setHeader(String value) {
    if (this.editor == null)
      return;
    editor.setHeader(value);
  }

  public void setFooter(String value) {
    if (this.editor == null)
      return;
    editor.setFooter(value);
  }

  public void setLinkText(String value) {
    if (this.editor == null)
      return;
    editor.setLinkText(value);
  }

  public void setHint(String value) {
    if (this.editor == null)
      return;
    editor.setHint(value);
  }

  public void setTooltip(String value) {
    if (this.editor == null)
      return;
    editor.setTooltip(value);
  }

  public void setSpellCheck(boolean value) {
    if (this.editor == null)
      return;
    editor.setSpellCheck(value);
  }

  public void setWordWrap(boolean value) {
    if (this.editor == null)
      return;
    editor.setWordWrap(value);
  }

  public String getBodyText() {
    // Returns an empty string rather than null when there is no editor, as getPlainText and
    // getSelectedText also do.
    if (this.editor == null)
      return "";
    return editor.getBodyText();
  }

  public String getPlainText() {
    if (this.editor == null)
      return "";
    return editor.getPlainText();
  }

  public void focusComponent(boolean forward) {
    this.requestFocus();
  }

  public void transferFocusOut(boolean forward) {
    this.transferFocus();
  }

  /**
   * Overrides Component.transferFocus so that focus moves on from the editor, not from this
   * container.
   */
  public void transferFocus() {
    if (this.editor == null)
      return;
    editor.transferFocus();
  }

  /**
   * Overrides requestFocus. grabFocus targets the text pane directly, and the caret is then shown
   * explicitly.
   */
  public void requestFocus() {

    if (this.editor == null)
      return;

    editor.getTextPane().grabFocus();

    editor.getTextPane().getCaret().setVisible(true);
  }

  public void setScrollable(boolean value) {
    if (this.editor == null)
      return;
    editor.setScrollable(value);
  }

  public String getSelectedText() {
    if (this.editor == null)
      return "";
    return editor.getSelectedText();
  }

  public void setMarkup(String markup) {
    if (this.editor == null)
      return;
    editor.setMarkup(markup);
  }

  public void setStyleName(String className) {
    if (this.editor == null)
      return;
    editor.setStyleName(className);
  }

  /**
   * From here on the delegates skip the null check and rely on the constructor having set editor.
   */
  public void clearSelection() {
    editor.clearSelection();
  }

  public void appendText(String text) {
    editor.appendText(text);
  }

  public void selectAll() {
    editor.selectAll();
  }

  public int getSelectionStart() {
    return editor.getSelectionStart();
  }

  public int getSelectionEnd() {
    return editor.getSelectionEnd();
  }

  public String getTextRange(int startIndex, int endIndex) {
    return editor.getTextRange(startIndex, endIndex);
  }

  public String getRawRange(int startIndex, int endIndex) {
    return editor.getRawRange(startIndex, endIndex);
  }

  public void setScrollbarsVisible(boolean value) {
    editor.setScrollbarsVisible(value);
  }

  public void setToolbarVisible(boolean value) {
    editor.setToolbarVisible(value);
  }

  public void setBaseUrl(String value) {
    editor.setBaseUrl(value);
  }

  public String getHtml() {
    return editor.getHtml();
  }

  public String getDocumentSource() {
    return editor.getDocumentSource();
  }

  public void applyStyleSheet(StyleSheet styleSheet, String sheetSource) {
    editor.applyStyleSheet(styleSheet, sheetSource);
  }

  public void setBackgroundImage(String value) {
    this.editor.setBackgroundImage(value);
  }

  public void setFontName(String value) {
    this.editor.setFontName(value);
  }

  public void setText(String value) {
    editor.setText(value);
  }

  public String getDocumentTitle() {
    return editor.getDocumentTitle();
  }

  public String getDocumentText() {
    return editor.getDocumentText();
  }

    public void refresh() {
      editor.refresh();
    }

    public void setTitle(String value) {
        editor.setTitle(value);
      }

  public HtmlEditor getEditor() {
    return editor;
  }

  /**
   * Decodes an obfuscated string constant.
   */
  private static String decode(String s) {
    // Returns empty input unchanged, before any array work.
    if (s.isEmpty()) return s;
    char[] chars = s.toCharArray();
    int length = chars.length;
    int index = 0;
    int state;
    // State 1 means checking whether all characters are done, and state 0 means transforming the
    // character at index. A single character starts in state 0. Longer input starts in state 1.
    // Both then alternate one check with one transform per character.
    if (length <= 1) {
      state = 0;
    } else {
      state = 1;
    }
    while (true) {
      if (state != 0) {
        if (index >= length) {
          return new String(chars);
        }
        state = 0;
        continue;
      }
      char[] target = chars;
      int position = index;
      while (true) {
        char c = target[position];
        int key;
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // takes the case 2 key. Applying the same function twice gives back the input.
        switch (index % 5) {
          case 0:
            key = 110;
            break;
          case 1:
            key = 22;
            break;
          case 2:
            key = 100;
            break;
          case 3:
            key = 95;
            break;
          default:
            key = 127;
            break;
        }
        target[position] = (char) (c ^ key);
        index++;
        // After each character, control returns to the check in the outer loop.
        if (length != 0) {
          state = 1;
          break;
        }
        target = chars;
        position = length;
      }
    }
  }

}
