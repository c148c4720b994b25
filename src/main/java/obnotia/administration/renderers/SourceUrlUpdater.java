/*
 * Resolves the element's SRC attribute against the document's base URL and passes the result to
 * view.target, marking it changed. A SRC that resolves to the base URL itself is ignored, and any
 * failure, such as a missing SRC or a malformed URL, leaves the target unchanged.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

class SourceUrlUpdater implements Runnable {

    private final ImageView view;

    SourceUrlUpdater(ImageView view) {
        this.view = view;
    }

    public void run() {
        try {
            URL url = new URL(((BaseUrlDocument) view.getElement().getDocument()).getBase(), view.getElement().getAttributes().getAttribute(HTML.Attribute.SRC).toString());
            if (url == null) return;
            if (url.toString().equals(((BaseUrlDocument) view.getElement().getDocument()).getBase().toString())) return;
            view.target.setUrl(url);
            view.target.setUrlChanged(true);
        } catch (Throwable e) {
        }
    }
}
