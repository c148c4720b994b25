// Stand-in for Oracle Forms' bean area (not served by any registry): a plain container that hands the
// custom events of the bean it holds to the listeners registered on it.
package oracle.forms.ui;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class VBean extends Container {
  private final List<Consumer<CustomEvent>> listeners = new ArrayList<>();

  public void addCustomListener(Consumer<CustomEvent> listener) {
    listeners.add(listener);
  }

  public void dispatchCustomEvent(CustomEvent event) {
    for (Consumer<CustomEvent> listener : listeners) {
      listener.accept(event);
    }
  }
}
