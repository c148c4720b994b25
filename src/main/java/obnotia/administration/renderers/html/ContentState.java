/*
 * Advances one element at a time through a DTD content model, keeping the remaining work as a
 * chain of states, each a model plus the state that follows it. advance rewrites the model by its
 * type. A sequence becomes a chain of its parts, and a choice or optional part commits to the
 * alternative whose first set holds the element. A repeat queues itself again, and '&' takes a
 * matching member and leaves the others as a smaller '&'. canTerminate walks the chain to check
 * that every pending model may match nothing.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.Element;

// Where an element's content stands against its ContentModel: the model still to match, then what follows it.
// A state with no model has matched everything; advance gives null for an element the model does not allow.
final class ContentState{
  private final ContentModel model;
  private final ContentState next;

  ContentState(ContentModel model){
    this(model, null);
  }

  private ContentState(ContentModel model, ContentState next){
    this.model = model;
    this.next = next;
  }

  public ContentModel getModel(){
    return model;
  }

  public Element expectedElement(){
    return (model == null || model.empty()) ? null : model.first();
  }

  public boolean canTerminate(){
    for (ContentState s = this; s != null; s = s.next)
      if (s.model != null && !s.model.empty()) return false;
    return true;
  }

  public ContentState advance(Element elem){
    if (model == null) return null;
    // Type 0 means content is an Element; for any other type, content is the first child model and
    // siblings are linked through next.
    ContentModel part = model.type == 0 ? null : (ContentModel)model.content;
    switch (model.type){
      case 0:
        if (model.content != elem) return null;
        // A matched leaf returns the continuation, or a finished state when none is left, so a
        // null result always means rejection.
        return next != null ? next : new ContentState(null);
      case ',':
        return sequence(part, next).advance(elem);
      case '|':
        for (; part != null; part = part.next)
          if (part.first(elem)) return new ContentState(part, next).advance(elem);
        break;
      case '&':
        for (ContentModel c = part; c != null; c = c.next){
          if (!c.first(elem)) continue;
          ContentModel others = null;
          for (ContentModel o = part; o != null; o = o.next)
            if (o != c) others = new ContentModel(o.type, o.content, others);
          ContentState rest = others == null ? next : new ContentState(new ContentModel('&', others), next);
          return new ContentState(c, rest).advance(elem);
        }
        break;
      case '?':
        if (part.first(elem)) return new ContentState(part, next).advance(elem);
        break;
      case '*':
        // '*' puts itself after the part, so the same state can match the part again.
        if (part.first(elem)) return new ContentState(part, this).advance(elem);
        break;
      case '+':
        if (part.first(elem))
          return new ContentState(part, new ContentState(new ContentModel('*', part), next)).advance(elem);
        break;
    }
    // A model that may match nothing lets the element be tried against what follows it.
    return (model.empty() && next != null) ? next.advance(elem) : null;
  }

  private static ContentState sequence(ContentModel first, ContentState tail){
    return first == null ? tail : new ContentState(first, sequence(first.next, tail));
  }
}
