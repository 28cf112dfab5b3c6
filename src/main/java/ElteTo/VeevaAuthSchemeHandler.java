package ElteTo;

/**
 * Signs a connection in to the Vault by its AuthScheme and keeps the session id it gets as the
 * connection's _sessionid. Basic posts User and Password to the auth endpoint. Okta signs the user
 * in at the identity provider and posts its SAML response to the SSOExchangeURL, whose answer sets
 * the session as a cookie (SsoLoginUrlResolver). AzureAD and PingFederateClient get an OAuth access
 * token (OAuthAccessToken as given; else from OAuthRefreshToken, or with the client's own
 * credentials for PingFederateClient or OAuthGrantType CLIENT) and exchange it for a session at
 * the OAuth session endpoint of the OpenIDConnectProfileID.
 */
public class VeevaAuthSchemeHandler {

	public void signIn(ServiceContext connection) throws SqlException {
		// A missing AuthScheme means Basic; every scheme name is compared ignoring case.
		String scheme = PlatformInfo.coalesce(connection.getProperty("AuthScheme"), "Basic");
		WorkflowContext sso = new WorkflowContext(connection, new DataRow());
		if (PlatformInfo.equalsIgnoreCase(scheme, "Okta")) {
			// Cleared first, so a failed sign-in leaves no old session behind.
			connection.setProperty("_sessionid", "");
			signedIn(connection, new SsoLoginUrlResolver(sso, connection).getSessionCookie());
			return;
		}
		if (PlatformInfo.equalsIgnoreCase(scheme, "AzureAD") || PlatformInfo.equalsIgnoreCase(scheme, "PingFederateClient")) {
			connection.setProperty("_sessionid", "");
			String token = connection.getProperty("OAuthAccessToken");
			if (PlatformInfo.isEmpty(token)) {
				DataRow grant = new DataRow();
				// A refresh token wins over client credentials.
				if (!PlatformInfo.isEmpty(connection.getProperty("OAuthRefreshToken"))) {
					grant.set("grant_type", "refresh_token");
					grant.set("refresh_token", connection.getProperty("OAuthRefreshToken"));
				} else if (PlatformInfo.equalsIgnoreCase(scheme, "PingFederateClient") || PlatformInfo.equalsIgnoreCase(connection.getProperty("OAuthGrantType"), "CLIENT")) {
					grant.set("grant_type", "client_credentials");
				} else {
					// With no token, no refresh token and no client grant there is nothing to
					// request a token with.
					throw Exceptions.create(393219, ErrorCategory.SQL, "{0} needs an OAuthAccessToken or OAuthRefreshToken; GetOAuthAuthorizationURL and GetOAuthAccessToken give them.", scheme);
				}
				DataRow answer = new OidcScopeRequest().requestToken(sso, grant);
				token = answer.get("access_token");
				if (!PlatformInfo.isEmpty(answer.get("refresh_token"))) {
					// Kept only when the answer gives a new refresh token; an earlier one stays
					// otherwise.
					connection.setProperty("_persist_oauthrefreshtoken", answer.get("refresh_token"));
				}
			}
			// A missing profile id leaves that path segment empty. getHost needs a scheme in URL,
			// which the context's constructor adds.
			DataRow request = JobHelper.createRequest(sso, connection.getProperty("baseurl") + "/auth/oauth/session/"
					+ PlatformInfo.urlEncode(PlatformInfo.coalesce(connection.getProperty("OpenIDConnectProfileID"), "")), "post", "application/x-www-form-urlencoded",
					"vaultDNS=" + PlatformInfo.urlEncode(java.net.URI.create(connection.getProperty("URL")).getHost()));
			request.set("repeatelementxpath", "/json");
			request.add("header:name", "Authorization");
			request.add("header:value", "Bearer " + token);
			DataRow[] answer = sso.executeForResults(new VaultResponseHandler(), request);
			// An empty answer gives a null session, which signedIn rejects.
			signedIn(connection, answer.length == 0 ? null : answer[0].get("sessionId"));
			return;
		}
		if (!PlatformInfo.equalsIgnoreCase(scheme, "Basic")) {
			throw Exceptions.create(393220, ErrorCategory.SQL, "The AuthScheme {0} is not supported.", scheme);
		}
		java.util.List<NamedValue> form = new java.util.ArrayList<>();
		form.add(new NamedValue("username", connection.getProperty("User")));
		form.add(new NamedValue("password", connection.getProperty("Password")));
		WorkflowContext context = new WorkflowContext(connection, null);
		DataRow request = JobHelper.createRequest(context, connection.getProperty("baseurl") + "/auth", "post",
				"application/x-www-form-urlencoded", MetadataProvider.buildQuery(form, true, false, false));
		request.set("repeatelementxpath", "/json");
		// Cleared first, so a failed sign-in leaves no old session behind.
		connection.setProperty("_sessionid", "");
		DataRow[] answer = context.executeForResults(new VaultResponseHandler(), request);
		signedIn(connection, answer.length == 0 ? null : answer[0].get("sessionId"));
	}

	private static void signedIn(ServiceContext connection, String session) throws SqlException {
		// Null and empty are both rejected, and then _sessionid stays cleared.
		if (PlatformInfo.isEmpty(session)) {
			throw Exceptions.create(262146, ErrorCategory.HTTP, "The Vault gave no session for the user {0}.", connection.getProperty("User"));
		}
		connection.setProperty("_sessionid", session);
		// Set only together with a new session.
		connection.setProperty("_sessioninvalidated", "false");
	}
}
