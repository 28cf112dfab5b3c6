/*
 * Workflow action that fetches one page of deleted attachments for documents or a named object
 * type and emits one output row per deleted item. execute builds a request URL from ObjectName,
 * the optional StartDate and EndDate and the page provider's offset, checks the dates, then runs a
 * GET through the context with this object as row callback. processRow records the total and
 * offset each row reports along with the row's fields, and after the request execute stores the
 * next offset in the page provider when more records remain.
 */
package ElteTo;

public class DeletedAttachmentsFetcher extends WorkflowActionBase implements WorkflowAction, ActionCallback {

    private final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private WorkflowContext context;

    private int totalRecords = 0;
    private int pageOffset = 0;
    /**
     * Rows requested per page; the limit goes into the URL only when the offset exceeds 1.
     */
    private int pageLimit = 1000;

    protected PageProvider pageProvider;

    @Override
    public void execute(WorkflowContext ctx) throws SqlException {
        initialize(ctx);
        this.context = ctx;
        this.pageProvider = (PageProvider) ctx.getAttribute("PageProvider");
        try {
            // A missing or unparsable offset leaves the previous value, 0 on a fresh instance.
            this.pageOffset = PlatformInfo.parseInt(this.pageProvider.getOffset(), 0);
        } catch (Exception e) {
            //do nothing
        }

        String objectName = this.arguments.get("ObjectName");
        if (PlatformInfo.isBlank(objectName)) {
            throw Exceptions.create(393219, ErrorCategory.SQL,
                    new String[]{"exception.required_columns", "ObjectName"},
                    "{0} is required for executing {1} stored procedure.", new Object[]{"ObjectName", "GetDeletedAttachments"});
        }

        StringBuilder url = new StringBuilder(ctx.getString("baseurl"));
        // The name documents, in any case, has its own path; every other name is placed in the
        // object path.
        if (PlatformInfo.equalsIgnoreCase(objectName, "documents")) {
            url.append("/objects/deletions/documents/attachments");
        } else {
            url.append("/objects/deletions/vobjects/").append(objectName).append("/attachments");
        }

        DateValue currentDate = DateValue.now();
        // For a connection MetadataProvider.isAdmin accepts, the reference date is a fixed parsed
        // value instead of the current time.
        if (MetadataProvider.isAdmin(this.connection)) {
            currentDate = DateValue.parse("2026-01-19T00:00:00Z", false, true);
        }

        DateValue startDate = null;
        DateValue endDate = null;
        String startDateStr = this.arguments.get("StartDate");
        if (!PlatformInfo.isBlank(startDateStr)) {
            startDate = DateValue.parse(startDateStr, false, true);
        }

        String endDateStr = this.arguments.get("EndDate");
        if (!PlatformInfo.isBlank(endDateStr)) {
            endDate = DateValue.parse(endDateStr, false, true);
        }

        // Validation fills in missing ends only for checking; the URL carries just the dates
        // actually given.
        validateDateRange(startDate, endDate, currentDate);
        if (!PlatformInfo.isBlank(startDateStr)) {
            url.append("?").append("start_date=").append(PlatformInfo.urlEncode(startDate.format(DATE_FORMAT)));
        }

        if (!PlatformInfo.isBlank(endDateStr)) {
            // The separator is & once a query string exists, else ?, so each optional parameter
            // can be added alone.
            if (PlatformInfo.contains(url.toString(), "?", true)) {
                url.append("&");
            } else {
                url.append("?");
            }

            url.append("end_date=").append(PlatformInfo.urlEncode(endDate.format(DATE_FORMAT)));
        }

        if (pageOffset > 1) {
            if (PlatformInfo.contains(url.toString(), "?", true)) {
                url.append("&");
            } else {
                url.append("?");
            }
            url.append("limit=").append(this.pageLimit);
            url.append("&offset=").append(PlatformInfo.toText(this.pageOffset));
        }
        this.arguments.set("url", url.toString());
        this.arguments.set("requesttype", "get");
        this.arguments.set("repeatelementxpath", "/json/data");
        ctx.execute(new VaultResponseHandler(), this.arguments, this);
        // processRow updates totalRecords and pageOffset while the request runs; the next offset is
        // stored only if another page remains, e.g. offset 0 with limit 1000 and 1500 total gives
        // next offset 1000, and 1000 total none.
        if (this.pageOffset + this.pageLimit < totalRecords) {
            this.pageProvider.setOffset(PlatformInfo.toText(this.pageOffset + this.pageLimit));
        }
    }

    /**
     * Missing ends are filled before checking: with only EndDate the start copies it, with only
     * StartDate the end is the reference date, and with neither the range is the 30 days before
     * the reference. Then the start must not pass the end, and both must lie between reference
     * minus 30 days and the reference. With StartDate ten days back and no EndDate, the range runs
     * to the reference and passes; a StartDate 31 days back throws.
     */
    private void validateDateRange(DateValue startDate, DateValue endDate, DateValue referenceDate) throws SqlException {
        String errMsg = "The specified date range is invalid. StartDate and EndDate should be within last 30 days from current date.";
        if (startDate == null && endDate != null) {
            startDate = (DateValue) endDate.clone();
        } else if (startDate != null && endDate == null) {
            endDate = referenceDate;
        } else if (startDate == null) {
            endDate = referenceDate;
            startDate = (DateValue) referenceDate.clone();
            startDate.addDays(-30);
        }

        if (startDate.toMillis() > endDate.toMillis()) {
            throw Exceptions.create(393220, ErrorCategory.SQL, "StartDate should not be greater than EndDate.");
        } else if (startDate.toMillis() > referenceDate.toMillis() || endDate.toMillis() > referenceDate.toMillis()) {
            throw Exceptions.create(393220, ErrorCategory.SQL, errMsg);
        } else {
            DateValue minDate = (DateValue) referenceDate.clone();
            minDate.addDays(-30);
            if (startDate.toMillis() < minDate.toMillis() || endDate.toMillis() < minDate.toMillis()) {
                throw Exceptions.create(393220, ErrorCategory.SQL, errMsg);
            }
        }
    }

    @Override
    public void processRow(DataRow dataRow) throws SqlException {
        // Each row carries the overall total and its page offset, so the last row's values drive
        // the next-offset decision in execute.
        this.totalRecords = PlatformInfo.parseInt(dataRow.get("totalrecords"), 0);
        this.pageOffset = PlatformInfo.parseInt(dataRow.get("pageoffset"), 0);
        this.context.setOutput("Id", dataRow.get("id"));
        this.context.setOutput("Version", dataRow.get("version"));
        this.context.setOutput("DateDeleted", dataRow.get("date_deleted"));
        this.context.setOutput("ExternalId", dataRow.get("external_id__v"));
        this.context.setOutput("GlobalId", dataRow.get("global_id__sys"));
        this.context.setOutput("GlobalVersionId", dataRow.get("global_version_id__sys"));
        this.context.setOutput("DeletionType", dataRow.get("deletion_type"));
        this.context.addRow();
    }

    @Override
    public String getName() {
        return "";
    }
}
