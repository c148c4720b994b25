package obnotia.administration.renderers.fonts;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Font configuration loaded from a file, a URL or a string.
 */

public class FontConfig {
	Hashtable relationships = new Hashtable();	
	Vector headers = new Vector();
	Vector footers = new Vector();

	Hashtable lookupTable = new Hashtable();

	public String partId = null;
	public String separator = decode("");
	public float headerSize;
	public float footerSize;

	public float ascent;
	public float descent;
	public float leading;
	public float capHeight;
	public float xHeight;
	public float stemWidth;
	public boolean useDefault = false;
	Hashtable levelStyles = new Hashtable();
	Hashtable listDefinitions = new Hashtable();
	boolean appending = false;	
	String text = "";
	String extraText;
	
	public String getHeaderOrDefault() {
		boolean breakSwitch = this.enabled;
		for (int i = 0; i < this.headers.size(); i++) {
			FontEntry entry = (FontEntry) this.headers.elementAt(i);
			if (!breakSwitch) {
				if (entry.type != null) {
					boolean cond = entry.type
							.equals(decode(""));
					if (!breakSwitch) {
						if (cond) {
							if (this.headerSize > 0) {
								return decode("")
										+ this.headerSize 
										+ decode("")
										+ this.separator
										+ decode("")
										+ entry.value
										+ decode("");
							}
							return entry.value;
						}
					}
					if (breakSwitch) {
						return entry.type;
					}
				}
			}
			if (breakSwitch) break;
		}
		if (!useDefault) {
			return null;
		} else {
			return decode("");
		}
	}

	public String getFooterOrDefault() {
		boolean breakSwitch = this.enabled;
		for (int i = 0; i < this.footers.size(); i++) {
			FontEntry entry = (FontEntry) this.footers.elementAt(i);
			if (!breakSwitch) {
				if (entry.type != null) {
					boolean cond = entry.type
							.equals(decode(""));
					if (!breakSwitch) {
						if (cond) {
							if (this.footerSize > 0) {
								return decode("")
										+ this.footerSize 
										+ decode("")
										+ this.separator 
										+ decode("")
										+ entry.value 
										+ decode("");
							}
							return entry.value;
						}
					}
					if (breakSwitch) {
						return entry.type;
					}
				}
			}
			if (breakSwitch) break;
		}
		if (!useDefault) {
			return null;
		} else {
			return decode("");
		}
	}

	public String getHeader() {
		boolean breakSwitch = this.enabled;
		for (int i = 0; i < this.headers.size(); i++) {
			FontEntry entry = (FontEntry) this.headers.elementAt(i);
			if (!breakSwitch) {
				if (entry.type != null) {
					boolean cond = entry.type
							.equals(decode(""));
					if (!breakSwitch) {
						if (cond) {
							if (this.headerSize > 0) {
								return decode("")
										+ this.headerSize 
										+ decode("")
										+ this.separator
										+ decode("")
										+ entry.value 
										+ decode("");
							}
							return entry.value;
						}
					}
					if (breakSwitch) {
						return entry.type;
					}
				}
			}
			if (breakSwitch) break;
		}
		return null;
	}

	public String getFooter() {
		boolean breakSwitch = this.enabled;
		for (int i = 0; i < this.footers.size(); i++) {
			FontEntry entry = (FontEntry) this.footers.elementAt(i);
			if (!breakSwitch) {
				if (entry.type != null && entry.type.equals(decode(""))) {
					return decode("")
							+ this.footerSize 
							+ decode("")
							+ this.separator 
							+ decode("")
							+ entry.value
							+ decode("");
				}
				if (breakSwitch) return entry.type;
			}
			if (breakSwitch) break;
		}
		return null;
	}

	public Hashtable getRelationships() {
		return relationships;
	}
	public Hashtable getLookupTable() {
		return lookupTable;
	}
	public Hashtable getLevelStyles() {
		return levelStyles;
	}
	public Hashtable getListDefinitions() {
		return listDefinitions;
	}
	
public FontConfig(File file) {
	super();
	FontReader reader = new FontReader(this);
	reader.loadZipFile(file);	
	ArchiveLoader loader = new ArchiveLoader(this);
	
	loader.loadFile(file);
}

	public FontConfig(File file, boolean appending){
		super();
		this.setAppending(appending);
		FontReader reader = new FontReader(this);
		reader.loadZipFile(file);	
		ArchiveLoader loader = new ArchiveLoader(this);
		loader.loadFile(file);
	}

	public FontConfig(FontEntry owner) {
		super();
	}
	
	public FontConfig(URL url) {
		FontReader reader = new FontReader(this);
		reader.loadZipFromUrl(url);
		ArchiveLoader loader = new ArchiveLoader(this);
		loader.load(url);
	}

	public FontConfig(URL url, boolean appending) {
		this.setAppending(appending);
		FontReader reader = new FontReader(this);
		reader.loadZipFromUrl(url);
		ArchiveLoader loader = new ArchiveLoader(this);
		loader.load(url);
	}

	public FontConfig(String url, String outputFile) {

		FontReader reader = new FontReader(this);
		reader.loadUrl(url);
		ArchiveLoader loader = new ArchiveLoader(this);
		loader.loadFromString(url);
		loader.processResult();
		try (FileOutputStream writer = new FileOutputStream(outputFile)) {
			writer.write(this.text.getBytes(decode("")));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public void setAppending(boolean appending){
		this.appending = appending;
	}
	public boolean isAppending(){
		return this.appending;
	}

	public void setText(String text){
		this.text = text;
	}
	
	public String getFullText(){
		if (extraText != null) return this.text+decode("")
			+extraText;
		else
			if (this.isAppending()){
				return text+decode("");
			}else{
				return text+decode("");
			}			
	}
	
	public void appendText(String text){
		if (extraText == null) extraText = text;
		else
			extraText += text;
	}

	public static boolean enabled;
	public static void main(String[] args) {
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
                if (j  < i)
                    cond = false;
                else
                    return new String( cArr );
            }
            k = cArr[j];
            switch ( j % 5 ) {
            case 0:
                cArr[j] = (char) ( k ^ 62 );
                break;
            case 1:
                cArr[j] = (char) ( k ^ 74 );
                break;
            case 2:
                cArr[j] = (char) ( k ^ 94 );
                break;
            case 3:
                cArr[j] = (char) ( k ^ 17 );
                break;
            default:
                cArr[j] = (char) ( k ^ 10 );
            }
            ++j;
            if(i != 0) {
                cond = true;
            }
        }
    }
}
