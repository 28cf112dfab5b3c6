package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

/**
 * A node of a parsed JSON document: an array to index, an object to read fields of, or a value.
 */
class JsonArray {

	private final JsonNode node;

	JsonArray() {
		this(MissingNode.getInstance());
	}

	JsonArray(JsonNode node) {
		this.node = node;
	}

	/** The number of elements of an array; 0 for anything else. */
	public int size() {
		return node.isArray() ? node.size() : 0;
	}

	public JsonArray get(int i) {
		// path never gives null: an index out of range, or any node that is not an array, gives a
		// missing node, which reads as "".
		return new JsonArray(node.path(i));
	}

	public JsonArray getField(String name) {
		return new JsonArray(node.path(name));
	}

	/** The value as text; "" when missing. */
	public String asString() {
		// JSON null reads as "" like a missing node; asText of an object or array also gives "".
		return node.isMissingNode() || node.isNull() ? "" : node.asText();
	}
}
