package obnotia.administration.renderers.fonts;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DocxNodeRenderer implements NodeHandler {

    public Color parseColor(String arg) {
        if (arg != null && arg.equalsIgnoreCase(decodeString(""))) return Color.black;

        if (arg.startsWith("")) {
            arg = arg.substring(1, Math.min(arg.length(), 7));
        }
        String text = decodeString("") + arg;
        Color color;
        try {
            color = Color.decode(text);
        } catch (NumberFormatException e) {
            // Couldn't decode it.
            color = null;
        }

        return color;
    }

    public String loadFromUrl(String arg) {
        try {
            zipStream = new ZipInputStream(archiveUrl.openConnection().getInputStream());
            for (ZipEntry entry = null; (entry = zipStream.getNextEntry()) != null; ) {
                if (entry != null && entry.getName().equals(decodeString("") + arg)) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();

                    int nb, left;
                    byte[] buf = new byte[1000];

                    while (true) {
                        if ((left = zipStream.available()) == 0)
                            break;

                        if (left < buf.length) {
                            zipStream.read(buf, 0, left);
                            nb = left;
                        } else nb = zipStream.read(buf, 0, buf.length);

                        bao.write(buf, 0, nb);
                    }

                    bao.flush();
                    String mime = decodeString("");
                    buffer.append(decodeString("") + mime + base64Encode(bao.toByteArray()) + "");
                    break;
                }
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return "";
    }

    public String loadFromZip(String name) {
        String mime = decodeString("");
        ZipEntry entry = zipFile.getEntry(decodeString("") + name);
        try {
            if (entry != null) {
                InputStream is = zipFile.getInputStream(entry);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                int nb, left;
                byte[] buf = new byte[1000];
                while (true) {
                    left = is.available();
                    if (left >= buf.length) {
                        nb = is.read(buf, 0, buf.length);
                        bao.write(buf, 0, nb);
                    } else {
                        // whatever is still available is read once, then reading stops
                        is.read(buf, 0, left);
                        bao.write(buf, 0, left);
                        break;
                    }
                }

                bao.flush();
                is.close();
                if (name.toString().toLowerCase().endsWith(decodeString(""))) {
                    mime = decodeString("");
                } else if (name.toString().toLowerCase().endsWith(decodeString(""))) {
                    mime = decodeString("");
                } else if (name.toString().toLowerCase().endsWith(decodeString(""))) {
                    mime = decodeString("");
                } else if (name.toString().toLowerCase().endsWith(decodeString("")))
                    mime = decodeString("");

                buffer.append(decodeString("") + mime + base64Encode(bao.toByteArray()) + "");
            }
        } catch (Throwable thr) {

        }
        return "";
    }

    public static String normalize(String asXML) {
        return DocxNodeRenderer.replaceIgnoreCase(DocxNodeRenderer.replaceIgnoreCase(DocxNodeRenderer.replaceIgnoreCase(DocxNodeRenderer.replaceIgnoreCase(asXML, "", decodeString(""))
                , "", decodeString(""))
                , "", decodeString(""))
                , decodeString(""), decodeString(""));
    }

    public static String replaceIgnoreCase(String source, String key, String value) {

        if (key.equals(value))
            return source;

        int index = 0;

        if (key.equals(""))
            return source;

        while (index != -1) {
            int found = source.indexOf(key, index);
            if (found == -1)
                found = source.indexOf(key.toLowerCase(), index);
            if (found == -1)
                found = source.indexOf(key.toUpperCase(), index);

            if (found != -1) {
                String begin = source.substring(0, found);
                String end = source.substring(found + key.length());
                source = begin + value + end;

                index = begin.length() + value.length();
            } else {
                index = -1;
            }
        }

        return source;
    }

    private static final char[] ALPHABET;

    public static String base64Encode(byte[] d) {
        int x;
        int xlen = d.length;
        int y;
        int z;
        int block = 0;
        int l = 0;
        char[] buf = new char[((xlen + 2) / 3) * 4];
        for (l = 0; l < xlen; ) {
            y = d[l++];
            x = (l < xlen) ? d[l++] : 0;
            z = (l < xlen) ? d[l++] : 0;
            buf[block++] = ALPHABET[(y >> 2) & 0x3f];
            buf[block++] = ALPHABET[((y << 4) | ((x & 0xff) >> 4)) & 0x3f];
            buf[block++] = ALPHABET[((x << 2) | ((z & 0xff) >> 6)) & 0x3f];
            buf[block++] = ALPHABET[z & 0x3f];
        }
        switch (xlen % 3) {
            case 1:
                buf[--block] = '=';
            case 2:
                buf[--block] = '=';
        }
        return new String(buf);
    }

    Hashtable cache;
    FontConfig options;
    StringBuffer buffer;
    Stack tagStack;
    boolean active;
    boolean inField;

    ZipFile zipFile;
    URL archiveUrl;
    ZipInputStream zipStream;

    public void setZipFile(ZipFile file) {
        zipFile = file;
    }

    public void setUrl(URL archiveUrl) {
        this.archiveUrl = archiveUrl;
    }
}
