package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a check and keeps its rows and the errors it raised, for the caller to throw or pass over.
 */
public class RowCollector {

	private final ServiceContext context;
	private final ExecutionChecker checker;
	private final List<DataRow> rows = new ArrayList<>();
	private final List<SqlException> errors = new ArrayList<>();

	public RowCollector(ServiceContext context, ExecutionChecker checker) {
		this.context = context;
		this.checker = checker;
	}

	public void run() {
		try {
			// Only SqlException is caught, and other exceptions escape run. Each run adds to the
			// same lists, so running twice keeps both results.
			rows.addAll(checker.execute(context));
		} catch (SqlException e) {
			errors.add(e);
		}
	}

	public List<DataRow> getRows() {
		return rows;
	}

	public List<SqlException> getErrors() {
		return errors;
	}
}
