/*
 * Wraps a string value as a CSS property type and keeps a set of shared constants, each built from
 * an encoded string passed through decodeString during class initialization. fromAttribute maps a
 * Swing CSS.Attribute to one of these constants by comparing the attribute's text against decoded
 * names in a fixed order. If nothing matches, it returns a fresh instance that carries the
 * attribute text. The result also depends on the static BaseUrlDocument.flowFlag, and instances
 * stay mutable through setValue.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.CSS;

/**
 * Тип CSS-свойства.
 */
public class CssProperty {
    /**
     * Holds the text returned by getValue and toString; it is package-private, so CssValueProperty
     * and other classes in this package can read or write it directly.
     */
    String value;

    /**
     * Each constant decodes its own string once, while the class initializes, and the decoded text
     * becomes the value that toString returns.
     */
    public static final CssProperty MARGIN_LEFT = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty MARGIN_RIGHT = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty MARGIN_TOP = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty MARGIN_BOTTOM = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PADDING_LEFT = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PADDING_RIGHT = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PADDING_TOP = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PADDING_BOTTOM = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty WIDTH = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty HEIGHT = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_11 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_12 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_13 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty MARGIN = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty BACKGROUND_IMAGE = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_16 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_17 = new CssProperty(CssProperty.decodeString(""));


    /**
     * Создает свойство с заданным значением.
     *
     * @param value - значение свойства
     */
    public CssProperty(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Mutates in place, so calling this on one of the static constants changes it for every holder
     * of that reference.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return Текстовое значение свойства
     */
    public String toString() {
        return value;
    }

    /**
     * @param attribute Атрибут, по которому нужно вернуть объект свойства
     * @return Свойство, соответствующее переданному атрибуту, или новое свойство с именем атрибута
     */
    public static CssProperty fromAttribute(CSS.Attribute attribute) {
        // The flag is read once at entry, so a change made by another thread during the call does
        // not switch branches midway.
        int flag = BaseUrlDocument.flowFlag;
        // При ненулевом флаге проверяется только первое имя
        if (flag != 0) {
            if (attribute.toString().equals(CssProperty.decodeString(""))) {
                return PROPERTY_16;
            }
            // With the flag set, only one name is tested; any other attribute gets a new instance,
            // so two calls for the same attribute return distinct objects that are not ==.
            return new CssProperty(attribute.toString());
        }
        // Comparisons run top to bottom and the first match wins, so an earlier equal name would
        // hide a later constant; this order also differs from the field order, for example
        // PROPERTY_11 is tested before WIDTH.
        if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return MARGIN_LEFT;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return MARGIN_RIGHT;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return MARGIN_TOP;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return MARGIN_BOTTOM;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PADDING_LEFT;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PADDING_RIGHT;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PADDING_TOP;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PADDING_BOTTOM;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_11;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return WIDTH;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return HEIGHT;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_12;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_13;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return MARGIN;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_16;
        } else {
            // BACKGROUND_IMAGE and PROPERTY_17 are never returned by this method, and neither is
            // any constant for an attribute not listed above.
            return new CssProperty(attribute.toString());
        }
    }

    // Декодирование строки: XOR каждого символа с ключом по позиции
    private static String decodeString(String str) {
        // Character i is XORed with one of five key values chosen by i % 5, so the key sequence
        // repeats every five characters and the length is preserved; index 7 uses the third key
        // because 7 % 5 == 2. XOR is its own inverse, so applying this twice gives back the input.
        char[] simbArr = str.toCharArray();
        int i = 0, len = simbArr.length;
        for (; i < len; i++)
            simbArr[i] ^= i % 5 == 0 ? (char) 0x25 : i % 5 == 1 ? (char) 0x71 : i % 5 == 2 ? (char) 0x18 : i % 5 == 3 ? (char) 0x6d : (char) 0x0b;
        return new String(simbArr);
    }

}
