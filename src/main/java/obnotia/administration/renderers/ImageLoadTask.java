/*
 * Resolves an image view's SRC attribute against its document's base URL and hands the result to
 * the view's imageLoader.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

class ImageLoadTask implements Runnable {

        /** View that owns the image */
        private final ImageView2 owner;

        ImageLoadTask(final ImageView2 view) {
            this.owner = view;
        }

        /** Resolves the SRC attribute against the document base and passes it to the view. */
        public void run() {
            try {
                // Needs a BaseUrlDocument and a SRC attribute. A failed cast, a missing attribute
                // or a malformed URL is swallowed by the catch, so no load starts.
                URL url = new URL(
                    ((BaseUrlDocument) this.owner.getElement().getDocument()).getBase(),
                    this.owner.getElement().getAttributes().getAttribute(HTML.Attribute.SRC).toString()
                );

                // A SRC resolving to the base URL itself leaves the loader untouched.
                if (url == null || url.toString().equals(((BaseUrlDocument) this.owner.getElement().getDocument()).getBase().toString())) {
                    return;
                }
                
                // Sets the URL before raising the loading flag.
                this.owner.imageLoader.setUrl(url);
                this.owner.imageLoader.setLoading(true);
              
                
            }
            catch (Throwable e) {
                // ignored
            }
        }
    }
