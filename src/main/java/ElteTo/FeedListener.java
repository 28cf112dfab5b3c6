package ElteTo;

/**
 * Receives the events of a feed component.
 */
public interface FeedListener {

	/** The text of an entry's content. */
	void onText(int entry, String text);

	/** An attribute of an element: the element, the entry (-1 for the feed), its name and value. */
	void onAttribute(String element, int entry, String attribute, String value);

	/** An entry begins. */
	void onElementStart(int entry, String element);

	/**
	 * The entry uses the same numbering as onElementStart and onEnd.
	 */
	void onFlag(int entry);

	/**
	 * The entry index here matches the one onElementStart gave.
	 */
	void onBinary(int entry, long timestamp, String formatted, byte[] data);

	/** An entry ends. */
	void onEnd(int entry);

	/** The author of an entry, or of the feed (-1). */
	void onNamed(int entry, String name);

	/** A text element of the feed itself. */
	void onPair(String name, String value);

	void onBooleans(String tag, boolean[] value);

	/** A link: element, href, rel, hreflang, type, and whether it belongs to an entry. */
	void onLink(String tag, String href, String rel, String hreflang, String type, boolean inEntry);

	/** The number of entries read, with the namespace of the feed. */
	void onCount(String namespace, int count, String element);

	/** A text element of an entry. */
	void onTriple(int entry, String name, String value);
}
