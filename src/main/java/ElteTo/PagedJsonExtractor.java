package ElteTo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads rows out of a JSON answer token by token (BinderNodeParser), as a binder's tree of nodes
 * comes: each node at any depth is a row of its properties (by name) and of the column paths,
 * read as though every node were at the root path.
 */
public class PagedJsonExtractor extends JsonExtractor {

	private final WorkflowContext context;

	public PagedJsonExtractor(WorkflowContext context) {
		super(context, true);
		this.context = context;
	}

	@Override
	public List<DataRow> extract(HttpExecutor response, OpSettings request) throws SqlException {
		// Only the first root path is used; trailing slashes go, so /json/data/ reads as
		// /json/data, and no root path means /json.
		String rowPath = request.rootPaths.isEmpty() ? "/json" : request.rootPaths.get(0).replaceAll("/+$", "");
		List<DataRow> rows = new ArrayList<>();
		for (DataRow node : new BinderNodeParser(context).read(new String(response.getBody(), StandardCharsets.UTF_8), rowPath)) {
			DataRow row = new DataRow();
			for (String path : node.names()) {
				// Each property is named by its last path segment: /json/data/id becomes id.
				row.set(path.substring(path.lastIndexOf('/') + 1), node.getObject(path));
			}
			for (Map.Entry<String, String> c : request.columnPaths.entrySet()) {
				// Column paths are set after the properties, so a column of the same name
				// overrides one.
				row.set(c.getKey(), node.getObject(c.getValue()));
			}
			rows.add(row);
		}
		return rows;
	}
}
