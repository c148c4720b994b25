/*
 * Implements every TableWriter method as a no-op: the void methods do nothing, both boolean
 * methods (setColorComponent and acceptsName) return true, and the constructor ignores its
 * RenderState argument.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;

/**
 * A table destination that ignores everything and accepts every keyword.
 */
abstract class RtfWriterBase implements TableWriter {
    RtfWriterBase(RenderState state) {
    }

    public void register() {
    }

    public void parseColors(String text) {
    }

    public void writeTable() {
    }

    public boolean setColorComponent(String keyword, int value) {
        return true;
    }

    public void applyAttributes(Dictionary state) {
    }

    public void applyBytes(byte[] data) {
    }

    public boolean acceptsName(String keyword) {
        return true;
    }
}
