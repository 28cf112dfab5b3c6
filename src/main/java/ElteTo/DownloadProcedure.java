package ElteTo;

import java.io.OutputStream;

/**
 * The base of the procedures that download one file of the Vault: to the file or folder
 * DownloadLocation names, else to the stream given as the FileStream input, else as base64 text in
 * the FileData column; the row put out also has the FileName.
 */
public abstract class DownloadProcedure extends WorkflowActionBase implements ActionCallback {

	/** The path of the file under baseurl, the inputs checked. */
	protected abstract String filePath() throws SqlException;

	/** The name of the file downloaded. */
	protected abstract String fileName();

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		String url = context.getString("baseurl") + filePath();
		String location = parameters.get("DownloadLocation");
		if (!PlatformInfo.isEmpty(location)) {
			// Disk access is checked only when a DownloadLocation is given.
			connection.checkAccess("diskio", getName());
			// An existing folder gets the file name added. Any other location is used as the file
			// path.
			if (PlatformInfo.isDirectory(location)) {
				location = PlatformInfo.combinePath(location, fileName());
			}
		}
		HttpRequest request = MetadataProvider.createHttpRequest(connection);
		request.setUrl(url);
		request.setSessionId(parameters.get("_sessionid"));
		AttachmentWriter writer = new AttachmentWriter(location, (OutputStream) context.getObject("stream:FileStream"), parameters);
		new DownloadExecutor(request, writer, connection).run();
		// Outputs are set only when the download did not throw.
		context.setOutput("Success", "true");
		context.setOutput("FileName", fileName());
		context.setOutput("FileData", writer.getContent());
		context.addRow();
	}

	@Override
	public String getName() {
		// The name is the class name without "Procedure", for example DownloadDocumentFile. It
		// also names the action in the access check.
		return getClass().getSimpleName().replace("Procedure", "");
	}
}
