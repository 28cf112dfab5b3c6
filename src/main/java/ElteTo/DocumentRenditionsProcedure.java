package ElteTo;

/**
 * GetDocumentRenditions: the renditions of a document (DocumentId), one row each; and
 * GetDocumentRenditionTypes: the rendition types of the Vault.
 */
public class DocumentRenditionsProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// operationName is compared ignoring case. Any other operation lists one document's
		// renditions and needs DocumentId.
		if (PlatformInfo.equalsIgnoreCase(parameters.get("operationName"), "GetDocumentRenditionTypes")) {
			// Both operations take their rows from /json/renditionTypes.
			listRows("get", "/metadata/objects/documents/renditions", null, "/json/renditionTypes");
		} else {
			listRows("get", "/objects/documents/" + require("DocumentId", "GetDocumentRenditions") + "/renditions", null, "/json/renditionTypes");
		}
	}

	@Override
	public String getName() {
		return "GetDocumentRenditions";
	}
}
