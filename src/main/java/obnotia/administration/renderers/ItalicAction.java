package obnotia.administration.renderers;

/**
 * Character action for the italic tag; the style sheet's rules for the tag give its look.
 */
class ItalicAction extends FontStyleAction {

	ItalicAction(StyledHtmlReader owner) {
		super(owner);
	}
}
