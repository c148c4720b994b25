package obnotia.administration.renderers;

import javax.swing.text.html.CSS;

/**
 * Тип CSS-свойства.
 */
public class CssProperty {
    String value;

    public static final CssProperty PROPERTY_1 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_2 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_3 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_4 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_5 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_6 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_7 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_8 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_9 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_10 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_11 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_12 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_13 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_14 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_15 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_16 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty PROPERTY_17 = new CssProperty(CssProperty.decodeString(""));
    public static final CssProperty WIDTH = PROPERTY_9;
    public static final CssProperty HEIGHT = PROPERTY_10;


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
        int flag = BaseUrlDocument.flowFlag;
        // При ненулевом флаге проверяется только первое имя
        if (flag != 0) {
            if (attribute.toString().equals(CssProperty.decodeString(""))) {
                return PROPERTY_16;
            }
            return new CssProperty(attribute.toString());
        }
        if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_1;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_2;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_3;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_4;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_5;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_6;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_7;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_8;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_11;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_9;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_10;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_12;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_13;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_14;
        } else if (attribute.toString().equals(CssProperty.decodeString(""))) {
            return PROPERTY_16;
        } else {
            return new CssProperty(attribute.toString());
        }
    }

    // Декодирование строки: XOR каждого символа с ключом по позиции
    private static String decodeString(String str) {
        char[] simbArr = str.toCharArray();
        int i = 0, len = simbArr.length;
        for (; i < len; i++)
            simbArr[i] ^= i % 5 == 0 ? (char) 0x25 : i % 5 == 1 ? (char) 0x71 : i % 5 == 2 ? (char) 0x18 : i % 5 == 3 ? (char) 0x6d : (char) 0x0b;
        return new String(simbArr);
    }

}
