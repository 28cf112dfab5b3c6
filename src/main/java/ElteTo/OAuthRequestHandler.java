package ElteTo;

/**
 * The OAuth requests of the sign-in schemes that use an identity provider: the URL a user
 * authorizes the driver at, and the token request, a form posted to the provider's token URL
 * whose answer gives access_token, refresh_token and expires_in. AzureAD uses the Microsoft
 * login of AzureTenant (at the AuthorityURL of SSOProperties when one is given);
 * PingFederateClient the PingFederateServerURL. applyOidcScope is where a scheme adds what its
 * provider asks for.
 */
public class OAuthRequestHandler {

	/** The token request with what the scheme adds; the base adds nothing. */
	public DataRow applyOidcScope(WorkflowContext context, DataRow request) throws SqlException {
		// Subclasses override this to add their provider's fields, such as scope; the result
		// replaces the request.
		return request;
	}

	/** The provider's address for the connection's AuthScheme. */
	static String providerUrl(ServiceContext connection) {
		if (PlatformInfo.equalsIgnoreCase(connection.getProperty("AuthScheme"), "PingFederateClient")) {
			return PlatformInfo.coalesce(connection.getProperty("PingFederateServerURL"), "") + "/as";
		}
		return PlatformInfo.coalesce(ssoProperty(connection, "AuthorityURL"), "https://login.microsoftonline.com") + "/"
				+ PlatformInfo.coalesce(connection.getProperty("AzureTenant"), "common") + "/oauth2/v2.0";
	}

	/** A value of the SSOProperties (Name=Value;...), such as the AuthorityURL of the identity provider; null when it has none. */
	static String ssoProperty(ServiceContext connection, String name) {
		// The first pair whose name matches wins. The value is everything after the first '=', so
		// "b=2=3" gives "2=3". Pairs without '=' are skipped.
		for (String pair : PlatformInfo.coalesce(connection.getProperty("SSOProperties"), "").split(";")) {
			if (pair.contains("=") && pair.substring(0, pair.indexOf('=')).trim().equalsIgnoreCase(name)) {
				return pair.substring(pair.indexOf('=') + 1).trim();
			}
		}
		return null;
	}

	/** The URL where a user authorizes the driver, with the scope the scheme asks for. */
	public String getAuthorizationUrl(WorkflowContext context, String callbackUrl, String state) throws SqlException {
		ServiceContext connection = context.getConnection();
		// Only the scope of this row is used; the base adds none, so scope is then empty.
		DataRow request = applyOidcScope(context, new DataRow());
		// The "/as" ending tells the PingFederate path from the Microsoft one.
		StringBuilder url = new StringBuilder(providerUrl(connection)).append(providerUrl(connection).endsWith("/as") ? "/authorization.oauth2" : "/authorize");
		url.append("?response_type=code&client_id=").append(PlatformInfo.urlEncode(connection.getProperty("OAuthClientId")));
		url.append("&redirect_uri=").append(PlatformInfo.urlEncode(callbackUrl));
		url.append("&scope=").append(PlatformInfo.urlEncode(PlatformInfo.coalesce(request.get("scope"), "")));
		// State is sent only when it is given.
		if (!PlatformInfo.isEmpty(state)) {
			url.append("&state=").append(PlatformInfo.urlEncode(state));
		}
		return url.toString();
	}

	/** Posts the form (grant_type and what the grant needs) with the client's id and secret; the answer's values. */
	public DataRow requestToken(WorkflowContext context, DataRow form) throws SqlException {
		ServiceContext connection = context.getConnection();
		form.set("client_id", connection.getProperty("OAuthClientId"));
		if (!PlatformInfo.isEmpty(connection.getProperty("OAuthClientSecret"))) {
			form.set("client_secret", connection.getProperty("OAuthClientSecret"));
		}
		// The scheme's fields are added after the client's, so a scheme can replace client_id or
		// client_secret.
		form = applyOidcScope(context, form);
		java.util.List<NamedValue> fields = new java.util.ArrayList<>();
		for (String name : form.names()) {
			// UseOIDCProtocol is a setting for the scheme and is never posted.
			if (!name.equalsIgnoreCase("UseOIDCProtocol")) {
				fields.add(new NamedValue(name, form.get(name)));
			}
		}
		String url = providerUrl(connection) + (providerUrl(connection).endsWith("/as") ? "/token.oauth2" : "/token");
		DataRow request = JobHelper.createRequest(context, url, "post", "application/x-www-form-urlencoded", MetadataProvider.buildQuery(fields, true, false, true));
		request.set("repeatelementxpath", "/json");
		DataRow[] answer = context.executeForResults(new VaultResponseHandler(), request);
		// No row, or a row with no access token, is error 262146 even when the HTTP call itself
		// succeeded.
		if (answer.length == 0 || PlatformInfo.isEmpty(answer[0].get("access_token"))) {
			throw Exceptions.create(262146, ErrorCategory.HTTP, "The identity provider gave no access token.");
		}
		return answer[0];
	}
}
