package ElteTo;

/**
 * GetObjectWorkflowTaskActions: the actions of a workflow task (TaskId), one row each.
 */
public class GetObjectWorkflowTaskActionsProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// TaskId is required and sits inside the path; each element under /json/data becomes one
		// row.
		listRows("get", "/objects/objectworkflows/tasks/" + require("TaskId", "GetObjectWorkflowTaskActions") + "/actions", null, "/json/data");
	}

	@Override
	public String getName() {
		return "GetObjectWorkflowTaskActions";
	}
}
