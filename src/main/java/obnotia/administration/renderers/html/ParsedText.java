/*
 * Reads a stream into five buffers (body text, header, style, script, footer). The constructor
 * runs a RenderState reader over a fresh DefaultStyledDocument and copies out its buffers. Any
 * Throwable is printed and caught, leaving the buffers not yet copied null. The getters turn the
 * buffers into strings.
 */
package obnotia.administration.renderers.html;

import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;

public class ParsedText {
    public StringBuffer textBuffer;
    public StringBuffer headerBuffer;
    public StringBuffer styleBuffer;
    public StringBuffer scriptBuffer;
    public StringBuffer footerBuffer;

    public String getStyle() {
        // In mode 0 a null buffer yields null. In other modes toString is called on the buffer
        // whether or not it is null.
        return (styleBuffer == null && RenderFlags.mode == 0) ? null : styleBuffer.toString();
    }

    public String getHeader() {
        return (headerBuffer == null && RenderFlags.mode == 0) ? null : headerBuffer.toString();
    }

    public String getScript() {
        return (scriptBuffer == null && RenderFlags.mode == 0) ? null : scriptBuffer.toString();
    }

    public String getFooter() {
        return (footerBuffer == null && RenderFlags.mode == 0) ? null : footerBuffer.toString();
    }

    public ParsedText(InputStream stream) {
        try {
            RenderState reader = new RenderState(new DefaultStyledDocument());
            reader.read(stream);
            // The reader is closed before its buffers are copied, so whatever close appends is
            // included.
            reader.close();
            this.textBuffer = reader.textBuffer;
            this.headerBuffer = reader.headerBuffer;
            this.styleBuffer = reader.styleBuffer;
            this.scriptBuffer = reader.scriptBuffer;
            this.footerBuffer = reader.footerBuffer;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
