package obnotia.administration.renderers.codec.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Inflates the data of a compressed picture.
 */
public class StreamDecoder {
    public byte[] decode(InputStream in) throws IOException {
        return new InflaterInputStream(in).readAllBytes();
    }
}
