package ElteTo;

/**
 * DownloadDocumentFile: the file of a document (DocumentId), of the version MajorVersion and
 * MinorVersion when they are given, else of its latest.
 */
public class DownloadDocumentFileProcedure extends DownloadProcedure {

	@Override
	protected String filePath() throws SqlException {
		String id = require("DocumentId", "DownloadDocumentFile");
		String major = parameters.get("MajorVersion");
		String minor = parameters.get("MinorVersion");
		// A version is used only when both numbers are given, and one alone is ignored. For
		// example, id 12, major 1 and minor 0 give /objects/documents/12/versions/1/0/file.
		return "/objects/documents/" + id + (PlatformInfo.isEmpty(major) || PlatformInfo.isEmpty(minor) ? "" : "/versions/" + major + "/" + minor) + "/file";
	}

	@Override
	protected String fileName() {
		return PlatformInfo.coalesce(parameters.get("FileName"), "document_" + parameters.get("DocumentId"));
	}
}
