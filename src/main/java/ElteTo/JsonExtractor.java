package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads rows out of a JSON answer: each element at a root path is a row of its fields (nested
 * fields as parent.child, arrays of values joined by commas); a column path adds a named value,
 * read from the row's element, or from the element around it that the two paths share; a root path
 * under another gives, in each element of that one, a row of each of its elements; the mappings
 * add values of the whole answer to every row that has no value of that name of its own.
 */
public class JsonExtractor implements ResultExtractor {

	/** How values are read; the handlers set mode 1, values as text. */
	public static class Settings {
		int mode;

		public void setMode(int mode) {
			this.mode = mode;
		}
	}

	public final Settings settings = new Settings();
	/** Path of the answer to the name it is given in each row. */
	public final Map<String, String> mappings = new LinkedHashMap<>();
	protected final boolean paged;

	/** The context is the one the request runs in; paged marks an answer read page by page. */
	public JsonExtractor(WorkflowContext context, boolean paged) {
		this.paged = paged;
	}

	/** Ready to read once its settings and mappings are set. */
	public void initialize() {
	}

	@Override
	public List<DataRow> extract(HttpExecutor response, OpSettings request) throws SqlException {
		// The body is read as UTF-8 whatever the answer declares.
		JsonNode root = JsonPath.parse(new String(response.getBody(), StandardCharsets.UTF_8));
		List<DataRow> rows = new ArrayList<>();
		List<String> roots = request.rootPaths.isEmpty() ? List.of("/json") : request.rootPaths;
		for (String rootPath : roots) {
			// Roots are compared without outer slashes: /json/data/ and json/data are the same.
			String path = rootPath.replaceAll("^/+|/+$", "");
			List<String> nested = new ArrayList<>();
			boolean under = false;
			for (String other : roots) {
				String o = other.replaceAll("^/+|/+$", "");
				if (o.startsWith(path + "/")) {
					// E.g. roots /json/data and /json/data/items: data gets items as nested, and
					// items, being under data, makes no rows of its own.
					nested.add(o.substring(path.length() + 1));
				}
				under |= path.startsWith(o + "/");
			}
			if (!under) {
				// Step 0 is json, the answer itself, so the walk starts at step 1 with the answer
				// as the first ancestor.
				collect(root, path.split("/"), 1, new ArrayList<>(List.of(root)), request, rows, nested);
			}
		}
		for (Map.Entry<String, String> m : mappings.entrySet()) {
			List<JsonNode> found = JsonPath.select(root, m.getKey());
			String value = found.isEmpty() ? null : JsonPath.text(found.get(0));
			for (DataRow row : rows) {
				// A row's own value of the name wins over the mapping; a path that finds nothing
				// sets nothing.
				if (value != null && row.get(m.getValue()) == null) {
					row.set(m.getValue(), value);
				}
			}
		}
		return rows;
	}

	/**
	 * Walks the root path; ancestors holds the node at each step reached. A root path under this
	 * one (nested, relative) makes a row of each of its elements in the element, with the
	 * element's fields and its own as relative.path.field.
	 */
	private void collect(JsonNode node, String[] steps, int step, List<JsonNode> ancestors, OpSettings request, List<DataRow> rows, List<String> nested) {
		// A missing step, where get gives null, or a JSON null ends the walk with no row.
		if (node == null || node.isNull()) {
			return;
		}
		if (node.isArray()) {
			for (JsonNode e : node) {
				List<JsonNode> a = new ArrayList<>(ancestors);
				// Ancestors hold array elements, never arrays: the element takes the array's place
				// at the same step.
				a.set(a.size() - 1, e);
				collect(e, steps, step, a, request, rows, nested);
			}
			return;
		}
		if (step == steps.length) {
			List<DataRow> made = new ArrayList<>();
			for (String inner : nested) {
				for (JsonNode found : JsonPath.select(node, "/json/" + inner)) {
					// A nested path that finds an array makes one row of each of its elements.
					for (JsonNode e : found.isArray() ? found : List.of(found)) {
						DataRow row = new DataRow();
						// A nested row's fields are named by its path with dots, e.g. items.name.
						flatten(e, inner.replace('/', '.'), row);
						made.add(row);
					}
				}
			}
			if (made.isEmpty()) {
				// Without nested rows the element makes one row of its own.
				made.add(new DataRow());
			}
			for (DataRow row : made) {
				// The element's fields are added after a nested row's own, so on a clash the
				// element's value wins.
				flatten(node, "", row);
				for (Map.Entry<String, String> c : request.columnPaths.entrySet()) {
					// Column values come last and win over fields of the same name.
					row.set(c.getKey(), columnValue(c.getValue(), steps, ancestors));
				}
				rows.add(row);
			}
			return;
		}
		List<JsonNode> a = new ArrayList<>(ancestors);
		a.add(node.get(steps[step]));
		collect(node.get(steps[step]), steps, step + 1, a, request, rows, nested);
	}

	private static String columnValue(String path, String[] rootSteps, List<JsonNode> ancestors) {
		String[] steps = path.replaceAll("^/+|/+$", "").split("/");
		int shared = 0;
		// E.g. root /json/data: column /json/data/id shares 2 steps and reads /json/id from the
		// data element; /json/count shares 1 and reads from the whole answer; /json/meta/total
		// parts at meta.
		while (shared < steps.length - 1 && shared < rootSteps.length && steps[shared].equals(rootSteps[shared])) {
			shared++;
		}
		if (shared < rootSteps.length && shared < steps.length - 1) {
			// the path leaves the row's own ancestors: it names a value of another branch
			return null;
		}
		StringBuilder rest = new StringBuilder("/json");
		for (int i = shared; i < steps.length; i++) {
			rest.append('/').append(steps[i]);
		}
		// ancestors.get(k) is the node after k steps, 0 being the answer itself.
		List<JsonNode> found = JsonPath.select(ancestors.get(shared - 1), rest.toString());
		return found.isEmpty() ? null : JsonPath.text(found.get(0));
	}

	private static void flatten(JsonNode node, String prefix, DataRow row) {
		if (!node.isObject()) {
			// A value that is not an object, such as an element of an array of strings, goes under
			// the name value.
			row.set(prefix.isEmpty() ? "value" : prefix, JsonPath.text(node));
			return;
		}
		for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> f = it.next();
			String name = prefix.isEmpty() ? f.getKey() : prefix + "." + f.getKey();
			JsonNode v = f.getValue();
			// A nested object adds its fields as parent.child: {"a":{"b":1}} gives a.b.
			if (v.isObject()) {
				flatten(v, name, row);
			} else if (v.isArray() && v.size() > 0 && v.get(0).isValueNode()) {
				List<String> items = new ArrayList<>();
				v.forEach(e -> items.add(e.asText()));
				row.set(name, String.join(",", items));
			} else {
				// Anything else, an empty array or an array of objects included, goes in as
				// JsonPath.text gives it.
				row.set(name, JsonPath.text(v));
			}
		}
	}
}
