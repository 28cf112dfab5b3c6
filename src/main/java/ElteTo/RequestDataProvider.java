package ElteTo;

import java.io.ByteArrayOutputStream;

/**
 * The body of a batch request: the rows of a source as CSV, a header of the columns' names in the
 * Vault and a line for each row.
 */
public class RequestDataProvider {

	private final RowSource source;
	private final String tableName;

	public RequestDataProvider(RowSource source, ServiceContext connection, String tableName) {
		this.source = source;
		this.tableName = tableName;
	}

	public byte[] getBody(VersionRecord record) throws SqlException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SqlWriter writer = new SqlWriter(out);
		// The header goes first, so that each row written after it lines up under the column
		// names.
		DocumentInserter.insertColumns(writer, record, tableName);
		// Reading starts from wherever the source stands. A source already read through adds only
		// the header.
		while (source.next()) {
			DocumentInserter.insertRow(writer, source, record, -1, tableName);
		}
		return out.toByteArray();
	}
}
