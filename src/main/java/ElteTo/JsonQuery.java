package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.List;

/**
 * Reads values out of a JSON document by path: load the text, select a path, then read the first
 * node it selects.
 */
public class JsonQuery {

	private String options;
	private JsonNode root;
	/**
	 * Empty until a path is selected; load clears it, so an earlier selection never reads from a
	 * new document.
	 */
	private List<JsonNode> selected = List.of();

	/** Options in Name=Value form; kept as given. */
	public void setOptions(String options) {
		this.options = options;
	}

	public void load(String json) throws SqlException {
		root = JsonPath.parse(json);
		selected = List.of();
	}

	public void select(String path) {
		// Before any load every path selects nothing.
		selected = root == null ? List.of() : JsonPath.select(root, path);
	}

	/** The same as select. */
	public void setPath(String path) {
		select(path);
	}

	/** The first selected node's text; null when the path selects nothing. */
	public String getValue() {
		return selected.isEmpty() ? null : JsonPath.text(selected.get(0));
	}

	/** The same as getValue. */
	public String getText() {
		return getValue();
	}

	/** The first selected node as JSON text. */
	public String getContent() {
		// Unlike getValue, a string keeps its quotes and JSON null gives the text null.
		return selected.isEmpty() ? null : selected.get(0).toString();
	}
}
