/*
 * Carries one replace request for a ContainerView so it can run later as a Runnable, and clears
 * the view's relayoutPending flag after the right replacement.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

/**
 * Runnable implementation which, when run, replaces the specified views; this
 * is used to run asynchronously.
 */
class ElementReplacer implements Runnable
{
    private final int offset;

    private final int length;

    private final View[] views;

    private final ContainerView view;

    ElementReplacer(ContainerView view, int offset, int length, View[] views)
    {
        this.view = view;
        this.offset = offset;
        this.length = length;
        this.views = views;
    }

    public void run()
    {
        // When skipChecks is 0, the flag is cleared only if offset is the last child index and a
        // relayout is pending, for example offset 3 with four children; when it is nonzero, any
        // offset other than 0 clears it.
        int skip = RendererDocument.skipChecks;
        view.replace(offset, length, views);

        if (skip == 0)
        {
            if (offset != view.getElement().getElementCount() - 1
                    || !view.relayoutPending)
            {
                return;
            }
        }
        else if (offset == 0)
        {
            return;
        }

        view.relayoutPending = false;
    }
}
