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

    private final ContainerView document;

    ElementReplacer(ContainerView doc, int o, int l, View[] v)
    {
        document = doc;
        offset = o;
        length = l;
        views = v;
    }

    public void run()
    {
        int skip = RendererDocument.skipChecks;
        document.replace(offset, length, views);

        if (skip == 0)
        {
            if (offset != document.getElement().getElementCount() - 1
                    || !document.relayoutPending)
            {
                return;
            }
        }
        else if (offset == 0)
        {
            return;
        }

        document.relayoutPending = false;
    }
}
