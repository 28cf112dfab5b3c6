/*
 * Adds a document to a binder or removes one from it by sending a request through the workflow
 * context. execute picks removal when OperationName equals RemoveDocumentFromBinder in any letter
 * case, writes the URL and request settings into parameters, checks the required IDs, then runs
 * the request with itself as callback. processRow records Success for each returned row, using the
 * context that execute stored.
 */
package ElteTo;

public class DocumentBinderOperation extends WorkflowActionBase implements ActionCallback,
		WorkflowAction {

	private WorkflowContext context;

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// Kept for processRow, which the context calls back while execute runs the request.
		this.context = context;
		boolean isRemove = PlatformInfo.equalsIgnoreCase("RemoveDocumentFromBinder",
				parameters.get("OperationName"));
		String binderId = parameters.get("BinderId");
		// With BinderId b1 this gives baseurl/objects/binders/b1/documents.
		String url = context.getString("baseurl") + "/objects/binders/" + binderId
				+ "/documents";
		if (isRemove) {
			String sectionId = parameters.get("SectionId");
			if (PlatformInfo.isEmpty(binderId)
					|| PlatformInfo.isEmpty(sectionId)) {
				// BinderId and SectionId must both be non-empty; otherwise the URL built above is
				// never sent.
				throw Exceptions.create(393219,
						ErrorCategory.SQL,
						new String[]{"exception.required_columns",
								"BinderId, SectionId"},
						"{0} are required for executing {1} stored procedure.",
						"BinderId and SectionId",
						"RemoveDocumentFromBinder");
			}
			url += "/" + sectionId;
		}
		parameters.set("url", url);
		// Removal is a DELETE on the section URL, while adding is a POST on the documents URL.
		parameters.set("requesttype",
				isRemove ? "delete" : "post");
		parameters.set("repeatelementxpath", "/json");

		if (!isRemove) {
			String documentId = parameters.get("DocumentId");
			if (PlatformInfo.isEmpty(binderId)
					|| PlatformInfo.isEmpty(documentId)) {
				throw Exceptions.create(393219,
						ErrorCategory.SQL,
						new String[]{"exception.required_columns",
								"BinderId, DocumentId"},
						"{0} are required for executing {1} stored procedure.",
						"BinderId and DocumentId",
						"AddDocumentToBinder");
			}
			// Adding sends the document fields as a name=value body; removal sends no body.
			String postData = buildDocumentParams();
			parameters.set("postdata", postData);
		}
		try {
			context.execute(new VaultResponseHandler(), parameters, this);
		} catch (Exception e) {
			// The converted exception is thrown, so callers see only SqlException.
			throw QueryUtils.rethrowAsSqlException(e);
		}
	}

	/**
	 * Joins each non-empty parameter as name=URL-encoded value; DocumentId 12 and ParentId p9 give
	 * document_id__v=12&parent_id__v=p9.
	 */
	private String buildDocumentParams() throws SqlException {
		String documentId = parameters.get("DocumentId");
		String parentId = parameters.get("ParentId");
		String order = parameters.get("Order");
		String bindingRule = parameters.get("BindingRule");
		String majorVersion = parameters.get("MajorVersionNumber");
		String minorVersion = parameters.get("MinorVersionNumber");

		StringBuilder postData = new StringBuilder();
		// nothingWritten is true while nothing has been written yet, so it controls whether "&" is
		// written.
		boolean nothingWritten = true;
		if (!PlatformInfo.isEmpty(documentId)) {
			postData.append("document_id__v=")
					.append(PlatformInfo.urlEncode(documentId));
			nothingWritten = false;
		}
		if (!PlatformInfo.isEmpty(parentId)) {
			if (!nothingWritten) {
				postData.append("&");
			}
			postData.append("parent_id__v=")
					.append(PlatformInfo.urlEncode(parentId));
			nothingWritten = false;
		}
		if (!PlatformInfo.isEmpty(order)) {
			if (!nothingWritten) {
				postData.append("&");
			}
			postData.append("order__v=").append(PlatformInfo.urlEncode(order));
		}
		if (!PlatformInfo.isEmpty(bindingRule)) {
			if (!nothingWritten) {
				postData.append("&");
			}
			postData.append("binding_rule__v=")
					.append(PlatformInfo.urlEncode(bindingRule));
			nothingWritten = false;
		}
		if (!PlatformInfo.isEmpty(majorVersion)) {
			if (!nothingWritten) {
				postData.append("&");
			}
			postData.append("major_version_number__v=")
					.append(PlatformInfo.urlEncode(majorVersion));
		}
		if (!PlatformInfo.isEmpty(minorVersion)) {
			if (!nothingWritten) {
				postData.append("&");
			}
			postData.append("minor_version_number__v=")
					.append(PlatformInfo.urlEncode(minorVersion));
		}
		return postData.toString();
	}

	@Override
	public void processRow(DataRow row) throws SqlException {
		// Each row returned by the request sets Success to true and adds an output row.
		context.setOutput("Success", "true");
		context.addRow();
	}

	@Override
	public String getName() {
		return "";
	}
}
