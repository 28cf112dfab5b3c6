package ElteTo;

/**
 * Signs a connection in to the Vault by its AuthScheme and keeps the session id it gets as the
 * connection's _sessionid. Basic posts User and Password to the auth endpoint.
 */
public class VeevaAuthSchemeHandler {

	public void signIn(ServiceContext connection) throws SqlException {
		String scheme = PlatformInfo.coalesce(connection.getProperty("AuthScheme"), "Basic");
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
		connection.setProperty("_sessionid", "");
		DataRow[] answer = context.executeForResults(new VaultResponseHandler(), request);
		String session = answer.length == 0 ? null : answer[0].get("sessionId");
		if (PlatformInfo.isEmpty(session)) {
			throw Exceptions.create(262146, ErrorCategory.HTTP, "The Vault gave no session for the user {0}.", connection.getProperty("User"));
		}
		connection.setProperty("_sessionid", session);
		connection.setProperty("_sessioninvalidated", "false");
	}
}
