package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Vault REST API, which cannot be had here: an HTTP server on 127.0.0.1 whose
 * data (users, Vault objects with their fields and records, and the built-in objects users,
 * documents, groups, workflows and templates) comes from a JSON file, stubs/vault-data.json by
 * default. Every answer is computed from the request and the data: sign-in (POST /api/vN/auth)
 * gives a session that each other request must carry in Authorization; the object list and each
 * object's fields (/metadata/vobjects[/name], /metadata/objects/...), the configuration
 * components' (/metadata/components/name); documents and their versions by id, deleted records
 * between dates, binders' node trees; and VQL queries (the fields only, with the describe header)
 * (/query, q=...), read with the driver's SQL parser and evaluated over the records, a page at a
 * time with next_page links (documents gives each document's latest version, ALLVERSIONS documents
 * all). Writes change the data: records of Vault objects from CSV bodies (POST, PUT, DELETE
 * /vobjects/name), documents (/objects/documents/batch), their versions (PUT
 * /objects/documents/id/versions/major/minor, DELETE /objects/documents/versions/batch) and
 * picklist values (/objects/picklists/name). It keeps the files it is given: documents created
 * from a file and their new versions (with their text), renditions, and answers binders' document
 * nodes and document export jobs (done at once, their results listed), and the workflows of its
 * data: document workflows started, object workflows and tasks listed by record, their actions
 * taken; the file staging area (with upload sessions in parts), Direct Data files, attachment
 * field exports and job cancels. Options: --burst N answers API_LIMIT_EXCEEDED (with
 * X-VaultAPI-RetryAfter: 1) to the requests past N in one second; --session-requests N ends a
 * session after N requests (INVALID_SESSION_ID); --page-size N.
 *
 * Start: java -cp target/classes:&lt;jackson jars&gt; ElteTo.VaultStandIn PORT [DATAFILE] [options]
 */
public class VaultStandIn implements AutoCloseable {

	private static final ObjectMapper JSON = new ObjectMapper();
	private final HttpServer server;
	private final JsonNode data;
	private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
	private final Map<String, List<ObjectNode>> cursors = new ConcurrentHashMap<>();
	private int burst = Integer.MAX_VALUE;
	private int sessionRequests = Integer.MAX_VALUE;
	private int pageSize = 1000;
	private long second;
	private int inSecond;
	/** How many sign-ins the stand-in has answered. */
	int signIns;
	/** The files of document versions (documents/id/major/minor) and renditions (renditions/id/type). */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The results of each export job, by its number less one. */
	private final List<ArrayNode> jobs = new ArrayList<>();
	private int lastNodeNumber = 100;
	private static final byte[] FOLDER = new byte[0];
	/** The file staging area: each file's bytes by its path, FOLDER for a folder. */
	private final Map<String, byte[]> staging = new TreeMap<>();
	/** The parts of each upload session by number; part 0 holds the path the file goes to. */
	private final Map<String, Map<Integer, byte[]>> uploadSessions = new TreeMap<>();
	private final java.util.Set<String> cancelled = new java.util.HashSet<>();
	/** How many lists of deleted records the stand-in has answered. */
	int deletionRequests;
	/** How many write requests (POST, PUT, DELETE of records) the stand-in has answered. */
	int writes;
	/** The text of the last query asked. */
	volatile String lastQuery;

	public VaultStandIn(int port, String dataFile, String... options) throws IOException {
		data = JSON.readTree(new File(dataFile));
		for (int i = 0; i + 1 < options.length; i += 2) {
			int value = Integer.parseInt(options[i + 1]);
			switch (options[i]) {
			case "--burst":
				burst = value;
				break;
			case "--session-requests":
				sessionRequests = value;
				break;
			default:
				pageSize = value;
			}
		}
		server = serve(port, this::handle);
	}

