package ElteTo;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text: whole, into a tree of JsonTreeNode (setBuildDom; the root is named json), or
 * token by token for a JsonTokenHandler, whose values it gathers into rows: addValue puts a value
 * in the row being built under its path, flush ends the row. With a path prefix, a path is read
 * from its last step the prefix ends with, as though it were under the prefix.
 */
public class JsonDocumentParser {

	private final JsonTokenHandler handler;
	private boolean buildDom;
	private boolean lenient;
	private String pathPrefix;
	private JsonTreeNode root;
	private DataRow row = new DataRow();
	private final List<DataRow> rows = new ArrayList<>();

	/** A parser for the handler (null when the document is read whole). */
	public JsonDocumentParser(JsonTokenHandler handler, Object owner) {
		this.handler = handler;
	}

	public void setBuildDom(boolean buildDom) {
		this.buildDom = buildDom;
	}

	/** Comments, quotes of either kind and names without quotes are allowed. */
	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	public void setPathPrefix(String pathPrefix) {
		this.pathPrefix = pathPrefix;
	}

	/** The path as read under the path prefix. */
	String rebase(String path) {
		if (pathPrefix == null) {
			return path;
		}
		// E.g. prefix /json/data and path /json/x/data/name: the last "/data/" is at 7, the rest
		// from 12 is /name, giving /json/data/name. A path without /data/ stays as it is.
		int at = path.lastIndexOf(pathPrefix.substring(pathPrefix.lastIndexOf('/')) + "/");
		return at < 0 ? path : pathPrefix + path.substring(at + pathPrefix.length() - pathPrefix.lastIndexOf('/'));
	}

	public void parse(String json) throws SqlException {
		// With lenient false all three extensions stay off, and such input fails as a parse error.
		JsonFactory factory = JsonFactory.builder().configure(JsonReadFeature.ALLOW_JAVA_COMMENTS, lenient)
				.configure(JsonReadFeature.ALLOW_SINGLE_QUOTES, lenient).configure(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, lenient).build();
		try (JsonParser p = factory.createParser(json)) {
			if (buildDom) {
				root = new JsonTreeNode("json", null);
				p.nextToken();
				fill(root, JsonPath.parse(json));
				// The tree mode returns here, so no row is flushed.
				return;
			}
			for (JsonToken t = p.nextToken(); t != null; t = p.nextToken()) {
				// Every token goes to the handler with its field name, null where there is none,
				// and its text.
				handler.token(t, p.currentName(), p.getText());
			}
		} catch (IOException e) {
			// Malformed JSON and read errors both come out as SqlException.
			throw Exceptions.wrap(e);
		}
		// The row still open at the end is added, so a document need not end with a flush.
		flush();
	}

	private static void fill(JsonTreeNode node, com.fasterxml.jackson.databind.JsonNode json) {
		if (json.isObject()) {
			for (Iterator<Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> it = json.fields(); it.hasNext();) {
				Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> f = it.next();
				// A value keeps its JSON text, quotes included: the string abc is stored with its
				// quotes, 12 as 12; objects and arrays get null.
				JsonTreeNode child = new JsonTreeNode(f.getKey(), f.getValue().isContainerNode() ? null : f.getValue().toString());
				fill(child, f.getValue());
				node.getChildren().add(child);
			}
		} else if (json.isArray()) {
			for (com.fasterxml.jackson.databind.JsonNode item : json) {
				// Array elements take the array's name, so the elements of ids become children
				// named ids.
				JsonTreeNode child = new JsonTreeNode(node.getName(), item.isContainerNode() ? null : item.toString());
				fill(child, item);
				node.getChildren().add(child);
			}
		}
	}

	/** The node at the path: / is the root. */
	public JsonTreeNode getNode(String path) {
		JsonTreeNode node = root;
		for (String step : path.split("/")) {
			// Empty steps are skipped, so "/" and "" give the root and "//a" is "/a"; a missing
			// step gives null from then on.
			if (!step.isEmpty() && node != null) {
				// The first child of the name wins, which for an array is its first element.
				node = node.getChildren().stream().filter(c -> c.getName().equals(step)).findFirst().orElse(null);
			}
		}
		return node;
	}

	/** Puts the value in the row being built under the path. */
	public void addValue(String path, String value, WorkflowContext context) {
		// A path set twice in one row keeps the later value.
		row.set(path, value);
	}

	/** Ends the row being built, when it holds anything. */
	public void flush() {
		// An empty row is never added, so two flushes in a row add one row at most.
		if (!row.names().isEmpty()) {
			rows.add(row);
			row = new DataRow();
		}
	}

	/** The rows built, each value under its path. */
	public List<DataRow> getRows() {
		// The list itself, which later parses add to.
		return rows;
	}
}
