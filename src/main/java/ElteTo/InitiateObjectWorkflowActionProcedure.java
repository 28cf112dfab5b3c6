package ElteTo;

/**
 * InitiateObjectWorkflowAction: runs the action WorkflowAction on an object workflow (WorkflowId);
 * the other inputs are sent as the action's fields.
 */
public class InitiateObjectWorkflowActionProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		String path = "/objects/objectworkflows/" + require("WorkflowId", getName()) + "/actions/" + require("WorkflowAction", getName());
		// The two inputs that build the path are left out of the body, so they are not sent twice.
		listRows("post", path, fields(context, "WorkflowId", "WorkflowAction"), "/json");
	}

	/** The inputs but those named and the operation's name, as a form body. */
	static String fields(WorkflowContext context, String... skipped) {
		// The body keeps the order in which the parameters give their names.
		java.util.List<NamedValue> fields = new java.util.ArrayList<>();
		for (String name : context.getParameters().names()) {
			// operationName is matched without regard to case and is never sent.
			if (!PlatformInfo.contains(skipped, name, true) && !PlatformInfo.equalsIgnoreCase(name, "operationName")) {
				fields.add(new NamedValue(name, context.getParameters().get(name)));
			}
		}
		return MetadataProvider.buildQuery(fields, true, false, true);
	}

	@Override
	public String getName() {
		return "InitiateObjectWorkflowAction";
	}
}
