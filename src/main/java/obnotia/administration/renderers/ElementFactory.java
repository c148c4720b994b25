package obnotia.administration.renderers;

// Owner of the element entries it builds.
class ElementFactory {
}
