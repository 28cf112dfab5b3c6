/*
 * Builds the Vault path and default file name for downloading one rendition of a document, and
 * DownloadProcedure does the request.
 */
package ElteTo;

/**
 * DownloadDocumentRendition: the rendition RenditionType of a document (DocumentId).
 */
public class DownloadDocumentRenditionProcedure extends DownloadProcedure {

	@Override
	protected String filePath() throws SqlException {
		return "/objects/documents/" + require("DocumentId", "DownloadDocumentRendition") + "/renditions/"
				+ require("RenditionType", "DownloadDocumentRendition");
	}

	@Override
	protected String fileName() {
		// Without FileName, DocumentId 12 and RenditionType thumb give 12_thumb.
		return PlatformInfo.coalesce(parameters.get("FileName"), parameters.get("DocumentId") + "_" + parameters.get("RenditionType"));
	}
}
