/*
 * Builds a multipart body from the file (when one is given) and a createDraft choice. It writes
 * the body into request settings and hands them to the context under the OpSettings attribute. It
 * then POSTs to the document's URL and puts out the id and version numbers from each answer.
 */
package ElteTo;

/**
 * CreateDocumentVersion: a new draft of a document (DocumentId), from a file (File, or FileData
 * with FileName) or from the latest version's content; CreateDraft may say which. Puts out the Id
 * and the new MajorVersion and MinorVersion.
 */
public class CreateDocumentVersionProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		String id = require("DocumentId", getName());
		String file = parameters.get("File");
		String fileData = parameters.get("FileData");
		MultipartBody body = new MultipartBody();
		// A File path takes precedence over FileData. Reading a local file needs the diskio access
		// check, and its name defaults to the file name in the path.
		if (!PlatformInfo.isEmpty(file)) {
			connection.checkAccess("diskio", getName());
			body.addFile(file).withName("file", PlatformInfo.coalesce(parameters.get("FileName"), PlatformInfo.fileName(file)));
		} else if (!PlatformInfo.isEmpty(fileData)) {
			// FileData is decoded to bytes and needs a FileName, since there is no path to take
			// one from.
			body.addFile(PlatformInfo.decodeData(fileData)).withName("file", require("FileName", getName()));
		}
		boolean content = !PlatformInfo.isEmpty(file) || !PlatformInfo.isEmpty(fileData);
		// Without CreateDraft, a body with a file asks for uploadedContent and one without for
		// latestContent.
		body.addValue(PlatformInfo.coalesce(parameters.get("CreateDraft"), content ? "uploadedContent" : "latestContent")).withName("createDraft");
		OpSettings request = new OpSettings();
		try {
			body.writeTo(request);
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		request.setMethod("POST");
		request.setUrl(context.getString("baseurl") + "/objects/documents/" + id);
		request.addRootPath("/json");
		// The request travels in this attribute rather than in the empty row passed below. The
		// finally block removes it from the context even when the call fails.
		context.setAttribute("OpSettings", request);
		try {
			for (DataRow answer : context.executeForResults(new VaultResponseHandler(), new DataRow())) {
				// The answer's id is used when present, else the DocumentId given.
				context.setOutput("Id", PlatformInfo.coalesce(answer.get("id"), id));
				context.setOutput("MajorVersion", answer.get("major_version_number__v"));
				context.setOutput("MinorVersion", answer.get("minor_version_number__v"));
				context.addRow();
			}
		} finally {
			context.setAttribute("OpSettings", null);
		}
	}

	@Override
	public String getName() {
		return "CreateDocumentVersion";
	}
}
