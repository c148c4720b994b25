package obnotia.administration.renderers;

// The text layout that reads a view's runs through a ViewRunIterator.
class ViewContext {
}
