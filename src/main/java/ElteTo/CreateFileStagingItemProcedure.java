/*
 * Creates a file or folder staging item by sending a multipart POST to the service's
 * file_staging/items endpoint. execute(ctx) checks DestinationPath and Type, then passes this
 * object to ProcedureExecutor.runWithSettings as both the action and the callback. The no-argument
 * execute() writes the form body into the staging settings, and processRow turns each response row
 * into an output row. The upload stream stays in a field until the run ends.
 */
package ElteTo;

import java.io.FileInputStream;

public class CreateFileStagingItemProcedure extends WorkflowActionBase implements WorkflowAction, Action, ActionCallback {
	private WorkflowContext output;
	private OpSettings staging;
	private FileInputStream inputStream;
	public CreateFileStagingItemProcedure() {
	}
	@Override
	public String getName() {
		return "";
	}
	@Override
	public void execute(WorkflowContext ctx) throws SqlException {
		super.initialize(ctx);
		// Kept so that processRow, which only receives the response row, can write its outputs to
		// this context.
		output = ctx;
		String destinationPath = parameters.get("DestinationPath");
		String type = parameters.get("Type");
		if (PlatformInfo.isEmpty(destinationPath))
			throw Exceptions.create(393219, ErrorCategory.SQL, new String[] { "exception.required_columns", "DestinationPath" }, "{0} is required for executing {1} stored procedure.", "DestinationPath", "CreateFileStagingItem");
		if (PlatformInfo.isEmpty(type))
			throw Exceptions.create(393219, ErrorCategory.SQL, new String[] { "exception.required_columns", "Type" }, "{0} is required for executing {1} stored procedure.", "Type", "CreateFileStagingItem");
		// Case is ignored, so "FILE" or "Folder" pass.
		if (!PlatformInfo.equalsIgnoreCase(type, "file") && !PlatformInfo.equalsIgnoreCase(type, "folder"))
		    throw Exceptions.create(393220, ErrorCategory.SQL, "Type must be 'file' or 'folder'.");
		staging = new OpSettings();
		DataRow request = JobHelper.createRequest(ctx, ctx.getString("baseurl") + "/services/file_staging/items", "POST", null, null);
		request.set("repeatelementxpath", "/json/data");
		try {
			ProcedureExecutor.runWithSettings(ctx, request, this, staging, this);
		}
		finally {
			// Runs even when the request fails, so an opened source file is released and the field
			// is reset.
			closeFile();
		}
	}
	@Override
	public void execute() throws Exception {
		MultipartBody reqBody = buildRequestBody();
		reqBody.writeTo(staging);
	}
	/**
	 * A second call reuses the stream and rewinds its channel to 0. A body written again therefore
	 * sends the file from its first byte, not from where the last read stopped.
	 */
	private FileInputStream openFile(String filePath) throws Exception {
		if (inputStream == null)
			inputStream = new FileInputStream(filePath);
		else
			inputStream.getChannel().position(0);
		return inputStream;
	}
	/**
	 * Close errors are swallowed, and the field is cleared either way.
	 */
	private void closeFile() {
		if (inputStream != null) {
			try {
				inputStream.close();
			}
			catch (Exception e) {
			}
			inputStream = null;
		}
	}
	/**
	 * Fields are path, the normalized Type as kind, and overwrite only when it is given; any
	 * failure leaves through Exceptions.wrap.
	 */
	private MultipartBody buildRequestBody() throws SqlException {
		// Collect the form fields of the request body
		String destinationPath = parameters.get("DestinationPath");
		String type = parameters.get("Type");
		String overWrite = parameters.get("OverWrite");
		
		MultipartBody reqBody = new MultipartBody();
		try {
			reqBody.addValue(destinationPath).withName("path");
			reqBody.addValue(PlatformInfo.normalize(type)).withName("kind");
			if (!PlatformInfo.isEmpty(overWrite))
				reqBody.addValue(PlatformInfo.normalize(overWrite)).withName("overwrite");
			if (PlatformInfo.equalsIgnoreCase(type, "file")) {
				// Uploading a file.
				String sourceFilePath = parameters.get("SourceFilePath");
				if (PlatformInfo.isEmpty(sourceFilePath))
					throw Exceptions.create(393219, ErrorCategory.SQL, new String[] { "exception.required_columns", "SourceFilePath" }, "{0} is required for executing {1} stored procedure.", "SourceFilePath", "CreateFileStagingItem");
				connection.checkAccess("diskio", "CreateFileStagingItem");
				long fileSize = PlatformInfo.fileSize(sourceFilePath);
				// The limit is 50 * 1024 * 1024 = 52,428,800 bytes: a file of exactly that size is
				// sent, and one byte more is rejected.
				if (fileSize > 50 * 1024 * 1024L) {
					// Exceeds maximum allowed size for direct single-call uploads.
					throw Exceptions.create(393220, ErrorCategory.SQL, "The file '{0}' exceeds the 50 MB maximum allowed for direct upload. Use the UploadLargeFileStagingItem stored procedure to upload files larger than 50 MB.", PlatformInfo.fileName(sourceFilePath));
				}
				reqBody.addFile(openFile(sourceFilePath)).withName("file", PlatformInfo.fileName(sourceFilePath));
			}
			return reqBody;
		}
		catch (Exception e) {
			throw Exceptions.wrap(e);
		}
	}

	@Override
	public void processRow(DataRow request) throws SqlException {
		// Runs once per response row; addRow adds the six outputs as one row.
		output.setOutput("Success", "true");
		output.setOutput("Name", JobHelper.getStringOrNull(request, "name"));
		output.setOutput("Type", JobHelper.getStringOrNull(request, "kind"));
		output.setOutput("DestinationPath", JobHelper.getStringOrNull(request, "path"));
		output.setOutput("Size", JobHelper.getStringOrNull(request, "size"));
		output.setOutput("FileContentMd5", JobHelper.getStringOrNull(request, "file_content_md5"));
		output.addRow();
	}
}
