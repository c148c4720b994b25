package obnotia.administration.renderers;

// the tag names found in the text, kept with the registry's flags
public class WordRegistry extends PropertyRegistry {

    public static void register(String name, boolean flag) {
        putFlag(name, flag);
    }
}
