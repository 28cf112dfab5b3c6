/*
 * Fills in the token request's scope before handing it to the parent handler. Both the scope and
 * the OpenID Connect profile ID are read from the workflow context first, then from the
 * connection's properties. A non-empty profile ID also sets UseOIDCProtocol to "true".
 */
package ElteTo;

public class OidcScopeRequest extends OAuthRequestHandler {
		// Without an explicit scope, the scope becomes
		// {CLIENT_ID}/.default openid offline_access.
		@Override
		public DataRow applyOidcScope(WorkflowContext context, DataRow tokenRequest) throws SqlException {
			ServiceContext ctx = (ServiceContext)context.getAttribute("connection");
			String oidcProtocolProfileID = PlatformInfo.coalesce(context.getString("OpenIDConnectProfileID"), ctx.getProperty("OpenIDConnectProfileID"));
			String scope = PlatformInfo.coalesce(context.getString("scope"), ctx.getProperty("scope"));
			if (PlatformInfo.isEmpty(scope)) {
				// The {CLIENT_ID} placeholder is filled with the connection's oauthclientid
				// property.
				scope = PlatformInfo.replace("{CLIENT_ID}/.default openid offline_access", "{CLIENT_ID}", ctx.getProperty("oauthclientid"));
			}
			tokenRequest.setProperty("scope",scope);
			
			// if oidcProtocolProfileID is not null and not empty
			if(! PlatformInfo.isEmpty(oidcProtocolProfileID))
				tokenRequest.setProperty("UseOIDCProtocol", "true");
			
			return super.applyOidcScope(context, tokenRequest);
		}
	}
