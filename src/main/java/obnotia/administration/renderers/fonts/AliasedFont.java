package obnotia.administration.renderers.fonts;

import java.awt.Font;
import java.util.Locale;

// An embedded font that reports the document's family and styled name instead of its own
class AliasedFont extends Font {
	private final String alias;
	private final String base;

	AliasedFont(Font font, String alias, String base) {
		super(font);
		this.alias = alias;
		this.base = base;
	}

	public String getFamily(Locale locale) {
		return alias;
	}

	public String getFontName(Locale locale) {
		return base;
	}
}
