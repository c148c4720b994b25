/*
 * SAX error handler that ignores warnings but rethrows both recoverable and fatal errors, so any
 * reported error ends the parse.
 */
package obnotia.administration.renderers.fonts;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ParseErrorHandler implements ErrorHandler {
	public void warning(SAXParseException e) {
	}

	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
