/*
 * Opens a classpath resource as a stream inside AccessController.doPrivileged, relative to a class
 * loaded by name. getResource builds one action per call, and run loads that class once, keeping
 * it in the static cachedClass.
 */
package obnotia.administration.renderers;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

class ResourceLoader implements PrivilegedAction {
    private String resourceName;
    ResourceLoader(String resourceName) {
	this.resourceName = resourceName;
    }
    public Object run() {
	Class cls;
	// This check is unsynchronized, so concurrent first calls may each load the class.
	if (cachedClass == null) {
	    cls = loadClass(decodeString(""));
	    cachedClass = cls;
	}
	else cls = cachedClass;
	return cls.getResourceAsStream(resourceName);
    }

    static Class cachedClass = null;

    public static InputStream getResource(String resourceName) {
	return (InputStream)AccessController.doPrivileged(new ResourceLoader(resourceName));
    }

    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException ex) {
	    // A missing class surfaces as NoClassDefFoundError, uncaught here and in run.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }

    private static String decodeString(String a_text)
	{
	  char c[] = a_text.toCharArray();
	  int len = c.length;
	
	  for (int i = 0; i < len; ++i)
	  {
		// XORs each char with a key char picked by position modulo 5; applying it twice restores
		// the input.
		char s = i % 5 == 0 ? '!' : 
			   i % 5 == 1 ? '\006' :
			   i % 5 == 2 ? 'K' :
			   i % 5 == 3 ? 'E' : 'T';
		c[i] ^= s;
	  }
	
	  return new String(c);
	}


}
