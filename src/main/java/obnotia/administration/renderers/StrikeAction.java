package obnotia.administration.renderers;

/**
 * Character action for the strike tag; the style sheet's rules for the tag give its look.
 */
class StrikeAction extends FontStyleAction {

	StrikeAction(StyledHtmlReader owner) {
		super(owner);
	}
}
