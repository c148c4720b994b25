package obnotia.administration.renderers.fonts;

import java.awt.Font;
import java.util.Locale;

// An embedded font that reports the document's family and styled name instead of its own
class AliasedFont extends Font {
	private final String family;
	private final String styledName;

	AliasedFont(Font font, String family, String styledName) {
		super(font);
		this.family = family;
		this.styledName = styledName;
	}

	public String getFamily(Locale locale) {
		return family;
	}

	public String getFontName(Locale locale) {
		return styledName;
	}
}
