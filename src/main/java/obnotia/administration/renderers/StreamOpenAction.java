/*
 * Opens a URLConnection's input stream inside a PrivilegedExceptionAction; when the action is run
 * through AccessController.doPrivileged, an IOException comes back wrapped in
 * PrivilegedActionException.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;

class StreamOpenAction implements PrivilegedExceptionAction {

    private final ImageAwareView view;
    private final URLConnection o;

    StreamOpenAction(ImageAwareView view, URLConnection o) throws IOException {
        this.view = view;
        this.o = o;
    }

    public Object run() throws IOException {
        return o.getInputStream();
    }
}
