package obnotia.administration.renderers;

// Lets package code reach a private constructor.
class AccessTag {
}
