package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths into a JSON document, such as /json/data/name: /json is the document, each step a field;
 * a step over an array goes into each element; [n] is element n counted from 1, and * or [] every
 * element.
 */
final class JsonPath {

	static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonPath() {
	}

	static JsonNode parse(String json) throws SqlException {
		try {
			// Null or empty text reads as JSON null instead of failing, so every later path
			// selects nothing and text gives null.
			return MAPPER.readTree(json == null || json.isEmpty() ? "null" : json);
		} catch (Exception e) {
			throw Exceptions.create(ErrorCategory.HTTP, "The answer is not JSON: {0}", e.getMessage());
		}
	}

	/** The nodes the path selects, in document order. */
	static List<JsonNode> select(JsonNode root, String path) {
		List<JsonNode> nodes = new ArrayList<>();
		nodes.add(root);
		// Leading slashes are dropped and step 0, the document's own name, is skipped:
		// "/json/data/name" gives json, data, name, and the loop starts at data.
		String[] steps = path.replaceAll("^/+", "").split("/");
		for (int s = 1; s < steps.length; s++) {
			String step = steps[s];
			List<JsonNode> next = new ArrayList<>();
			for (JsonNode n : nodes) {
				if (step.equals("*") || step.equals("[]")) {
					n.forEach(next::add);
				} else if (step.matches("\\[\\d+\\]")) {
					// [n] counts from 1, so [1] is index 0; [0] or a number past the end selects
					// nothing.
					JsonNode e = n.get(Integer.parseInt(step.substring(1, step.length() - 1)) - 1);
					if (e != null) {
						next.add(e);
					}
				} else if (n.isArray()) {
					for (JsonNode e : n) {
						if (e.has(step)) {
							next.add(e.get(step));
						}
					}
				} else if (n.has(step)) {
					next.add(n.get(step));
				}
			}
			// Once a step selects nothing, every later step selects nothing too.
			nodes = next;
		}
		return nodes;
	}

	/** A node as text: a value's text, a container's JSON, null for JSON null. */
	static String text(JsonNode n) {
		return n == null || n.isNull() || n.isMissingNode() ? null : n.isValueNode() ? n.asText() : n.toString();
	}
}
