package obnotia.administration.renderers.fonts;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import obnotia.administration.renderers.pdfexport.ExportState;

public class FontUtil {
	static int counter = 0;

	public static byte[] readAll(InputStream is)
		throws FileNotFoundException, IOException {

		boolean breakSwitch = FontConfig.enabled;
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int readSize = 0;
		for (;;) {
			readSize = is.read(data, 0, data.length);
			if (!breakSwitch) {
				if (readSize != -1) {
					writer.write(data, 0, readSize);
				} else {
					writer.flush();
					break;
				}
			}
			if (breakSwitch) break;
		}
		return writer.toByteArray();
	}
	public static byte[] readFile(String path)
		throws FileNotFoundException, IOException {

		try (FileInputStream is = new FileInputStream(path)) {
			return readAll(is);
		}
	}

	public static void loadEmbeddedFont(InputStream is, String sKey, String sBase, String sAlias)
			throws FileNotFoundException, IOException {

		boolean breakSwitch = FontConfig.enabled;
		sKey = replaceIgnoreCase(sKey, "", "");
		sKey = replaceIgnoreCase(sKey, "", "");
		sKey = replaceIgnoreCase(sKey, "", "");
		byte[] data = readAll(is);
		byte[] keydata = new byte[16];
		int pos = 0;
		for (;;) {
			keydata[pos] = (byte) Integer.parseInt(sKey.substring(pos*2,pos*2+2), 16);
			if (!breakSwitch) {
				if (pos < keydata.length-1)
					++pos;
				else
					break;
			}
			else break;
		}
		int offset = 0;
		for (;;) {
			boolean cond = offset  < 32;
			if (!breakSwitch) {
				if (cond) {
					int index = keydata.length - offset % keydata.length - 1;
					data[offset] = (byte) (data[offset] ^ keydata[index]);
					++offset;
				} else {
					break;
				}
			}
			if (breakSwitch) break;
		}

		counter++;
		File file = File.createTempFile(decode("")+counter,decode(""));
		file.deleteOnExit();

		OutputStream os = new FileOutputStream(file);
		os.write(data, 0, data.length);
		os.flush();
		os.close();

		try {
			Font font = Font.createFont(Font.TRUETYPE_FONT, file);

			Font regFont = new AliasedFont(font, sAlias, sBase);
			GraphicsEnvironment.getLocalGraphicsEnvironment()
					.registerFont(regFont);
			String family = regFont.getFamily(Locale.US).toLowerCase();
			String name = regFont.getFontName(Locale.US).toLowerCase();

			String style = "";
			if (name.indexOf(decode("")) != -1) {
				style = decode("");
			}

			int tmp = name.indexOf(decode(""));
			if (!breakSwitch) {
				if (tmp == -1) tmp = name.indexOf(decode(""));
				if (tmp != -1) style += decode("");
			}
			if (style.equals(""))
				style = decode("");
			ExportState.fontFiles.put((family + ""+style).replace(' ', '-'),file);
			ExportState.fonts.put((family + ""+style).replace(' ', '-'),regFont);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public static void decryptStream(InputStream is, OutputStream os, String sKey) throws FileNotFoundException, IOException {
		boolean breakSwitch = FontConfig.enabled;
		sKey = replaceIgnoreCase(sKey, "", "");
		sKey = replaceIgnoreCase(sKey, "", "");
		sKey = replaceIgnoreCase(sKey, "", "");
		byte[] data = readAll(is);
		byte[] keydata = new byte[16];
		int pos = 0;
		for (;;) {
			keydata[pos] = (byte) Integer.parseInt(sKey.substring(pos*2,pos*2+2), 16);
			if (!breakSwitch) {
				if (pos < keydata.length-1)
					++pos;
				else
					break;
			}
			else break;
		}
		int offset = 0;
		for (;;) {
			boolean cond = offset  < 32;
			if (!breakSwitch) {
				if (cond) {
					int index = keydata.length - offset % keydata.length - 1;
					data[offset] = (byte) (data[offset] ^ keydata[index]);
					++offset;
				} else {
					break;
				}
			}
			if (breakSwitch) break;
		}

		os.write(data, 0, data.length);
		os.flush();
		os.close();
		return;
	}

	public static void decryptToStream(String fileName, OutputStream os, String sKey)
		throws FileNotFoundException, IOException {

		boolean breakSwitch = FontConfig.enabled;
		sKey = replaceIgnoreCase(sKey, "", "");
		sKey = replaceIgnoreCase(sKey, "", "");
		sKey = replaceIgnoreCase(sKey, "", "");
		byte[] data = readFile(fileName);
		byte[] keydata = new byte[16];
		int pos = 0;
		for (;;) {
			keydata[pos] = (byte) Integer.parseInt(sKey.substring(pos*2,pos*2+2),16);
			if (!breakSwitch) {
				if (pos < keydata.length-1)
					++pos;
				else
					break;
			}
			else break;
		}
		int offset = 0;
		for (;;) {
			boolean cond =offset  < 32;
			if (!breakSwitch) {
				if(cond) {
					int index = keydata.length - offset % keydata.length - 1;
					data[offset] = (byte) (data[offset] ^ keydata[index]);
					++offset;
				} else break;
			}
			if (breakSwitch) break;

		}
		os.write(data, 0, data.length);
		os.flush();
		os.close();
		return;
	}

	public static void main(String[] args) {
		return;
	}

	public static String replaceIgnoreCase(String original, String search, String replacement)
		{
		boolean breakSwitch = FontConfig.enabled;
		if (!breakSwitch) {
			if (search.equals(replacement)|| search.equals("")) {
				return original;
			}
			String result = original;
			int from = 0;
			for (;;) {
				if (from == -1) {
					break;
				} else {
					int found = result.indexOf(search, from);
					if (found == -1)
						found = result.indexOf(search.toLowerCase(), from);
					if (found == -1)
						found = result.indexOf(search.toUpperCase(), from);
					if (found != -1) {
						result =
							result.substring(0, found)
								+ replacement
								+ result.substring(found + search.length());
						from = found + replacement.length();
					} else {
						from = -1;
					}
				}
			}
			return result;
		}
		return search;
	}

	private static String decode(String input) {
		if (input.isEmpty()) return input;
		char[] cArr = input.toCharArray();
		int i = cArr.length;
		int j = 0;
		boolean cond = i > 1;
		int k;
		for (;;) {
			if (cond) {
				if (j < i)
					cond = false;
				else
					return new String(cArr);
			}
			k = cArr[j];
			switch (j % 5) {
			case 0:
				cArr[j] = (char) (k ^ 123);
				break;
			case 1:
				cArr[j] = (char) (k ^ 18);
				break;
			case 2:
				cArr[j] = (char) (k ^ 31);
				break;
			case 3:
				cArr[j] = (char) (k ^ 94);
				break;
			default:
				cArr[j] = (char) (k ^ 100);
			}
			++j;
			if (i != 0) {
				cond = true;
			}
		}
	}
}
