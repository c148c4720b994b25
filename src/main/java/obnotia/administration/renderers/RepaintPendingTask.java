/*
 * Drains the factory's pendingViews list. Each TableBorderView without a parent is appended to its
 * box view, then the container of the last view visited is repainted once and the list is cleared.
 * An empty list leaves container null, so the list is just cleared.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.util.Enumeration;

class RepaintPendingTask implements Runnable {
    private final HtmlViewFactory factory;

    RepaintPendingTask(HtmlViewFactory factory) {
        this.factory = factory;
    }

    public void run() {
        int flag = BaseUrlDocument.flowFlag;
        try {
            Enumeration enumeration = factory.pendingViews.elements();
            Container container = null;
            TableBorderView tableBorderView = null;
            while (enumeration.hasMoreElements()) {
                tableBorderView = (TableBorderView) enumeration.nextElement();
                if (flag != 0)
                    return;
                // Only parentless views are appended, so a view already in the tree is not
                // appended again.
                if (tableBorderView.getParent() == null)
                    tableBorderView.getBoxView().append(tableBorderView);
                // Only the last view's container survives the loop, so views in other containers
                // are not repainted by this task.
                container = tableBorderView.getContainer();
                if (flag != 0)
                    break;
            }
            if (container == null) {
                factory.pendingViews.removeAllElements();
                return;
            }
            try {
                container.repaint();
            } catch (Exception e) {
            }
            // If the loop throws, the catch below prints the trace and the list keeps its
            // elements.
            factory.pendingViews.removeAllElements();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
