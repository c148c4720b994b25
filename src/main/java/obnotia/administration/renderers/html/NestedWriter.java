package obnotia.administration.renderers.html;

import java.util.Dictionary;

/**
 * A destination of the reader: binary data, text, keywords, group begin and end, close.
 */
interface NestedWriter {
    void handleData(byte[] data);

    void mapFont(String text);

    boolean handleFontTag(String keyword);

    boolean handleAttribute(String keyword, int value);

    void reset();

    void handleDictionary(Dictionary state);

    void flushFonts();
}
