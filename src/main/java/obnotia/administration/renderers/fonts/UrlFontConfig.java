package obnotia.administration.renderers.fonts;

import java.net.URL;

class UrlFontConfig extends FontConfig{
	private final ArchiveLoader loader;

UrlFontConfig(ArchiveLoader owner, URL url) {
	super(url);
	this.loader = owner;
}
}
