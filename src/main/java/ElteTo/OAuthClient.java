package ElteTo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The OAuth side of a component: its OAuth* properties, the token, and the Authorization header
 * made of it. authorize gets a token from the token URL by the client-credentials grant when none
 * is set.
 */
class OAuthClient {

	private final ProgressListener owner;
	/**
	 * Case-insensitive keys, so "oauthclientid" and "OAuthClientId" are the same property.
	 */
	private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private OAuthToken token = new OAuthToken();

	OAuthClient(Object component, Object session, ProgressListener owner) {
		this.owner = owner;
	}

	/** Starts over with the client id, client secret and token URL. */
	public void init(String clientId, String clientSecret, String tokenUrl) {
		properties.clear();
		properties.put("OAuthClientId", clientId);
		properties.put("OAuthClientSecret", clientSecret);
		properties.put("OAuthTokenURL", tokenUrl);
		// A new client starts with an empty token, so a token from the earlier client is not sent.
		token = new OAuthToken();
	}

	public OAuthToken getToken() {
		return token;
	}

	public boolean handlesProperty(PropertyRequest request) {
		// Any property whose name starts with "OAuth", in any case, belongs here.
		return request.getName().regionMatches(true, 0, "OAuth", 0, 5);
	}

	public String handleProperty(PropertyRequest request) {
		// The access token is kept in the token rather than the map, so authorize and
		// getAuthorizationHeader see a value that was set this way.
		if (request.isNamed("OAuthAccessToken")) {
			if (request.isGet()) {
				return token.getAccessToken();
			}
			token.setAccessToken(request.getValue());
			return "";
		}
		if (request.isGet()) {
			return properties.getOrDefault(request.getName(), "");
		}
		properties.put(request.getName(), request.getValue());
		return "";
	}

	/** Whether OAuth is configured: a token, or a client to get one for. */
	public boolean isEnabled() {
		return !token.getAccessToken().isEmpty() || !properties.getOrDefault("OAuthClientId", "").isEmpty();
	}

	public boolean needsAuthorization() {
		return isEnabled() && token.getAccessToken().isEmpty();
	}

	/** The Authorization value, or "" without a token. */
	public String getAuthorizationHeader() {
		return token.getAccessToken().isEmpty() ? "" : token.getTokenType() + " " + token.getAccessToken();
	}

	/** Gets a token by the client-credentials grant, unless one is set and no new one is asked for. */
	public void authorize(boolean renew) throws DnsException {
		// With renew set, a new token is fetched even when one is held.
		if (!renew && !token.getAccessToken().isEmpty()) {
			return;
		}
		String url = properties.getOrDefault("OAuthTokenURL", "");
		if (url.isEmpty()) {
			throw new DnsException(603, "No OAuth token and no OAuthTokenURL to get one from.");
		}
		// Every value is URL-encoded. A scope is sent whenever the property exists, even with an
		// empty value.
		String form = "grant_type=client_credentials&client_id=" + enc("OAuthClientId") + "&client_secret=" + enc("OAuthClientSecret")
				+ (properties.containsKey("OAuthScope") ? "&scope=" + enc("OAuthScope") : "");
		try {
			HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
					HttpResponse.BodyHandlers.ofString());
			// The body is parsed before the status is checked; a body that is not JSON throws, and
			// the catch below reports it as error 603.
			JsonNode json = new ObjectMapper().readTree(response.body());
			if (response.statusCode() != 200 || !json.hasNonNull("access_token")) {
				throw new DnsException(603, "The OAuth token request failed: " + response.body());
			}
			token.setAccessToken(json.get("access_token").asText());
			// Missing fields become "". An empty type makes getTokenType give "Bearer".
			token.setTokenType(json.path("token_type").asText(""));
			token.setExpiresIn(json.path("expires_in").asText(""));
			token.setRefreshToken(json.path("refresh_token").asText(""));
			if (owner != null) {
				owner.onMessage(0, "OAuth token received");
			}
		} catch (DnsException e) {
			// Rethrown as is, so the general catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new DnsException(603, "The OAuth token request failed: " + e.getMessage());
		}
	}

	private String enc(String property) {
		return URLEncoder.encode(properties.getOrDefault(property, ""), StandardCharsets.UTF_8);
	}
}
