/*
 * Uses the same drain-and-repaint logic as RepaintPendingTask: parentless pending views are
 * appended to their box views, and the last view's container is repainted once. The list is
 * cleared whether or not a container was found.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.util.Enumeration;

class RepaintPendingTaskAlt implements Runnable {
    private final HtmlViewFactory factory;

    RepaintPendingTaskAlt(HtmlViewFactory factory) {
        this.factory = factory;
    }

    public void run() {
        int flag = BaseUrlDocument.flowFlag;
        try {
            Enumeration views = factory.pendingViews.elements();
            Container c = null;
            TableBorderView v = null;
            while (views.hasMoreElements()) {
                v = (TableBorderView) views.nextElement();
                if (flag != 0)
                    return;
                // Appending only views with no parent keeps each view from being inserted twice.
                if (v.getParent() == null)
                    v.getBoxView().append(v);
                c = v.getContainer();
                if (flag != 0) {
                    break;
                }
            }
            // A null container means no view was visited, so there is nothing to repaint.
            if (c != null) {
                try {
                    c.repaint();
                } catch (Exception e) {
                }
                factory.pendingViews.removeAllElements();
            } else {
                factory.pendingViews.removeAllElements();
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
