package ElteTo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stored procedure ExportAttachmentFieldFiles.
 *
 * Submits attachment field export jobs for the records listed in the
 * RecordList table, waits for each job, looks up its file parts and
 * downloads them into one archive per job, emitting a result row per job.
 */
public class AttachmentFieldExporter extends WorkflowActionBase implements ActionCallback {

    // State shared by the steps of one execution
    private WorkflowContext procedure;
    private long deadline;
    private int timeoutSeconds;

    // -----------------------------------------------------------------------
    // Inner data holder for one submitted job
    // -----------------------------------------------------------------------
    static final class JobEntry {
        public String jobId;
        public String fileName;
        public ArrayList<String> fileNames;
        public String records;

        public JobEntry(String jobId, String records) {
            this.jobId      = jobId;
            this.records    = records;
            this.fileNames  = new ArrayList<>();
        }
    }

    /**
     * Steps run in a fixed order: all jobs are submitted, then all are polled to completion, then
     * file lists are fetched, then files are downloaded; each later step relies on the job ids
     * from submission.
     */
    @Override
    public void execute(WorkflowContext context) throws SqlException {
        super.initialize(context);
        procedure = context;

        // -------------------------------------------------------------------
        // Resolve inputs
        // -------------------------------------------------------------------
        String objectName      = parameters.get("ObjectName");
        String recordListName  = parameters.get("RecordList");
        String fieldNames      = parameters.get("FieldNames");
        String idParam         = parameters.get("IdParam");
        String downloadLoc     = parameters.get("DownloadLocation");
        OutputStream fileStream = (OutputStream)
                context.getObject("stream:FileStream");

        // Both names are needed to build the job URL and read the identifiers.
        if (PlatformInfo.isEmpty(objectName)
                || PlatformInfo.isEmpty(recordListName)) {
            throw Exceptions.create(393219, ErrorCategory.SQL,
                    new String[]{"exception.required_columns", "ObjectName, RecordList"},
                    "{0} are required for executing {1} stored procedure.", "ObjectName and RecordList",
                    "ExportAttachmentFieldFiles");
        }

        // -------------------------------------------------------------------
        // Availability check
        // -------------------------------------------------------------------
        if (!PlatformInfo.isEmpty(downloadLoc)) {
            // Writing to a local path needs the disk I/O feature; without a DownloadLocation the
            // archive goes only to the stream and output row.
            connection.checkAccess("diskio",
                                                  "ExportAttachmentFieldFiles");
        }

        // -------------------------------------------------------------------
        // Read record identifiers from RecordList
        // -------------------------------------------------------------------
        DataRow[] records = JobHelper.getTempTableRows(connection,
                recordListName, "RecordList");

        // -------------------------------------------------------------------
        // Build export job(s) – returns a JobEntry list (one per accepted batch)
        // -------------------------------------------------------------------
        String idColumn = PlatformInfo.isEmpty(idParam) ? "Id" : idParam;

        // PollInterval defaults to 15 and is clamped with 10 as the bound passed in.
        int pollInterval     = JobHelper.getClampedInt(parameters, "PollInterval", 15, 10);
        timeoutSeconds = JobHelper.getIntOrDefault(parameters, "ExportTimeout", 3600);
        // One deadline covers the whole run, submission and downloads included, not each job
        // separately.
        deadline       = JobHelper.deadlineFromSeconds(timeoutSeconds);
        String baseUrl = context.getProperty("baseurl");
        ArrayList<JobEntry> jobEntries = submitExportJobs(baseUrl, objectName, records, fieldNames, idParam, idColumn);

        // -------------------------------------------------------------------
        // Poll each submitted job until terminal
        // -------------------------------------------------------------------
        for (JobEntry entry : jobEntries) {
            JobHelper.pollJobUntilDone(context, baseUrl, entry.jobId, pollInterval,
                                       deadline, "ExportAttachmentFieldFiles",
                                       timeoutSeconds, this);
        }

        // -------------------------------------------------------------------
        // Collect file names for each completed job
        // -------------------------------------------------------------------
        for (JobEntry entry : jobEntries) {
            JobHelper.checkTimeout(deadline, "ExportAttachmentFieldFiles", timeoutSeconds);
            fetchFileList(baseUrl, objectName, entry);
        }

        // -------------------------------------------------------------------
        // Download each job's files and record completion
        // -------------------------------------------------------------------
        for (JobEntry entry : jobEntries) {
            JobHelper.checkTimeout(deadline, "ExportAttachmentFieldFiles", timeoutSeconds);
            // A job with no file parts still yields a row, just without FileName or FileData.
            if (entry.fileNames.isEmpty()) {
                reportEmptyJob(entry.jobId, entry.records);
            } else {
                downloadFiles(baseUrl, objectName, entry, downloadLoc, fileStream);
            }
        }
    }

