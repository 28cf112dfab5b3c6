package ElteTo;

import com.fasterxml.jackson.core.JsonToken;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON answer token by token into rows of values by path: each value under the row path
 * goes to the row being built under its path (as the parser reads it: rebased under its path
 * prefix), and every value is kept
 * in properties under that path; a row ends where an element of the row path begins. Subclasses
 * see each token (onToken) and each property name (onPropertyName).
 */
public abstract class JsonTokenHandler {

	/** The names of the fields down to the token read. */
	protected static class PathStack {
		private final List<String> names = new ArrayList<>();
		/**
		 * The field name read whose value has not yet been opened or read.
		 */
		private String pending;

		/** The path down to the depth: /json, the names of the containers' fields, and at the depth read the field being read. */
		public String pathOf(int depth) {
			StringBuilder path = new StringBuilder("/json");
			for (int i = 0; i < Math.min(depth, names.size()); i++) {
				// The root and array elements are opened with no pending name; they add no step,
				// so all elements of an array share one path.
				if (names.get(i) != null) {
					path.append('/').append(names.get(i));
				}
			}
			// The pending name counts only at the innermost depth. With names [null, "data", null]
			// and pending "name", depth 3 gives /json/data/name.
			if (depth >= names.size() && pending != null) {
				path.append('/').append(pending);
			}
			return path.toString();
		}

		void open() {
			names.add(pending);
			// Cleared so the field name is not also taken by the first element inside the
			// container.
			pending = null;
		}

		void close() {
			names.remove(names.size() - 1);
			pending = null;
		}
	}

	protected final WorkflowContext context;
	protected final JsonDocumentParser parser;
	protected final PathStack pathStack = new PathStack();
	/** The depth of the token read. */
	protected int position;
	protected final Map<String, Object> properties = new HashMap<>();
	protected Exception error;
	private String rowPath;

	public JsonTokenHandler(WorkflowContext context) throws SqlException {
		this.context = context;
		this.parser = new JsonDocumentParser(this, context);
	}

	/** Reads the answer; the rows end where elements at rowPath begin. */
	public List<DataRow> read(String json, String rowPath) throws SqlException {
		this.rowPath = rowPath;
		parser.parse(json);
		// An error kept during the parse is thrown once it returns, and no rows are given.
		if (error != null) {
			throw Exceptions.wrap(error);
		}
		return parser.getRows();
	}

	void token(JsonToken token, String name, String text) throws SqlException {
		if (token == JsonToken.FIELD_NAME) {
			pathStack.pending = name;
			onPropertyName(name);
			return;
		}
		if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
			// Tested before open, so the path is that of the object itself; only objects start
			// rows, and the row built so far is flushed first.
			if (token == JsonToken.START_OBJECT && parser.rebase(pathStack.pathOf(position)).equals(rowPath)) {
				parser.flush();
				beginNodes();
			}
			onToken(token == JsonToken.START_OBJECT ? "{" : "[");
			pathStack.open();
			// open comes before the increment and close before the decrement, so names.size()
			// always equals position.
			position++;
			return;
		}
		if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
			pathStack.close();
			position--;
			// Reported after close, at the parent's depth.
			onToken(token == JsonToken.END_OBJECT ? "}" : "]");
			return;
		}
		String path = parser.rebase(pathStack.pathOf(position));
		// JSON null is kept as Java null; other scalars keep the parser's text.
		String value = token == JsonToken.VALUE_NULL ? null : text;
		// Every value is kept, even outside the row path; values at the same path, such as one
		// field in each array element, overwrite, leaving the last.
		properties.put(path, value);
		// The added slash keeps /json/data from matching /json/database. With no row path every
		// value goes to the rows.
		if (rowPath == null || path.startsWith(rowPath + "/")) {
			parser.addValue(path, value, context);
		}
		onToken(value == null ? "null" : value);
	}

	public void onToken(String value) {
	}

	protected void onPropertyName(String propertyName) throws SqlException {
	}

	/** Where a row of the row path begins. */
	protected void beginNodes() {
	}
}
