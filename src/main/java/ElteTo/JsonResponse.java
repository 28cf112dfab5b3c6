package ElteTo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

/**
 * A JSON document read with Jackson, navigated by paths such as "/json/Answer", where "/json" is
 * the document itself.
 */
class JsonResponse {

	private String body = "";
	private boolean lenient;
	private JsonNode root = MissingNode.getInstance();
	private JsonNode selected = MissingNode.getInstance();

	JsonResponse(Object owner, Object lock) {
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** True accepts comments and single quotes. */
	public void setFlag(boolean lenient) {
		this.lenient = lenient;
	}

	/** Mode 1 reads the body as one JSON document, the only mode there is. */
	public void setMode(int mode) {
	}

	public void parse() throws DnsException {
		ObjectMapper mapper = new ObjectMapper();
		// Both features follow the flag as it is when parse runs, so setFlag must come before
		// parse.
		mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, lenient);
		mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, lenient);
		try {
			root = mapper.readTree(body);
		} catch (Exception e) {
			throw new DnsException(1101, "Could not parse the JSON answer: " + e.getMessage());
		}
		// After parse the selection is the whole document, so reading before any select reads the
		// root.
		selected = root;
	}

	public void select(String path) {
		// What is left is a JSON Pointer: "/json/Answer" becomes "/Answer", and "/json" alone
		// becomes "", which selects the root.
		selected = root.at(path.replaceFirst("^/json", ""));
	}

	/** Selects the path and tells whether it is there. */
	public boolean has(String path) {
		select(path);
		return !selected.isMissingNode();
	}

	public String getString() {
		// A missing path reads as "", while JSON null reads as Jackson's asText of it.
		return selected.isMissingNode() ? "" : selected.asText();
	}

	public JsonArray getArray() {
		return new JsonArray(selected);
	}

	/** A number as an int, an array as its size, anything else as 0. */
	public int getIntValue() {
		// Other nodes go through Jackson's asInt, which gives 0 where no number can be read.
		return selected.isArray() ? selected.size() : selected.asInt();
	}
}
