package ElteTo;

/**
 * DownloadFileStagingItem: the content of the file at Path in file staging.
 */
public class DownloadFileStagingItemProcedure extends DownloadProcedure {

	@Override
	protected String filePath() throws SqlException {
		// Path is appended directly after "content", in the form JobHelper.encodePath gives it.
		return "/services/file_staging/items/content" + JobHelper.encodePath(require("Path", "DownloadFileStagingItem"));
	}

	@Override
	protected String fileName() {
		// The file name is taken from Path.
		return PlatformInfo.fileName(parameters.get("Path"));
	}
}
