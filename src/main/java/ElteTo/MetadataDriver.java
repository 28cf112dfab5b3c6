/*
 * Answers queries on the INFORMATION_SCHEMA tables SCHEMATA, TABLES and COLUMNS from the catalogue
 * the metadata handler's schema reader gives. setMetadataHandler and initialize must come before a
 * query: initialize makes the connection whose execute hands the request to query. query calls
 * evaluate, which descends through derived tables until it reaches a system table. There it builds
 * string rows in the order of that table's column names, and QueryEvaluator applies the select to
 * them. The rows come back in a ListCursor with the evaluator's columns.
 */
package ElteTo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The driver of INFORMATION_SCHEMA, in the style named (MYSQL): the system tables SCHEMATA, TABLES
 * and COLUMNS, their rows made from the catalogue its metadata handler holds (the schema of a
 * table being its catalog), and a query on one of them, or on a derived table of such a query,
 * evaluated by the program's engine (QueryEvaluator: WHERE, ORDER BY, LIMIT, the select list).
 */
public class MetadataDriver extends VaultServiceContext implements QueryDriver {

	/**
	 * The order of each name array fixes the order in which rows puts values, so the two must
	 * change together.
	 */
	private static final Map<String, String[]> SYSTEM_TABLES = new LinkedHashMap<>();
	static {
		SYSTEM_TABLES.put("SCHEMATA", new String[] {"CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME"});
		SYSTEM_TABLES.put("TABLES", new String[] {"TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "ENGINE", "TABLE_COMMENT"});
		SYSTEM_TABLES.put("COLUMNS", new String[] {"TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "COLUMN_DEFAULT",
				"IS_NULLABLE", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE", "COLUMN_TYPE", "COLUMN_KEY", "COLUMN_COMMENT"});
	}

	static boolean isSystemTable(String name) {
		// Names match in any case because the keys are upper case.
		return name != null && SYSTEM_TABLES.containsKey(name.toUpperCase());
	}

	private final String style;
	private final List<FunctionDefinition> functions = new ArrayList<>();
	private SchemaMetadataHandler handler;
	private DriverConnection connection;

	public MetadataDriver(String style) {
		super(new DataRow());
		this.style = style;
	}

	public void setMetadataHandler(SchemaMetadataHandler handler) {
		this.handler = handler;
	}

	public SchemaMetadataHandler getMetadataHandler() {
		return handler;
	}

	/** Makes the driver's connection, which opens nothing: its tables are made from the handler's catalogue. */
	public void initialize() {
		// prepare binds the command to this connection; execute ignores the fetch options and
		// offset and runs the whole request at once.
		connection = new DriverConnection() {
			@Override
			public void open() {
			}

			@Override
			public ExecutionContext prepare(QueryCommand command) {
				command.setConnection(this);
				return command;
			}

			@Override
			public RowCursor execute(ExecutionContext execution, FetchOptions options, int offset) throws Exception {
				return query(((QueryCommand) execution).getRequest());
			}
		};
	}

	@Override
	public DriverConnection getConnection() {
		return connection;
	}

	@Override
	public void addFunction(FunctionDefinition function) {
		functions.add(function);
	}

	/** The functions added for the queries of this driver. */
	public List<FunctionDefinition> getFunctions() {
		return functions;
	}

	private RowCursor query(QueryRequest request) throws Exception {
		// The one-element array is an out-parameter, so evaluate can return the rows and also the
		// columns of the last select it evaluated.
		ColumnInfo[][] columns = new ColumnInfo[1][];
		try {
			List<DataRow> rows = evaluate((SelectStatement) request.getRoot(), columns);
			return new ListCursor(rows, columns[0]);
		} finally {
			// restrict is called with nulls on every exit, even when evaluation throws.
			handler.restrict(null, null);
		}
	}

	/** The rows of the select, its columns put in columns[0]: over a system table, or over the rows of its derived table's query. */
	private List<DataRow> evaluate(SelectStatement select, ColumnInfo[][] columns) throws Exception {
		TableReference from = select.getFrom();
		List<DataRow> source;
		if (from != null && from.getQuery() != null && from.getQuery().getStatement() instanceof SelectStatement) {
			// A derived table's rows and columns become the source of the outer select; the
			// recursion ends at a system table.
			source = evaluate((SelectStatement) from.getQuery().getStatement(), columns);
		} else {
			// A null table name becomes "NULL", which no system table matches, so it reaches the
			// error below.
			String table = String.valueOf(select.getTableName()).toUpperCase();
			String[] names = SYSTEM_TABLES.get(table);
			if (names == null) {
				throw Exceptions.create(393220, ErrorCategory.SQL, "{0}.INFORMATION_SCHEMA has no table {1}.", style, select.getTableName());
			}
			columns[0] = new ColumnInfo[names.length];
			for (int i = 0; i < names.length; i++) {
				// Only these numeric columns are typed BIGINT; all others are VARCHAR, though each
				// value is stored as text.
				boolean number = names[i].equals("ORDINAL_POSITION") || names[i].startsWith("NUMERIC_") || names[i].equals("CHARACTER_MAXIMUM_LENGTH");
				columns[0][i] = new ItemRecord(i, table, names[i], null, names[i], null, names[i], 0, 0, 0, 1, 0, false, false, false, false, false, false, false,
						number ? "BIGINT" : "VARCHAR", null, (List<String>) null);
			}
			source = rows(table, names);
		}
		QueryEvaluator evaluator = new QueryEvaluator(select, new ResultSetMetadata(columns[0]), new String[0]);
		evaluator.setService(this);
		// The WHERE is passed as a one-element list, or an empty one when absent; the evaluator's
		// columns then replace the source columns, so an outer query sees this select's list.
		List<DataRow> rows = evaluator.evaluate(source, select.getWhere() == null ? List.of() : List.of(select.getWhere()), false, false);
		columns[0] = evaluator.getColumns();
		return rows;
	}

	private List<DataRow> rows(String table, String[] names) throws Exception {
		List<Object[]> values = new ArrayList<>();
		SchemaReader reader = handler.getSchemaReader();
		TableDefinition[] tables = reader.getTables(null, null, null, null);
		if (table.equals("SCHEMATA")) {
			// The TreeSet sorts the schema names and drops duplicates; information_schema is
			// always listed, and a table with no catalog falls under "def".
			TreeSet<String> schemas = new TreeSet<>(List.of("information_schema"));
			for (TableDefinition t : tables) {
				schemas.add(PlatformInfo.coalesce(t.getCatalog(), "def"));
			}
			schemas.forEach(s -> values.add(new Object[] {"def", s, "utf8mb4"}));
		}
		for (TableDefinition t : tables) {
			String schema = PlatformInfo.coalesce(t.getCatalog(), "def");
			if (table.equals("TABLES")) {
				// TABLE_TYPE is VIEW only when the table's TableType property is VIEW in any case;
				// ENGINE carries the driver's style.
				values.add(new Object[] {"def", schema, t.getName(), "VIEW".equalsIgnoreCase(t.getProperty("TableType")) ? "VIEW" : "BASE TABLE", style, t.getDescription()});
			} else if (table.equals("COLUMNS")) {
				ColumnInfo[] columns = reader.getColumns(t.getCatalog(), t.getSchema(), t.getName(), null);
				for (int i = 0; i < columns.length; i++) {
					ColumnInfo c = columns[i];
					String type = MySqlRemotingServer.mysqlTypeName(c);
					// CHARACTER_MAXIMUM_LENGTH is filled only for type code 253, and the numeric
					// precision and scale only for the five numeric JDBC types.
					boolean text = MySqlRemotingServer.mysqlType(c.getDataType()) == 253;
					boolean number = c.getDataType() == Types.DECIMAL || c.getDataType() == Types.NUMERIC || c.getDataType() == Types.DOUBLE || c.getDataType() == Types.INTEGER
							|| c.getDataType() == Types.BIGINT;
					// ORDINAL_POSITION counts from 1; DATA_TYPE drops everything from the first
					// parenthesis, so "varchar(255)" gives "varchar"; IS_NULLABLE is NO only when
					// getOptional is 0.
					values.add(new Object[] {"def", schema, t.getName(), c.getName(), i + 1, c.getDefaultValue(), c.getOptional() == 0 ? "NO" : "YES", type.replaceAll("\\(.*", ""),
							text ? c.getSize() : null, number ? c.getPrecision() : null, number ? c.getScale() : null, type, c.isKey() ? "PRI" : "", c.getProperty("Description")});
				}
			}
		}
		List<DataRow> rows = new ArrayList<>();
		for (Object[] v : values) {
			DataRow row = new DataRow();
			for (int i = 0; i < names.length; i++) {
				// Each value is stored through toString, such as the ordinal 3 as "3"; nulls stay
				// null.
				row.set(names[i], v[i] == null ? null : v[i].toString());
			}
			rows.add(row);
		}
		return rows;
	}
}
