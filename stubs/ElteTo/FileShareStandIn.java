package ElteTo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the file share REST service, which cannot be had here: an HTTP server on
 * 127.0.0.1 that keeps files in memory under /share/path. A request must carry the SharedKey
 * signature of the account key it was started with (checked from the request itself) or the shared
 * access signature it was started with. PUT ...?comp=range with x-ms-range writes those bytes; GET
 * returns a file, or the part an x-ms-range asks for. Errors come as the service gives them: a
 * status, an x-ms-error-code header and an Error document.
 *
 * Start: java -cp target/classes ElteTo.FileShareStandIn PORT ACCOUNT BASE64KEY [SAS]
 */
public class FileShareStandIn implements AutoCloseable {

	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final String account;
	private final byte[] key;
	private final String sas;

	public FileShareStandIn(int port, String account, String base64Key, String sas) throws IOException {
		this.account = account;
		this.key = Base64.getDecoder().decode(base64Key);
		this.sas = sas;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		FileShareStandIn s = new FileShareStandIn(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : null);
		System.out.println("File share stand-in on http://127.0.0.1:" + s.getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> query = new TreeMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&")) {
				String[] p = kv.split("=", 2);
				query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8).toLowerCase(), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
			if (!authorized(ex, query)) {
				error(ex, 403, "AuthenticationFailed", "Server failed to authenticate the request.");
				return;
			}
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/share/")) {
				error(ex, 404, "ShareNotFound", "The specified share does not exist.");
				return;
			}
			String range = ex.getRequestHeaders().getFirst("x-ms-range");
			// Azure Files needs a Create File call that sets the file's size before Put Range, and
			// rejects a range past that size. Here the first Put Range makes the file, and a range
			// past its end pads the gap with zero bytes. The x-ms-write header is ignored, so a
			// clear request also writes the body.
			if (ex.getRequestMethod().equals("PUT") && "range".equals(query.get("comp"))) {
				String[] r = range.substring("bytes=".length()).split("-");
				int start = Integer.parseInt(r[0]);
				int end = Integer.parseInt(r[1]) + 1;
				if (end - start != body.length) {
					error(ex, 400, "InvalidRange", "The range does not match the body.");
					return;
				}
				files.compute(path, (p, old) -> {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] before = old == null ? new byte[0] : old;
					out.write(before, 0, Math.min(before.length, start));
					for (int i = before.length; i < start; i++) {
						out.write(0);
					}
					out.writeBytes(body);
					if (before.length > end) {
						out.write(before, end, before.length - end);
					}
					return out.toByteArray();
				});
				ex.sendResponseHeaders(201, -1);
			} else if (ex.getRequestMethod().equals("GET") && files.containsKey(path)) {
				byte[] data = files.get(path);
				if (range != null) {
					String[] r = range.substring("bytes=".length()).split("-");
					data = java.util.Arrays.copyOfRange(data, Integer.parseInt(r[0]), Math.min(data.length, Integer.parseInt(r[1]) + 1));
				}
				ex.sendResponseHeaders(range == null ? 200 : 206, data.length);
				ex.getResponseBody().write(data);
			} else {
				error(ex, 404, "ResourceNotFound", "The specified resource does not exist.");
			}
		} finally {
			ex.close();
		}
	}

	/** A request is authorized by the SAS it was started with, or by a SharedKey signature of the account key. */
	private boolean authorized(HttpExchange ex, Map<String, String> query) {
		if (sas != null && query.containsKey("sig")) {
			return sas.contains("sig=" + query.get("sig"));
		}
		// The x-ms-date value is never compared with the clock, unlike the service, which refuses
		// a SharedKey request dated more than 15 minutes from its own time.
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("SharedKey " + account + ":")) {
			return false;
		}
		Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		ex.getRequestHeaders().forEach((name, values) -> headers.put(name, String.join(",", values)));
		StringBuilder sb = new StringBuilder(ex.getRequestMethod()).append('\n');
		for (String h : List.of("Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date",
				"If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range")) {
			String v = headers.getOrDefault(h, "");
			sb.append(h.equals("Content-Length") && v.equals("0") ? "" : v).append('\n');
		}
		new TreeMap<>(headers).forEach((name, value) -> {
			if (name.toLowerCase().startsWith("x-ms-")) {
				sb.append(name.toLowerCase()).append(':').append(value.trim()).append('\n');
			}
		});
		sb.append('/').append(account).append(ex.getRequestURI().getRawPath());
		query.forEach((name, value) -> sb.append('\n').append(name).append(':').append(value));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
			return auth.equals("SharedKey " + account + ":" + expected);
		} catch (Exception e) {
			return false;
		}
	}

	private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>" + message
				+ "</Message></Error>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("x-ms-error-code", code);
		ex.getResponseHeaders().add("Content-Type", "application/xml");
		ex.sendResponseHeaders(status, xml.length);
		ex.getResponseBody().write(xml);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
