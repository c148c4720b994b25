package obnotia.administration.renderers.html;

import java.util.Dictionary;

/**
 * A destination of the reader: binary data, text, keywords, group begin and end, close.
 */
interface NestedWriter {
    void handleBinary(byte[] data);

    void handleText(String text);

    boolean handleKeyword(String keyword);

    boolean handleKeyword(String keyword, int value);

    void beginGroup();

    void endGroup(Dictionary state);

    void close();
}
