package obnotia.administration.renderers.fonts;

import java.util.Hashtable;

class FontEntry {
	String name = null;
	Hashtable relationships = new Hashtable();
	String locale = null;	
	String value = null;
	String alias = null;
	FontConfig owner;

	public Hashtable getRelationships() {
		return relationships;
	}
	public void setValue(String value){
		this.value = value;	
	}
}
