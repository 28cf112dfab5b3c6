package ElteTo;

/**
 * An attribute of a parsed XML document: its name, its kind (attribute or namespace) and its value.
 */
class NodeAttribute extends DocumentNode {

	/**
	 * Adds no state of its own; name, kind and value all go to DocumentNode.
	 */
	NodeAttribute(String name, String kind, String value) {
		super(name, kind, value);
	}
}
