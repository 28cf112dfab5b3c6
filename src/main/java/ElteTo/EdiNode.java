package ElteTo;

/**
 * A node of an EDI document tree: root, segment, text, loop, group, element or empty (types 0 to
 * 6), with the definition that describes it or its text.
 */
class EdiNode extends TreeNodeBase {

	/**
	 * Set once by each subclass: 0 root, 1 segment, 2 text, 3 loop, 4 group, 5 element, 6 empty.
	 */
	public final int nodeType;
	public final EdiDescription description;
	public final String text;

	EdiNode(int nodeType, EdiDescription description, String text) {
		this.nodeType = nodeType;
		this.description = description;
		this.text = text;
	}
}
