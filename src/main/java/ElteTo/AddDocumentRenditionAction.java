/*
 * Uploads a file as a rendition of a document through a multipart HTTP request and reports success
 * as one output row. execute reads the parameters, rejects missing values or files over 4 GiB, and
 * builds the rendition URL from the context's base URL. It then sends the file with POST or PUT,
 * parses the JSON reply and throws with the server's error message unless the status is SUCCESS.
 */
package ElteTo;

public class AddDocumentRenditionAction extends WorkflowActionBase implements ActionCallback {
  @Override
  public void execute(WorkflowContext workflowContext) throws SqlException {
    super.initialize(workflowContext);

    String opName = this.params.getValue("operationname");

    String docId = this.params.getValue("DocumentId");
    String renditionType = this.params.getValue("RenditionType");
    String file = this.params.getValue("File");
    String fileName = this.params.getValue("FileName");

    if (PlatformInfo.isEmpty(docId)
        || PlatformInfo.isEmpty(renditionType)
        || PlatformInfo.isEmpty(file)) {
      throw Exceptions.create(
          393219,
          ErrorCategory.SQL,
          new String[] {"exception.required_columns", "DocumentId, RenditionType", "File"},
          "In order to execute the AddDocumentRendition operation, you must provide \'DocumentId\', \'RenditionType\' and \'File\'");
    }

    // 4294967296 bytes is 4 GiB; the test is strict, so a file of exactly that size still passes.
    if (PlatformInfo.fileSize(file) > 4294967296L) {
      throw Exceptions.create(
          393220,
          ErrorCategory.SQL,
          "The file you are trying to upload exceeds 4GB. The file should not exceed 4 GB, please provide a smaller file and try again!");
    }

    // Example: docId 12 and renditionType viewable give baseurl +
    // "/objects/documents/12/renditions/viewable"; neither value is encoded here.
    String path = workflowContext.getString("baseurl") + "/objects/documents/" + docId + "/renditions/" + renditionType;

    HttpRequest request = MetadataProvider.createHttpRequest(this.connection);

    request.setUrl(path);
    request.setSessionId(this.params.getValue("_sessionid"));

    ResponseBuffer buffer = new ResponseBuffer();
    HttpExecutor executor = new HttpExecutor(request);
    executor.setResponseHandler(buffer);

    MultipartBody formBuilder = new MultipartBody();

    try {
      if (!PlatformInfo.isEmpty(file)) {
        // The disk access check runs before the file is attached to the form, so a refused check
        // sends nothing.
        this.connection.checkAccess("diskio", "AddDocumentRendition");

        // An explicit FileName wins; otherwise coalesce falls back to the name derived from the
        // file path.
        String uploadName = PlatformInfo.coalesce(fileName, PlatformInfo.fileName(file));
        formBuilder.addFile(file).withName("file", uploadName);
      }

      formBuilder.writeTo(request);
      // The same action also serves updates: only operationname AddDocumentRendition, in any case,
      // posts, and every other name sends PUT.
      if (PlatformInfo.equalsIgnoreCase(opName, "AddDocumentRendition")) {
        executor.post();
      } else {
        executor.put();
      }
    } catch (Exception e) {
      throw Exceptions.wrap(e);
    } finally {
      // The executor is closed in finally even when the request throws; the reply text is read
      // from buffer only after that.
      executor.close();
    }

    String response = buffer.getText();

    JsonQuery jsonQuery = new JsonQuery();
    jsonQuery.setOptions("StringProcessingOptions=3");
    jsonQuery.load(response);

    jsonQuery.setPath("/json/responseStatus");
    Object responseStatus = jsonQuery.getValue();
    String status = PlatformInfo.toText(responseStatus, true);
    if (!PlatformInfo.equalsIgnoreCase(status, "SUCCESS")) {

      // Reached only on a non-SUCCESS status; the messages of the errors array become the text of
      // an HTTP-category error.
      jsonQuery.setPath("/json/errors/[]/message");
      Object errorMessage = jsonQuery.getValue();
      String errMsg = PlatformInfo.toText(errorMessage, true);
      throw Exceptions.create(262146, ErrorCategory.HTTP, errMsg);
    }

    workflowContext.setOutput("Success", "true");
    workflowContext.addRow();
  }

  @Override
  public String getName() {
    return "";
  }
}
