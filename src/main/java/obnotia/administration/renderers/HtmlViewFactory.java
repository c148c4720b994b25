/*
 * Chooses the Swing View that renders each element of an HTML document by testing the element's
 * tag in a fixed order, where the first match wins. Hidden elements, forms, embedded objects and
 * images are settled first. Then one of two tag-specific block sets is used, picked from two
 * system properties. Shared cases come next, including unknown tags, which are resolved through
 * PropertyRegistry. Anything left goes to the default HTMLEditorKit factory, and FallbackView
 * catches failures there.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

/**
 * HTMLEditorKit calls create once per element while it builds the view tree, so each call must
 * return a usable View.
 */
public class HtmlViewFactory extends HTMLEditorKit.HTMLFactory {

    /**
     * Read only by appendWrapper, which does nothing while this is null.
     */
    View rootView;
    boolean suppressed = false;
    Vector pendingViews = new Vector<>();
    /**
     * When false, isHidden answers false for every element, so create never returns HiddenView.
     */
    boolean enabled = true;
    boolean fallbackEnabled = false;

    /**
     * Runs before any tag test in create, so a hidden element of any tag, even FORM or TABLE,
     * becomes a HiddenView.
     */
    boolean isHidden( Element element ) {
        if (!enabled) {
            return false;
        }
        return CssUtils.isHiddenElement(element);
    }

    /**
     * Builds a TableBorderView over rootView's own element, passing rootView in as well, and adds
     * it as a child of rootView itself rather than of rootView's parent.
     */
    private void appendWrapper()
    {
        if (rootView == null)
        {
            return;
        }
        View containerView = rootView.getParent();
        View reflowView = new TableBorderView(rootView.getElement(), rootView, true);
        rootView.append(reflowView);
    }

