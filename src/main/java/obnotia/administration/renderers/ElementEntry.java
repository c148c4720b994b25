/*
 * Holds one text Element together with its index, a flag and two growable lists for child entries
 * and annotations; toString joins both lists between fixed labels and ends with a newline.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.Element;

class ElementEntry
{
    Element element;

    int index;

    Vector children;

    Vector annotations;

    boolean flagged;
    
    private final ElementFactory factory;

    ElementEntry(ElementFactory factory, Element e, int i, boolean f)
    {
        this.factory = factory;
        element = e;
        index = i;
        flagged = f;

        // Both lists start empty, so toString never prints null for them.
        children = new Vector();
        annotations = new Vector();
    }

    public String toString()
    {
        return decryptString("") + children + decryptString("") + annotations
                + "\n"; //$NON-NLS-1$
    }
    
    /**
     * Uses the same cycling five-key XOR as the other helpers, but with its own keys.
     */
    private static String decryptString(String encryptedString) {
    	char[] charArray = encryptedString.toCharArray(); 
    	for (int i = 0, len = charArray.length; i < len; i++) {
    		switch (i % 5) {
    			case 0 : charArray[i] ^= 12; break;
    			case 1 : charArray[i] ^= 9; break;
    			case 2 : charArray[i] ^= 110; break;
    			case 3 : charArray[i] ^= 18; break;
    			default : charArray[i] ^= 5; break;
    		}
    	}
    	return new String(charArray);
    }
}
