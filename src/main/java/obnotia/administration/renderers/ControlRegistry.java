package obnotia.administration.renderers;

import java.util.HashMap;
import java.util.Map;

// The texts shown on form controls, by control value.
class ControlRegistry {
  static Map controlTexts = new HashMap();
}
