/*
 * Each put walks its path from the root, creating objects and padding arrays as it goes, and sets
 * one leaf, so values from many calls merge into the one tree kept in root; toString renders it,
 * indented when asked.
 */
package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds a JSON document from values put at paths such as /json/parts[0]/number or /json[1]/id: a
 * step name[i] is element i (from 0) of an array field; /json[i] makes the document an array.
 */
public class JsonBuilder {

	private JsonNode root;
	private boolean indented;

	public void setIndented(boolean indented) {
		this.indented = indented;
	}

	public void put(String path, String value) {
		put(path, value, JsonValueType.STRING);
	}

	public void put(String path, String value, JsonValueType type) {
		// Leading slashes are dropped; the name of the first step is never used, only whether it
		// has an index.
		String[] steps = path.replaceAll("^/+", "").split("/");
		JsonNode node = null;
		for (int s = 0; s < steps.length; s++) {
			String step = steps[s];
			int bracket = step.indexOf('[');
			String name = bracket < 0 ? step : step.substring(0, bracket);
			int index = bracket < 0 ? -1 : Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
			boolean last = s == steps.length - 1;
			if (s == 0) {
				// The first put fixes the root's kind; later paths must use the same form, because
				// an indexed first step casts root to an array.
				if (root == null) {
					root = index < 0 ? JsonNodeFactory.instance.objectNode() : JsonNodeFactory.instance.arrayNode();
				}
				node = index < 0 ? root : element((ArrayNode) root, index);
				// A path with a single step, such as /json, only creates the root and sets no
				// value.
				continue;
			}
			// Every step between the first and the last is an object, reached by name or as an
			// array element.
			ObjectNode obj = (ObjectNode) node;
			if (index < 0) {
				if (last) {
					if (type == JsonValueType.NUMBER) {
						// A NUMBER value is parsed as a BigDecimal, so text that is not a number
						// throws.
						obj.put(name, new java.math.BigDecimal(value));
					} else {
						obj.put(name, value);
					}
					return;
				}
				node = obj.has(name) ? obj.get(name) : obj.putObject(name);
			} else {
				ArrayNode array = obj.has(name) ? (ArrayNode) obj.get(name) : obj.putArray(name);
				node = element(array, index);
			}
		}
	}

	private static JsonNode element(ArrayNode array, int index) {
		// Pads with empty objects up to the index: index 2 on an empty array adds three objects
		// and returns the third.
		while (array.size() <= index) {
			array.addObject();
		}
		return array.get(index);
	}

	@Override
	public String toString() {
		// Nothing put yet gives an empty string rather than JSON text.
		if (root == null) {
			return "";
		}
		return indented ? root.toPrettyString() : root.toString();
	}
}
