package ElteTo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the answer's body to a file and gives one row: the file's path and size.
 */
public class FileExtractor implements ResultExtractor {

	private final String location;

	/** The location is a file, or a folder to write the file named by the URL's last step in. */
	public FileExtractor(WorkflowContext context, String location) {
		this.location = location;
	}

	@Override
	public List<DataRow> extract(HttpExecutor response, OpSettings settings) throws SqlException {
		File target = new File(location);
		// A folder gets a file named after the URL; any other path is taken as the file itself.
		if (target.isDirectory()) {
			String url = settings.getUrl();
			// The query string is cut off: for .../files/report.pdf?x=1 the name is report.pdf.
			target = new File(target, url.substring(url.lastIndexOf('/') + 1).replaceAll("[?].*", ""));
		}
		try {
			// An existing file is overwritten, and any I/O failure becomes a CORE error.
			Files.write(target.toPath(), response.getBody());
		} catch (Exception e) {
			throw Exceptions.wrap(e, ErrorCategory.CORE);
		}
		DataRow row = new DataRow();
		row.set("file", target.getPath());
		// The size is the body's length in bytes, given as text.
		row.set("size", String.valueOf(response.getBody().length));
		List<DataRow> rows = new ArrayList<>();
		rows.add(row);
		return rows;
	}
}
