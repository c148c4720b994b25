package obnotia.administration.renderers.fonts;

import java.util.Hashtable;

class FontEntry {
	String id = null;
	Hashtable relationships = new Hashtable();
	String type = null;	
	String value = null;
	String target = null;
	FontConfig owner;

	public Hashtable getRelationships() {
		return relationships;
	}
	public void setValue(String value){
		this.value = value;	
	}
}
