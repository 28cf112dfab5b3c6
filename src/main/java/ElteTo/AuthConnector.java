package ElteTo;

import java.util.List;

/**
 * Keeps the connection signed in: open signs in; an operation without a session signs in first
 * (but for the OAuth procedures, which get what a sign-in needs), and one that ends on a session
 * error (the Vault's INVALID_SESSION_ID) signs in again and runs once more.
 */
public class AuthConnector extends BaseConnector {

	private final VeevaAuthSchemeHandler scheme;

	public AuthConnector(VaultConnection connection, Connector next, VeevaAuthSchemeHandler scheme) {
		super(connection, next);
		this.scheme = scheme;
	}

	@Override
	public void open() throws SqlException {
		scheme.signIn((ServiceContext) connection);
		next.open();
	}

	@Override
	public List<DataRow> execute(String operation, WorkflowContext context) throws SqlException {
		ServiceContext session = (ServiceContext) connection;
		// String.valueOf makes a missing name "null", which matches nothing. Names starting
		// GetOAuth or RefreshOAuth, in any case, qualify.
		boolean oauth = PlatformInfo.equalsIgnoreCase(operation, "EXECUTEOPERATION") && String.valueOf(context.getString("operationName")).matches("(?i)(Get|Refresh)OAuth.*");
		// A sign-in happens only when there is no session id yet.
		if (PlatformInfo.isEmpty(session.getProperty("_sessionid")) && !oauth) {
			scheme.signIn(session);
		}
		try {
			return next.execute(operation, context);
		} catch (SqlException e) {
			if (!e.isSessionError()) {
				throw e;
			}
			scheme.signIn(session);
			// Rows from the failed attempt are dropped so the retry does not add to them.
			context.getRows().clear();
			// The retry happens once; a second session error propagates.
			return next.execute(operation, context);
		}
	}
}
