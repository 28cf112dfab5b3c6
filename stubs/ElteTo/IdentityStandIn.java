package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the identity providers of the sign-in schemes, which cannot be had here: an HTTP
 * server on 127.0.0.1 that signs in the users of the Vault stand-in's data file. OAuth 2.0, Azure
 * AD style (/{tenant}/oauth2/v2.0/authorize and /token) and PingFederate style
 * (/as/authorization.oauth2 and /as/token.oauth2): authorize redirects to the redirect_uri with a
 * code for the user login_hint names (with the state); token takes grant_type authorization_code,
 * refresh_token, or client_credentials (a client of the data's oauthClients, for its user) and
 * answers access_token, refresh_token, expires_in and the scope asked for. Okta style: POST
 * /api/v1/authn with username and password answers a sessionToken, and the application's sign-in
 * link /app/vault/sso/saml?sessionToken=... answers the form that posts its SAMLResponse. Codes,
 * tokens and SAML responses carry the user with an HMAC under the data's identitySecret, which the
 * Vault stand-in checks (verify).
 *
 * Start: java -cp target/classes:&lt;jackson jars&gt; ElteTo.IdentityStandIn PORT [DATAFILE]
 */
public class IdentityStandIn implements AutoCloseable {

	private static final ObjectMapper JSON = new ObjectMapper();
	private final HttpServer server;
	private final JsonNode data;

	public IdentityStandIn(int port, String dataFile) throws IOException {
		data = JSON.readTree(new File(dataFile));
		server = VaultStandIn.serve(port, this::handle);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		IdentityStandIn s = new IdentityStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/vault-data.json");
		System.out.println("Identity stand-in on http://127.0.0.1:" + s.getPort());
	}

	/** The user a code, token or SAML subject ("user signature") of the kind carries, when its HMAC under the secret is right; else null. */
	static String verify(String secret, String kind, String token) {
		String[] parts = String.valueOf(token).split(kind.equals("saml") ? " " : "\\.");
		int at = kind.equals("saml") ? 0 : 1;
		if (parts.length != at + 2 || !kind.equals("saml") && !parts[0].equals(kind)) {
			return null;
		}
		String user = kind.equals("saml") ? parts[0] : new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
		return sign(secret, kind, user).equals(parts[at + 1]) ? user : null;
	}

	static String sign(String secret, String kind, String user) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return java.util.HexFormat.of().formatHex(mac.doFinal((kind + ":" + user).getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String token(String kind, String user) {
		return kind + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(user.getBytes(StandardCharsets.UTF_8)) + "." + sign(secret(), kind, user);
	}

	private String secret() {
		return data.path("identitySecret").asText();
	}

	private boolean knows(String user, String password) {
		for (JsonNode u : data.path("users")) {
			if (u.path("username").asText().equalsIgnoreCase(String.valueOf(user)) && (password == null || u.path("password").asText().equals(password))) {
				return true;
			}
		}
		return false;
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = VaultStandIn.form(ex.getRequestURI().getRawQuery(), body.startsWith("{") ? null : body);
		String path = ex.getRequestURI().getPath();
		// A real authorize endpoint has the user sign in first. This one issues a code at once for
		// login_hint, with no password, client or redirect_uri check.
		if (path.endsWith("/authorize") || path.endsWith("/authorization.oauth2")) {
			if (!knows(form.get("login_hint"), null) || form.get("redirect_uri") == null) {
				answer(ex, 400, JSON.createObjectNode().put("error", "invalid_request").put("error_description", "No user or redirect_uri."));
				return;
			}
			String back = form.get("redirect_uri") + (form.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + token("code", form.get("login_hint"))
					+ (form.containsKey("state") ? "&state=" + java.net.URLEncoder.encode(form.get("state"), StandardCharsets.UTF_8) : "");
			ex.getResponseHeaders().set("Location", back);
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		if (path.endsWith("/token") || path.endsWith("/token.oauth2")) {
			String user = null;
			switch (form.getOrDefault("grant_type", "")) {
			case "authorization_code":
				// Unlike a real provider, a code stays good after use and is not tied to client_id
				// or redirect_uri, and tokens never expire, whatever expires_in says.
				user = verify(secret(), "code", form.get("code"));
				break;
			case "refresh_token":
				user = verify(secret(), "rt", form.get("refresh_token"));
				break;
			case "client_credentials":
				for (JsonNode c : data.path("oauthClients")) {
					if (c.path("client_id").asText().equals(form.get("client_id")) && c.path("client_secret").asText().equals(form.get("client_secret"))) {
						user = c.path("user").asText();
					}
				}
				break;
			default:
			}
			if (user == null) {
				answer(ex, 400, JSON.createObjectNode().put("error", "invalid_grant").put("error_description", "The grant is not valid."));
				return;
			}
			answer(ex, 200, JSON.createObjectNode().put("access_token", token("at", user)).put("refresh_token", token("rt", user)).put("expires_in", 3600)
					.put("token_type", "Bearer").put("scope", form.get("scope")));
			return;
		}
		if (path.equals("/api/v1/authn")) {
			JsonNode asked = JSON.readTree(body.isEmpty() ? "{}" : body);
			if (!knows(asked.path("username").asText(), asked.path("password").asText())) {
				answer(ex, 401, JSON.createObjectNode().put("errorCode", "E0000004").put("errorSummary", "Authentication failed"));
				return;
			}
			answer(ex, 200, JSON.createObjectNode().put("status", "SUCCESS").put("sessionToken", token("st", asked.path("username").asText())));
			return;
		}
		if (path.startsWith("/app/")) {
			String user = verify(secret(), "st", form.get("sessionToken"));
			if (user == null) {
				answer(ex, 403, JSON.createObjectNode().put("errorSummary", "No session"));
				return;
			}
			// The SignatureValue holds an HMAC of the user, not an XML signature over the
			// assertion as an identity provider makes it.
			String saml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\"><saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
					+ "<saml:Subject><saml:NameID>" + user + "</saml:NameID></saml:Subject><ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:SignatureValue>"
					+ sign(secret(), "saml", user) + "</ds:SignatureValue></ds:Signature></saml:Assertion></samlp:Response>";
			String encoded = Base64.getEncoder().encodeToString(saml.getBytes(StandardCharsets.UTF_8)).replace("+", "&#x2b;").replace("=", "&#x3d;");
			byte[] page = ("<html><body><form method=\"POST\" action=\"" + form.getOrDefault("RelayState", "") + "\"><input name=\"SAMLResponse\" type=\"hidden\" value=\""
					+ encoded + "\"/></form></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
			return;
		}
		answer(ex, 404, JSON.createObjectNode().put("error", "not_found"));
	}

	private static void answer(HttpExchange ex, int status, ObjectNode body) throws IOException {
		VaultStandIn.answer(ex, status, body);
	}
}
