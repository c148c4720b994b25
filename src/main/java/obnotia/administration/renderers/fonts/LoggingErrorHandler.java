/*
 * SAX error handler that prints warnings and recoverable errors to standard error and lets parsing
 * go on, but rethrows fatal errors to end the parse.
 */
package obnotia.administration.renderers.fonts;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class LoggingErrorHandler implements ErrorHandler {
	public void warning(SAXParseException e) {
		System.err.println(e.getMessage());
	}

	public void error(SAXParseException e) {
		System.err.println(e.getMessage());
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
