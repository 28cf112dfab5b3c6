package ElteTo;

/**
 * GetObjectWorkflowActions: the actions of an object workflow (WorkflowId), one row each; and
 * GetObjectWorkflowActionDetails: the one action WorkflowAction.
 */
public class WorkflowActionsProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// Both operations need WorkflowId, so it is required before the operation name is looked
		// at.
		String path = "/objects/objectworkflows/" + require("WorkflowId", "GetObjectWorkflowActions") + "/actions";
		// Any other operation name, compared without case, lists every action of the workflow.
		if (PlatformInfo.equalsIgnoreCase(parameters.get("operationName"), "GetObjectWorkflowActionDetails")) {
			listRows("get", path + "/" + require("WorkflowAction", "GetObjectWorkflowActionDetails"), null, "/json/data");
		} else {
			listRows("get", path, null, "/json/data");
		}
	}

	@Override
	public String getName() {
		return "GetObjectWorkflowActions";
	}
}
