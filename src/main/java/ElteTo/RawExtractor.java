package ElteTo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the answer as one row: its body as text under response, and its content type.
 */
public class RawExtractor implements ResultExtractor {

	/** The context is the one the request runs in; the body needs nothing of it. */
	public RawExtractor(WorkflowContext context) {
	}

	@Override
	public List<DataRow> extract(HttpExecutor response, OpSettings settings) {
		DataRow row = new DataRow();
		// Decoded as UTF-8 whatever the content type says; an empty body still gives one row.
		row.set("response", new String(response.getBody(), StandardCharsets.UTF_8));
		row.set("contenttype", response.getContentType());
		List<DataRow> rows = new ArrayList<>();
		rows.add(row);
		return rows;
	}
}
