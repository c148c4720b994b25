/*
 * When run, calls preferenceChanged on the held view with a null child, false, then true.
 */
package obnotia.administration.renderers;

class PreferenceNotifier implements Runnable
{
    private final PreferenceView view;

    PreferenceNotifier(PreferenceView view)
    {
        this.view = view;
    }

    public void run()
    {
        view.preferenceChanged(null, false, true);
    }
}
