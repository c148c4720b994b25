/*
 * Renders an HTML form input inside a Swing text view on top of FormView, building the Swing
 * control and sizing it from CSS. createComponent picks the control: a FormButton for one input
 * type, a transparent PanelRenderer driven by an ElementRenderer for one CLASS and attribute
 * combination, or the control FormView makes. Each control then goes through applyStyles, which
 * copies font, foreground, vertical alignment and explicit sizes onto it and sets layoutPending.
 * The span methods add cached margin, inset, padding and border sums to base spans, or return zero
 * when CssUtils.isHiddenView flags the view. changedUpdate clears these caches, the cached view
 * attributes and this element's CachingStyleSheet entries before delegating, and paint draws only
 * once the control sits two containers deep.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.controls.ButtonRenderer;
import obnotia.administration.renderers.controls.ElementRenderer;

public class FormFieldView extends FormView implements PdfSwitchView {
   boolean pendingReset = false;
   boolean fontScaled = false;
   /**
    * Cached result of the stylesheet's getViewAttributes; getAttributes rebuilds it when it is
    * null or attributesStale is set, and paint compares the BackgroundPainter against this field
    * directly.
    */
   AttributeSet viewAttributes;
   /**
    * Reused across paints while its attributes equal viewAttributes, and rebuilt in paint
    * otherwise.
    */
   BackgroundPainter backgroundPainter;
   /**
    * Set by createComponent when the control is wrapped in a PanelRenderer; the getCss span
    * methods then use the control's preferred width, and getAlignment defers to FormView on the Y
    * axis.
    */
   boolean wrapsControl = false;
   boolean attributesStale = false;
   /**
    * Component returned by createComponent; null until then, and while null paint draws nothing
    * and captureImage returns null.
    */
   Component control;
   /**
    * Y-axis alignment used by getAlignment for unwrapped controls; applyStyles sets it to 1.0, 0.5
    * or 0.0 from CSS vertical-align.
    */
   float verticalAlignment = 0.0F;
   /**
    * Set in applyStyles from CssUtils.needsLayout and cleared for checked or fixed-size controls;
    * when true the span methods size the view from explicit CSS values or the enclosing BoxView
    * width.
    */
   boolean layoutPending = false;
   int spanCacheA = 0;
   int spanCacheB = 0;
   int spanCacheC = 0;
   int spanCacheD = 0;
   /**
    * Four cached sums, each valid only while its matching Cached flag is true; changedUpdate
    * clears all four flags so the next getter recomputes.
    */
   int marginSum = 0;
   int insetSum = 0;
   int paddingSum = 0;
   int borderSum = 0;
   boolean insetsCached;
   boolean paddingCached;
   boolean marginsCached;
   boolean borderCached = false;
   boolean flagV;
   boolean flagW;
   boolean flagX;
   boolean flagY = false;

   /**
    * Returns true when the element's own attribute under the decryptString key is defined locally
    * and equals the expected value; otherwise it falls back to the resolved view attributes and
    * returns false when the key is absent there.
    */
   public boolean isChecked() {
      AttributeSet elementAttributes = this.getElement().getAttributes();
      Object value = elementAttributes.getAttribute(decryptString(""));
      // isDefined restricts this first check to attributes set on the element itself, not ones
      // inherited through a resolve parent.
      if(value != null && elementAttributes.isDefined(decryptString(""))) {
         value = this.getElement().getAttributes().getAttribute(decryptString(""));
         if(value.equals(decryptString(""))) {
            return true;
         }
      }

      // Fallback reads through getAttributes, so stylesheet-derived attributes can also mark the
      // control.
      value = this.getAttributes().getAttribute(decryptString(""));
      if(value == null) {
         return false;
      } else {
         value = this.getAttributes().getAttribute(decryptString(""));
         return value.equals(decryptString(""));
      }
   }

   /**
    * Two-stage lookup with the same structure as isChecked: the element's locally defined
    * attribute first, then the resolved view attributes, with false when the second lookup finds
    * nothing.
    */
   public boolean isSelected() {
      AttributeSet elementAttributes = this.getElement().getAttributes();
      Object value = elementAttributes.getAttribute(decryptString(""));
      if(value != null && elementAttributes.isDefined(decryptString(""))) {
         value = this.getElement().getAttributes().getAttribute(decryptString(""));
         if(value.equals(decryptString(""))) {
            return true;
         }
      }

      value = this.getAttributes().getAttribute(decryptString(""));
      if(value == null) {
         return false;
      } else {
         value = this.getAttributes().getAttribute(decryptString(""));
         return value.equals(decryptString(""));
      }
   }

   /**
    * Insets and paddings are all computed by CssUtils; getPreferredSpan and getMaximumSpan add the
    * left and right insets on the X axis on top of the inset and margin sums.
    */
   public int getTopInset() {
      return CssUtils.cssTopInset(this);
   }

   public int getBottomInset() {
      return CssUtils.cssBottomInset(this);
   }

   public int getLeftInset() {
      return CssUtils.cssLeftInset(this);
   }

   public int getRightInset() {
      return CssUtils.cssRightInset(this);
   }

   public int getRightPadding() {
      return CssUtils.cssRightPadding(this);
   }

   public int getBottomPadding() {
      return CssUtils.cssBottomPadding(this);
   }

   public FormFieldView(Element element) {
      super(element);
   }

   /**
    * Lazily resolves this view's attributes through the document's stylesheet; the cast means the
    * element must belong to a BaseUrlDocument.
    */
   public AttributeSet getAttributes() {
      if(this.viewAttributes == null || this.attributesStale) {
         BaseUrlDocument document = (BaseUrlDocument)this.getElement().getDocument();
         this.viewAttributes = document.getStyleSheet().getViewAttributes(this);
         // Clearing the flag here keeps later calls on the cached set until changedUpdate marks it
         // stale again.
         this.attributesStale = false;
      }

      return this.viewAttributes;
   }

   /**
    * Any Throwable raised by FormView's submission is caught and discarded, so a submit never
    * propagates an error to its caller.
    */
   protected void submitData(String data) {
      try {
         super.submitData(data);
      } catch (Throwable ignored) {
         ;
      }

   }

   /**
    * Reports true if CssUtils.isHiddenView flags this view or any ancestor up to the root;
    * ancestors with null attributes are skipped, and createComponent uses the result to hide the
    * control.
    */
   boolean isInsideHiddenContainer() {
      if(CssUtils.isHiddenView(this, this.getDocumentStyleSheet())) {
         return true;
      }

      for(View view = this.getParent(); view != null; view = view.getParent()) {
         if(view != null && view.getAttributes() != null && CssUtils.isHiddenView(view, this.getDocumentStyleSheet())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Draws nothing until the control has both a parent and a grandparent container. For a visible
    * view it paints the CSS background over the allocation, lets FormView paint the control, then
    * draws CSS borders.
    */
   public void paint(Graphics graphics, Shape shape) {
      if(this.control == null) {
         return;
      } else {
         Container parent = this.control.getParent();
         if(parent == null) {
            return;
         } else if(parent.getParent() == null) {
            return;
         } else {
            if(this.isInsideHiddenContainer()) {
               this.control.getParent();
            } else {
               // The painter is rebuilt whenever its attributes differ from viewAttributes, so a
               // style change picked up by getAttributes reaches the background.
               if(this.backgroundPainter == null || !this.backgroundPainter.attributes.equals(this.viewAttributes)) {
                  this.backgroundPainter = new BackgroundPainter(this.viewAttributes, this.getDocumentStyleSheet(), this);
               }

               // The allocation must be a Rectangle here, since it is cast without a check.
               this.backgroundPainter.paintBackground(graphics, ((Rectangle)shape).x, ((Rectangle)shape).y, ((Rectangle)shape).width, ((Rectangle)shape).height, this);
               super.paint(graphics, shape);
               // Borders get a copy of the rectangle, so any change paintBorders makes to it does
               // not reach the caller's shape.
               CssUtils.paintBorders(this, new Rectangle((Rectangle)shape), graphics);
            }
         }
      }
   }

   /**
    * Moves the control's parent container to the allocation's bounds, using the Rectangle as is or
    * Shape.getBounds otherwise; control must already be created, because getParent is called on it
    * directly.
    */
   public void applyParentBounds(Graphics graphics, Shape shape) {
      Container parent = this.control.getParent();
      if(parent != null) {
         Rectangle bounds;
         if(shape instanceof Rectangle) {
            bounds = (Rectangle)shape;
         } else {
            bounds = shape.getBounds();
         }

         parent.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
      }

   }

   /**
    * An explicit CSS width on X or height on Y wins, with -1 meaning none. Next a hidden view or
    * parent gets 0. Then three input types and wrapped controls return their preferred span, so
    * they never grow past it, and anything else gets FormView's maximum.
    */
   public float getCssMaximumSpan(int axis) {
      StyleSheet styleSheet = ((BaseUrlDocument)this.getElement().getDocument()).getStyleSheet();
      float span;
      if(axis == X_AXIS) {
         span = CssUtils.cssWidth(styleSheet, this);
         if(span != -1.0F) {
            return span;
         }
      }

      if(axis == Y_AXIS) {
         span = CssUtils.cssHeight(styleSheet, this);
         if(span != -1.0F) {
            return span;
         }
      }

      // Because && binds tighter than ||, the parent test runs only when a parent exists, while
      // the test on this view runs in every case.
      if(this.getParent() != null && CssUtils.isHiddenView(this.getParent(), ((HTMLDocument)this.getElement().getDocument()).getStyleSheet()) || CssUtils.isHiddenView(this, ((HTMLDocument)this.getElement().getDocument()).getStyleSheet())) {
         return 0.0F;
      } else {
         String type = (String)this.getElement().getAttributes().getAttribute(HTML.Attribute.TYPE);
         if(type != null) {
            String lowerType = type.toLowerCase();
            if(lowerType.equals(decryptString(""))) {
               // The value from super.getMaximumSpan is discarded; only the preferred span is
               // returned.
               super.getMaximumSpan(axis);
               return this.getPreferredSpan(axis);
            }

            if(type.toLowerCase().equals(decryptString(""))) {
               super.getMaximumSpan(axis);
               return this.getPreferredSpan(axis);
            }

            if(type.toLowerCase().equals(decryptString(""))) {
               super.getMaximumSpan(axis);
               return this.getPreferredSpan(axis);
            }
         }

         if(this.wrapsControl) {
            super.getMaximumSpan(axis);
            return this.getPreferredSpan(axis);
         } else {
            return super.getMaximumSpan(axis);
         }
      }
   }

   /**
    * Same resolution order as getCssMaximumSpan. A wrapped control on the X axis returns the
    * control's preferred width, so a PanelRenderer that prefers 80 pixels gets an 80-pixel minimum
    * width; other cases use FormView's minimum.
    */
   public float getCssMinimumSpan(int axis) {
      StyleSheet styleSheet = ((BaseUrlDocument)this.getElement().getDocument()).getStyleSheet();
      float span;
      if(axis == X_AXIS) {
         span = CssUtils.cssWidth(styleSheet, this);
         if(span != -1.0F) {
            return span;
         }
      }

      if(axis == Y_AXIS) {
         span = CssUtils.cssHeight(styleSheet, this);
         if(span != -1.0F) {
            return span;
         }
      }

      return (this.getParent() != null && CssUtils.isHiddenView(this.getParent(), ((HTMLDocument)this.getElement().getDocument()).getStyleSheet()) || CssUtils.isHiddenView(this, ((HTMLDocument)this.getElement().getDocument()).getStyleSheet()))?0.0F:(this.wrapsControl?(this.wrapsControl && this.control != null && axis == X_AXIS?this.control.getPreferredSize().width:super.getMinimumSpan(axis)):super.getMinimumSpan(axis));
   }

   /**
    * A hidden view prefers 0. Otherwise the span is built in this order: explicit width, then the
    * pending-layout fallbacks, then FormView's span plus the cached sums for the axis.
    */
   public float getPreferredSpan(int axis) {
      if(CssUtils.isHiddenView(this, this.getDocumentStyleSheet())) {
         return 0.0F;
      } else {
         float span;
         if(axis == X_AXIS) {
            // Explicit width path, e.g. width 100 with insetSum 4 and marginSum 6 returns 110.
            span = this.getWidthSpan();
            if(span != -1.0F) {
               span = span + this.getInsetSum() + this.getMarginSum();
               if(span != -1.0F) {
                  return span;
               }
            }

            if(this.layoutPending) {
               span = this.getWidthSpan();
               if(span != -1.0F) {
                  span = span + this.getInsetSum() + this.getMarginSum() + this.getLeftInset() + this.getRightInset();
                  return span;
               }

               // With layout pending and no width, a grandparent BoxView with positive width lends
               // that width unchanged, so a fluid control takes the full row.
               if(this.getParent() != null && this.getParent().getParent() != null && this.getParent().getParent() instanceof BoxView) {
                  int width = ((BoxView)this.getParent().getParent()).getWidth();
                  if(width > 0) {
                     width = ((BoxView)this.getParent().getParent()).getWidth();
                     return width;
                  }
               }
            }
         }

         // With layout pending, an explicit height returns with padding and border added, e.g. 20
         // + 4 + 2 = 26.
         if(axis == Y_AXIS && this.layoutPending) {
            span = this.getHeightSpan();
            if(span != -1.0F) {
               return span + this.getPaddingSum() + this.getBorderSum();
            }

            span = super.getPreferredSpan(axis);
         } else {
            span = super.getPreferredSpan(axis);
         }

         // Y example: FormView span 20, paddingSum 4, borderSum 2 gives 26.
         if(axis == Y_AXIS) {
            span = span + this.getPaddingSum() + this.getBorderSum();
         }

         // X example: FormView span 50, insetSum 2, marginSum 4 and left and right insets of 1
         // give 58.
         if(axis == X_AXIS) {
            span = span + this.getInsetSum() + this.getMarginSum() + this.getLeftInset() + this.getRightInset();
         }

         return span;
      }
   }

   /**
    * Same order as the other getCss span methods: explicit CSS size, then 0 when hidden, then the
    * control's preferred width for a wrapped control on X, else FormView's preferred span.
    */
   public float getCssPreferredSpan(int axis) {
      StyleSheet styleSheet = ((BaseUrlDocument)this.getElement().getDocument()).getStyleSheet();
      float span;
      if(axis == X_AXIS) {
         span = CssUtils.cssWidth(styleSheet, this);
         if(span != -1.0F) {
            return span;
         }
      }

      if(axis == Y_AXIS) {
         span = CssUtils.cssHeight(styleSheet, this);
         if(span != -1.0F) {
            return span;
         }
      }

      return (this.getParent() != null && CssUtils.isHiddenView(this.getParent(), ((HTMLDocument)this.getElement().getDocument()).getStyleSheet()) || CssUtils.isHiddenView(this, ((HTMLDocument)this.getElement().getDocument()).getStyleSheet()))?0.0F:(this.wrapsControl?(this.control != null && axis == X_AXIS?this.control.getPreferredSize().width:super.getPreferredSpan(axis)):super.getPreferredSpan(axis));
   }

   /**
    * Invalidates every cache before FormView handles the change: the stale flag makes
    * getAttributes re-resolve, the four sum flags force recomputation, and the three
    * CachingStyleSheet maps lose the entries keyed by the element's hashCode as a decimal string.
    */
   public void changedUpdate(DocumentEvent event, Shape shape, ViewFactory factory) {
      this.attributesStale = true;
      this.marginsCached = this.insetsCached = this.paddingCached = this.borderCached = false;
      // Requires the document's stylesheet to be a CachingStyleSheet, as these casts are
      // unchecked.
      HashMap styleCache = ((CachingStyleSheet)((BaseUrlDocument)this.getDocument()).getStyleSheet()).styleCache;
      HashMap ruleCache = ((CachingStyleSheet)((BaseUrlDocument)this.getDocument()).getStyleSheet()).ruleCache;
      ((CachingStyleSheet)((BaseUrlDocument)this.getDocument()).getStyleSheet()).attributeCache.remove(this.getElement().hashCode() + "");
      ruleCache.remove(this.getElement().hashCode() + "");
      styleCache.remove(this.getElement().hashCode() + "");
      // The superclass call comes last, so any layout it triggers reads the recomputed attributes
      // and sums.
      super.changedUpdate(event, shape, factory);
   }

   /**
    * Builds the Swing control in one of three ways, and each result goes through applyStyles and
    * is hidden when isInsideHiddenContainer reports true.
    */
   protected Component createComponent() {
      AttributeSet attributes = this.getElement().getAttributes();
      String type = (String)attributes.getAttribute(HTML.Attribute.TYPE);
      Object model = attributes.getAttribute(StyleConstants.ModelAttribute);
      // The type test lowercases first, so it matches any letter case; this type gets a FormButton
      // labelled with VALUE, or with an empty label when VALUE is missing.
      if(type != null && type.toLowerCase().equals(decryptString(""))) {
         String label = (String)attributes.getAttribute(HTML.Attribute.VALUE);
         if(label == null) {
            label = "";
         }

         JButton button = new FormButton(this, label);
         if(model != null) {
            // Sharing the element's ButtonModel keeps the button's state tied to the model stored
            // on the document element.
            button.setModel((ButtonModel)model);
         }

         this.control = button;
         this.applyStyles(button);
         if(this.isInsideHiddenContainer()) {
            this.control.setVisible(false);
         }

         return this.control;
      } else {
         // Other inputs start from FormView's component, and the CLASS and attribute checks below
         // decide whether it is wrapped.
         Component component = super.createComponent();
         Element element = this.getElement();
         String styleClass = (String)element.getAttributes().getAttribute(HTML.Attribute.CLASS);
         String value = (String)element.getAttributes().getAttribute(HTML.Attribute.VALUE);
         String controlType = (String)element.getAttributes().getAttribute(decryptString(""));
         boolean isButton;
         if(styleClass != null && styleClass.equals(decryptString(""))) {
            if(controlType != null && controlType.equals(decryptString(""))) {
               // From here on the span and alignment methods treat this view as wrapping its
               // control.
               this.wrapsControl = true;
               Component originalComponent = component;
               ElementRenderer renderer = null;
               BaseUrlDocument document = (BaseUrlDocument)element.getDocument();
               MutableAttributeSet elementAttributes = (MutableAttributeSet)element.getAttributes();

               try {
                  // The wrapper panel is transparent and centres its child with a FlowLayout that
                  // has no gaps.
                  component = new PanelRenderer(this);
                  ((JPanel)component).setOpaque(false);
                  ((JPanel)component).setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
                  // A renderer already stored on the element is reused and attached to the new
                  // panel, so rebuilding the view keeps it; otherwise a ButtonRenderer is made,
                  // labelled from ControlRegistry.controlTexts by VALUE, and disabled when the
                  // host JEditorPane is not editable.
                  Object storedRenderer = elementAttributes.getAttribute(decryptString(""));
                  if(storedRenderer == null) {
                     renderer = new ButtonRenderer();
                     renderer.setText((String)ControlRegistry.controlTexts.get((String)elementAttributes.getAttribute(HTML.Attribute.VALUE)));
                     renderer.setElement(element);
                     if(this.getContainer() != null && this.getContainer() instanceof JEditorPane && !((JEditorPane)this.getContainer()).isEditable()) {
                        renderer.setEnabled(false);
                     }

                     renderer.setComponent(component);
                  } else {
                     storedRenderer = elementAttributes.getAttribute(decryptString(""));
                     renderer = (ButtonRenderer)storedRenderer;
                     renderer.attachComponent(component);
                  }
               } catch (Throwable e) {
                  // On any failure the plain FormView component is kept, cast to JButton, stripped
                  // of margin, border and content fill, and driven by an ElementRenderer instead.
                  e.printStackTrace();
                  if(originalComponent != null) {
                     ((JButton)originalComponent).setHorizontalTextPosition(SwingConstants.CENTER);
                     ((JButton)originalComponent).setVerticalTextPosition(SwingConstants.BOTTOM);
                     ((JButton)originalComponent).setMargin(new Insets(0, 0, 0, 0));
                     ((JButton)originalComponent).setBorderPainted(false);
                     ((JButton)originalComponent).setContentAreaFilled(false);
                     ((JButton)originalComponent).setBorder(null);
                     renderer = new ElementRenderer();
                     renderer.setText((String)ControlRegistry.controlTexts.get((String)elementAttributes.getAttribute(HTML.Attribute.VALUE)));
                     renderer.setElement(element);
                     component = originalComponent;
                     renderer.setComponent(component);
                     ((JButton)component).setText(decryptString(""));
                  }
               }

               // Storing the renderer on the element between lockEdits and unlockEdits lets a
               // later createComponent for this element find and reuse it; a failure here is only
               // printed.
               if(renderer != null) {
                  try {
                     document.unlockEdits();
                     document.lockEdits();
                     elementAttributes.addAttribute(decryptString(""), renderer);
                     document.unlockEdits();
                  } catch (Throwable e) {
                     e.printStackTrace();
                  }
               }
            }

            this.applyStyles(component);
            this.control = component;
            isButton = this.control instanceof AbstractButton;
         } else {
            this.applyStyles(component);
            this.control = component;
            isButton = this.control instanceof AbstractButton;
         }

         // Buttons lose their default margin, and check boxes also lose their border, so CSS
         // sizing alone sets their extent.
         if(isButton) {
            ((AbstractButton)this.control).setMargin(new Insets(0, 0, 0, 0));
            if(this.control instanceof JCheckBox) {
               ((AbstractButton)this.control).setBorder(null);
            }
         }

         // Visible views return the control as built; otherwise it is hidden first but still
         // returned, so FormView keeps a component for the element.
         if(!this.isInsideHiddenContainer()) {
            return component;
         }

         if(this.control != null) {
            this.control.setVisible(false);
         }

         return component;
      }
   }

   /**
    * Y alignment comes from applyStyles for unwrapped controls; wrapped controls and the X axis
    * use FormView's alignment.
    */
   public float getAlignment(int axis) {
      switch(axis) {
      case Y_AXIS:
         return this.wrapsControl?super.getAlignment(axis):this.verticalAlignment;
      default:
         return super.getAlignment(axis);
      }
   }

   /**
    * Copies stylesheet font and foreground onto the component, makes it transparent with a null
    * background, picks verticalAlignment, and forces preferred width and height from explicit CSS
    * sizes. Exceptions in that part are swallowed; layoutPending is set afterwards in every case.
    */
   void applyStyles(Component component) {
      try {
         ((BaseUrlDocument)this.getElement().getDocument()).getStyleSheet();
         AttributeSet attributes = this.getAttributes();
         if(attributes != null) {
            component.setFont(this.getDocumentStyleSheet().getFont(attributes));
            Color foreground = this.getDocumentStyleSheet().getForeground(attributes);
            if(foreground != null) {
               component.setForeground(this.getDocumentStyleSheet().getForeground(attributes));
            }

            this.getDocumentStyleSheet().getBackground(attributes);
            // Default alignment is 1.0 when vertical-align is absent or matches none of the
            // constants below.
            this.verticalAlignment = 1.0F;
            Object verticalAlign = attributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
            if(verticalAlign != null) {
               String alignment = verticalAlign.toString();
               // Three constants select 0.0 and a fourth selects 0.5; any other value keeps 1.0.
               if(!decryptString("").equals(alignment) && !decryptString("").equals(alignment) && !decryptString("").equals(alignment)) {
                  if(decryptString("").equals(alignment)) {
                     this.verticalAlignment = 0.5F;
                  }
               } else {
                  this.verticalAlignment = 0.0F;
               }

               component.setBackground(null);
               ((JComponent)component).setOpaque(false);
            } else {
               component.setBackground(null);
               ((JComponent)component).setOpaque(false);
            }
         } else {
            component.setBackground(null);
            ((JComponent)component).setOpaque(false);
         }

         // Width is applied before height, so the height step reuses the new width, e.g. width 120
         // then height 30 gives a preferred size of 120 by 30; values of zero or below leave the
         // size alone.
         float width = this.getWidthSpan();
         float height = this.getHeightSpan();
         if(width > 0.0F) {
            ((JComponent)component).setPreferredSize(new Dimension((int)width, component.getPreferredSize().height));
         }

         if(height > 0.0F) {
            ((JComponent)component).setPreferredSize(new Dimension(component.getPreferredSize().width, (int)height));
         }
      } catch (Throwable ignored) {
         ;
      }

      // Layout stays pending only when CssUtils.needsLayout says so, the control is not checked,
      // and neither a fixed width nor a fixed height applies.
      this.layoutPending = CssUtils.needsLayout(this, this.getDocumentStyleSheet());
      if(!this.layoutPending) {
         return;
      }

      if(this.isChecked()) {
         this.layoutPending = false;
      }

      if(CssUtils.isFixedWidth(this, this.getDocumentStyleSheet()) || CssUtils.isFixedHeight(this, this.getDocumentStyleSheet())) {
         this.layoutPending = false;
      }
   }

   /**
    * True only when TYPE exists and its string form equals the constant with case ignored.
    */
   public boolean isTypeMatch() {
      Object type = this.getElement().getAttributes().getAttribute(HTML.Attribute.TYPE);
      return type == null?false:this.getElement().getAttributes().getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase(decryptString(""));
   }

   /**
    * Sizes the control to its preferred size and prints it into a new ARGB image of that size.
    * BufferedImage rejects a zero width or height with IllegalArgumentException, so the control
    * must prefer a non-empty size.
    */
   public Image captureImage() {
      if(this.control == null) {
         return null;
      } else {
         this.control.setSize(this.control.getPreferredSize());
         int width = this.control.getSize().width;
         int height = this.control.getSize().height;
         BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
         Graphics graphics = image.getGraphics();
         this.control.print(graphics);
         return image;
      }
   }

   protected StyleSheet getDocumentStyleSheet() {
      return ((HTMLDocument)this.getDocument()).getStyleSheet();
   }

   /**
    * Follows getPreferredSpan on the X axis, but with layout pending the Y axis returns the bare
    * explicit height, without padding or border. A fluid X layout under a BlockLayoutView
    * great-grandparent takes the span that block allots to the outer block.
    */
   public float getMaximumSpan(int axis) {
      if(CssUtils.isHiddenView(this, this.getDocumentStyleSheet())) {
         return 0.0F;
      } else {
         float span;
         if(axis == X_AXIS) {
            span = this.getWidthSpan();
            if(span != -1.0F) {
               span = span + this.getInsetSum() + this.getMarginSum();
               if(span != -1.0F) {
                  return span;
               }
            }

            if(this.layoutPending) {
               span = this.getWidthSpan();
               if(span != -1.0F) {
                  span = span + this.getInsetSum() + this.getMarginSum() + this.getLeftInset() + this.getRightInset();
                  return span;
               }

               if(this.getParent() != null && this.getParent().getParent() != null && this.getParent().getParent() instanceof BoxView) {
                  int width = ((BoxView)this.getParent().getParent()).getWidth();
                  if(width > 0) {
                     width = ((BoxView)this.getParent().getParent()).getWidth();
                     return width;
                  }
               }
            }
         }

         if(axis == Y_AXIS && this.layoutPending) {
            span = this.getHeightSpan();
            if(span != -1.0F) {
               return span;
            }
         }

         // The great-grandparent is read without null checks, so this branch requires three
         // ancestor views.
         if(axis == X_AXIS && this.layoutPending && !CssUtils.isFixedWidth(this, ((BaseUrlDocument)this.getElement().getDocument()).getStyleSheet()) && !CssUtils.isFixedHeight(this, ((BaseUrlDocument)this.getElement().getDocument()).getStyleSheet()) && this.getParent().getParent().getParent() instanceof BlockLayoutView) {
            View outerBlock = CssUtils.findOuterBlock(this);
            if(outerBlock != null && outerBlock.getParent() != null) {
               // CssUtils.findOuterBlock locates the block and indexInParent gives its slot in the
               // parent BlockLayoutView's X-axis spans.
               return ((BlockLayoutView)outerBlock.getParent()).getSpan(X_AXIS, CssUtils.indexInParent(outerBlock));
            }
         }

         // Fallback adds the same sums as getPreferredSpan, e.g. a FormView maximum of 200 on Y
         // with padding 4 and border 2 gives 206.
         span = super.getMaximumSpan(axis);
         if(axis == Y_AXIS) {
            span = span + this.getPaddingSum() + this.getBorderSum();
         }

         if(axis == X_AXIS) {
            span = span + this.getInsetSum() + this.getMarginSum() + this.getLeftInset() + this.getRightInset();
         }

         return span;
      }
   }

   /**
    * Returns an explicit height in pixels, or -1 when none can be resolved. A CSS HEIGHT parsed by
    * CssUtils.parseCssLength wins; otherwise a raw string is read from the element and then the
    * view attributes, first under the decryptString key and then under CssProperty.HEIGHT.
    */
   public float getHeightSpan() {
      AttributeSet attributes = this.getAttributes();
      float height = -1.0F;
      if(CssUtils.findCssValue(this.getDocumentStyleSheet(), attributes, CSS.Attribute.HEIGHT) != null) {
         height = CssUtils.parseCssLength(CssUtils.findCssValue(this.getDocumentStyleSheet(), attributes, CSS.Attribute.HEIGHT).toString());
         if(height != -1.0F) {
            return height;
         }
      }

      AttributeSet elementAttributes = this.getElement().getAttributes();
      String value = (String)elementAttributes.getAttribute(decryptString(""));
      if(value == null) {
         value = (String)attributes.getAttribute(decryptString(""));
      }

      if(value == null) {
         value = (String)elementAttributes.getAttribute(CssProperty.HEIGHT);
      }

      if(value == null) {
         value = (String)attributes.getAttribute(CssProperty.HEIGHT);
      }

      boolean defined;
      if(value != null) {
         defined = elementAttributes.isDefined(decryptString(""));
         if(!defined) {
            defined = attributes.isDefined(CssProperty.HEIGHT);
         }
      } else {
         defined = attributes.isDefined(CssProperty.HEIGHT);
      }

      // Without a locally defined height key on either set of attributes the method gives up with
      // -1.
      if(!defined) {
         defined = elementAttributes.isDefined(CssProperty.HEIGHT);
         if(!defined) {
            return height;
         }
      }

      // This form is scaled by this view's own font size and truncated, e.g. scale 1.25 with a
      // 12-point font gives 15; fontScaled records that the result depends on the font.
      if(value != null && value.indexOf(decryptString("")) != -1 && value.indexOf(decryptString("")) == -1) {
         float scale = CssUtils.parseCssPercent(value);
         if(scale != -1.0F) {
            int scaled = (int)(this.getDocumentStyleSheet().getFont(attributes).getSize() * scale);
            this.fontScaled = true;
            return scaled;
         } else {
            return height;
         }
      } else {
         // This form scales by the font of the root view's first child instead, and needs the
         // container to be a JEditorPane.
         if(value != null && value.indexOf(decryptString("")) != -1) {
            float scale = CssUtils.parseCssPercent(value);
            if(scale != -1.0F) {
               Container container = this.getContainer();
               if(container != null) {
                  container = this.getContainer();
                  View rootView = ((JEditorPane)container).getUI().getRootView((JEditorPane)this.getContainer());
                  int scaled = (int)(this.getDocumentStyleSheet().getFont(rootView.getView(0).getAttributes()).getSize() * scale);
                  this.fontScaled = true;
                  return scaled;
               }
            }

            return height;
         }

         // Remaining form: the number before the marker is a percentage of the grandparent
         // BoxView's height, e.g. 50 of 200 gives 100; parse failures or another grandparent
         // return -1.
         if(value == null) {
            return height;
         } else if(value.indexOf("") == -1) {
            return height;
         } else {
            String number;
            try {
               number = value.substring(0, value.indexOf(""));
            } catch (Throwable e) {
               return height;
            }

            try {
               float percent = Float.parseFloat(number);
               if(percent == -1.0F) {
                  return height;
               } else if(!(this.getParent().getParent() instanceof BoxView)) {
                  return height;
               } else {
                  int scaled = (int)(((BoxView)this.getParent().getParent()).getHeight() * percent / 100.0F);
                  return scaled;
               }
            } catch (Throwable e) {
               return height;
            }
         }
      }
   }

   /**
    * Returns an explicit width in pixels, or -1. The order is CssUtils.cssWidth, then a raw value
    * from the element or view attributes under the decryptString key or CssProperty.WIDTH, then
    * the same three value forms as getHeightSpan.
    */
   public float getWidthSpan() {
      float width = -1.0F;
      width = CssUtils.cssWidth(this.getDocumentStyleSheet(), this);
      if(width != -1.0F) {
         return width;
      } else {
         AttributeSet elementAttributes = this.getElement().getAttributes();
         String value = (String)elementAttributes.getAttribute(decryptString(""));
         AttributeSet attributes = this.getAttributes();
         if(value == null) {
            value = (String)attributes.getAttribute(decryptString(""));
         }

         if(value == null) {
            value = (String)elementAttributes.getAttribute(CssProperty.WIDTH);
         }

         if(value == null) {
            value = (String)attributes.getAttribute(CssProperty.WIDTH);
         }

         boolean hasValue = value != null;
         // Any of the four keys defined locally counts; a value and a definition are both needed
         // to go on.
         boolean defined = elementAttributes.isDefined(decryptString("")) || attributes.isDefined(decryptString("")) || attributes.isDefined(CssProperty.WIDTH) || elementAttributes.isDefined(CssProperty.WIDTH);

         if(hasValue & defined) {
            // Font-relative form: scale 1.5 with a 12-point font gives 18, and fontScaled is set.
            if(value != null && value.indexOf(decryptString("")) != -1 && value.indexOf(decryptString("")) == -1) {
               float scale = CssUtils.parseCssPercent(value);
               if(scale != -1.0F) {
                  int scaled = (int)(this.getDocumentStyleSheet().getFont(this.getAttributes()).getSize() * scale);
                  this.fontScaled = true;
                  return scaled;
               } else {
                  return width;
               }
            } else {
               if(value != null && value.indexOf(decryptString("")) != -1) {
                  float scale = CssUtils.parseCssPercent(value);
                  if(scale != -1.0F) {
                     Container container = this.getContainer();
                     if(container != null) {
                        container = this.getContainer();
                        View rootView = ((JEditorPane)container).getUI().getRootView((JEditorPane)this.getContainer());
                        int scaled = (int)(this.getDocumentStyleSheet().getFont(rootView.getView(0).getAttributes()).getSize() * scale);
                        this.fontScaled = true;
                        return scaled;
                     }
                  }

                  return width;
               }

               if(value == null) {
                  return width;
               } else if(value.indexOf("") == -1) {
                  return width;
               } else {
                  String number;
                  try {
                     number = value.substring(0, value.indexOf(""));
                  } catch (Throwable e) {
                     return width;
                  }

                  try {
                     float percent = Float.parseFloat(number);
                     if(percent == -1.0F) {
                        return width;
                     } else if(this.getParent() instanceof BlockLayoutView) {
                        int scaled = (int)(((BlockLayoutView)this.getParent()).getContentWidth() * percent / 100.0F) - this.getInsetSum() - this.getMarginSum() - this.getLeftInset() - this.getRightInset() - ((BlockLayoutView)this.getParent()).getLeftMargin() - ((BlockLayoutView)this.getParent()).getRightMargin();
                        return scaled;
                     } else {
                        // Otherwise the grandparent must be an IndentView: its width times the
                        // percentage, less this view's sums and insets, the IndentView's insets
                        // and 2 more pixels.
                        View grandParent = this.getParent().getParent();
                        if(!(grandParent instanceof IndentView)) {
                           return width;
                        }

                        grandParent = this.getParent().getParent();
                        IndentView indentView = (IndentView)grandParent;
                        int scaled = (int)(indentView.getWidth() * percent / 100.0F) - this.getInsetSum() - this.getMarginSum() - this.getLeftInset() - this.getRightInset() - indentView.getLeftInset() - indentView.getRightInset() - 2;
                        return scaled;
                     }
                  } catch (Throwable e) {
                     // Parse or cast failures fall through to return -1.
                     ;
                  }

                  return width;
               }
            }
         } else {
            return width;
         }
      }
   }

   /**
    * A good break only when the offered length holds the whole preferred span; preferred 110 with
    * 100 offered gives BadBreakWeight.
    */
   public int getBreakWeight(int axis, float pos, float len) {
      return len >= this.getPreferredSpan(axis)?GoodBreakWeight:BadBreakWeight;
   }

   /**
    * The same weight of 1 for either axis.
    */
   public int getResizeWeight(int axis) {
      return 1;
   }

   /**
    * CSS margins plus margins derived from the attributes and element, computed on first use and
    * cached until changedUpdate clears marginsCached.
    */
   public int getMarginSum() {
      if(!this.marginsCached) {
         this.marginSum = CssUtils.cssMarginSum(this) + CssUtils.marginFromAttributes(this.getAttributes(), this.getElement());
         this.marginsCached = true;
      }

      return this.marginSum;
   }

   /**
    * CSS insets plus attribute-derived insets, cached under insetsCached in the same way as the
    * margins.
    */
   public int getInsetSum() {
      if(!this.insetsCached) {
         this.insetSum = CssUtils.cssInsetSum(this) + CssUtils.insetFromAttributes(this.getAttributes(), this.getElement());
         this.insetsCached = true;
      }

      return this.insetSum;
   }

   /**
    * CSS padding plus attribute-derived padding, cached under paddingCached; getPreferredSpan and
    * getMaximumSpan add it on the Y axis.
    */
   public int getPaddingSum() {
      if(!this.paddingCached) {
         this.paddingSum = CssUtils.cssPaddingSum(this) + CssUtils.paddingFromAttributes(this.getAttributes(), this.getElement());
         this.paddingCached = true;
      }

      return this.paddingSum;
   }

   /**
    * CSS borders plus attribute-derived borders, cached under borderCached and added with the
    * padding on the Y axis.
    */
   public int getBorderSum() {
      if(!this.borderCached) {
         this.borderSum = CssUtils.cssBorderSum(this) + CssUtils.borderFromAttributes(this.getAttributes(), this.getElement());
         this.borderCached = true;
      }

      return this.borderSum;
   }

   // Decodes an obfuscated string constant.
   private static String decryptString(String encoded) {
      if (encoded.isEmpty()) return encoded;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      // checkEnd starts at 0 for a one-character string, so its single character is processed
      // before the first end check.
      int checkEnd = length <= 1?0:1;
      int index = 0;

      while(true) {
         if(checkEnd != 0) {
            if(index >= length) {
               return new String(chars);
            }

            checkEnd = 0;
         }

         char[] buffer = chars;
         int position = index;

         // Each character is XORed in place with one of five keys chosen by its index modulo 5,
         // e.g. index 7 uses the case for 7 % 5 = 2. The inner loop breaks after one character
         // because length is nonzero past the empty check, and the outer loop returns once index
         // reaches length.
         while(true) {
            char current = buffer[position];
            char key;
            switch(index % 5) {
            case 0:
               key = 25;
               break;
            case 1:
               key = 94;
               break;
            case 2:
               key = 39;
               break;
            case 3:
               key = 102;
               break;
            default:
               key = 90;
            }

            buffer[position] = (char)(current ^ key);
            ++index;
            if(length != 0) {
               checkEnd = 1;
               break;
            }

            buffer = chars;
            position = length;
         }
      }
   }

}
