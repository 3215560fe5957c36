package lanlavia.com;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler for xhttpAsync's XML requests; getObject() hands over what the parse built.
 */
public abstract class xmlparseHandler extends DefaultHandler {
	/**
	 * Returns Object, so the caller has to know which subclass built the result and cast it.
	 */
	public abstract Object getObject();
}
