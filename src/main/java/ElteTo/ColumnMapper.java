package ElteTo;

/**
 * Finds the result column a query column reads.
 */
public interface ColumnMapper {

	/** The column of the query item, read from its table or the default one; null when none has it. */
	ColumnInfo map(TableReference defaultTable, ObjectRecord column) throws Exception;
}
