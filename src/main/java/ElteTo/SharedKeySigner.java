package ElteTo;

import java.net.URI;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a file-share request with the account's SharedKey: an x-ms-date header is added, and the
 * Authorization value is "SharedKey account:" with the base64 HMAC-SHA256, keyed by the base64
 * account key, of the verb, the standard headers, the x-ms- headers and the resource with its
 * query.
 */
class SharedKeySigner {

	private String key = "";
	private String account = "";
	private long contentLength;
	private String lastStringToSign = "";

	SharedKeySigner(Object session) {
	}

	public void reset() {
		key = "";
		account = "";
		contentLength = 0;
		lastStringToSign = "";
	}

	public String getLastStringToSign() {
		return lastStringToSign;
	}

	public void setContentLength(long length) {
		contentLength = length;
	}

	public void setAccount(String key, String account) {
		this.key = key;
		this.account = account;
	}

	/** Signs the request; the NamedValue headers gain x-ms-date. */
	public void sign(String verb, String url, Vector query, Vector headers, TextValue out) throws DnsException {
		// The date is added before the headers are read, so it is part of the signed text. Each
		// call adds another x-ms-date to the vector.
		headers.add(new NamedValue("x-ms-date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))));
		// The map is case-insensitive, so stringToSign finds a "content-type" header under
		// "Content-Type".
		Map<String, String> named = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Object o : headers) {
			named.put(((NamedValue) o).getName(), ((NamedValue) o).getValue());
		}
		Map<String, String> params = new TreeMap<>();
		for (Object o : query) {
			// Parameter names are lowercased and sorted, and a repeated name joins its values with
			// commas, e.g. a=1&A=2 gives a:1,2.
			params.merge(((NamedValue) o).getName().toLowerCase(), ((NamedValue) o).getValue(), (a, b) -> a + "," + b);
		}
		// The raw path keeps its percent-encoding.
		lastStringToSign = stringToSign(verb, contentLength, named, account, URI.create(url).getRawPath(), params);
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// The key is base64. A value that is not base64 fails here and becomes DnsException
			// 603.
			mac.init(new SecretKeySpec(Base64.getDecoder().decode(key), "HmacSHA256"));
			out.set("SharedKey " + account + ":" + Base64.getEncoder().encodeToString(mac.doFinal(lastStringToSign.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new DnsException(603, "Could not sign the request: " + e.getMessage());
		}
	}

	/** The text a SharedKey signs (Azure Storage, version 2015-02-21 and later). */
	static String stringToSign(String verb, long contentLength, Map<String, String> headers, String account, String path,
			Map<String, String> query) {
		StringBuilder sb = new StringBuilder(verb).append('\n');
		for (String h : new String[] {"Content-Encoding", "Content-Language"}) {
			sb.append(headers.getOrDefault(h, "")).append('\n');
		}
		// A length of 0 is signed as an empty line, not as "0".
		sb.append(contentLength > 0 ? Long.toString(contentLength) : "").append('\n');
		for (String h : new String[] {"Content-MD5", "Content-Type", "Date", "If-Modified-Since", "If-Match", "If-None-Match",
				"If-Unmodified-Since", "Range"}) {
			sb.append(headers.getOrDefault(h, "")).append('\n');
		}
		Map<String, String> msHeaders = new TreeMap<>();
		headers.forEach((name, value) -> {
			if (name.toLowerCase().startsWith("x-ms-")) {
				// x-ms- header names are lowercased and sorted, and their values are trimmed.
				msHeaders.put(name.toLowerCase(), value.trim());
			}
		});
		msHeaders.forEach((name, value) -> sb.append(name).append(':').append(value).append('\n'));
		// The text ends with /account/path and one line per parameter, with no trailing newline,
		// e.g. "/acct/share/f.txt\ncomp:list".
		sb.append('/').append(account).append(path);
		query.forEach((name, value) -> sb.append('\n').append(name).append(':').append(value));
		return sb.toString();
	}
}
