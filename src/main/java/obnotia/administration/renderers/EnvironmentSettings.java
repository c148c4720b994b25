package obnotia.administration.renderers;

// Settings of the running environment: the runtime version and a shared counter.
public class EnvironmentSettings
{
  public static String versionString = System.getProperty("java.version");
  public static int tally;
}
