/*
 * When constructed, reads a first-run time from the user-root Preferences, stores the current time
 * if none is stored, and writes the whole days left in a 30-day period into the document's
 * evalDaysLeft, printing a message. If more than 30 days have passed, or the clock is earlier than
 * the stored time, it prints a message, sets the days to 0 and ends the JVM with status 1.
 */
package obnotia.administration.renderers;

import java.util.prefs.Preferences;

class TrialChecker
{
    private final RendererDocument document;

    public TrialChecker(RendererDocument doc)
    {
        int skip = RendererDocument.skipChecks;
        document = doc;

        // Any failure, such as a preferences store that cannot be used, is swallowed and
        // evalDaysLeft keeps its previous value.
        try
        {
            Preferences p = Preferences.userRoot();

            final String FIRST_TIME = decryptString("");

            long firstRunTime = System.currentTimeMillis();
            // A default of 0 stands for a time that was never stored.
            long start = p.getLong(FIRST_TIME, 0);

            // 30 days in milliseconds, which is 2,592,000,000.
            final long MONTH = (24l * 60l * 60l * 1000l) * 30l;

            if (skip != 0)
            {
                // Exits with status 0 when no time is stored and 1 otherwise.
                System.exit(Long.signum(start));
            }

            if (start == 0)
            {
                p.putLong(FIRST_TIME, firstRunTime);

                document.evalDaysLeft = (int) (MONTH / (24l * 60l * 60l * 1000l));
                System.out.println(
                        decryptString("") + (document.evalDaysLeft +
                        decryptString("")));
            }
            else
            {
                long dt = firstRunTime - start;
                // A negative gap means the clock is now earlier than the stored time.
                if (dt > MONTH || dt < 0)
                {
                    System.out.println(
                            decryptString(""));
                    document.evalDaysLeft = 0;
                    System.exit(1);
                }

                long remainingMillis = (MONTH - (firstRunTime - start));

                // Integer division truncates, so 19 days and 18 hours left gives 19.
                document.evalDaysLeft = (int) (remainingMillis / (24l * 60l * 60l * 1000l));
                System.out.println(
                        decryptString("")
                                + (document.evalDaysLeft + decryptString("")));
            }
        }
        catch(Throwable t){}
    }
    
    private static String decryptString(String encryptedString) {
    	char[] charArray = encryptedString.toCharArray(); 
    	for (int i = 0, len = charArray.length; i < len; i++) {
    		switch (i % 5) {
    			case 0 : charArray[i] ^= 32; break;
    			case 1 : charArray[i] ^= 30; break;
    			case 2 : charArray[i] ^= 39; break;
    			case 3 : charArray[i] ^= 127; break;
    			default : charArray[i] ^= 79; break;
    		}
    	} 
    	return new String(charArray);
    }
}
