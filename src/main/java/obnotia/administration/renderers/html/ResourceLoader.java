package obnotia.administration.renderers.html;

import java.security.PrivilegedAction;

class ResourceLoader implements PrivilegedAction {
    private final String resourceName;

    ResourceLoader(String resourceName) {
        this.resourceName = resourceName;
    }

    public Object run() {
        Class resourceClass;
        if (RenderFlags.mode == 0) {
            resourceClass = RenderState.resourceClass;
            if (resourceClass == null) {
                resourceClass = RenderState.loadClass(unscramble(""));
                RenderState.resourceClass = resourceClass;
            }
        }
        else resourceClass = RenderState.resourceClass;

        return resourceClass.getResourceAsStream(unscramble("") + resourceName + unscramble(""));
    }

    private static String unscramble(String text) {
        if (text.isEmpty()) return text;
        char[] source = text.toCharArray();
        int length = source.length;
        int i = 0;
        do {
            char mask;
            switch (i % 5) {
                case 0:
                    mask = '^';
                break;
                case 1:
                    mask = 'n';
                break;
                case 2:
                    mask = ':';
                break;
                case 3:
                    mask = '\u0007';
                break;
                default:
                    mask = '7';
            }
            source[i] = (char) (source[i] ^ mask);
            i++;
        } while (i < length);
        return new String(source);
    }
}
