package ElteTo;

/**
 * GetDocumentWorkflowDetails: the fields a document workflow (WorkflowName) asks for when started.
 */
public class GetDocumentWorkflowDetailsProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// The WorkflowName input is required and its value ends the action path; the rows are
		// taken from /json/data/controls.
		listRows("get", "/objects/documents/actions/" + require("WorkflowName", "GetDocumentWorkflowDetails"), null, "/json/data/controls");
	}

	@Override
	public String getName() {
		return "GetDocumentWorkflowDetails";
	}
}
