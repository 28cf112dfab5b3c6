/*
 * Routes a stored-procedure call by the operationName string in the context. After initialize, a
 * case-insensitive if-else chain compares the name with each supported operation and passes the
 * shared inputs to a new handler through context.invoke. Some pairs of names share one handler
 * class. RefreshOAuthAccessToken is the only branch that changes inputs before delegating. Any
 * name the chain does not list raises an SQL-category error.
 */
package ElteTo;

/**
 * VaultOperationDispatcher routes a stored procedure call to its
 * implementation by the operation name.
 */
public class VaultOperationDispatcher extends WorkflowActionBase implements ActionCallback {

  /**
   * Dispatches the operation named in the context.
   *
   * @param context the context
   * @throws SqlException the SQL exception
   */
  @Override
  public void execute(WorkflowContext context) throws SqlException {

    // Runs before the chain, whose branches read the inherited inputs and parameters.
    initialize(context);

    // All names in the chain differ even ignoring case, so at most one branch can match and
    // reordering the branches changes no result. "createdocument" and "CreateDocument" pick the
    // same branch.
    String operation = context.getString(
        "operationName");

    if (PlatformInfo
        .equalsIgnoreCase(operation, "GetOAuthAccessToken"))//$NON-NLS-1$
    {
      // Each call makes a fresh handler object, so no handler state carries over between
      // dispatches.
      context.invoke(new GetOAuthAccessTokenProcedure(), inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "RefreshOAuthAccessToken"))//$NON-NLS-1$
    {
      // The saved refresh token comes from parameters, not inputs. It is written into inputs with
      // grant type REFRESH and AuthMode WEB, so the access-token procedure performs a refresh.
      // These sets change the shared inputs object in place.
      String token = parameters.get("_persist_oauthrefreshtoken"); //$NON-NLS-1$
      inputs.set("oauthgranttype", //$NON-NLS-1$
          "REFRESH"); //$NON-NLS-1$ 
      inputs.set("refresh_token", //$NON-NLS-1$
          token);
      inputs.set("AuthMode", //$NON-NLS-1$
          "WEB"); //$NON-NLS-1$  
      
      //Reuse the GetOAuthAccessToken procedure for the refresh
      context.invoke(new GetOAuthAccessTokenProcedure(), inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "GetOAuthAuthorizationURL"))//$NON-NLS-1$
    {
      context.invoke(new GetOAuthAuthorizationUrlProcedure(), inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "CreateDocument"))//$NON-NLS-1$
    {
      context.invoke(new CreateDocumentOperation(), inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "DownloadDocumentFile"))//$NON-NLS-1$
    {
      context.invoke(new DownloadDocumentFileProcedure(), inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "CreateDocumentVersion"))//$NON-NLS-1$
    {
      context.invoke(new CreateDocumentVersionProcedure(),
          inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "CreateBinder"))//$NON-NLS-1$
    {
      context.invoke(new CreateBinderProcedure(), inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "GetObjectWorkflows") //$NON-NLS-1$
        || PlatformInfo.equalsIgnoreCase(operation, "GetObjectWorkflowTasks")) //$NON-NLS-1$
    {
      // Two operation names map to one handler class here; the rendition list and types, rendition
      // add and replace, binder add and remove, and workflow actions and details branches below
      // follow the same pattern.
      context.invoke(new ObjectWorkflowProcedure(), inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "GetDocumentRenditions") //$NON-NLS-1$
        || PlatformInfo.equalsIgnoreCase(operation, "GetDocumentRenditionTypes")) //$NON-NLS-1$
    {
      context.invoke(new DocumentRenditionsProcedure(),
          inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "DownloadDocumentRendition")) //$NON-NLS-1$
    {
      context.invoke(new DownloadDocumentRenditionProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "AddDocumentRendition") //$NON-NLS-1$
        || PlatformInfo.equalsIgnoreCase(operation, "ReplaceDocumentRendition")) //$NON-NLS-1$
    {
      context.invoke(new AddDocumentRenditionAction(),
          inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "InitiateDocumentWorkflow")) //$NON-NLS-1$
    {
      context.invoke(new InitiateDocumentWorkflow(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "InitiateObjectWorkflowAction")) //$NON-NLS-1$
    {
      context.invoke(new InitiateObjectWorkflowActionProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "InitiateObjectWorkflowTaskAction")) //$NON-NLS-1$
    {
      context.invoke(new InitiateObjectWorkflowTaskActionProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "GetDocumentWorkflowDetails")) //$NON-NLS-1$
    {
      context.invoke(new GetDocumentWorkflowDetailsProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "AddDocumentToBinder") //$NON-NLS-1$
        || PlatformInfo.equalsIgnoreCase(operation, "RemoveDocumentFromBinder")) //$NON-NLS-1$
    {
      context.invoke(new DocumentBinderOperation(), inputs);
    } else if (PlatformInfo
        .equalsIgnoreCase(operation, "GetObjectWorkflowActions") //$NON-NLS-1$
        || PlatformInfo.equalsIgnoreCase(operation, "GetObjectWorkflowActionDetails")) //$NON-NLS-1$
    {
      context.invoke(new WorkflowActionsProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "GetObjectWorkflowTaskActions")) //$NON-NLS-1$
    {
      context.invoke(new GetObjectWorkflowTaskActionsProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "GetObjectWorkflowTaskActionDetails")) //$NON-NLS-1$
    {
      // Task action details use a different handler class from the task actions list above.
      context.invoke(new WorkflowTaskActionLoader(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "GetDeletedAttachments")) //$NON-NLS-1$
    {
      context.invoke(new DeletedAttachmentsFetcher(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "GetDocumentText")) //$NON-NLS-1$
    {
      context.invoke(new GetDocumentTextProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "GetDirectDataFiles")) { //$NON-NLS-1$
      context.invoke(new DirectDataExtractCommand(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "DownloadDirectDataFilePart")) { //$NON-NLS-1$
      context.invoke(new DownloadDirectDataFilePartProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "ExportAttachmentFieldFiles")) { //$NON-NLS-1$
      context.invoke(new AttachmentFieldExporter(),
          inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "ExportDocuments")) { //$NON-NLS-1$
      context.invoke(new ExportDocumentsProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "ExportDocumentVersions")) { //$NON-NLS-1$
      context.invoke(new ExportDocumentVersionsProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "CancelJobs")) //$NON-NLS-1$
    {
      context.invoke(new CancelJobsProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "ListFileStagingItems")) //$NON-NLS-1$
    {
      context.invoke(new ListFileStagingItemsProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "DownloadFileStagingItem")) //$NON-NLS-1$
    {
      context.invoke(new DownloadFileStagingItemProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "CreateFileStagingItem")) //$NON-NLS-1$
    {
      context.invoke(new CreateFileStagingItemProcedure(),
          inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "UpdateFileStagingItem")) //$NON-NLS-1$
    {
      // FileStagingItemUpdater needs Path and at least one of Name or ParentPath. It polls the
      // staging job until it ends, so this call can block for up to its Timeout input, 3600
      // seconds by default.
      context.invoke(new FileStagingItemUpdater(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "DeleteFileStagingItem")) //$NON-NLS-1$
    {
      context.invoke(new DeleteFileStagingItemProcedure(), inputs);
    } else if (PlatformInfo.equalsIgnoreCase(operation, "UploadLargeFileStagingItem")) //$NON-NLS-1$
    {
      context.invoke(new UploadLargeFileStagingItem(), inputs);
    } else {
      // Any other name, including an empty one, raises error code 393220 in the SQL category with
      // the name in the message, for example "Unknown operation: Foo".
      throw Exceptions.create(393220, ErrorCategory.SQL,
          PlatformInfo.format("Unknown operation: {0}",
              operation));
    }

  }

  @Override
  public String getName() {
    // Returns null, while FileStagingItemUpdater's getName returns an empty string.
    return null;
  }
}
