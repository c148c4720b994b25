/*
 * Feeds RTF strings, encoded as ISO-8859-1 bytes, to ParsedText and checks its textBuffer, header
 * and footer. The expected strings are the run attributes the parser writes ahead of each text
 * (numbers, font name and size, colour), so any change to that output format changes these
 * assertions.
 */
package obnotia.administration.renderers.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ParsedTextTest {

    private static ParsedText parse(String rtf) {
        return new ParsedText(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    void rtfBecomesHtml() {
        ParsedText parsed = parse("{\\rtf1\\ansi{\\fonttbl{\\f0\\fswiss Arial;}}{\\colortbl;\\red255\\green0\\blue0;}"
                + "\\pard\\qc\\li1440\\ri720\\sa240\\f0\\fs28\\cf1 Hello \\b bold\\b0 \\i it\\i0 \\ul un\\ulnone\\par\n"
                + "\\pard\\qr caf\\'e9 \\u8364?\\par\n"
                + "\\trowd\\clcbpat1\\cellx2000\\cellx4000\\intbl A\\cell B\\cell\\row\n"
                + "\\pard{\\pict\\pngblip\\picwgoal600 89504e470d0a1a0a} After\\par{\\*\\generator x;}{\\header Head\\par}}");
        String html = parsed.textBuffer.toString();
        // \fs28 is in half-points, so the runs carry size 14 after the font name.
        assertTrue(html.startsWith("15.9695.7647.880.0Arial14Arial14#000000Hello "), html);
        assertTrue(html.contains("#000000boldArial14#000000itArial14#000000un"), html);
        assertTrue(html.contains("café €"), html);
        assertTrue(html.contains("000000" + "2000"), html);
        assertTrue(html.endsWith("After"), html);
        // The picture's hex data and the \* destination must not leak into the text.
        assertFalse(html.contains("89504e47") || html.contains("generator"), html);
        assertTrue(parsed.getHeader().endsWith("Head"), parsed.getHeader());
        // With no footer group the footer is an empty string rather than null.
        assertEquals("", parsed.getFooter());
    }

    @Test
    void styleSheetStopsTheRead() {
        // the style type and the style's flags share one (empty) attribute name
        assertNull(parse("{\\rtf1{\\stylesheet{\\s0 Normal;}}\\pard Text\\par}").textBuffer);
    }

    @Test
    void rtfCutShort() {
        ParsedText parsed = parse("{\\rtf1{\\fonttbl{\\f0 Arial;}}\\pard\\li720\\f0 Cut sho");
        // The input ends without \par or closing braces; the text read so far is kept, and with no
        // \fs the size is 12.
        assertEquals("0.047.880.00.0Arial12Arial12#000000Cut sho", parsed.textBuffer.toString());
    }
}