    @Override
    public String getName() {
        return "";
    }

    // -----------------------------------------------------------------------
    // Job creation
    // -----------------------------------------------------------------------

    /**
     * Submits export jobs in batches, posting the record identifiers of each
     * batch as CSV, and returns one entry for every job that was accepted.
     */
    private ArrayList<JobEntry> submitExportJobs(String baseUrl,
                                                  String objectName, DataRow[] records,
                                                  String fieldNames, String idParamName,
                                                  String idColumn) throws SqlException {
        ArrayList<JobEntry> allJobs = new ArrayList<>();
        // Lowercase "id" is the CSV header default, unlike the "Id" column default used to read
        // the RecordList.
        String resolvedIdName = PlatformInfo.isEmpty(idParamName) ? "id" : idParamName;
        String jobUrl = baseUrl
                + PlatformInfo.format("/vobjects/{0}/attachment_fields/actions/export",
                              new String[]{objectName})
                + buildJobRequestParams(fieldNames, idParamName);

        // Example: 1203 records at 500 per batch give three jobs holding 500, 500 and 203
        // identifiers.
        int batchSize = MetadataProvider.usesSmallBatches(connection)
                        ? 2
                        : 500;
        int batchStart = 0;
        while (batchStart < records.length) {
            JobHelper.checkTimeout(deadline, "ExportAttachmentFieldFiles", timeoutSeconds);

            int batchEnd    = batchStart + batchSize;
            if (batchEnd > records.length) batchEnd = records.length;

            String csvContent = buildCsvBatch(resolvedIdName, idColumn,
                                              records, batchStart, batchEnd);

            DataRow job = JobHelper.createRequest(procedure,
                    jobUrl, "post", "text/csv", csvContent);

            //  /json/data is the element that carries job_id in the ack response.
            job.set("repeatelementxpath", "/json/data");
            job.addOption("elementpath", "/json/data/job_id");
            job.addOption("elementname", "JobId");
            job.addOption("elementpath", "/json/data/records");
            job.addOption("elementname", "Records");
            job.addOption("aggregatepath", "/json/data/records");
            job.addOption("aggregatename", "Records");

            DataRow[] ackArray = ProcedureExecutor.runAll(procedure, job);

            String       jobId   = ackArray.length > 0
                                   ? JobHelper.getStringOrNull(ackArray[0], "JobId")
                                   : null;

            // A batch whose acknowledgement has no job id is skipped without error, so its records
            // produce no result row.
            if (!PlatformInfo.isEmpty(jobId)) {
                String           jobRecords = PlatformInfo.coalesce(
                                   JobHelper.getStringOrNull(ackArray[0], "Records"), "");
                allJobs.add(new JobEntry(jobId, jobRecords));
            }

            batchStart = batchEnd;
        }

        return allJobs;
    }

    // -----------------------------------------------------------------------
    // Request builders
    // -----------------------------------------------------------------------

    private String buildJobRequestParams(String fieldNames, String idParamName) {
        ArrayList<NamedValue> params = new ArrayList<>();
        if (!PlatformInfo.isEmpty(fieldNames)) {
            params.add(new NamedValue("field_names", fieldNames));
        }
        if (!PlatformInfo.isEmpty(idParamName)) {
            params.add(new NamedValue("idParam", idParamName));
        }
        return MetadataProvider.buildQueryString(params);
    }

