package obnotia.administration.renderers.html;

import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.Element;

// The state of an element's content model, adapted from the JDK's package-private ContentModelState.
final class ContentState {
  ContentModel model;
  long value;
  ContentState next;

  ContentState(ContentModel model) {
    this(model, null, 0);
  }

  ContentState(Object content, ContentState next) {
    this(content, next, 0);
  }

  ContentState(Object content, ContentState next, long value) {
    this.model = (ContentModel)content;
    this.next = next;
    this.value = value;
  }

  ContentModel getModel() {
    ContentModel m = model;
    for (int i = 0; i < value; i++) {
      if (m.next != null) {
        m = m.next;
      } else {
        return null;
      }
    }
    return m;
  }

  boolean canTerminate() {
    switch (model.type) {
     case '+':
      if ((value == 0) && !(model).empty()) {
        return false;
      }
     case '*':
     case '?':
      return (next == null) || next.canTerminate();

     case '|':
      for (ContentModel m = (ContentModel)model.content ; m != null ; m = m.next) {
        if (m.empty()) {
          return (next == null) || next.canTerminate();
        }
      }
      return false;

     case '&': {
      ContentModel m = (ContentModel)model.content;

      for (int i = 0 ; m != null ; i++, m = m.next) {
        if ((value & (1L << i)) == 0) {
          if (!m.empty()) {
            return false;
          }
        }
      }
      return (next == null) || next.canTerminate();
     }

     case ',': {
      ContentModel m = (ContentModel)model.content;
      for (int i = 0 ; i < value ; i++, m = m.next);

      for (; (m != null) && m.empty() ; m = m.next);
      if (m != null) {
        return false;
      }
      return (next == null) || next.canTerminate();
     }

    default:
     return false;
    }
  }

  Element expectedElement() {
    switch (model.type) {
     case '*':
     case '?':
     case '|':
     case '&':
      return null;

     case '+':
      return model.first();

     case ',': {
       ContentModel m = (ContentModel)model.content;
       for (int i = 0 ; i < value ; i++, m = m.next);
       return m.first();
     }

     default:
      return model.first();
    }
  }

  ContentState advance(Object token) {
    switch (model.type) {
     case '+':
      if (model.first(token)) {
        return new ContentState(model.content,
            new ContentState(model, next, value + 1)).advance(token);
      }
      if (value != 0) {
        if (next != null) {
          return next.advance(token);
        } else {
          return null;
        }
      }
      break;

     case '*':
      if (model.first(token)) {
        return new ContentState(model.content, this).advance(token);
      }
      if (next != null) {
        return next.advance(token);
      } else {
        return null;
      }

     case '?':
      if (model.first(token)) {
        return new ContentState(model.content, next).advance(token);
      }
      if (next != null) {
        return next.advance(token);
      } else {
        return null;
      }

     case '|':
      for (ContentModel m = (ContentModel)model.content ; m != null ; m = m.next) {
        if (m.first(token)) {
          return new ContentState(m, next).advance(token);
        }
      }
      break;

     case ',': {
      ContentModel m = (ContentModel)model.content;
      for (int i = 0 ; i < value ; i++, m = m.next);

      if (m.first(token) || m.empty()) {
        if (m.next == null) {
          return new ContentState(m, next).advance(token);
        } else {
          return new ContentState(m,
              new ContentState(model, next, value + 1)).advance(token);
        }
      }
      break;
     }

     case '&': {
      ContentModel m = (ContentModel)model.content;
      boolean complete = true;

      for (int i = 0 ; m != null ; i++, m = m.next) {
        if ((value & (1L << i)) == 0) {
          if (m.first(token)) {
            return new ContentState(m,
                new ContentState(model, next, value | (1L << i))).advance(token);
          }
          if (!m.empty()) {
            complete = false;
          }
        }
      }
      if (complete) {
        if (next != null) {
          return next.advance(token);
        } else {
          return null;
        }
      }
      break;
     }

     default:
      if (model.content == token) {
        if (next == null && (token instanceof Element) &&
          ((Element)token).content != null) {
          return new ContentState(((Element)token).content);
        }
        return next;
      }

    }

    return null;
  }
}

