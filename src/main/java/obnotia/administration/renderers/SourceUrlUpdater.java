package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

class SourceUrlUpdater implements Runnable {

    private final ImageView v;

    SourceUrlUpdater(ImageView v) {
        this.v = v;
    }

    public void run() {
        try {
            URL sUrl = new URL(((BaseUrlDocument) v.getElement().getDocument()).getBase(), v.getElement().getAttributes().getAttribute(HTML.Attribute.SRC).toString());
            if (sUrl == null) return;
            if (sUrl.toString().equals(((BaseUrlDocument) v.getElement().getDocument()).getBase().toString())) return;
            v.target.setUrl(sUrl);
            v.target.setUrlChanged(true);
        } catch (Throwable e) {
        }
    }
}
