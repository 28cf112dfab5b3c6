package ElteTo;

/**
 * Receives the parse events of an XML document.
 */
public interface DocumentHandler {

	void onComment(String text);

	void onText(String text);

	/** An element begins: local name, qualified name, namespace URI, and whether it is empty. */
	void onStartElement(String name, String qName, String uri, boolean empty);

	void onCData(String text);

	/**
	 * code is the line number of the parse error, or 0 when there is none.
	 */
	void onError(int code, String message);

	/** The attributes of the element that began, as name=value. */
	void onAttributes(String element, String[] attributes);

	/**
	 * Text made only of whitespace, which is not kept as a node.
	 */
	void onWhitespace(String text);

	void onEntity(String name);

	void onDoctype(String name);

	void onInstruction(String target, String data);

	/** An element ends: local name, namespace URI, qualified name, and whether it was empty. */
	void onEndElement(String name, String uri, String qName, boolean empty);

	void onNamespace(String prefix, String uri);
}
