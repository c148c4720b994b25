package obnotia.administration.renderers.fonts;

import java.util.Hashtable;

class EntryFontConfig extends FontConfig{
	private final FontEntry entry;
	private final ArchiveLoader loader;
	
	EntryFontConfig(ArchiveLoader owner, FontEntry parentEntry, FontEntry entry) {
		super(parentEntry);
		this.loader = owner;
		this.entry = entry;
	}
	public Hashtable getRelationships() {
		return this.entry.getRelationships();
	}
	public void setText(String text){
		entry.setValue(text);
	}
}
