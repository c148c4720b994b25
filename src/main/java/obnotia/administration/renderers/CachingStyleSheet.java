package obnotia.administration.renderers;

import java.util.HashMap;

/**
 * Style sheet holding per element caches, keyed by the element's hash code.
 */
public class CachingStyleSheet extends EditorStyleSheet {
    public HashMap styleCache = new HashMap();
    public HashMap ruleCache = new HashMap();
    public HashMap attributeCache = new HashMap();
}
