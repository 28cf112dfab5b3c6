/*
 * Stored procedure that lists the workflows, or the workflow tasks, of one object record, one page
 * per call. execute builds a GET URL for the objectworkflows endpoint and hands it, with this
 * object as the callback, to procContext.execute. That call passes each element under /json/data
 * to processRow, which writes one output row and records the paging values. Those values live in
 * shared fields and are read back by execute after the call returns, to store the next offset in
 * the PageProvider.
 */
package ElteTo;

public class ObjectWorkflowProcedure extends WorkflowActionBase implements WorkflowAction, ActionCallback {

    protected PageProvider pageProvider;
    /**
     * Starts at "0" so the first call asks for the first page.
     */
    private String pageOffset = "0";
    /**
     * pageSize and totalRecords are set only by processRow; if no row arrives, both stay 0, the
     * check 0 + 0 < 0 fails, and no offset is stored.
     */
    private int pageSize;
    private int totalRecords;
    private WorkflowContext context;
    private boolean tasksMode;

    @Override
    public void execute(final WorkflowContext procContext) throws SqlException {
        initialize(procContext);

        this.context = procContext;

        // The attribute is cast directly, so an object of another type throws ClassCastException
        // here.
        this.pageProvider = (PageProvider) procContext.getAttribute("PageProvider");
        // A provider that is missing or lacks PageProvider leaves the offset at "0", the first page.
        try {
            this.pageOffset = this.pageProvider.getOffset();
        } catch (Exception ignored) {
        }

        final String objectName = parameters.get("ObjectName");
        final String recordId = parameters.get("RecordId");
        final String operationName = parameters.get("operationname");
        // Task mode is chosen only by the operation name GetObjectWorkflowTasks, in any case; it changes
        // the URL and the returned columns.
        this.tasksMode = PlatformInfo.equalsText(operationName, "GetObjectWorkflowTasks");

        if (!PlatformInfo.isEmpty(objectName) && !PlatformInfo.isEmpty(recordId)) {
            final StringBuilder workflowUrl = new StringBuilder().append(procContext.getString("baseurl")).append("/objects/objectworkflows");
            if (this.tasksMode)
                workflowUrl.append("/tasks");

            // The URL carries object__v and record_id__v, so objectName "x" and recordId "1" give
            // "?object__v=x&record_id__v=1".
            workflowUrl.append("?object").append("__v").append("=");
            workflowUrl.append(objectName);
            workflowUrl.append("&").append("record_id").append("__v").append("=");
            workflowUrl.append(recordId);

            // The offset is appended only when it is above 0, so the first page carries no offset.
            if (PlatformInfo.toInt(this.pageOffset, 0) > 0) {
                workflowUrl.append("&offset=").append(this.pageOffset);
            }

            this.parameters.set("url", workflowUrl.toString());
            this.parameters.set("requesttype", "get");

            // Each element under /json/data is handed to processRow as a row.
            this.parameters.set("repeatelementxpath", "/json/data");

            // processRow runs inside this call, so the paging fields are up to date once it
            // returns.
            procContext.execute(new VaultResponseHandler(), this.parameters, this);

            // The next offset is stored only if it lies within the total; offset 0, page size 200,
            // total 450 stores 200.
            if (PlatformInfo.toInt(this.pageOffset, 0) + this.pageSize < this.totalRecords) {
                this.pageProvider.setOffset(PlatformInfo.toText(PlatformInfo.toInt(this.pageOffset, 0) + this.pageSize));
            }
        } else {
            final String reqsMessage = "{0} are required for executing {1} stored procedure.";
            final String reqs = "ObjectName and RecordId";

            // Both ObjectName and RecordId must be non-empty, or error 393219 is raised.
            throw Exceptions.create(393219, ErrorCategory.SQL, new String[] { "exception.required_columns", "ObjectName, RecordId" }, reqsMessage, reqs, operationName);
        }
    }

    @Override
    public void processRow(final DataRow response) throws SqlException {
        // Each row overwrites the paging fields, so the values from the last row are the ones
        // execute reads; missing values give 0 total records and a page size of 200.
        this.totalRecords = PlatformInfo.toInt(response.get("totalrecords"), 0);
        this.pageSize = PlatformInfo.toInt(response.get("pagesize"), 200);
        this.pageOffset = response.get("pageoffset");

        // Task mode writes twelve columns; workflow mode writes seven.
        if (this.tasksMode) {
            this.context.setValue("Id", response.get("id"));
            this.context.setValue("RecordId", response.get("record_id__v"));
            this.context.setValue("Workflow", response.get("workflow__v"));
            this.context.setValue("Object", response.get("object__v"));
            this.context.setValue("Label", response.get("label__v"));
            this.context.setValue("Status", response.get("status__v"));
            this.context.setValue("Assignee", response.get("assignee__v"));
            this.context.setValue("CreatedDate", response.get("created_date__v"));
            this.context.setValue("AssignedDate", response.get("assigned_date__v"));
            this.context.setValue("DueDate", response.get("due_date__v"));
            this.context.setValue("WorkflowClass", response.get("workflow_class__sys"));
            this.context.setValue("Instructions", response.get("instructions__v"));
        } else {
            this.context.setValue("Id", response.get("id"));
            this.context.setValue("Label", response.get("label__v"));
            this.context.setValue("Initiator", response.get("initiator__v"));
            this.context.setValue("Status", response.get("status__v"));
            this.context.setValue("StartedDate", response.get("started_date__v"));
            this.context.setValue("CancelledDate", response.get("cancelled_date__v"));
            this.context.setValue("CompletedDate", response.get("completed_date__v"));
        }

        // The row is added only after all the values for it are set.
        this.context.addRow();
    }

    @Override
    public String getName() {
        return "";
    }

}
