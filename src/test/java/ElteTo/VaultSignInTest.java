/*
 * Signs in to a VaultStandIn through an IdentityStandIn using several AuthScheme values, then
 * checks that a simple product read works on each connection. One scheme takes a SAML session
 * cookie from the identity server's login URL and exchanges it at the server's /auth/saml route.
 * Two others get a token from the identity server and trade it for a session. The last test runs
 * the OAuth procedures in order: get the authorization URL, follow it to obtain a code, exchange
 * the code for tokens, refresh them, and open a new connection with the access token alone.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The sign-in schemes and OAuth procedures through the driver, against the identity and Vault stand-ins. */
class VaultSignInTest {

	/**
	 * Base URL of the identity server on its chosen port, used as the authority or server URL in
	 * connection strings.
	 */
	private static String idp(IdentityStandIn idp) {
		return "http://127.0.0.1:" + idp.getPort();
	}

	private static List<String> rows(Connection c) throws SQLException {
		// An empty property string leaves display names on, so the table and column are Products
		// and ID, not the API names.
		return VaultSelectTest.rows(c, "SELECT ID FROM Products WHERE ID = 'P1'");
	}

	@Test
	void oktaSignsInWithTheSamlSessionCookie() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); IdentityStandIn idp = new IdentityStandIn(0, "stubs/vault-data.json")) {
			String okta = "AuthScheme=Okta;SSOLoginURL=" + idp(idp) + "/app/vault/sso/saml;SSOExchangeURL=http://127.0.0.1:" + vault.getPort() + "/auth/saml;SSOProperties=AuthorityURL=" + idp(idp) + ";";
			try (Connection c = VaultDriverTest.connect(vault, okta)) {
				assertEquals(List.of("ID=P1"), rows(c));
				// Exactly one sign-in reached the server for this connection and its read.
				assertEquals(1, vault.signIns);
			}
			// A wrong password must fail; the error may come from connect itself or from the first
			// read, and both happen inside the lambda.
			SQLException wrong = assertThrows(SQLException.class, () -> rows(VaultDriverTest.connect(vault, okta + "Password=nope")));
			assertTrue(wrong.getMessage().contains("Authentication failed"), wrong.getMessage());
		}
	}

	@Test
	void azureAdAndPingFederateExchangeATokenForASession() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); IdentityStandIn idp = new IdentityStandIn(0, "stubs/vault-data.json")) {
			String client = "OAuthClientId=vault-driver;OAuthClientSecret=client-secret;OpenIDConnectProfileID=oidc1;";
			// OAuthGrantType=CLIENT signs in with the client id and secret alone, with no user
			// step.
			try (Connection c = VaultDriverTest.connect(vault, client + "AuthScheme=AzureAD;OAuthGrantType=CLIENT;AzureTenant=contoso;SSOProperties=AuthorityURL=" + idp(idp))) {
				assertEquals(List.of("ID=P1"), rows(c));
			}
			try (Connection c = VaultDriverTest.connect(vault, client + "AuthScheme=PingFederateClient;PingFederateServerURL=" + idp(idp))) {
				assertEquals(List.of("ID=P1"), rows(c));
			}
			SQLException bad = assertThrows(SQLException.class, () -> rows(VaultDriverTest.connect(vault, "AuthScheme=PingFederateClient;OAuthClientId=x;OAuthClientSecret=y;PingFederateServerURL=" + idp(idp))));
			// The message may hold the token error code or its text, so either one is accepted.
			assertTrue(bad.getMessage().contains("invalid_grant") || bad.getMessage().contains("The grant is not valid"), bad.getMessage());
		}
	}

	@Test
	void oauthProceduresGiveTheUrlAndTheTokens() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); IdentityStandIn idp = new IdentityStandIn(0, "stubs/vault-data.json");
				Connection c = VaultDriverTest.connect(vault, "AuthScheme=AzureAD;OAuthClientId=vault-driver;OAuthClientSecret=client-secret;AzureTenant=contoso;SSOProperties=AuthorityURL=" + idp(idp))) {
			// The procedure returns one row, URL=…; the label is stripped to leave the address.
			String url = VaultSelectTest.rows(c, "EXEC GetOAuthAuthorizationURL CallbackURL = 'http://127.0.0.1/back', State = 's1'").get(0).replaceFirst("^URL=", "");
			// redirect_uri and scope are percent-encoded, and the scope is the client id with
			// /.default, followed by openid and offline_access.
			assertEquals(idp(idp) + "/contoso/oauth2/v2.0/authorize?response_type=code&client_id=vault-driver&redirect_uri=http%3A%2F%2F127.0.0.1%2Fback"
					+ "&scope=vault-driver%2F.default%20openid%20offline_access&state=s1", url);
			// HttpClient.newHttpClient does not follow redirects, so the Location header of the
			// consent response can be read directly.
			HttpResponse<Void> consent = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "&login_hint=alice%40example.com")).build(),
					HttpResponse.BodyHandlers.discarding());
			// Takes the value of the code parameter from the redirect address, stopping at the
			// next &.
			String code = consent.headers().firstValue("Location").orElseThrow().replaceAll(".*code=([^&]*).*", "$1");
			String token = VaultSelectTest.rows(c, "EXEC GetOAuthAccessToken Verifier = '" + code + "', CallbackURL = 'http://127.0.0.1/back'").get(0);
			// The token lifetime is expected to be 3600 seconds.
			assertTrue(token.matches("OAuthAccessToken=at\\.\\S+ OAuthRefreshToken=rt\\.\\S+ ExpiresIn=3600"), token);
			assertTrue(VaultSelectTest.rows(c, "EXEC RefreshOAuthAccessToken").get(0).matches("OAuthAccessToken=at\\.\\S+ OAuthRefreshToken=rt\\.\\S+ ExpiresIn=3600"));
			String access = token.replaceAll("OAuthAccessToken=(\\S+) .*", "$1");
			// This connection has no client step of its own: the access token from the exchange is
			// enough to read.
			try (Connection signed = VaultDriverTest.connect(vault, "AuthScheme=AzureAD;AzureTenant=contoso;OAuthClientId=vault-driver;OAuthClientSecret=client-secret;OAuthAccessToken=" + access)) {
				assertEquals(List.of("ID=P1"), rows(signed));
			}
		}
	}
}