	/** An HTTP server on 127.0.0.1 at the port (0: any free one) whose every path the handler answers, started. */
	static HttpServer serve(int port, com.sun.net.httpserver.HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String[] options = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new String[0];
		VaultStandIn s = new VaultStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/vault-data.json", options);
		System.out.println("Vault stand-in on http://127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] bytes = ex.getRequestBody().readAllBytes();
			String body = new String(bytes, StandardCharsets.UTF_8);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			boolean csv = type.startsWith("text/csv");
			Map<String, String> form = form(ex.getRequestURI().getRawQuery(), type.startsWith("application/x-www-form-urlencoded") ? body : null);
			String path = ex.getRequestURI().getPath().replaceFirst("^/api/v[0-9.]+", "");
			if (path.equals("/auth")) {
				answer(ex, 200, signIn(form.get("username"), form.get("password")));
				return;
			}
			String secret = data.path("identitySecret").asText();
			if (path.startsWith("/auth/oauth/session/")) {
				String user = IdentityStandIn.verify(secret, "at", String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""));
				answer(ex, user == null ? 401 : 200, user == null ? failure("INVALID_AUTHORIZATION", "The access token is not valid.") : newSession());
				return;
			}
			if (path.equals("/auth/saml")) {
				String saml = new String(java.util.Base64.getDecoder().decode(form.getOrDefault("SAMLResponse", "")), StandardCharsets.UTF_8);
				String user = IdentityStandIn.verify(secret, "saml", saml.replaceAll("(?s).*<saml:NameID>([^<]*)</saml:NameID>.*<ds:SignatureValue>([^<]*)<.*", "$1 $2"));
				if (user == null) {
					answer(ex, 401, failure("INVALID_SAML_RESPONSE", "The SAML response is not valid."));
					return;
				}
				ex.getResponseHeaders().set("Location", "/");
				ex.getResponseHeaders().add("Set-Cookie", ex.getRequestHeaders().getFirst("Host").split("[.:]")[0] + "=" + newSession().path("sessionId").asText() + "; Path=/; HttpOnly");
				ex.sendResponseHeaders(302, -1);
				ex.close();
				return;
			}
			synchronized (this) {
				// Vault counts its burst limit over a five-minute window and also has a daily
				// limit. Here only requests in the same clock second are counted, and the sign-in
				// routes above are not counted at all.
				long now = System.currentTimeMillis() / 1000;
				inSecond = now == second ? inSecond + 1 : 1;
				second = now;
				if (inSecond > burst) {
					ex.getResponseHeaders().set("X-VaultAPI-RetryAfter", "1");
					answer(ex, 429, failure("API_LIMIT_EXCEEDED", "You have exceeded the maximum number of allowed API requests."));
					return;
				}
			}
			// Vault ends a session after a period without requests. Here a session lasts until the
			// server stops or its --session-requests count is passed. The count goes up for every
			// request that carries the session, including the one that is refused.
			String session = ex.getRequestHeaders().getFirst("Authorization");
			Integer used = session == null ? null : sessions.computeIfPresent(session, (k, n) -> n + 1);
			if (used == null || used > sessionRequests) {
				answer(ex, 401, failure("INVALID_SESSION_ID", "Invalid or expired session ID."));
				return;
			}
			// Vault takes at most 500 records in one bulk create, update or delete and fails a
			// larger batch. Here any number of CSV rows is written.
			if (csv && path.matches("/vobjects/\\w+")) {
				answer(ex, 200, write(ex.getRequestMethod(), object(path.substring("/vobjects/".length())), csv(body), "id"));
				return;
			}
			String[] segments = path.split("/");
			Map<String, byte[]> uploads = new TreeMap<>();
			if (type.startsWith("multipart/form-data")) {
				multipart(new String(bytes, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), form, uploads);
			}
			Object result = documents(ex.getRequestMethod(), segments, form, uploads, body);
			result = result != null ? result : workflows(ex.getRequestMethod(), segments, form);
			result = result != null ? result : services(ex.getRequestMethod(), path, form, uploads, bytes, ex.getRequestHeaders().getFirst("X-VaultAPI-FilePartNumber"));
			if (result instanceof byte[]) {
				ex.getResponseHeaders().set("Content-Type", path.endsWith("/text") ? "text/plain;charset=UTF-8" : "application/octet-stream");
				ex.sendResponseHeaders(200, ((byte[]) result).length);
				ex.getResponseBody().write((byte[]) result);
				ex.close();
				return;
			}
			if (result != null) {
				answer(ex, 200, (JsonNode) result);
				return;
			}
			if (path.startsWith("/objects/picklists/")) {
				answer(ex, 200, picklist(ex.getRequestMethod(), segments, form));
				return;
			}
			if (path.startsWith("/objects/documents/") && !ex.getRequestMethod().equals("GET")) {
				if (path.endsWith("/versions/batch")) {
					answer(ex, 200, write(ex.getRequestMethod(), object("documents"), csv(body), "id", "major_version_number__v", "minor_version_number__v"));
				} else if (path.endsWith("/batch")) {
					answer(ex, 200, write(ex.getRequestMethod(), object("documents"), csv(body), "id"));
				} else {
					Map<String, String> row = new java.util.LinkedHashMap<>(form);
					row.put("id", segments[3]);
					row.put("major_version_number__v", segments[5]);
					row.put("minor_version_number__v", segments[6]);
					answer(ex, 200, write(ex.getRequestMethod(), object("documents"), List.of(row), "id", "major_version_number__v", "minor_version_number__v"));
				}
				return;
			}
			answer(ex, 200, route(path, form, "true".equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-VaultAPI-DescribeQuery"))));
		} catch (Exception e) {
			answer(ex, 400, failure("INVALID_DATA", String.valueOf(e.getMessage())));
		}
	}

	/** The name=value pairs of URL-encoded texts (a query string, a form body; null for none), names in any case. */
	static Map<String, String> form(String... texts) {
		Map<String, String> form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String raw : texts) {
			for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
				int eq = kv.indexOf('=');
				form.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private ObjectNode signIn(String user, String password) {
		for (JsonNode u : data.path("users")) {
			if (u.path("username").asText().equalsIgnoreCase(String.valueOf(user)) && u.path("password").asText().equals(password)) {
				return newSession();
			}
		}
		return failure("USERNAME_OR_PASSWORD_INCORRECT", "Authentication failed for user: " + user);
	}

	private ObjectNode newSession() {
		String session = UUID.randomUUID().toString();
		sessions.put(session, 0);
		signIns++;
		// Vault's sign-in answer also gives the user's id and the ids of the Vaults the user can
		// reach. Here only sessionId is given.
		return success().put("sessionId", session);
	}

	private ObjectNode route(String path, Map<String, String> form, boolean describe) throws Exception {
		ObjectNode answer = success();
		if (path.equals("/metadata/vobjects")) {
			ArrayNode objects = answer.putArray("objects");
			for (JsonNode o : data.path("vobjects")) {
				ObjectNode item = objects.addObject();
				for (String field : new String[] {"name", "label", "label_plural", "source"}) {
					item.set(field, o.path(field));
				}
				item.put("url", "/api/v" + data.path("apiVersion").asText() + "/metadata/vobjects/" + o.path("name").asText());
			}
			return answer;
		}
		if (path.startsWith("/metadata/vobjects/")) {
			JsonNode o = object(path.substring("/metadata/vobjects/".length()));
			ObjectNode object = answer.putObject("object");
			object.set("name", o.path("name"));
			object.set("label", o.path("label"));
			object.set("fields", o.path("fields"));
			return answer;
		}
		if (path.startsWith("/metadata/components/")) {
			answer.set("data", data.path("components").path(path.substring("/metadata/components/".length())));
			return answer;
		}
		if (path.startsWith("/metadata/objects/")) {
			String name = path.substring("/metadata/objects/".length()).replace("documents/properties", "documents").replace("documents/templates", "templates");
			answer.set(name.equals("templates") ? "data" : "properties", object(name).path("fields"));
			return answer;
		}
		if (path.equals("/query")) {
			lastQuery = form.get("q");
			return query(form.get("q"), describe);
		}
		if (path.startsWith("/objects/documents/")) {
			String[] parts = path.substring("/objects/documents/".length()).split("/");
			JsonNode found = null;
			for (JsonNode d : data.path("objects").path("documents").path("records")) {
				boolean version = parts.length < 4 || d.path("major_version_number__v").asText().equals(parts[2]) && d.path("minor_version_number__v").asText().equals(parts[3]);
				if (d.path("id").asText().equals(parts[0]) && version) {
					found = d;
				}
			}
			if (found == null) {
				return failure("INVALID_DATA", "Document not found " + path);
			}
			answer.set("document", found);
			return answer;
		}
		if (path.startsWith("/objects/deletions/")) {
			String name = path.substring("/objects/deletions/".length()).replace("vobjects/", "");
			deletionRequests++;
			ArrayNode rows = answer.putArray("data");
			int offset = Integer.parseInt(form.getOrDefault("offset", "0"));
			int limit = Math.min(pageSize, Integer.parseInt(form.getOrDefault("limit", "1000")));
			int total = 0;
			for (JsonNode d : data.path("deletions").path(name)) {
				java.time.Instant when = time(d.path("date_deleted").asText());
				if ((!form.containsKey("start_date") || !when.isBefore(time(form.get("start_date")))) && (!form.containsKey("end_date") || !when.isAfter(time(form.get("end_date"))))
						&& total++ >= offset && rows.size() < limit) {
					rows.add(d);
				}
			}
			ObjectNode details = answer.putObject("responseDetails");
			details.put("size", rows.size());
			details.put("limit", limit);
			details.put("offset", offset);
			details.put("total", total);
			return answer;
		}
		if (path.startsWith("/objects/binders/")) {
			JsonNode binder = data.path("binders").path(path.substring("/objects/binders/".length()));
			if (binder.isMissingNode()) {
				return failure("INVALID_DATA", "Binder not found " + path);
			}
			answer.putObject("binder").set("nodes", binder.path("nodes"));
			return answer;
		}
		if (path.startsWith("/query/")) {
			return page(path.substring("/query/".length()), Integer.parseInt(form.getOrDefault("pageoffset", "0")));
		}
		throw new IllegalArgumentException("No resource at " + path);
	}

	/**
	 * Writes the CSV rows to the object's records: POST creates each (its required fields given,
	 * a new id its prefix and the next number), PUT sets the fields of the record of each id,
	 * DELETE removes the record of each id (the key fields given). One result per row; a document
	 * is made version 0.1.
	 */
	private synchronized ObjectNode write(String method, JsonNode object, List<Map<String, String>> rows, String... keys) {
		ArrayNode records = (ArrayNode) object.path("records");
		writes++;
		ObjectNode answer = success();
		ArrayNode results = answer.putArray("data");
		for (Map<String, String> row : rows) {
			ObjectNode record = null;
			for (JsonNode r : records) {
				boolean same = true;
				for (String key : keys) {
					same &= r.path(key).asText().equals(row.get(key));
				}
				record = same ? (ObjectNode) r : record;
			}
			String missing = null;
			for (JsonNode f : object.path("fields")) {
				String name = f.path("name").asText();
				if (method.equals("POST") && f.path("required").asBoolean() && (row.get(name) == null || row.get(name).isEmpty())) {
					missing = name;
				}
			}
			if (missing != null || !method.equals("POST") && record == null) {
				results.add(missing != null ? failure("PARAMETER_REQUIRED", "Missing required field: " + missing) : failure("INVALID_DATA", "No record " + row.get("id")));
				continue;
			}
			if (method.equals("POST")) {
				int last = 0;
				String prefix = records.size() == 0 ? "R" : records.get(0).path("id").asText().replaceAll("\\d+$", "");
				for (JsonNode r : records) {
					String id = r.path("id").asText();
					last = Math.max(last, id.matches(".*\\d+") ? Integer.parseInt(id.replaceAll("^\\D+", "")) : 0);
				}
				record = records.addObject().put("id", prefix + (last + 1));
				if (object.path("records").path(0).has("version_id")) {
					record.put("major_version_number__v", "0").put("minor_version_number__v", "1").put("version_id", prefix + (last + 1) + "_0_1");
				}
			}
			if (method.equals("DELETE")) {
				records.remove(indexOf(records, record));
			} else {
				for (Map.Entry<String, String> e : row.entrySet()) {
					record.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue());
				}
			}
			ObjectNode result = success();
			if (keys.length > 1 || object == object("documents")) {
				results.add(result.put("id", record.path("id").asText()));
				continue;
			}
			result.putObject("data").put("id", record.path("id").asText()).put("url", "/api/v" + data.path("apiVersion").asText() + "/vobjects/" + object.path("name").asText() + "/" + record.path("id").asText());
			results.add(result);
		}
		return answer;
	}

	/**
	 * A picklist's values (/objects/picklists/{name}): GET lists them; POST adds one for each
	 * value_N label (its name the label in lower case, __c added); PUT relabels the value of each
	 * name given; DELETE /{name}/{value} removes a value.
	 */
	private synchronized ObjectNode picklist(String method, String[] path, Map<String, String> form) {
		if (data.path("picklists").path(path[3]).isMissingNode()) {
			return failure("INVALID_DATA", "No picklist " + path[3]);
		}
		ArrayNode values = (ArrayNode) data.path("picklists").path(path[3]);
		ObjectNode answer = success();
		if (method.equals("POST")) {
			ArrayNode added = answer.putArray("picklistValues");
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (e.getKey().matches("value_\\d+")) {
					added.add(values.addObject().put("name", e.getValue().toLowerCase().replaceAll("\\W+", "_") + "__c").put("label", e.getValue()));
				}
			}
			return answer;
		}
		for (int i = values.size() - 1; i >= 0; i--) {
			ObjectNode value = (ObjectNode) values.get(i);
			if (method.equals("PUT") && form.containsKey(value.path("name").asText())) {
				value.put("label", form.get(value.path("name").asText()));
			} else if (method.equals("DELETE") && path.length > 4 && value.path("name").asText().equals(path[4])) {
				values.remove(i);
			}
		}
		answer.set("picklistValues", values);
		return answer;
	}

