package ElteTo;

/**
 * How the columns of a row set map to those of a table: the source columns, and the target columns
 * that a mapping listener sets (null keeps the source's).
 */
public class ColumnMapping {

	public final ResultSetMetadata metadata;
	public final ColumnInfo[] sourceColumns;
	/**
	 * Not final: a mapping listener sets it later. Null means the source columns stand.
	 */
	public ColumnInfo[] targetColumns;

	public ColumnMapping(ResultSetMetadata metadata, ColumnInfo[] sourceColumns) {
		this.metadata = metadata;
		this.sourceColumns = sourceColumns;
	}
}
