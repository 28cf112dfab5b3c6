package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request described by a row and reads its answer into rows. The row gives url,
 * requesttype, contenttype, postdata, header:name and header:value pairs, repeatelementxpath (the
 * path of the row elements), elementpath and elementname pairs, errormessagepath and errorcodepath;
 * request settings set on the context as OpSettings come first. An answer with an HTTP error or a
 * FAILURE status is an error, which handleError judges: one it lets pass gives no rows; one it
 * marks to retry is tried again after its delay.
 */
public abstract class RestOperationHandler {

	/**
	 * Counts the tries after the first: up to 3 waits, so at most 4 sends.
	 */
	private static final int RETRIES = 3;
	protected WorkflowContext context;
	protected HttpRequest request;
	protected HttpExecutor response;

	public abstract ResultExtractor createExtractor() throws SqlException;

	public void prepareRequest() throws SqlException {
	}

	public void prepareSession() throws SqlException {
	}

	/** Judges an error: the base makes it the driver's exception. */
	public void handleError(Exception thrown) throws SqlException {
		throw Exceptions.wrap(thrown, ErrorCategory.HTTP);
	}

	List<DataRow> run(WorkflowContext context, DataRow row) throws SqlException {
		this.context = context;
		// The context's OpSettings object is changed in place by apply, and the row's values
		// overwrite what it held. With none on the context, a fresh OpSettings is used.
		OpSettings settings = context.getAttribute("OpSettings") instanceof OpSettings ? (OpSettings) context.getAttribute("OpSettings") : new OpSettings();
		apply(row, settings);
		// prepareRequest and prepareSession may still change or replace request before the first
		// send.
		this.request = settings;
		prepareRequest();
		prepareSession();
		for (int attempt = 0;; attempt++) {
			try {
				// A new executor for each attempt, built from the same request.
				response = new HttpExecutor(request);
				response.execute();
				String error = errorOf(response, settings);
				if (error != null) {
					// An error answer becomes an exception, so it goes through handleError like a
					// failed send.
					throw new SqlException("HTTP", error);
				}
				return createExtractor().extract(response, settings);
			} catch (Exception e) {
				try {
					// If handleError returns, the error passes and the call gives no rows. If it
					// throws an SqlException with a retry policy, another attempt follows while
					// attempts remain.
					handleError(e);
					return new ArrayList<>();
				} catch (SqlException x) {
					if (x.getRetryPolicy() != null && attempt < RETRIES) {
						x.getRetryPolicy().pause();
						continue;
					}
					// Once retries run out, or with no policy, a non-fatal error still gives no
					// rows. Only a fatal one reaches the caller.
					if (!x.isFatal()) {
						return new ArrayList<>();
					}
					throw x;
				}
			}
		}
	}

	private static void apply(DataRow row, OpSettings s) {
		if (row == null) {
			return;
		}
		if (row.get("url") != null) {
			s.setUrl(row.get("url"));
		}
		if (row.get("requesttype") != null) {
			s.setMethod(row.get("requesttype"));
		}
		if (row.get("contenttype") != null) {
			s.setContentType(row.get("contenttype"));
		}
		if (row.get("postdata") != null) {
			s.setBody(row.get("postdata"));
		}
		List<String> headerNames = row.getAll("header:name");
		List<String> headerValues = row.getAll("header:value");
		// Names and values pair by position. Extras on the longer list are dropped.
		for (int i = 0; i < Math.min(headerNames.size(), headerValues.size()); i++) {
			s.setHeader(headerNames.get(i), headerValues.get(i));
		}
		if (row.get("repeatelementxpath") != null) {
			s.addRootPath(row.get("repeatelementxpath"));
		}
		List<String> paths = row.getAll("elementpath");
		List<String> names = row.getAll("elementname");
		// Paths pair with names by position. Extras are dropped, and addColumnPath takes the name
		// first.
		for (int i = 0; i < Math.min(paths.size(), names.size()); i++) {
			s.addColumnPath(names.get(i), paths.get(i));
		}
		// Added to any paths the settings already held.
		s.errorMessagePaths.addAll(row.getAll("errormessagepath"));
		s.errorPaths.addAll(row.getAll("errorcodepath"));
	}

	/** The error an answer carries: its HTTP status, or a FAILURE status with its error types and messages. */
	static String errorOf(HttpExecutor response, OpSettings s) {
		String body = new String(response.getBody(), StandardCharsets.UTF_8);
		JsonNode json = null;
		// Only a body that looks like a JSON object is parsed. One that fails to parse is treated
		// as plain text.
		if (body.trim().startsWith("{")) {
			try {
				json = JsonPath.parse(body);
			} catch (SqlException e) {
				json = null;
			}
		}
		// A responseStatus of FAILURE, in any case, is an error even under status 400.
		boolean failed = json != null && "FAILURE".equalsIgnoreCase(JsonPath.text(json.get("responseStatus")));
		if (response.getStatusCode() < 400 && !failed) {
			return null;
		}
		List<String> parts = new ArrayList<>();
		if (json != null) {
			// Configured paths are searched before the defaults, and types before messages, so the
			// text reads codes and then messages.
			List<String> codes = new ArrayList<>(s.errorPaths);
			codes.add("/json/errors/*/type");
			List<String> messages = new ArrayList<>(s.errorMessagePaths);
			messages.add("/json/errors/*/message");
			for (List<String> group : List.of(codes, messages)) {
				for (String p : group) {
					for (JsonNode n : JsonPath.select(json, p)) {
						// Repeated texts are kept once, at their first place.
						if (!parts.contains(JsonPath.text(n))) {
							parts.add(JsonPath.text(n));
						}
					}
				}
			}
		}
		// Example: with no parts, status 500 and body "oops" give "HTTP 500: oops". With type T
		// and message M found, the text is "T: M".
		return parts.isEmpty() ? "HTTP " + response.getStatusCode() + ": " + body : String.join(": ", parts);
	}
}
