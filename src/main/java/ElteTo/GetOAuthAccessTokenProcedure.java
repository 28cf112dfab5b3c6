package ElteTo;

/**
 * GetOAuthAccessToken: asks the identity provider for an access token: with the code a user's
 * authorization gave (Verifier) and the CallbackURL it came back to; with a refresh_token when
 * oauthgranttype is REFRESH; with the client's own credentials for PingFederateClient. Puts out
 * OAuthAccessToken, OAuthRefreshToken and ExpiresIn; the connection keeps the refresh token for
 * RefreshOAuthAccessToken (_persist_oauthrefreshtoken).
 */
public class GetOAuthAccessTokenProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		DataRow form = new DataRow();
		// A REFRESH grant type takes precedence over the auth scheme. Only the authorization-code
		// grant needs Verifier and CallbackURL.
		if (PlatformInfo.equalsIgnoreCase(parameters.get("oauthgranttype"), "REFRESH")) {
			form.set("grant_type", "refresh_token");
			form.set("refresh_token", require("refresh_token", getName()));
		} else if (PlatformInfo.equalsIgnoreCase(context.getString("AuthScheme"), "PingFederateClient")) {
			form.set("grant_type", "client_credentials");
		} else {
			form.set("grant_type", "authorization_code");
			form.set("code", require("Verifier", getName()));
			form.set("redirect_uri", require("CallbackURL", getName()));
		}
		DataRow token = new OidcScopeRequest().requestToken(context, form);
		// The connection keeps the refresh token so that a later refresh grant can send it.
		context.getConnection().setProperty("_persist_oauthrefreshtoken", token.get("refresh_token"));
		context.setOutput("OAuthAccessToken", token.get("access_token"));
		context.setOutput("OAuthRefreshToken", token.get("refresh_token"));
		context.setOutput("ExpiresIn", token.get("expires_in"));
		// One row carries all three outputs.
		context.addRow();
	}

	@Override
	public String getName() {
		return "GetOAuthAccessToken";
	}
}
