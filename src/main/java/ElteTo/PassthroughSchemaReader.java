package ElteTo;

/**
 * Reads the fields a describe request gives for a passthrough query as the columns of its result:
 * each field row gets ColumnName, DataTypeName and ColumnSize; the first also starts the result.
 */
public class PassthroughSchemaReader {

	private boolean started;

	/**
	 * The arguments are not kept.
	 */
	public PassthroughSchemaReader(WorkflowContext context, DataRow options, DataRow settings) {
	}

	public void read(DataRow field) throws SqlException {
		field.set("ColumnName", field.get("name"));
		field.set("DataTypeName", DataTypeMapper.normalizeName(QueryUtils.mapColumnType(field.get("type"), field.get("scale"), null)));
		// A missing or empty max_length gives a size of 2000.
		field.set("ColumnSize", PlatformInfo.coalesce(field.get("max_length"), "2000"));
		// Only the first field read gets @start, marking where the result begins.
		if (!started) {
			field.set("@start", "true");
			started = true;
		}
	}
}