    /**
     * Writes one batch of record identifiers as CSV: a header row holding
     * the id column name, then one row per record with its identifier.
     */
    private String buildCsvBatch(
            String idColumn, String lookupColumn,
            DataRow[] records, int startIdx, int endIdx)
            throws SqlException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SqlWriter writer     = new SqlWriter(baos);
        InsertExecutor printer    = new InsertExecutor(writer, new DataRow());
        ArrayList<String> headers = new ArrayList<>();
        headers.add(idColumn);
        InsertRequest.Builder builder = InsertRequest.Builder.create()
                .setOperation(InsertRequest.Operation.INSERT)
                .setColumnsOnly(true)
                .setColumns(headers);

        printer.execute(builder.build());

        builder.setColumnsOnly(false);
        builder.setColumns(headers);
        for (int i = startIdx; i < endIdx; i++) {
            ArrayList<String> row = new ArrayList<>();
            row.add(readRecordId(records[i], lookupColumn));
            builder.setValues(row);
            printer.execute(builder.build());
        }
        return PlatformInfo.fromBytes(baos.toByteArray());
    }

    /**
     * A missing column and an empty value both raise the same error naming idName.
     */
    private static String readRecordId(DataRow record, String idName) throws SqlException {
        String id = null;
        // A read failure is treated as an empty value so that the message below is raised instead.
        try { id = record.getValue(idName); } catch (SqlException ignored) {}
        if (PlatformInfo.isEmpty(id)) {
            throw Exceptions.create(393220, ErrorCategory.SQL,
                    "The RecordList temporary table must contain a '{0}' column whose values are the record identifiers to export. Please ensure that the column in the #TEMP table matches the IDparam one.",
                    idName);
        }
        return id;
    }

    /**
     * Retrieves the list of file part names available for download from a
     * completed job, one per &lt;filepart_details/&gt; element, and captures
     * the archive file name from the first row that provides one.
     */
    private void fetchFileList(
            String baseUrl,
            String objectName, JobEntry entry) throws SqlException {

        String fileListUrl = baseUrl
                + PlatformInfo.format(
                        "/vobjects/{0}/attachment_fields/actions/export/{1}/results",
                        new String[]{objectName, entry.jobId});

        DataRow request = JobHelper.createRequest(procedure, fileListUrl, "get", null, null);
        // One row per file part; name comes from each part and filename from the job-level
        // element.
        request.set("repeatelementxpath", "/json/data/filepart_details");
        request.addOption("elementpath", "/json/data/filename");
        request.addOption("elementname", "filename");

        DataRow[] resp        = ProcedureExecutor.runCounted(procedure, request, 1);

        for (DataRow row : resp) {
            String partName = JobHelper.getStringOrNull(row, "name");
            if (!PlatformInfo.isEmpty(partName)) {
                entry.fileNames.add(partName);
            }
            // The first row sets fileName, even to "", and the check below replaces an empty
            // value.
            if (PlatformInfo.isEmpty(entry.fileName)) {
                String fn = JobHelper.getStringOrNull(row, "filename");
                entry.fileName = PlatformInfo.coalesce(fn, "");
            }
        }

        if (PlatformInfo.isEmpty(entry.fileName)) {
            // Example: job 42 with no name gives attachment_field_files_42.tar.gz.
            entry.fileName = PlatformInfo.format("attachment_field_files_{0}.tar.gz",
                                        new String[]{entry.jobId});
        }
    }

    /**
     * Downloads all file parts belonging to a completed job through one
     * AttachmentWriter and then emits a result row for the job. If a download
     * fails, a partly written archive file is deleted.
     */
    private void downloadFiles(String baseUrl,
                                             String objectName,
                                             JobEntry job,
                                             String downloadLoc, OutputStream stream)
            throws SqlException {

        // Determine the local archive path (null when no DownloadLocation is set).

        String archivePath = buildArchivePath(downloadLoc, job.fileName, job.jobId);
        AttachmentWriter archiveWriter = new AttachmentWriter(
                archivePath, stream,
                MetadataProvider.getDownloadOptions(procedure));
        // Every part of the job is written into this one writer; the close in the finally block
        // ends the archive after the last part.
        archiveWriter.setKeepOpen(true);
        boolean downloadCompleted = false;
        try {
            for (String fileName : job.fileNames) {
                JobHelper.checkTimeout(deadline, "ExportAttachmentFieldFiles", timeoutSeconds);
                String fileUrl = baseUrl
                        + PlatformInfo.format(
                                "/vobjects/{0}/attachment_fields/files/{1}",
                                new String[]{objectName, fileName});
                HttpRequest httpRequest = MetadataProvider.createHttpRequest(connection);
                httpRequest.setUrl(fileUrl);
                httpRequest.setSessionId(parameters.get("_sessionid"));
                DownloadExecutor de = new DownloadExecutor(httpRequest, archiveWriter, connection);
                de.run();
            }
            downloadCompleted = true;
        } finally {
            archiveWriter.setKeepOpen(false);
            archiveWriter.close();
            // On failure, remove the partially written archive file.
            if (!downloadCompleted && !PlatformInfo.isEmpty(archivePath) 
            		&& PlatformInfo.fileExists(archivePath)) PlatformInfo.deleteFile(archivePath);
        }

        // Emit a result row for this job.
        procedure.setOutput("JobId",    job.jobId);
        procedure.setOutput("FileName", job.fileName);
        // The content is read after close, so the archive is complete.
        procedure.setOutput("FileData", archiveWriter.getContent());
        procedure.setOutput("Records",  job.records);
        procedure.setOutput("Success",  "true");
        procedure.addRow();
        
    }

    /**
     * Builds the local file path for the downloaded archive.
     *
     * If downloadLoc is a directory the last part of the job's file name is
     * appended to it.
     * Otherwise "_<jobId>" is inserted before the first '.' of the file name
     * part of downloadLoc (or appended when it has no '.').  Returns null
     * when downloadLoc is empty.
     */
    private static String buildArchivePath(String downloadLoc,
                                                String fileName, String jobId) {
        if (PlatformInfo.isEmpty(downloadLoc)) {
            return null;
        }

        if (PlatformInfo.isDirectory(downloadLoc)) {
            return PlatformInfo.combinePath(downloadLoc, archiveName(fileName, jobId));
        }

        // Both '/' and '\\' count as separators so paths of either style are split.
        int sep = Math.max(downloadLoc.lastIndexOf('/'), downloadLoc.lastIndexOf('\\'));
        String dir      = sep >= 0 ? downloadLoc.substring(0, sep + 1) : "";
        String baseName = sep >= 0 ? downloadLoc.substring(sep + 1)    : downloadLoc;

        // Insert "_<jobId>" before the first '.'
        int dotPos = baseName.indexOf('.');
        // Example: "/out/files.tar.gz" with job 42 gives "/out/files_42.tar.gz"; "/out/files"
        // gives "/out/files_42".
        String newName = dotPos >= 0
                ? baseName.substring(0, dotPos) + "_" + jobId + baseName.substring(dotPos)
                : baseName + "_" + jobId;

        return dir + newName;
    }

    /**
     * Returns the last path part of the archive file name, or the default
     * archive name of the job when that part is empty, "." or "..".
     */
    private static String archiveName(String fileName, String jobId) {
        String name = fileName == null ? "" : fileName;
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        // Keeping only the last part stops a name from the server placing the file outside
        // downloadLoc.
        name = name.substring(sep + 1);
        // "." and ".." would resolve to a directory, not a file.
        if (PlatformInfo.isEmpty(name) || name.equals(".") || name.equals("..")) {
            name = PlatformInfo.format("attachment_field_files_{0}.tar.gz",
                                       new String[]{jobId});
        }
        return name;
    }

    /**
     * Reports a job that has no file parts.
     */
    private void reportEmptyJob(String jobId, String records) throws SqlException {
        procedure.setOutput("JobId",   jobId);
        procedure.setOutput("Records", records);
        procedure.setOutput("Success", "true");
        procedure.addRow();
    }
}