    /**
     * Reads the tag from StyleConstants.NameAttribute; a name that is not an HTML.Tag skips every
     * test and goes straight to the default factory at the end.
     */
    public View create( Element element ) {
        Object attrTag = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
        String dt = null;
        String dtversion = null;
        // Catching Throwable means a refused property read leaves dt and dtversion null, which
        // turns off both tag-specific branches below and leaves only the shared cases.
        try {
            dt = System.getProperty( transformText("") );
            dtversion = System.getProperty( transformText("") );
        }
        catch (Throwable t) {
        }
        if (attrTag instanceof HTML.Tag) {
            HTML.Tag tag = (HTML.Tag)attrTag;
            if (isHidden(element)) {
                return new HiddenView(element);
            }

            if (tag == HTML.Tag.FORM) {
                return new FormView(element, View.Y_AXIS);
            }
            else if (tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET) {
                Object type = element.getAttributes().getAttribute(transformText(""));
                if (type != null && type.toString().equalsIgnoreCase(transformText(""))) {
                    return new AlternateObjectView( element );
                }
                return new EmbeddedObjectView( element );
            }
            else if (tag == HTML.Tag.IMG) {
                return new ImageAwareView( element );
            }

            // The system properties read above select which set of block views is used
            if (dt != null && dtversion != null && !dt.startsWith(transformText("")) && BaseUrlDocument.enableStyleRules) {
                // An implied block whose white-space style matches keeps the default view; a
                // missing style or any other value gives IndentView.
                if (tag == HTML.Tag.IMPLIED) {
                    String style = (String)element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if (style != null && style.equals(transformText(""))) {
                        return super.create(element);
                    }
                    return new IndentView(element);
                }
                else if (tag == HTML.Tag.P
                        || tag == HTML.Tag.H1
                        || tag == HTML.Tag.H2
                        || tag == HTML.Tag.H3
                        || tag == HTML.Tag.H4
                        || tag == HTML.Tag.H5
                        || tag == HTML.Tag.H6
                        || tag == HTML.Tag.DT) {
                    return new IndentView( element );
                }
                else if (tag == HTML.Tag.BR) {
                    return new LineBreakView( element );
                }
                else if (tag == HTML.Tag.HR) {
                    return new PdfHiddenView( element );
                }
                else if (tag == HTML.Tag.BODY) {
                    return new BodyView( this, element, View.Y_AXIS );
                }
                else if (tag == HTML.Tag.CONTENT) {
                    return new ContainerView( element );
                }
                else if (tag == HTML.Tag.HTML) {
                    return new LayoutView( element, View.Y_AXIS );
                }
                else if (tag == HTML.Tag.OL || tag == HTML.Tag.UL) {
                    return new StyledListView( element );
                }
                else if (element.getName().equalsIgnoreCase(transformText("")) ||
                        element.getName().equalsIgnoreCase(transformText("")) ||
                        element.getName().equalsIgnoreCase(transformText("")) ||
                        element.getName().equalsIgnoreCase(transformText("")) ||
                        element.getName().equalsIgnoreCase(transformText("")) ||
                        element.getName().equalsIgnoreCase(transformText(""))) {
                    return new LayoutView( element, View.Y_AXIS );
                }

                // Only an anchor whose CSS display value matches becomes a block IndentView; other
                // anchors fall through to the shared cases and then the default factory.
                if (tag == HTML.Tag.A && CssUtils.getStyleValue(element, CSS.Attribute.DISPLAY) != null
                        && CssUtils.getStyleValue(element, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(transformText(""))) {
                    return new IndentView( element );
                }

                if (tag == HTML.Tag.LI
                        || tag == HTML.Tag.CENTER
                        || tag == HTML.Tag.DL
                        || tag == HTML.Tag.DD || tag == HTML.Tag.DIV || tag == HTML.Tag.BLOCKQUOTE || tag == HTML.Tag.PRE || tag == HTML.Tag.FORM || tag.toString().equalsIgnoreCase(transformText(""))) {
                    // isDefined looks only at the element's own attributes and does not resolve
                    // through parents, so an inherited value alone never yields CollapsibleView.
                    Object flag = element.getAttributes().getAttribute(transformText(""));
                    if (flag != null && element.getAttributes().isDefined(transformText(""))
                            && element.getAttributes().getAttribute(transformText("")).equals(transformText(""))) {
                        return new CollapsibleView( element, View.Y_AXIS );
                    }
                    return new LayoutView( element, View.Y_AXIS );
                }
                else if (tag.toString().equalsIgnoreCase(transformText(""))) {
                    return new CustomBlockView( element );
                }
                else if (tag == HTML.Tag.FRAME) {
                    return new FramePaneView( element );
                }
                else if (tag == HTML.Tag.FRAMESET) {
                    // ROWS wins when both are set; with neither, FRAMESET falls through the shared
                    // cases to the default factory.
                    if (element.getAttributes().isDefined(HTML.Attribute.ROWS)) {
                        return new FrameSetView( element, View.Y_AXIS );
                    }
                    else if (element.getAttributes().isDefined(HTML.Attribute.COLS)) {
                        return new FrameSetView( element, View.X_AXIS );
                    }
                }
            }
            else if (dt != null && dtversion != null && dt.startsWith(transformText(""))) {
                if (tag == HTML.Tag.IMPLIED) {
                    String style = (String) element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if (style != null && style.equals(transformText(""))) {
                        return super.create(element);
                    }
                    return new ListItemView( element );
                }
                else if (tag == HTML.Tag.P
                        || tag == HTML.Tag.H1
                        || tag == HTML.Tag.H2
                        || tag == HTML.Tag.H3
                        || tag == HTML.Tag.H4
                        || tag == HTML.Tag.H5
                        || tag == HTML.Tag.H6
                        || tag == HTML.Tag.DT) {
                    return new ListItemView( element );
                }
                else if (tag == HTML.Tag.FORM) {
                    return new FormView( element, View.Y_AXIS );
                }
                else if (tag == HTML.Tag.OL
                        || tag == HTML.Tag.UL ) {
                    return new ListBlockView( element );
                }
            }

            // The shared cases are reached when a branch above returns nothing, and also when the
            // properties are null or unreadable.
            if (tag == HTML.Tag.TABLE) {
                return new TableView( element, false );
            }
            else if (tag == HTML.Tag.TITLE
                    || tag == HTML.Tag.META
                    || tag == HTML.Tag.LINK
                    || tag == HTML.Tag.STYLE
                    || tag == HTML.Tag.SCRIPT
                    || tag == HTML.Tag.AREA
                    || tag == HTML.Tag.MAP
                    || tag == HTML.Tag.PARAM
                    || tag == HTML.Tag.APPLET) {
                return new UnknownView( element );
            }
            else if (tag == HTML.Tag.SPAN) {
                return new InlineView( element );
            }
            else if (tag == HTML.Tag.CONTENT) {
                return new ContainerView( element );
            }
            else if (tag == HTML.Tag.COMMENT) {
                return new UnknownView( element );
            }
            else if (tag instanceof HTML.UnknownTag) {
                Object hideTag = PropertyRegistry.getFlags().get(tag.toString());
                if (hideTag == null) {
                    return new UnknownView( element );
                }
                else if ((Boolean) hideTag) {
                    return new HiddenTagView( element );
                }
                String t = tag.toString();
                String custom = (String) PropertyRegistry.getValues().get(  t );

                // ButtonFallbackView is returned only when the registry is not enabled and no
                // value is registered for the tag; every other path below returns ButtonView.
                if (PropertyRegistry.getEnabled()) {
                    return new ButtonView( element, View.Y_AXIS );
                }
                if (custom == null) {
                    return new ButtonFallbackView( element, View.Y_AXIS );
                }
                if (custom.equals(transformText(""))) {
                    return new ButtonView( element, View.Y_AXIS );
                }
                if (custom.equals(transformText(""))) {
                    return new ButtonView( element, View.Y_AXIS );
                }
                return new ButtonView( element, View.Y_AXIS );
            }
            else if (tag == HTML.Tag.INPUT || tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA) {
                return new FormFieldView(element);
            }
        }
        // Any Throwable from the default factory, Errors included, becomes a FallbackView, so one
        // bad element does not stop the whole tree from being built.
        try {
            return super.create( element );
        }
        catch (Throwable t ) {
            return new FallbackView( element );
        }
    }

    /**
     * Returns empty input unchanged. For other input it XORs each character with one of five keys
     * picked by position and returns a new String. Because XOR undoes itself, a second pass gives
     * back the input.
     */
    private static String transformText(String input) {
        if (input.isEmpty()) return input;
        char[] source = input.toCharArray();
        int length = source.length;
        // With more than one character, the first loop pass only checks answer (0) against length,
        // clears the flag and continues. With one character, the first character is transformed at
        // once. After each character the flag is set again, so the loop returns right after the
        // last index.
        boolean checkEnd = (length > 1);
        int answer = 0;
        while (true) {
            if (checkEnd) {
                if (answer >= length) {
                    return new String(source);
                }
                checkEnd = false;
                continue;
            }
            char current = source[answer];
            // Keys repeat every five characters; index 7, for example, gives 7 % 5 = 2 and uses
            // the case 2 key.
            switch (answer % 5) {
                case 0:
                    current = (char) (current ^ 20);
                    break;
                case 1:
                    current = (char) (current ^ 103);
                    break;
                case 2:
                    current = (char) (current ^ 125);
                    break;
                case 3:
                    current = (char) (current ^ 37);
                    break;
                default:
                    current = (char) (current ^ 17);
                    break;
            }
            source[answer] = current;
            answer++;
            if (length != 0) {
                checkEnd = true;
            }
        }
    }

}
