package ElteTo;

import java.util.Vector;

/**
 * A node of a JSON document read whole: its name, its children (fields of an object, items of an
 * array) and, for a value, its JSON text (a string with its quotes, null as null).
 */
public class JsonTreeNode {

	private final String name;
	private final String value;
	/**
	 * getChildren hands out this Vector itself; adding to it adds children to the node.
	 */
	private final Vector<JsonTreeNode> children = new Vector<>();

	public JsonTreeNode(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Vector<JsonTreeNode> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}
}
