/*
 * Puts text on the clipboard in two forms: content for the flavors it recognizes, and the
 * constructor's text for any other. content is supplied afterwards through setContent.
 */
package obnotia.administration.renderers;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TextTransferable implements Transferable ,ClipboardOwner{
  String text=null;
  
  String content=null;
  
  private final static DataFlavor flavors[]={
	DataFlavor.stringFlavor  
  };
  
  public TextTransferable(String text){
  	this.text=text;
  }
  

  public void setContent(String content){
  	this.content=content;
  }
  
  public Object getTransferData(DataFlavor flavor)
							   throws UnsupportedFlavorException, 
									  IOException {
	 // setContent must have run before this branch, or getBytes throws NullPointerException; the
	 // bytes use the platform default charset.
	 if(flavor.equals(DataFlavor.plainTextFlavor) && flavor.getMimeType().startsWith(decodeString("")))
	 	return content.getBytes();

	 if(flavor.equals(DataFlavor.stringFlavor) && flavor.getMimeType().startsWith(decodeString("")))
		return content;

	 // Any flavor matching this prefix also gets content; only flavors failing all three checks
	 // receive text.
	 if(flavor.getMimeType().startsWith(decodeString("")))
		return content;
	 
	 //in all other cases we just paste original text!!!
	 return text;
  	
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
	 if( flavor.getMimeType().startsWith(decodeString("")))
	 	return true;

	 if( flavor.getMimeType().startsWith(decodeString("")))
	 	return true;
	 	
	 return false;	 
  }

  public DataFlavor[] getTransferDataFlavors() {
  	// Builds a fresh array each call. If creating a flavor throws, the error is swallowed and that
  	// slot and any after it stay null.
  	DataFlavor flavors[]=new DataFlavor[2];
  	try{
		flavors[0]=new DataFlavor(decodeString(""));
		flavors[1]=new DataFlavor(decodeString(""));
	}catch(Exception e){};
    return flavors;
  }

	/**
	 * Nothing is done when another owner replaces this on the clipboard.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		
	}

	private static String decodeString(String a_text)
	{
	  char c[] = a_text.toCharArray();
	  int len = c.length;
	
	  for (int i = 0; i < len; ++i)
	  {
		char s = i % 5 == 0 ? 'I' : 
			   i % 5 == 1 ? 'S' :
			   i % 5 == 2 ? '\032' :
			   i % 5 == 3 ? '\006' : 'p';
		c[i] ^= s;
	  }
	
	  return new String(c);
	}

}
