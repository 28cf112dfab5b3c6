package ElteTo;

/**
 * InitiateObjectWorkflowTaskAction: runs the action TaskAction on a workflow task (TaskId); the
 * other inputs are sent as the action's fields.
 */
public class InitiateObjectWorkflowTaskActionProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// Task actions sit under /objects/objectworkflows/tasks/, keyed by the task rather than a
		// workflow.
		String path = "/objects/objectworkflows/tasks/" + require("TaskId", getName()) + "/actions/" + require("TaskAction", getName());
		// Same body rule as the object action, skipping TaskId and TaskAction instead.
		listRows("post", path, InitiateObjectWorkflowActionProcedure.fields(context, "TaskId", "TaskAction"), "/json");
	}

	@Override
	public String getName() {
		return "InitiateObjectWorkflowTaskAction";
	}
}
