package obnotia.administration.renderers;

import javax.swing.text.View;

// A view told later, on the event thread, that its height changed (PreferenceNotifier).
interface PreferenceView {
  void preferenceChanged(View child, boolean width, boolean height);
}
