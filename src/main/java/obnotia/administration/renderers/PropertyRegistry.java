/*
 * Process-wide static registry made of three Hashtables, one each for Boolean flags, string values
 * and aliases, plus an enabled switch. Flag lookups try the exact key first and then a
 * case-insensitive scan of the flag keys. resolveFlag lets a stored value decide first and falls
 * back to the enabled switch and the flag. The getters return the live tables, so changes made
 * through them change the registry.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyRegistry
{
    public static final String blankOne = ""; //$NON-NLS-1$
    
    public static final String blankTwo = ""; //$NON-NLS-1$

    public static final String blankThree = ""; //$NON-NLS-1$

    static Hashtable flags = new Hashtable();
    static Hashtable aliases = new Hashtable();
    static Hashtable values = new Hashtable();
    /**
     * Starts false, which makes resolveFlag return false unless a stored value decides the answer.
     */
    static boolean enabled = false;

    public static boolean getEnabled()
    {
        return enabled;
    }

    public static void setEnabled(boolean enabled)
    {
        PropertyRegistry.enabled = enabled;
    }
    
    /**
     * A linear scan that returns the first flag key equal to the input ignoring case, or the input
     * itself when none matches; with a nonzero skipChecks it returns whichever key comes first,
     * and if the table is empty the input comes back unchanged.
     */
    public static String findKeyIgnoreCase(String in)
    {
        int skip = RendererDocument.skipChecks;
        try
        {
            Enumeration keys = flags.keys();
            
            while(keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                if(skip != 0)
                {
                    return key;
                }
                if(key.equalsIgnoreCase(in))
                {
                    return key; 
                }
            }
        }
        catch(Throwable t){}
        return in;
    }
    
    /**
     * A null input makes Hashtable.get throw; that is caught here and gives false.
     */
    public static boolean containsFlag(String in)
    {
        int skip = RendererDocument.skipChecks;
        try
        {
            // The exact key is tried first, so the scan runs only on a miss.
            Boolean val = (Boolean)flags.get(in);
            if(val != null)
            {
                return true;
            }

            in = findKeyIgnoreCase(in);
            if(skip == 0)
            {
                if(in != null)
                {
                    val = (Boolean)flags.get(in);
                }
            }

            if(val == null)
            {
                return false;
            }
            
            return true;
        }
        catch(Throwable t){}
        return false;
    }

    /**
     * For example, with {"Bold"=true}, getFlag("bold") misses the exact lookup, the scan finds
     * "Bold", and it returns true; an unknown key returns false. A null input throws to the
     * caller.
     */
    public static boolean getFlag(String in)
    {
        int skip = RendererDocument.skipChecks;
        Boolean val = (Boolean)flags.get(in);

        in = findKeyIgnoreCase(in);
        if(skip == 0)
        {
            if(val == null)
            {
                if(in != null)
                {
                    val = (Boolean)flags.get(in);
                }
            }

            if(val == null)
            {
                return false;
            }
        }
        
        return val.booleanValue();
    }

    /**
     * Decision order: a stored value equal to the first fixed string gives true and one equal to
     * the second gives false; otherwise, when enabled, a missing or false flag gives true and a
     * true flag gives false; when not enabled the result is false.
     */
    public static boolean resolveFlag(String in)
    {
        int skip = RendererDocument.skipChecks;
        String val = (String)values.get(in);
        boolean evl;

        // With a nonzero skipChecks a missing value throws a NullPointerException here.
        if(skip != 0)
        {
            return val.equals(decryptString(""));
        }

        if(val != null)
        {
            if(val.equals(decryptString("")))
            {
                return true;
            }
            if(val.equals(decryptString("")))
            {
                return false;
            }
        }
        evl = getEnabled();

        if(evl)
        {
            evl = getFlag(in);
            if(!evl)
            {
                return true;
            }
        }

        return false;
    }

    public static void putFlag(String key, boolean value)
    {
        flags.put(key, new Boolean(value));
    }

    public static void putValue(String key, String value)
    {
        values.put(key, value);
    }

    public static void putAlias(String key, String value)
    {
        aliases.put(key, value);
    }

    /**
     * The live table is returned, so a caller's puts and removes act on the registry itself.
     */
    public static Hashtable getFlags()
    {
        return flags;
    }

    public static Hashtable getValues()
    {
        return values;
    }

    static Hashtable getAliases()
    {
        return aliases;
    }
    
    private static String decryptString(String encryptedString) {
    	char[] charArray = encryptedString.toCharArray(); 
    	for (int i = 0, len = charArray.length; i < len; i++) {
    		switch (i % 5) {
    			case 0 : charArray[i] ^= 104; break;
    			case 1 : charArray[i] ^= 45; break;
    			case 2 : charArray[i] ^= 71; break;
    			case 3 : charArray[i] ^= 40; break;
    			default : charArray[i] ^= 108; break;
    		}
    	} 
    	return new String(charArray);
    }
}
