package ElteTo;

/**
 * The UpdateFileStagingItem procedure requests a new job to move or rename a file or folder
 * in the file staging area, then waits for the job to finish before returning.
 */
public class FileStagingItemUpdater extends WorkflowActionBase
    implements ActionCallback {

  /**
   * Calls UpdateFileStagingItem to request the move/rename job, then blocks until completion.
   *
   * @param context the workflow context
   * @throws SqlException if the operation fails
   */
  @Override
  public void execute(WorkflowContext context) throws SqlException {
    initialize(context);

    // Path is required; Name and ParentPath are each optional, but at least one of them must be
    // given.
    String path = inputs.get("Path");
    String newName = inputs.get("Name");
    String newParent = inputs.get("ParentPath");

    if (PlatformInfo.isEmpty(path)) {
      throw Exceptions.create(
          393219,
          ErrorCategory.SQL,
          new String[]{"exception.required_columns", "Path"},
          "{0} is required for executing {1} stored procedure.",
          "Path",
          "UpdateFileStagingItem");
    }

    if (PlatformInfo.isEmpty(newName)
        && PlatformInfo.isEmpty(newParent)) {
      throw Exceptions.create(
          393219,
          ErrorCategory.SQL,
          "At least one of 'Name' or 'ParentPath' must be specified to update a file staging item.");
    }

    String baseUrl = context.getString("baseurl");
    // The job is requested before any polling happens, so the job exists even if the wait later
    // times out or fails.
    String jobId = requestJobId(context, baseUrl, path, newName, newParent);

    // Poll interval defaults to 15 and is clamped with a bound of 10; timeout defaults to 3600
    // seconds.
    int pollInterval = JobHelper.getClampedInt(inputs, "PollInterval", 15, 10);
    int timeoutSecs = JobHelper.getIntOrDefault(inputs, "Timeout", 3600);

    // Blocks until the job finishes or the deadline passes; outputs are written only after it
    // returns normally.
    JobHelper.pollJobUntilDone(
        context, baseUrl, jobId, pollInterval,
        JobHelper.deadlineFromSeconds(timeoutSecs),
        "UpdateFileStagingItem", timeoutSecs, this);

    // Exactly one result row is produced, and only on success.
    context.setOutput("JobId", jobId);
    context.setOutput("Success", "true");
    context.addRow();
  }

  /**
   * Calls UpdateFileStagingItem to request the move/rename job and returns the job ID.
   */
  private String requestJobId(WorkflowContext context, String baseUrl,
      String path, String newName, String newParent) throws SqlException {
    String body = "";
    // Only the fields that were given are sent, so with just ParentPath the body is "parent=...",
    // with no leading '&'.
    if (!PlatformInfo.isEmpty(newName)) {
      body += "name=" + PlatformInfo.urlEncode(newName);
    }
    if (!PlatformInfo.isEmpty(newParent)) {
      body += (PlatformInfo.isEmpty(body) ? "" : "&")
          + "parent=" + PlatformInfo.urlEncode(newParent);
    }

    // The path is encoded and appended directly, so it is expected to begin with '/'.
    String updateUrl = baseUrl + "/services/file_staging/items"
        + JobHelper.encodePath(path);

    DataRow updateRequest =
        JobHelper.createRequest(context, updateUrl, "put", "application/x-www-form-urlencoded", body);
    updateRequest.set("repeatelementxpath", "/json/data");
    updateRequest.add("elementpath", "/json/data/job_id");
    updateRequest.add("elementname", "JobId");

    DataRow[] responses = ProcedureExecutor.runAll(context, updateRequest);
    // An empty response array gives a null id, which is reported as the error below.
    String jobId = responses.length > 0
        ? JobHelper.getStringOrNull(responses[0], "JobId") : null;

    if (PlatformInfo.isEmpty(jobId)) {
      throw Exceptions.create(
          262149, ErrorCategory.HTTP,
          "The {0} operation did not return a job id. The Vault response may be incomplete.",
          "UpdateFileStagingItem");
    }

    return jobId;
  }

  @Override
  public String getName() {
    return "";
  }
}