	/**
	 * The routes of document files, versions, renditions, binders and export jobs: a JSON answer,
	 * the bytes of a file, or null for a path of another route. A document's text is its file's.
	 */
	private synchronized Object documents(String method, String[] p, Map<String, String> form, Map<String, byte[]> uploads, String body) throws IOException {
		String path = String.join("/", p);
		JsonNode docs = object("documents");
		if (path.equals("/objects/documents") && method.equals("POST")) {
			JsonNode result = write("POST", docs, List.of(form), "id").path("data").path(0);
			if (result.path("responseStatus").asText().equals("SUCCESS")) {
				files.put("documents/" + result.path("id").asText() + "/0/1", uploads.getOrDefault("file", new byte[0]));
				((ObjectNode) result).put("responseMessage", "successfully created document");
			}
			return result;
		}
		if (path.matches("/objects/documents/\\d+") && method.equals("POST")) {
			ObjectNode latest = (ObjectNode) latestVersion(p[3]);
			if (latest == null) {
				return failure("INVALID_DATA", "Document not found " + path);
			}
			ObjectNode next = latest.deepCopy().put("minor_version_number__v", String.valueOf(latest.path("minor_version_number__v").asInt() + 1));
			next.put("version_id", p[3] + "_" + next.path("major_version_number__v").asText() + "_" + next.path("minor_version_number__v").asText());
			((ArrayNode) docs.path("records")).add(next);
			byte[] content = "uploadedContent".equals(form.get("createDraft")) ? uploads.getOrDefault("file", new byte[0]) : files.get(versionKey(latest));
			files.put(versionKey(next), content);
			return success().put("id", p[3]).put("major_version_number__v", next.path("major_version_number__v").asText())
					.put("minor_version_number__v", next.path("minor_version_number__v").asText());
		}
		if (path.matches("/objects/documents/\\d+(/versions/\\d+/\\d+)?/(file|text)")) {
			JsonNode version = p.length > 6 ? null : latestVersion(p[3]);
			for (JsonNode r : docs.path("records")) {
				version = p.length > 6 && r.path("id").asText().equals(p[3]) && r.path("major_version_number__v").asText().equals(p[5])
						&& r.path("minor_version_number__v").asText().equals(p[6]) ? r : version;
			}
			byte[] content = version == null ? null : files.get(versionKey(version));
			return content == null ? failure("INVALID_DATA", "No file of " + path) : content;
		}
		if (path.equals("/metadata/objects/documents/renditions")) {
			ObjectNode answer = success();
			for (String rendition : new String[] {"viewable_rendition__v", "imported_rendition__c"}) {
				answer.withArray("renditionTypes").addObject().put("name", rendition).put("label", rendition.replaceAll("_+[a-z]*$", "").replace('_', ' '));
			}
			return answer;
		}
		if (path.matches("/objects/documents/\\d+/renditions(/\\w+)?")) {
			String key = "renditions/" + p[3] + "/";
			if (p.length == 5) {
				ObjectNode answer = success();
				answer.putArray("renditionTypes");
				files.forEach((k, v) -> {
					if (k.startsWith(key)) {
						answer.withArray("renditionTypes").addObject().put("name", k.substring(key.length())).put("size", v.length);
					}
				});
				return answer;
			}
			byte[] content = files.get(key + p[5]);
			if (method.equals("GET")) {
				return content == null ? failure("INVALID_DATA", "No rendition " + p[5]) : content;
			}
			if ((content == null) != method.equals("POST") || !uploads.containsKey("file")) {
				return failure("INVALID_DATA", content == null ? "No rendition " + p[5] + " to replace" : "The rendition " + p[5] + " exists");
			}
			files.put(key + p[5], uploads.get("file"));
			return success();
		}
		if (path.matches("/objects/documents/(versions/)?batch/actions/fileextract") && method.equals("POST")) {
			ArrayNode results = JSON.createArrayNode();
			int job = jobs.size() + 1;
			for (JsonNode asked : JSON.readTree(body)) {
				JsonNode version = asked.has("major_version_number__v") ? null : latestVersion(asked.path("id").asText());
				for (JsonNode r : docs.path("records")) {
					version = r.path("version_id").asText().equals(asked.path("id").asText() + "_" + asked.path("major_version_number__v").asText() + "_"
							+ asked.path("minor_version_number__v").asText()) ? r : version;
				}
				ObjectNode result = version == null ? failure("INVALID_DATA", "No document " + asked) : success();
				result.put("id", asked.path("id").asText());
				if (version != null) {
					result.put("major_version_number__v", version.path("major_version_number__v").asText()).put("minor_version_number__v", version.path("minor_version_number__v").asText())
							.put("file", "/" + job + "/" + version.path("version_id").asText() + "/" + version.path("name__v").asText());
				}
				results.add(result);
			}
			jobs.add(results);
			return success().put("job_id", job).put("url", "/api/v" + data.path("apiVersion").asText() + "/services/jobs/" + job);
		}
		if (path.matches("/services/jobs/\\d+")) {
			ObjectNode answer = success();
			// In Vault a job is queued and then running before it succeeds. Here its results were
			// made when the job was asked for, so any job number up to the job count answers
			// SUCCESS at once.
			answer.putObject("data").put("id", p[3]).put("status", cancelled.contains(p[3]) ? "CANCELLED" : Integer.parseInt(p[3]) <= jobs.size() ? "SUCCESS" : "ERRORS_ENCOUNTERED");
			return answer;
		}
		if (path.matches("/objects/documents/(versions/)?batch/actions/fileextract/\\d+/results")) {
			ObjectNode answer = success();
			answer.set("data", jobs.get(Integer.parseInt(p[p.length - 2]) - 1));
			return answer;
		}
		if (path.equals("/objects/binders") && method.equals("POST")) {
			// In Vault binders are documents and get document ids. Here a binder gets B and a
			// count in the separate binders map, and it is not added to the documents' records.
			String id = "B" + (data.path("binders").size() + 1);
			((ObjectNode) data.path("binders")).putObject(id).put("name__v", form.get("name__v")).putArray("nodes");
			return success().put("id", id);
		}
		if (path.matches("/objects/binders/\\w+/documents(/\\w+)?") && !method.equals("GET")) {
			JsonNode binder = data.path("binders").path(p[3]);
			if (binder.isMissingNode()) {
				return failure("INVALID_DATA", "Binder not found " + p[3]);
			}
			if (method.equals("DELETE")) {
				return removeNode((ArrayNode) binder.path("nodes"), p.length > 5 ? p[5] : "") ? success().put("id", p[5]) : failure("INVALID_DATA", "No section " + p[5]);
			}
			if (latestVersion(form.get("document_id__v")) == null) {
				return failure("INVALID_DATA", "Document not found " + form.get("document_id__v"));
			}
			String id = "n" + (++lastNodeNumber);
			ObjectNode node = ((ArrayNode) binder.path("nodes")).addObject();
			node.putObject("properties").put("id", id).put("parent_id__sys", form.getOrDefault("parent_id__v", "rootNode")).put("type__v", "document")
					.put("document_id__v", form.get("document_id__v")).put("order__v", form.get("order__v"));
			return success().put("id", id);
		}
		return null;
	}

