package obnotia.administration.renderers.html;

import java.util.Dictionary;

/**
 * A table destination of the reader: group begin, text, close, keywords, group end, binary data.
 */
interface TableWriter {
    void register();

    void parseColors(String text);

    void writeTable();

    boolean setColorComponent(String keyword, int value);

    void applyAttributes(Dictionary state);

    void applyBytes(byte[] data);

    boolean acceptsName(String keyword);
}
