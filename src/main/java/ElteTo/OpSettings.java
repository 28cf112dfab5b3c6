package ElteTo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request together with how its JSON answer is read: the paths whose elements are rows, the
 * named values taken from fixed paths, the paths of error messages and codes, and where the answer
 * goes.
 */
public class OpSettings extends HttpRequest {

	/**
	 * Answers are read into rows unless another mode is set.
	 */
	private OutputMode outputMode = OutputMode.ROWS;
	final List<String> rootPaths = new ArrayList<>();
	/**
	 * Insertion order is kept, so columns come out in the order added; adding a name again
	 * replaces its path but keeps its place.
	 */
	final Map<String, String> columnPaths = new LinkedHashMap<>();
	/**
	 * Fields are package-private so extractors such as PagedJsonExtractor read them directly.
	 */
	final List<String> errorPaths = new ArrayList<>();
	final List<String> errorMessagePaths = new ArrayList<>();

	public OutputMode getOutputMode() {
		return outputMode;
	}

	public void setOutputMode(OutputMode outputMode) {
		this.outputMode = outputMode;
	}

	/** A path whose elements are rows, such as /json/data. */
	public void addRootPath(String path) {
		rootPaths.add(path);
	}

	/** The one path whose elements are rows, in place of any set before. */
	public void setResultPath(String path) {
		// Cleared first, so exactly this one path remains afterwards.
		rootPaths.clear();
		rootPaths.add(path);
	}

	/** A value of each row, named, from a path of the answer. */
	public void addColumnPath(String name, String path) {
		columnPaths.put(name, path);
	}

	/** A path of error codes in the answer. */
	public void addErrorPath(String path) {
		errorPaths.add(path);
	}

	/** A path of error messages in the answer. */
	public void addErrorMessagePath(String path) {
		errorMessagePaths.add(path);
	}
}
