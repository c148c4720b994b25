/*
 * A Runnable that replaces views in an ElementView. After the last child is replaced while a
 * relayout is pending, it clears that flag. If the element's name also equals a fixed string, it
 * then clears updatingViews on the owning RendererDocument.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Runnable implementation which, when run, replaces the specified views; this
 * is used to run asynchronously.
 */
class ViewReplacer implements Runnable
{
    private final int offset;

    private final int length;

    private final View[] views;

    private final ElementView document;

    ViewReplacer(ElementView doc, int o, int l, View[] v)
    {
        document = doc;
        offset = o;
        length = l;
        views = v;
    }

    public void run()
    {
        // When skipChecks is 0, with five children only offset 4 and a pending relayout go past
        // this point; when it is nonzero, any offset other than 0 reaches the document update.
        int skip = RendererDocument.skipChecks;
        document.replace(offset, length, views);

        if (skip == 0)
        {
            if (offset != document.getElement().getElementCount() - 1
                    || !document.relayoutPending)
            {
                return;
            }
            document.relayoutPending = false;
            if (!document.getElement().getName().equals(decryptString("")))
            {
                return;
            }
        }
        else if (offset == 0)
        {
            return;
        }

        Element rootElement = document.getElement();
        // The cast throws ClassCastException if the element's document is not a RendererDocument.
        RendererDocument pdoc = (RendererDocument) rootElement.getDocument();
        pdoc.updatingViews = false;
    }

    /**
     * Uses the same cycling five-key XOR as the other helpers, with different keys.
     */
    private static String decryptString(String encryptedString) {
    	char[] charArray = encryptedString.toCharArray(); 
    	for (int i = 0, len = charArray.length; i < len; i++) {
    		switch (i % 5) {
    			case 0 : charArray[i] ^= 93; break;
    			case 1 : charArray[i] ^= 99; break;
    			case 2 : charArray[i] ^= 93; break;
    			case 3 : charArray[i] ^= 11; break;
    			default : charArray[i] ^= 116; break;
    		}
    	} 
    	return new String(charArray);
    }
}
