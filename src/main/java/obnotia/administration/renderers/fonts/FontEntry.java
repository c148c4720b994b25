package obnotia.administration.renderers.fonts;

import java.util.Hashtable;

class FontEntry {
	String name = null;
	Hashtable properties = new Hashtable();
	String locale = null;	
	String value = null;
	String alias = null;
	FontConfig owner;

	public Hashtable getProperties() {
		return properties;
	}
	public void setValue(String value){
		this.value = value;	
	}
}
