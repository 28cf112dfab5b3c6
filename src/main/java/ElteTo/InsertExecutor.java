package ElteTo;

/**
 * Writes insert requests as CSV lines: a columns-only request as the header, any other as the
 * values of a row. The row given counts the lines written under lines.
 */
public class InsertExecutor {

	private final SqlWriter writer;
	private final DataRow counts;

	public InsertExecutor(SqlWriter writer, DataRow counts) {
		this.writer = writer;
		this.counts = counts;
	}

	public void execute(InsertRequest request) throws SqlException {
		// A columns-only request writes the names in place of values, so it is the header only
		// when sent before any row.
		writer.writeRow(request.isColumnsOnly() ? request.getColumns() : request.getValues());
		// A missing count reads as 0, so the first line written sets lines to 1.
		counts.set("lines", PlatformInfo.toInt(counts.get("lines"), 0) + 1);
	}
}
