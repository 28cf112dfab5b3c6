/*
 * Gets a SAML response in two HTTP round trips. The first is a JSON POST of User and Password to
 * the authn endpoint, which must answer SUCCESS with a session token. SSOLoginURL is then opened
 * with that token, and the SAMLResponse input is cut from the HTML it returns and unescaped. Each
 * failure along the way becomes an SqlException.
 */
package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs the user in at an Okta-style identity provider and gives the SAML response its sign-in
 * page posts on: User and Password go to the provider's /api/v1/authn for a session token, and
 * the SSOLoginURL (the Vault application's sign-in link) opened with that token answers a form
 * whose SAMLResponse field holds the response.
 */
public class SamlAssertionClient {

	/**
	 * Matches only an input tag that names SAMLResponse before its value, with both in double
	 * quotes, and captures the value as written.
	 */
	private static final Pattern SAML_FIELD = Pattern.compile("<input[^>]*name=\"SAMLResponse\"[^>]*value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private final ServiceContext connection;

	public SamlAssertionClient(ServiceContext connection) {
		this.connection = connection;
	}

	public String getSamlResponse(WorkflowContext context) throws SqlException {
		String login = connection.getProperty("SSOLoginURL");
		if (PlatformInfo.isEmpty(login)) {
			throw Exceptions.create(393219, ErrorCategory.SQL, "{0} is required to sign in with {1}.", "SSOLoginURL", connection.getProperty("AuthScheme"));
		}
		java.net.URI uri = java.net.URI.create(login);
		ObjectMapper json = new ObjectMapper();
		HttpRequest authn = MetadataProvider.createHttpRequest(connection);
		// Keeps only the scheme and authority of the sign-in link, so its path and query do not
		// reach the authn call.
		authn.setUrl(uri.getScheme() + "://" + uri.getRawAuthority() + "/api/v1/authn");
		authn.setMethod("POST");
		authn.setContentType("application/json");
		authn.setHeader("Accept", "application/json");
		authn.setBody(json.createObjectNode().put("username", connection.getProperty("User")).put("password", connection.getProperty("Password")).toString());
		JsonNode answer = read(json, send(authn));
		// A missing sessionToken reads as null and a blank one as empty, and both are refused.
		if (!"SUCCESS".equals(answer.path("status").asText()) || PlatformInfo.isEmpty(answer.path("sessionToken").asText(null))) {
			throw Exceptions.create(262146, ErrorCategory.HTTP, "The identity provider did not sign {0} in: {1}", connection.getProperty("User"),
					PlatformInfo.coalesce(answer.path("errorSummary").asText(null), answer.toString()));
		}
		HttpRequest page = MetadataProvider.createHttpRequest(connection);
		// Adds the token with & when the link already has a query, and with ? otherwise; the token
		// is URL-encoded.
		page.setUrl(login + (login.contains("?") ? "&" : "?") + "sessionToken=" + PlatformInfo.urlEncode(answer.path("sessionToken").asText()));
		String form = new String(send(page).getBody(), StandardCharsets.UTF_8);
		Matcher field = SAML_FIELD.matcher(form);
		if (!field.find()) {
			throw Exceptions.create(262146, ErrorCategory.HTTP, "The sign-in page of {0} holds no SAML response.", login);
		}
		return unescape(field.group(1));
	}

	private static HttpExecutor send(HttpRequest request) throws SqlException {
		HttpExecutor executor = new HttpExecutor(request);
		try {
			executor.execute();
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		return executor;
	}

	private static JsonNode read(ObjectMapper json, HttpExecutor executor) throws SqlException {
		try {
			return json.readTree(executor.getBody());
		} catch (java.io.IOException e) {
			throw Exceptions.wrap(e);
		}
	}

	/** The text of an HTML attribute value: character references (&#43; &#x2B;) and &amp; &quot; &lt; &gt; read. */
	static String unescape(String value) {
		// Group 1 is null for a named reference, # for a decimal one and #x for a hexadecimal one.
		// Names other than the four below are left as written.
		Matcher ref = Pattern.compile("&(#x?)?(\\w+);").matcher(value);
		StringBuilder out = new StringBuilder();
		while (ref.find()) {
			String name = ref.group(2);
			String text = ref.group(1) == null ? switch (name) {
				case "amp" -> "&";
				case "quot" -> "\"";
				case "lt" -> "<";
				case "gt" -> ">";
				default -> ref.group();
			} : String.valueOf((char) Integer.parseInt(name, ref.group(1).length() == 2 ? 16 : 10));
			// quoteReplacement keeps a $ or a backslash in the text from being read as a group
			// reference.
			ref.appendReplacement(out, Matcher.quoteReplacement(text));
		}
		return ref.appendTail(out).toString();
	}
}