	/**
	 * The workflow routes: a document workflow's controls and its start (a new workflow, active);
	 * the workflows and tasks of a record, paged from offset; the actions of a workflow or task,
	 * one with its controls, and an action taken (the status becomes the action's result_status).
	 * Null for a path of another route.
	 */
	private synchronized ObjectNode workflows(String method, String[] p, Map<String, String> form) {
		String path = String.join("/", p);
		ArrayNode workflows = (ArrayNode) data.path("objectworkflows");
		ObjectNode answer = success();
		if (path.matches("/objects/documents/actions/[\\w.]+")) {
			JsonNode workflow = null;
			for (JsonNode w : data.path("documentworkflows")) {
				workflow = w.path("name").asText().equals(p[4]) ? w : workflow;
			}
			if (workflow == null || method.equals("POST") && !form.containsKey("documents__sys")) {
				return failure(workflow == null ? "INVALID_DATA" : "PARAMETER_REQUIRED", workflow == null ? "No workflow " + p[4] : "Missing required parameter: documents__sys");
			}
			if (method.equals("GET")) {
				answer.set("data", workflow);
				return answer;
			}
			String id = String.valueOf(workflows.size() + 1);
			workflows.addObject().put("id", id).put("label__v", workflow.path("label").asText()).put("status__v", "active__v").put("object__v", "envelope__sys")
					.put("record_id__v", "E" + id).put("description__sys", form.get("description__sys")).putArray("tasks");
			answer.putObject("data").put("record_id__v", "E" + id).put("workflow_id", id).put("record_url", "/vobjects/envelope__sys/E" + id);
			return answer;
		}
		if (path.matches("/objects/objectworkflows(/tasks)?")) {
			List<JsonNode> rows = new ArrayList<>();
			for (JsonNode w : workflows) {
				if (w.path("object__v").asText().equals(form.get("object__v")) && w.path("record_id__v").asText().equals(form.get("record_id__v"))) {
					for (JsonNode row : p.length > 3 ? w.path("tasks") : List.of(w)) {
						ObjectNode item = ((ObjectNode) row.deepCopy()).put("workflow__v", w.path("id").asText()).put("object__v", w.path("object__v").asText())
								.put("record_id__v", w.path("record_id__v").asText());
						item.remove(List.of("actions", "tasks"));
						rows.add(item);
					}
				}
			}
			int offset = Integer.parseInt(form.getOrDefault("offset", "0"));
			answer.putObject("responseDetails").put("total", rows.size()).put("page_size", pageSize).put("offset", offset);
			answer.putArray("data").addAll(rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + pageSize)));
			return answer;
		}
		if (path.matches("/objects/objectworkflows/(tasks/)?\\w+/actions(/\\w+)?")) {
			boolean task = p[3].equals("tasks");
			String id = p[task ? 4 : 3];
			ObjectNode item = null;
			for (JsonNode w : workflows) {
				for (JsonNode candidate : task ? w.path("tasks") : List.of(w)) {
					item = candidate.path("id").asText().equals(id) ? (ObjectNode) candidate : item;
				}
			}
			String name = p.length > (task ? 6 : 5) ? p[task ? 6 : 5] : null;
			JsonNode action = null;
			for (JsonNode a : item == null ? JSON.createArrayNode() : item.path("actions")) {
				action = a.path("name").asText().equals(name) ? a : action;
			}
			if (item == null || name != null && action == null) {
				return failure("INVALID_DATA", item == null ? "No " + (task ? "task " : "workflow ") + id : "No action " + name);
			}
			if (method.equals("POST")) {
				item.put("status__v", action.path("result_status").asText());
				return answer;
			}
			answer.set("data", action != null ? action : item.path("actions"));
			return answer;
		}
		return null;
	}

	/**
	 * The file staging area (items: list, content, create file or folder, move and rename, delete;
	 * upload sessions of numbered parts joined into a file), Direct Data files and their parts,
	 * attachment field exports, and the cancelling of jobs. Moves, deletes, uploads and exports are
	 * jobs done at once. Null for a path of another route.
	 */
	private synchronized Object services(String method, String path, Map<String, String> form, Map<String, byte[]> uploads, byte[] body, String part)
			throws Exception {
		ObjectNode answer = success();
		if (path.startsWith("/services/file_staging/items/content/")) {
			byte[] content = staging.get(path.substring("/services/file_staging/items/content".length()));
			return content == null ? failure("INVALID_DATA", "No file " + path) : content;
		}
		if (path.startsWith("/services/file_staging/items")) {
			String item = path.substring("/services/file_staging/items".length());
			if (method.equals("POST")) {
				item = form.get("path");
				if (staging.containsKey(item) && !"true".equals(form.get("overwrite"))) {
					return failure("INVALID_DATA", "The item " + item + " exists");
				}
				// Vault refuses a file larger than 50 MB on this route. Here a file of any size is
				// stored.
				staging.put(item, form.get("kind").equals("folder") ? FOLDER : uploads.getOrDefault("file", new byte[0]));
				answer.set("data", stagingItem(item));
				return answer;
			}
			if (method.equals("GET")) {
				ArrayNode items = answer.putArray("data");
				for (String name : new java.util.TreeSet<>(staging.keySet())) {
					String parent = name.substring(0, name.lastIndexOf('/') + 1);
					if (name.startsWith(item.endsWith("/") ? item : item + "/") && ("true".equals(form.get("recursive")) || parent.equals(item.endsWith("/") ? item : item + "/"))) {
						items.add(stagingItem(name));
					}
				}
				return answer;
			}
			if (!staging.containsKey(item)) {
				return failure("INVALID_DATA", "No item " + item);
			}
			String target = form.getOrDefault("parent", item.substring(0, item.lastIndexOf('/'))) + "/" + form.getOrDefault("name", item.substring(item.lastIndexOf('/') + 1));
			for (String name : new ArrayList<>(staging.keySet())) {
				if (name.equals(item) || name.startsWith(item + "/")) {
					byte[] content = staging.remove(name);
					if (method.equals("PUT")) {
						staging.put(target.replace("//", "/") + name.substring(item.length()), content);
					}
				}
			}
			return job(answer, JSON.createArrayNode());
		}
		if (path.equals("/services/file_staging/upload") && method.equals("POST")) {
			String id = "U" + (uploadSessions.size() + 1);
			uploadSessions.put(id, new TreeMap<>(Map.of(0, form.get("path").getBytes(StandardCharsets.UTF_8))));
			answer.putObject("data").put("id", id).put("path", form.get("path")).put("size", Long.parseLong(form.get("size")));
			return answer;
		}
		if (path.startsWith("/services/file_staging/upload/")) {
			Map<Integer, byte[]> parts = uploadSessions.get(path.substring(path.lastIndexOf('/') + 1));
			if (parts == null) {
				return failure("INVALID_DATA", "No upload session " + path);
			}
			// Vault requires every part of an upload session except the last to be at least 5 MB.
			// Here a part of any size is kept under its number.
			if (method.equals("PUT")) {
				parts.put(Integer.parseInt(part), body);
				answer.putObject("data").put("size", body.length).put("part_number", Integer.parseInt(part)).put("part_content_md5", md5(body));
				return answer;
			}
			java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
			for (JsonNode p : JSON.readTree(body).path("parts")) {
				byte[] content = parts.get(p.path("number").asInt());
				if (content == null || !md5(content).equals(p.path("part_content_md5").asText())) {
					return failure("INVALID_DATA", "Part " + p.path("number").asText() + " is missing or differs");
				}
				file.write(content);
			}
			staging.put(new String(parts.get(0), StandardCharsets.UTF_8), file.toByteArray());
			return job(answer, JSON.createArrayNode());
		}
		if (path.startsWith("/services/directdata/files")) {
			ArrayNode files = answer.putArray("data");
			for (JsonNode f : data.path("directdata")) {
				ArrayNode details = JSON.createArrayNode();
				for (int i = 0; i < f.path("parts").size(); i++) {
					String name = f.path("name").asText() + String.format(".%03d", i + 1);
					byte[] content = f.path("parts").get(i).asText().getBytes(StandardCharsets.UTF_8);
					if (path.endsWith("/" + name)) {
						return content;
					}
					details.addObject().put("name", name).put("filename", name.replace(".", ".tar.gz.")).put("filepart", i + 1).put("size", content.length)
							.put("md5checksum", md5(content)).put("url", "/api/v" + data.path("apiVersion").asText() + "/services/directdata/files/" + name);
				}
				if ((!form.containsKey("extract_type") || f.path("extract_type").asText().equals(form.get("extract_type")))
						&& (!form.containsKey("start_time") || !time(f.path("start_time").asText()).isBefore(time(form.get("start_time"))))
						&& (!form.containsKey("stop_time") || !time(f.path("stop_time").asText()).isAfter(time(form.get("stop_time"))))) {
					ObjectNode file = files.addObject().put("name", f.path("name").asText()).put("filename", f.path("name").asText() + ".tar.gz");
					file.set("extract_type", f.path("extract_type"));
					file.set("start_time", f.path("start_time"));
					file.set("stop_time", f.path("stop_time"));
					file.put("fileparts", details.size()).set("filepart_details", details);
				}
			}
			return path.equals("/services/directdata/files") ? answer : failure("INVALID_DATA", "No file part " + path);
		}
		if (path.matches("/vobjects/\\w+/attachment_fields/actions/export") && method.equals("POST")) {
			StringBuilder content = new StringBuilder();
			List<Map<String, String>> records = csv(new String(body, StandardCharsets.UTF_8));
			for (Map<String, String> record : records) {
				String id = record.values().iterator().next();
				data.path("attachment_fields").path(path.split("/")[2]).path(id).fields().forEachRemaining(e -> {
					if (!form.containsKey("field_names") || List.of(form.get("field_names").split(",")).contains(e.getKey())) {
						content.append(id).append('/').append(e.getKey()).append(": ").append(e.getValue().asText()).append('\n');
					}
				});
			}
			ArrayNode result = JSON.createArrayNode();
			if (content.length() > 0) {
				result.add(content.toString());
			}
			job(answer, result);
			((ObjectNode) answer.path("data")).put("records", records.size());
			return answer;
		}
		if (path.matches("/vobjects/\\w+/attachment_fields/actions/export/\\d+/results")) {
			int job = Integer.parseInt(path.split("/")[6]);
			ObjectNode result = answer.putObject("data").put("filename", "attachment_field_files_" + job + ".tar.gz");
			ArrayNode parts = result.putArray("filepart_details");
			if (jobs.get(job - 1).size() > 0) {
				parts.addObject().put("name", "attachment_field_files_" + job + ".001").put("filepart", 1);
			}
			return answer;
		}
		if (path.matches("/vobjects/\\w+/attachment_fields/files/attachment_field_files_\\d+\\.001")) {
			JsonNode result = jobs.get(Integer.parseInt(path.replaceAll(".*_(\\d+)\\.001", "$1")) - 1);
			return result.path(0).asText().getBytes(StandardCharsets.UTF_8);
		}
		if (path.equals("/services/jobs/actions/cancel")) {
			ArrayNode results = answer.putArray("data");
			for (JsonNode asked : JSON.readTree(body)) {
				String id = asked.path("job_id").asText();
				boolean known = id.matches("\\d+") && Integer.parseInt(id) <= jobs.size() && cancelled.add(id);
				results.add(known ? success().set("data", JSON.createObjectNode().put("id", id)) : failure("INVALID_DATA", "Job " + id + " cannot be cancelled."));
			}
			return answer;
		}
		return null;
	}

	/** Records a job, done at once, with its results; the answer gets its job_id and url. */
	private ObjectNode job(ObjectNode answer, ArrayNode results) {
		// A move, rename or delete of staging items has already happened when this answer is
		// built, unlike Vault, which does that work in a background job after answering.
		jobs.add(results);
		answer.putObject("data").put("job_id", jobs.size()).put("url", "/api/v" + data.path("apiVersion").asText() + "/services/jobs/" + jobs.size());
		return answer;
	}

	private ObjectNode stagingItem(String path) {
		byte[] content = staging.get(path);
		ObjectNode item = JSON.createObjectNode().put("kind", content == FOLDER ? "folder" : "file").put("path", path).put("name", path.substring(path.lastIndexOf('/') + 1));
		return content == FOLDER ? item : item.put("size", content.length).put("file_content_md5", md5(content));
	}

	private static String md5(byte[] content) {
		try {
			return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(content));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The instant of a date and time with an offset (Z, +01:00 or +0100, a + sent unencoded read as a space), or of a day. */
	private static java.time.Instant time(String text) {
		String t = text.trim().replaceFirst(" (\\d\\d:?\\d\\d)$", "+$1").replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
		return t.length() == 10 ? java.time.LocalDate.parse(t).atStartOfDay(java.time.ZoneOffset.UTC).toInstant() : java.time.OffsetDateTime.parse(t).toInstant();
	}

	private static boolean removeNode(ArrayNode nodes, String id) {
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).path("properties").path("id").asText().equals(id)) {
				nodes.remove(i);
				return true;
			}
			if (removeNode((ArrayNode) nodes.get(i).withArray("nodes"), id)) {
				return true;
			}
		}
		return false;
	}

	private JsonNode latestVersion(String id) {
		for (JsonNode r : object("documents").path("records")) {
			if (r.path("id").asText().equals(id) && !laterVersion(object("documents"), r)) {
				return r;
			}
		}
		return null;
	}

	private static String versionKey(JsonNode version) {
		return "documents/" + version.path("id").asText() + "/" + version.path("major_version_number__v").asText() + "/" + version.path("minor_version_number__v").asText();
	}

	/** The fields of a multipart/form-data body into the form, its files (by field name) into the uploads. */
	private static void multipart(String body, String boundary, Map<String, String> form, Map<String, byte[]> uploads) {
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find()) {
				String value = part.substring(head + 4, part.length() - 2);
				if (part.substring(0, head).contains("filename=")) {
					uploads.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
				} else {
					form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
	}

	private static int indexOf(ArrayNode array, JsonNode item) {
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/** The rows of a CSV text with a header line, by column name; quoted values may hold commas, quotes ("") and line breaks. */
	private static List<Map<String, String>> csv(String text) {
		List<List<String>> lines = new ArrayList<>();
		List<String> line = new ArrayList<>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					value.append(c);
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					value.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',' || c == '\n') {
				line.add(value.toString());
				value.setLength(0);
				if (c == '\n') {
					lines.add(line);
					line = new ArrayList<>();
				}
			} else if (c != '\r') {
				value.append(c);
			}
		}
		if (value.length() > 0 || !line.isEmpty()) {
			line.add(value.toString());
			lines.add(line);
		}
		List<Map<String, String>> rows = new ArrayList<>();
		for (List<String> cells : lines.subList(Math.min(1, lines.size()), lines.size())) {
			Map<String, String> row = new java.util.LinkedHashMap<>();
			for (int i = 0; i < cells.size() && i < lines.get(0).size(); i++) {
				row.put(lines.get(0).get(i), cells.get(i));
			}
			rows.add(row);
		}
		return rows;
	}

	/** The Vault object, else the built-in object, of the name. */
	private JsonNode object(String name) {
		for (JsonNode o : data.path("vobjects")) {
			if (o.path("name").asText().equalsIgnoreCase(name)) {
				return o;
			}
		}
		if (data.path("objects").has(name.toLowerCase())) {
			return data.path("objects").path(name.toLowerCase());
		}
		throw new IllegalArgumentException("Object " + name + " does not exist.");
	}

	/** The VQL query's rows: its WHERE, ORDER BY, OFFSET and LIMIT over the object's records, the fields it selects, paged; with describe, the fields it selects. */
	private ObjectNode query(String vql, boolean describe) throws Exception {
		SelectStatement select = (SelectStatement) SqlParser.parse(vql, new ParseContext(null));
		boolean allVersions = select.getTableName().equalsIgnoreCase("ALLVERSIONS");
		JsonNode object = object(allVersions ? "documents" : select.getTableName());
		List<ColumnInfo> columns = new ArrayList<>();
		for (JsonNode f : object.path("fields")) {
			String type = f.path("type").asText();
			int sqlType = type.equals("Number") ? Types.DECIMAL : type.equals("Date") ? Types.DATE : type.equals("DateTime") ? Types.TIMESTAMP
					: type.equals("Boolean") ? Types.BOOLEAN : Types.VARCHAR;
			String name = f.path("name").asText();
			columns.add(new ItemRecord(columns.size(), null, name, null, name, null, name, 0, f.path("scale").asInt(0), 0, 0, 0, false, false, false,
					false, false, false, false, DataTypeUtil.typeName(sqlType), null, (List<String>) null));
		}
		// With the describe header Vault gives the rows together with queryDescribe. Here only
		// queryDescribe comes back. A selected field the object lacks is skipped, where VQL would
		// fail the query.
		if (describe) {
			ObjectNode answer = success();
			ArrayNode fields = answer.putObject("queryDescribe").putArray("fields");
			for (ObjectRecord item : select.getSelectList()) {
				for (JsonNode f : object.path("fields")) {
					if (f.path("name").asText().equalsIgnoreCase(item.getName())) {
						fields.add(f);
					}
				}
			}
			return answer;
		}
		List<DataRow> records = new ArrayList<>();
		for (JsonNode r : object.path("records")) {
			if (!allVersions && laterVersion(object, r)) {
				continue;
			}
			DataRow row = new DataRow();
			for (Iterator<Map.Entry<String, JsonNode>> it = r.fields(); it.hasNext();) {
				Map.Entry<String, JsonNode> e = it.next();
				row.set(e.getKey(), e.getValue().isNull() ? null : e.getValue().asText());
			}
			records.add(row);
		}
		List<ObjectNode> result = new ArrayList<>();
		for (DataRow row : new QueryEvaluator(select, new ResultSetMetadata(columns.toArray(new ColumnInfo[0])), new String[0]).evaluate(records, select.getWhere() == null ? List.of() : List.of(select.getWhere()), false, false)) {
			ObjectNode item = JSON.createObjectNode();
			for (ObjectRecord field : select.getSelectList()) {
				item.put(field.getName(), row.get(field.getName()));
			}
			result.add(item);
		}
		String cursor = UUID.randomUUID().toString();
		cursors.put(cursor, result);
		return page(cursor, 0);
	}

	/** Whether the document has a later version than this record (ALLVERSIONS documents gives them all, documents the latest). */
	private static boolean laterVersion(JsonNode object, JsonNode record) {
		for (JsonNode r : object.path("records")) {
			int major = r.path("major_version_number__v").asInt() - record.path("major_version_number__v").asInt();
			if (r.has("version_id") && r.path("id").asText().equals(record.path("id").asText())
					&& (major > 0 || major == 0 && r.path("minor_version_number__v").asInt() > record.path("minor_version_number__v").asInt())) {
				return true;
			}
		}
		return false;
	}

	private ObjectNode page(String cursor, int offset) {
		List<ObjectNode> result = cursors.get(cursor);
		if (result == null) {
			return failure("INVALID_DATA", "No query " + cursor + ".");
		}
		ObjectNode answer = success();
		List<ObjectNode> rows = result.subList(Math.min(offset, result.size()), Math.min(result.size(), offset + pageSize));
		ObjectNode details = answer.putObject("responseDetails");
		details.put("pagesize", pageSize);
		details.put("pageoffset", offset);
		details.put("size", rows.size());
		details.put("total", result.size());
		// Vault also gives a previous_page link on every page after the first. Here only next_page
		// is ever set.
		if (offset + pageSize < result.size()) {
			details.put("next_page", "/api/v" + data.path("apiVersion").asText() + "/query/" + cursor + "?pagesize=" + pageSize + "&pageoffset=" + (offset + pageSize));
		}
		answer.putArray("data").addAll(rows);
		return answer;
	}

	private static ObjectNode success() {
		ObjectNode answer = JSON.createObjectNode();
		answer.put("responseStatus", "SUCCESS");
		return answer;
	}

	private static ObjectNode failure(String type, String message) {
		ObjectNode answer = JSON.createObjectNode();
		answer.put("responseStatus", "FAILURE");
		ObjectNode error = answer.putArray("errors").addObject();
		error.put("type", type);
		error.put("message", message);
		return answer;
	}

	static void answer(HttpExchange ex, int status, JsonNode body) throws IOException {
		byte[] bytes = JSON.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
