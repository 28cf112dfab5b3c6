package ElteTo;

/**
 * DownloadDirectDataFilePart: one part (FilePartName) of a Direct Data file.
 */
public class DownloadDirectDataFilePartProcedure extends DownloadProcedure {

	@Override
	protected String filePath() throws SqlException {
		// The part name is URL-encoded because it becomes one path segment.
		return "/services/directdata/files/" + PlatformInfo.urlEncode(require("FilePartName", "DownloadDirectDataFilePart"));
	}

	@Override
	protected String fileName() {
		// The name is returned as given, not encoded.
		return parameters.get("FilePartName");
	}
}
