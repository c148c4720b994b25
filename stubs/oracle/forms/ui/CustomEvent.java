// Stand-in for Oracle Forms' custom event (not served by any registry): an event that keeps its name.
package oracle.forms.ui;

import java.util.EventObject;

public class CustomEvent extends EventObject {
  private final String name;

  public CustomEvent(Object source, String name) {
    super(source);
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
