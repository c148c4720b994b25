/*
 * Blocks the calling thread until AWT finishes loading one image, registering it under a new id
 * with a fresh MediaTracker kept in static fields of ImageAwareView.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.awt.MediaTracker;

class ImageTrackerTask implements Runnable {

    private final Image img;
    private final ImageAwareView view;

    ImageTrackerTask(ImageAwareView view, Image img) {
        this.view = view;
        this.img = img;
    }

    public void run() {
        try {
            ImageAwareView.trackerId++;
            ImageAwareView.mediaTracker = new MediaTracker(view.getContainer());
            ImageAwareView.mediaTracker.addImage(img, ImageAwareView.trackerId);
            // tracking is set before waiting, so it is already true while the load is still in
            // progress.
            view.tracking = true;
            ImageAwareView.mediaTracker.checkAll(true);
            ImageAwareView.mediaTracker.waitForAll();
        } catch (Throwable e) {
        }
    }
}
