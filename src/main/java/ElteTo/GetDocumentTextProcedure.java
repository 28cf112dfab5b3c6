/*
 * Runs a stored procedure that fetches the text of one document version over HTTP and returns it
 * as a single DocumentText row. execute validates the DocumentId and version parameters, and looks
 * up the latest version through fetchVersionIds when none is given. It then sends the text request
 * with the caller's session id. Both requests pass their response through checkResponse, which
 * turns a JSON failure status into an HTTP-category error.
 */
package ElteTo;

public class GetDocumentTextProcedure
    extends WorkflowActionBase
    implements ActionCallback {
    @Override
    public void execute(WorkflowContext workflowContext) throws SqlException {
        this.initialize(workflowContext);
        String documentId = this.parameters.get("DocumentId");
        if (PlatformInfo.isBlank(documentId)) {
            String messageKey = "exception.required_columns";
            throw Exceptions.create(393219, ErrorCategory.SQL, new String[]{messageKey, "DocumentId"}, "{0} is required for executing {1} stored procedure.", "DocumentId", "GetDocumentText");
        }
        String majorVersion = this.parameters.get("DocumentMajorVersion");
        String minorVersion = this.parameters.get("DocumentMinorVersion");
        // Giving exactly one version part is an error: the XOR is true when one is blank and the
        // other is not, for example major 2 with no minor.
        if (PlatformInfo.isBlank(majorVersion) ^ PlatformInfo.isBlank(minorVersion)) {
            throw Exceptions.create(393220, ErrorCategory.SQL, "In addition to DocumentId, either both DocumentMajorVersion and DocumentMinorVersion must be specified, or neither. If neither is provided, the latest document version will be used.");
        }
        if (PlatformInfo.isBlank(majorVersion) && PlatformInfo.isBlank(minorVersion)) {
            // Parts 1 and 2 of the parsed latest version id become the major and minor numbers.
            String[] versionParts = this.fetchVersionIds(documentId, workflowContext.getString("baseurl"));
            majorVersion = versionParts[1];
            minorVersion = versionParts[2];
        }
        HttpRequest httpRequest = MetadataProvider.createHttpRequest(this.connection);
        // Example: base URL B, document 42, major 1 and minor 0 give
        // B/objects/documents/42/versions/1/0/text.
        httpRequest.setUrl(workflowContext.getString("baseurl") + "/objects/documents/" + documentId + "/versions/" + majorVersion + "/" + minorVersion + "/text");
        httpRequest.setSessionId(this.parameters.get("_sessionid"));
        ResponseBuffer httpResponseBuffer = new ResponseBuffer();
        HttpExecutor httpExecutor = new HttpExecutor(httpRequest);
        httpExecutor.setResponseHandler(httpResponseBuffer);
        try {
            httpExecutor.execute();
        }
        catch (Exception caughtException) {
            throw Exceptions.wrap(caughtException);
        }
        finally {
            // The executor is closed whether the request succeeded or failed; the body is read
            // from the buffer only after closing.
            httpExecutor.close();
        }
        String contentType = httpExecutor.getContentType();
        String body = httpResponseBuffer.getBody();
        // Only a JSON body is inspected for an error status; other bodies pass the check
        // unchanged.
        this.checkResponse(contentType, body);
        // The whole response body becomes the DocumentText value of the one output row.
        workflowContext.setValue("DocumentText", body);
        workflowContext.addRow();
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * Reads the document record and returns the parsed parts of its version_id; execute uses parts
     * 1 and 2.
     */
    private String[] fetchVersionIds(String documentId, String baseUrl) throws SqlException {
        String url = baseUrl + "/objects/documents/" + documentId;
        HttpRequest httpRequest = MetadataProvider.createHttpRequest(this.connection);
        httpRequest.setUrl(url);
        httpRequest.setSessionId(this.parameters.get("_sessionid"));
        ResponseBuffer httpResponseBuffer = new ResponseBuffer();
        HttpExecutor httpExecutor = new HttpExecutor(httpRequest);
        httpExecutor.setResponseHandler(httpResponseBuffer);
        try {
            httpExecutor.execute();
        }
        catch (Exception caughtException) {
            throw Exceptions.wrap(caughtException);
        }
        finally {
            httpExecutor.close();
        }
        String body = httpResponseBuffer.getBody();
        this.checkResponse(httpExecutor.getContentType(), body);
        JsonQuery jsonQuery = new JsonQuery();
        jsonQuery.setOptions("StringProcessingOptions=3");
        jsonQuery.load(body);
        jsonQuery.setPath("/json/document/version_id");
        return QueryUtils.parseVersionId(PlatformInfo.toText(jsonQuery.getValue(), true));
    }

    private void checkResponse(String contentType, String body) throws SqlException {
        // Only responses whose content type mentions application/json are checked; any other type
        // is accepted as it is.
        if (PlatformInfo.contains(contentType, "application/json", true)) {
            JsonQuery jsonQuery = new JsonQuery();
            jsonQuery.setOptions("StringProcessingOptions=3");
            jsonQuery.load(body);
            jsonQuery.setPath("/json/responseStatus");
            // Any status other than SUCCESS, compared without regard to case, raises an error
            // carrying the message of the first entry in the errors array.
            if (!PlatformInfo.equalsIgnoreCase(PlatformInfo.toText(jsonQuery.getValue(), true), "SUCCESS")) {
                jsonQuery.setPath("/json/errors/[1]/message");
                throw Exceptions.create(262146, ErrorCategory.HTTP, PlatformInfo.toText(jsonQuery.getValue(), true));
            }
        }
    }
}
