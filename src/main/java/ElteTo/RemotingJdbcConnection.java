/*
 * Opens a JDBC connection on first use by loading the driver class and asking DriverManager for
 * the connection string. Each query or update then runs on a fresh Statement. A result set is read
 * fully into an in-memory ListCursor before that Statement closes. Table and column lists come
 * from DatabaseMetaData. close drops the connection, so the next call opens a new one.
 */
package ElteTo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A data connection over java.sql: the JDBC driver class loaded and its connection opened on the
 * connection string when first needed; queries give their rows as a list cursor, updates their
 * count, and the catalogue comes from DatabaseMetaData.
 */
public class RemotingJdbcConnection extends DataConnection {

	private final ServiceContext context;
	private final String driverClass;
	/**
	 * Null until openConnection runs; close sets it back to null.
	 */
	private Connection connection;

	public RemotingJdbcConnection(ServiceContext context, String driverClass, String connectionString) {
		super("MySql Remoting JDBC", connectionString);
		this.context = context;
		this.driverClass = driverClass;
	}

	public ServiceContext getContext() {
		return context;
	}

	@Override
	public void openConnection() throws Exception {
		if (connection == null) {
			// Loading the class lets an older driver register itself with DriverManager before the
			// connection is requested.
			Class.forName(driverClass);
			connection = java.sql.DriverManager.getConnection(getConnectionString());
		}
	}

	public Connection getConnection() throws Exception {
		openConnection();
		return connection;
	}

	@Override
	public RowCursor executeQuery(QueryRequest request, FetchOptions options, int offset) throws Exception {
		// Queries run the statement's text through executeSql, so they share its row limit and
		// cursor building.
		return executeSql(request.getQuery().getText(), options);
	}

	@Override
	public int executeUpdate(QueryRequest request, FetchOptions options) throws Exception {
		try (Statement statement = getConnection().createStatement()) {
			return statement.executeUpdate(request.getQuery().getText());
		}
	}

	@Override
	public RowCursor executeSql(String sql, FetchOptions options) throws Exception {
		try (Statement statement = getConnection().createStatement()) {
			// A row limit is set only when it is positive; with null options or a limit of 0 the
			// driver returns every row, and a limit of 100 caps the result at 100 rows.
			if (options != null && options.getMaxRows() > 0) {
				statement.setMaxRows(options.getMaxRows());
			}
			// The cursor is built inside the try because closing the Statement closes its result
			// set. The result is null when the statement gives an update count rather than rows.
			return statement.execute(sql) ? cursor(statement.getResultSet()) : null;
		}
	}

	@Override
	public TableDefinition[] getTables(String catalog, String schema, String table) throws Exception {
		List<TableDefinition> tables = new ArrayList<>();
		// A null table pattern becomes "%", matching every name; the null types array asks for
		// every table type.
		try (ResultSet rs = getConnection().getMetaData().getTables(catalog, schema, table == null ? "%" : table, null)) {
			while (rs.next()) {
				TableDefinition t = new TableDefinition(rs.getString("TABLE_NAME"));
				t.setCatalog(rs.getString("TABLE_CAT"));
				t.setSchema(rs.getString("TABLE_SCHEM"));
				t.setProperty("TableType", rs.getString("TABLE_TYPE"));
				t.setDescription(rs.getString("REMARKS"));
				tables.add(t);
			}
		}
		return tables.toArray(new TableDefinition[0]);
	}

	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
		List<ColumnInfo> columns = new ArrayList<>();
		DatabaseMetaData md = getConnection().getMetaData();
		try (ResultSet rs = md.getColumns(catalog, schema, table, "%")) {
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME");
				int size = rs.getInt("COLUMN_SIZE");
				// The column's position in the list is its index. A null REMARKS becomes the text
				// "null" through String.valueOf.
				columns.add(new ItemRecord(columns.size(), rs.getString("TABLE_NAME"), name, null, name, null, name, size, rs.getInt("DECIMAL_DIGITS"), size,
						rs.getInt("NULLABLE"), 0, false, false, false, false, false, false, false, String.valueOf(rs.getInt("DATA_TYPE")), rs.getString("COLUMN_DEF"),
						List.of("Description", String.valueOf(rs.getString("REMARKS")))));
			}
		}
		return columns.toArray(new ColumnInfo[0]);
	}

	/** The rows of the result set in a cursor, each value as its text under its column's number (labels may repeat), the columns with their java.sql types. */
	static ListCursor cursor(ResultSet rs) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		ColumnInfo[] columns = new ColumnInfo[md.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			// JDBC columns count from 1. Naming each column by its number (second column "2")
			// keeps two columns both labelled "id" apart in the row.
			String label = md.getColumnLabel(i + 1);
			columns[i] = new ItemRecord(i, md.getTableName(i + 1), String.valueOf(i + 1), null, label, null, label, md.getPrecision(i + 1), md.getScale(i + 1),
					md.getColumnDisplaySize(i + 1), md.isNullable(i + 1), 0, false, false, false, false, false, false, false, String.valueOf(md.getColumnType(i + 1)), null,
					(List<String>) null);
		}
		List<DataRow> rows = new ArrayList<>();
		while (rs.next()) {
			DataRow row = new DataRow();
			for (int i = 0; i < columns.length; i++) {
				row.add(columns[i].getColumnName(), rs.getString(i + 1));
			}
			rows.add(row);
		}
		// All rows are copied before closing, so the cursor needs no open result set.
		rs.close();
		return new ListCursor(rows, columns);
	}

	public void close() throws Exception {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
