package obnotia.administration.renderers;

/**
 * Character action for the underline tag; the style sheet's rules for the tag give its look.
 */
class UnderlineAction extends FontStyleAction {

	UnderlineAction(StyledHtmlReader owner) {
		super(owner);
	}
}
