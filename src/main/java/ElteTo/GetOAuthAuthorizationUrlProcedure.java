package ElteTo;

/**
 * GetOAuthAuthorizationURL: the URL where a user authorizes the driver, to come back to the
 * CallbackURL (the input, else the connection's) with the code GetOAuthAccessToken takes.
 */
public class GetOAuthAuthorizationUrlProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// CallbackURL is required; State is optional and is passed on as read.
		String callback = require("CallbackURL", getName());
		context.setOutput("URL", new OidcScopeRequest().getAuthorizationUrl(context, callback, parameters.get("State")));
		context.addRow();
	}

	@Override
	public String getName() {
		return "GetOAuthAuthorizationURL";
	}
}
