package lanlavia.com;

/**
 * Receives the events of jsnparseFactory's JSON walk: documents, arrays, rows (objects) and their
 * key/value elements. getObject() hands xhttpAsync what the handler built.
 */
public abstract class jsnparseHandler {
	public abstract void startDocument() throws Exception;
	public abstract void endDocument() throws Exception;
	public abstract void startArray() throws Exception;
	public abstract void endArray(String name) throws Exception;
	public abstract void startRow() throws Exception;
	public abstract void endRow(String name) throws Exception;
	public abstract void onElement(String key, String val) throws Exception;
	public abstract Object getObject();
}
