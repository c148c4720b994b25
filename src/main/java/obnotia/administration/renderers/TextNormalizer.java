/*
 * Splits text into words and delimiters and copies them in order, dropping tokens that start with
 * listed prefixes and some tokens that follow them. The constructors call setText at once, so the
 * flags are set first; changing them later has no effect until setText runs again.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

public class TextNormalizer {

	String normalized;
		
	boolean keepCase = false;
	
	boolean enabled=true;
		
	/** Creates a new instance of TextNormalizer */
	public TextNormalizer(String text) {		
	    	setText(text);
	}
	
	public TextNormalizer(String text, boolean keepCase, boolean contextDependant) {		
		setKeepCase(keepCase);
		setEnabled(contextDependant);
    	setText(text);
	}
	
	public void setText(String text){
		StringBuffer buffer= new StringBuffer();

		// returnDelims is true, so delimiters come back as tokens and are kept unless a rule drops
		// them.
		StringTokenizer st=new StringTokenizer(text,decodeString(""),true);
		// One token turns active on and another turns it off; keyword removal only happens while
		// it is on.
		boolean active=false;
		boolean keywordFound=false;
		boolean nextWordStrike=false;
		String prefix="";
		while(st.hasMoreTokens()){
			String token=st.nextToken();
			
			if(token.equals("")){
				active=true;
			}else if(token.equals("")){
				//the word following a found keyword is dropped
				if(keywordFound){
					// A region closing right after a keyword suppresses one append.
					nextWordStrike=true;
					keywordFound=false;
				}
				active=false;
			}
			
			if(active){
				// The test uses the lowercased token, but output keeps the original case.
				if(isKeyword(token.toLowerCase())){
					keywordFound=true;
					prefix="";
					continue;
				}
				if(token.equals("")){
					prefix="";
					continue;
				}
			}else if(token.equals("")){
				prefix="";
				continue;
			}
				
			// nextWordStrike blocks exactly one token that reaches this point and is cleared
			// either way.
			if(!nextWordStrike){
				buffer.append(prefix+token);
				prefix="";
			}
			nextWordStrike=false;
		}
		normalized=buffer.toString();	
	}
		
	public String getNormalized(){
    	return normalized;
	}
		
	boolean isKeyword(String keyword){
		// This first group applies only when enabled, which the three-argument constructor sets
		// from contextDependant.
		if(enabled &&
			(keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")))
			)
			return true;
		
		// This group applies regardless of the flags.
		if( keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString("")))
			return true;
			
		// keepCase only adds these two prefixes and never changes the case of the output.
		if( keepCase &&
			(keyword.startsWith(decodeString("")) ||
			keyword.startsWith(decodeString(""))))
			return true;
					
		return false;				
	}
	
	public void setKeepCase(boolean keepCase){
	    this.keepCase=keepCase;	
	}
	
	public void setEnabled(boolean enabled){
		this.enabled=enabled;
	}
	
	private static String decodeString(String a_text)
	{
	  char c[] = a_text.toCharArray();
	  int len = c.length;
	
	  for (int i = 0; i < len; ++i)
	  {
		// XORs each char with a key char chosen by position modulo 5, so decoding twice gives back
		// the input.
		char s = i % 5 == 0 ? 'l' : 
			   i % 5 == 1 ? 'T' :
			   i % 5 == 2 ? '\005' :
			   i % 5 == 3 ? '\t' : '}';
		c[i] ^= s;
	  }
	
	  return new String(c);
	}


				    
}
