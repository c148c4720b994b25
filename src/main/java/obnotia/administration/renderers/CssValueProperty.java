/*
 * Subclass of CssProperty whose constants are decoded with their own five-value XOR key, so its
 * padding, margin and background entries are separate objects from the like-named CssProperty
 * constants. These static fields hide rather than override the parent's fields. A name like
 * PADDING_LEFT therefore resolves to different objects depending on the class it is qualified
 * with.
 */
package obnotia.administration.renderers;

/**
 * Тип CSS-свойства, значением которого служит строка.
 */
class CssValueProperty extends CssProperty {

    public static final CssValueProperty PADDING_LEFT = new CssValueProperty(CssValueProperty.decodeString2(""));

    public static final CssValueProperty PADDING_RIGHT = new CssValueProperty(CssValueProperty.decodeString2(""));

    public static final CssValueProperty PADDING_TOP = new CssValueProperty(CssValueProperty.decodeString2(""));

    public static final CssValueProperty PADDING_BOTTOM = new CssValueProperty(CssValueProperty.decodeString2(""));

    public static final CssValueProperty MARGIN_LEFT = new CssValueProperty(CssValueProperty.decodeString2(""));

    public static final CssValueProperty MARGIN_RIGHT = new CssValueProperty(CssValueProperty.decodeString2(""));

    public static final CssValueProperty MARGIN_TOP = new CssValueProperty(CssValueProperty.decodeString2(""));

    public static final CssValueProperty MARGIN_BOTTOM = new CssValueProperty(CssValueProperty.decodeString2(""));

    public static final CssValueProperty BACKGROUND = new CssValueProperty(CssValueProperty.decodeString2(""));


    public CssValueProperty(String value) {
        super(value);
    }

    // Декодирование строки: XOR каждого символа с ключом по позиции
    private static String decodeString2(String str) {
        // Uses the same scheme as CssProperty.decodeString with a different key: character i is
        // XORed with key[i % 5], and the result has the input's length.
        char[] simbArr = str.toCharArray();
        int i = 0, len = simbArr.length;
        for (; i < len; i++)
            simbArr[i] ^= i % 5 == 0 ? (char) 0x74 : i % 5 == 1 ? (char) 0x4a : i % 5 == 2 ? (char) 0x05 : i % 5 == 3 ? (char) 0x66 : (char) 0x11;
        return new String(simbArr);
    }


}
