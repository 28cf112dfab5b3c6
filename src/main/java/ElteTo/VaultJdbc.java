/*
 * Makes every JDBC object a dynamic proxy whose handler switches on the method name. proxy answers
 * the wrapper, toString, hashCode and equals members itself and passes the rest to a per-object
 * Handler, turning the UNSUPPORTED sentinel into SQLFeatureNotSupportedException. Each object
 * keeps its state in small arrays its lambda captures. A statement runs SQL by putting it into a
 * new workflow context and executing the connector's QUERY operation, then reads back the update
 * count and cursor; rows reach the host through a ResultSet proxy over a StreamCursor. Metadata
 * calls run SYSTABLES or read table metadata and return in-memory rows through list.
 */
package ElteTo;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The JDBC objects of a connection, made as proxies of the java.sql interfaces: the members a
 * host calls do their work over the connection's operations; any other throws
 * SQLFeatureNotSupportedException. SQL runs as the QUERY operation.
 */
final class VaultJdbc {

	/** What a handler gives for a member it does not do. */
	private static final Object UNSUPPORTED = new Object();

	/**
	 * A handler sees only the method name and arguments, so all overloads of a name share one case
	 * and are told apart by argument count or type.
	 */
	private interface Handler {
		Object call(String method, Object[] args) throws Exception;
	}

	private VaultJdbc() {
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(VaultJdbc.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			// A proxy gets null for a call with no arguments; the empty array lets handlers test
			// a.length instead.
			Object[] args = a == null ? new Object[0] : a;
			switch (m.getName()) {
			case "unwrap":
				// There is nothing beneath a proxy, so unwrap and isWrapperFor only answer for the
				// proxy itself.
				if (((Class<?>) args[0]).isInstance(p)) {
					return p;
				}
				throw new SQLException("Not a wrapper for " + args[0]);
			case "isWrapperFor":
				return ((Class<?>) args[0]).isInstance(p);
			case "toString":
				// Identity-based answers: two proxies are equal only when they are the same
				// object.
				return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(p));
			case "hashCode":
				return System.identityHashCode(p);
			case "equals":
				return p == args[0];
			default:
				break;
			}
			try {
				Object result = handler.call(m.getName(), args);
				if (result == UNSUPPORTED) {
					throw new SQLFeatureNotSupportedException(type.getSimpleName() + "." + m.getName());
				}
				return result;
			} catch (SQLException | RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new SQLException(e.getMessage(), e);
			}
		});
	}

	static Connection connection(VaultServiceContext session, String url) {
		// One-element arrays let the lambda change the closed flag and refer to its own proxy;
		// self[0] is set before the proxy is returned, so no call can see it empty.
		boolean[] closed = new boolean[1];
		Connection[] self = new Connection[1];
		self[0] = proxy(Connection.class, (m, a) -> {
			switch (m) {
			case "createStatement":
				// Both kinds of statement are the same PreparedStatement proxy; null SQL marks a
				// plain statement, whose execute calls must then carry their SQL.
				return statement(self[0], session, null);
			case "prepareStatement":
				return statement(self[0], session, (String) a[0]);
			case "getMetaData":
				return metaData(self[0], session, url);
			case "close":
				// close only sets the flag that isClosed reports; nothing is done to the session.
				closed[0] = true;
				return null;
			case "isClosed":
				return closed[0];
			case "isValid":
				try {
					// The TESTCONNECTION operation decides validity; an SqlException means false,
					// and any other exception goes on through proxy.
					session.run("TESTCONNECTION", new DataRow());
					return true;
				} catch (SqlException e) {
					return false;
				}
			case "getAutoCommit":
				return true;
			case "setAutoCommit":
				// The connection is always in auto-commit: turning it on is accepted, turning it
				// off is unsupported.
				return (Boolean) a[0] ? null : UNSUPPORTED;
			case "getTransactionIsolation":
				return Connection.TRANSACTION_NONE;
			case "getCatalog":
				return session.getCatalog();
			case "getSchema":
				return session.getSchema();
			case "isReadOnly":
				return false;
			case "setReadOnly":
				// The reverse of auto-commit: asking for read-only is unsupported, leaving it off
				// is accepted.
				return (Boolean) a[0] ? UNSUPPORTED : null;
			case "getWarnings":
				return null;
			case "clearWarnings":
				return null;
			case "nativeSQL":
				// The SQL comes back unchanged.
				return a[0];
			case "getHoldability":
				return ResultSet.HOLD_CURSORS_OVER_COMMIT;
			default:
				return UNSUPPORTED;
			}
		});
		return self[0];
	}

	/** A statement; with SQL, a prepared one whose ? marks take the parameters set, as literals. */
	static PreparedStatement statement(Connection connection, VaultServiceContext session, String prepared) {
		// state[0] is the current result set and state[1] non-null once closed; counts[0] is the
		// last update count (-1 before any run or when rows came), counts[1] the max rows (0 for
		// no limit) and counts[2] the fetch size, which is only stored to be read back. The
		// TreeMap keeps parameters by their 1-based index.
		Object[] state = new Object[4];
		int[] counts = {-1, 0, 0};
		List<String> batch = new ArrayList<>();
		Map<Integer, Object> parameters = new TreeMap<>();
		PreparedStatement[] self = new PreparedStatement[1];
		self[0] = proxy(PreparedStatement.class, (m, a) -> {
			switch (m) {
			case "execute":
			case "executeQuery":
			case "executeUpdate":
			case "executeLargeUpdate": {
				// A call with SQL runs that text; one without binds the prepared SQL with the
				// parameters set so far, so "SELECT * FROM t WHERE id = ?" after setInt(1, 5) runs
				// "SELECT * FROM t WHERE id = 5".
				String sql = a.length > 0 ? (String) a[0] : bind(prepared, parameters);
				boolean query = run(session, self[0], sql, state, counts);
				if (m.equals("executeQuery") && !query) {
					throw new SQLException("The statement gives no rows: " + sql);
				}
				// execute gives whether rows came, executeQuery the result set, the update methods
				// the count with -1 shown as 0. The (Object) cast keeps the long branch from
				// promoting the int one: without it executeUpdate would get a Long for its int
				// result and fail with ClassCastException.
				return m.equals("execute") ? query : m.equals("executeQuery") ? state[0] : m.equals("executeLargeUpdate") ? (Object) (long) Math.max(counts[0], 0) : Math.max(counts[0], 0);
			}
			case "addBatch":
				// The entry is fixed when added, bound with the parameters as they are now, so set
				// calls after addBatch don't change it.
				batch.add(a.length > 0 ? (String) a[0] : bind(prepared, parameters));
				return null;
			case "clearBatch":
				batch.clear();
				return null;
			case "executeBatch": {
				int[] done = new int[batch.size()];
				try {
					// The batch goes in groups: bulkRows gives how many entries from i form one
					// multi-row INSERT; the first loses its trailing semicolon and each later one
					// adds ", " and its rows, so "INSERT INTO t (a) VALUES (1);" and "INSERT INTO
					// t (a) VALUES (2)" run as "INSERT INTO t (a) VALUES (1), (2)".
					for (int i = 0; i < done.length;) {
						int rows = bulkRows(session, batch, i);
						StringBuilder sql = new StringBuilder(batch.get(i).replaceFirst(";\\s*$", ""));
						for (int j = 1; j < rows; j++) {
							java.util.regex.Matcher insert = INSERT.matcher(batch.get(i + j));
							sql.append(", ").append(insert.matches() ? insert.group(3) : "");
						}
						run(session, self[0], sql.toString(), state, counts);
						// A lone statement reports its own count (-1 as 0); each entry of a group
						// reports 1 when the count equals the group size, else SUCCESS_NO_INFO, so
						// a group of 3 with count 3 gives 1, 1, 1 and with count 2 gives -2 for
						// all three.
						java.util.Arrays.fill(done, i, i + rows, rows == 1 ? Math.max(counts[0], 0) : counts[0] == rows ? 1 : Statement.SUCCESS_NO_INFO);
						i += rows;
					}
				} finally {
					// The batch is emptied whether or not a group threw.
					batch.clear();
				}
				return done;
			}
			case "getResultSet":
				return state[0];
			case "getUpdateCount":
				// -1 while a result set is current, as JDBC asks, else the last count.
				return state[0] != null ? -1 : counts[0];
			case "getMoreResults":
				// Only clears both, so a later getResultSet gives null and getUpdateCount -1.
				state[0] = null;
				counts[0] = -1;
				return false;
			case "setMaxRows":
				counts[1] = (Integer) a[0];
				return null;
			case "getMaxRows":
				return counts[1];
			case "setFetchSize":
				counts[2] = (Integer) a[0];
				return null;
			case "getFetchSize":
				return counts[2];
			case "setQueryTimeout":
			case "setEscapeProcessing":
			case "clearWarnings":
			case "setFetchDirection":
				return null;
			case "getQueryTimeout":
				return 0;
			case "getWarnings":
				return null;
			case "getConnection":
				return connection;
			case "close":
				state[1] = Boolean.TRUE;
				return null;
			case "isClosed":
				return state[1] != null;
			case "getResultSetType":
				return ResultSet.TYPE_FORWARD_ONLY;
			case "getResultSetConcurrency":
				return ResultSet.CONCUR_READ_ONLY;
			case "getFetchDirection":
				return ResultSet.FETCH_FORWARD;
			case "clearParameters":
				parameters.clear();
				return null;
			default:
				// Any other setX(index, value, ...) records a parameter; setNull stores null,
				// which bind writes as NULL, and a later set for the same index replaces the
				// earlier value.
				if (m.startsWith("set") && a.length >= 2 && a[0] instanceof Integer) {
					parameters.put((Integer) a[0], m.equals("setNull") ? null : a[1]);
					return null;
				}
				return UNSUPPORTED;
			}
		});
		return self[0];
	}

	/** Runs the SQL; true when it gives rows, which become the statement's result set. */
	private static boolean run(VaultServiceContext session, Statement statement, String sql, Object[] state, int[] counts) throws Exception {
		// A fresh context per run: the QUERY operation reads sql from it and leaves updatecount
		// there, and the cursor when rows came.
		WorkflowContext context = session.newContext(null);
		context.setAttribute("sql", sql);
		session.getConnector().execute("QUERY", context);
		counts[0] = (Integer) context.getAttribute("updatecount");
		// A negative count means rows came; the cursor becomes a result set capped at the max rows
		// set on the statement at this moment.
		state[0] = counts[0] < 0 ? resultSet(statement, (StreamCursor) context.getAttribute("cursor"), counts[1]) : null;
		return state[0] != null;
	}

	/**
	 * Group 1 is the head through VALUES (table and column list), group 2 the table, group 3 the
	 * rows after VALUES without a trailing semicolon; (?is) ignores case and lets the dot cross
	 * lines.
	 */
	private static final java.util.regex.Pattern INSERT = java.util.regex.Pattern.compile("(?is)\\s*(INSERT\\s+INTO\\s+([^\\s(]+)\\s*\\([^)]*\\)\\s*VALUES)\\s*(.*?)\\s*;?\\s*");

	/**
	 * How many statements of the batch, from the index on, go as one INSERT of several rows: those
	 * that insert into the same columns of a table that allows BULK_INSERT, at most BatchSize (0:
	 * no limit) of them.
	 */
	static int bulkRows(VaultServiceContext session, List<String> batch, int from) {
		java.util.regex.Matcher first = INSERT.matcher(batch.get(from));
		// An entry not of that form, or into a table whose bulk operations lack BULK_INSERT, goes
		// alone.
		if (!first.matches() || !java.util.Arrays.asList(new BulkOperationProvider().getBulkOperations(session.getCatalog(), session.getSchema(), first.group(2)))
				.contains("BULK_INSERT")) {
			return 1;
		}
		int limit = PlatformInfo.toInt(session.getProperty("BatchSize"), 0);
		int rows = 1;
		// The group grows while the next entry has the same head, ignoring case, and the limit is
		// not reached; with BatchSize 2 and three matching inserts the first two form a group and
		// the third starts the next.
		while (from + rows < batch.size() && (limit <= 0 || rows < limit)) {
			java.util.regex.Matcher next = INSERT.matcher(batch.get(from + rows));
			if (!next.matches() || !next.group(1).equalsIgnoreCase(first.group(1))) {
				break;
			}
			rows++;
		}
		return rows;
	}

	/** The SQL with each ? outside quotes replaced by its parameter as a literal. */
	static String bind(String sql, Map<Integer, Object> parameters) throws SQLException {
		StringBuilder out = new StringBuilder();
		// quote holds the open quote character, 0 outside; inside only the same character closes
		// it, so the ? in 'a?b', "x?" or `c?` is kept as text.
		char quote = 0;
		int index = 0;
		for (char c : sql.toCharArray()) {
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '\'' || c == '"' || c == '`') {
				quote = c;
			} else if (c == '?') {
				// Marks are numbered from 1 in the order they appear, as JDBC numbers parameters;
				// a mark with no value set fails the whole bind.
				index++;
				if (!parameters.containsKey(index)) {
					throw new SQLException("No value is set for parameter " + index + ".");
				}
				Object v = parameters.get(index);
				// Null becomes NULL, numbers and booleans go bare through toString, anything else
				// is quoted with inner quotes doubled, so O'Neil becomes 'O''Neil'.
				out.append(v == null ? "NULL" : v instanceof Number || v instanceof Boolean ? v.toString() : "'" + v.toString().replace("'", "''") + "'");
				continue;
			}
			out.append(c);
		}
		return out.toString();
	}

	static ResultSet resultSet(Statement statement, StreamCursor cursor, int maxRows) throws Exception {
		ColumnInfo[] columns = cursor.getColumns();
		// position counts rows read and is what getRow gives; flags[0] is whether the last value
		// read was null, flags[1] whether the set is closed.
		int[] position = {0};
		boolean[] flags = new boolean[2];
		return proxy(ResultSet.class, (m, a) -> {
			switch (m) {
			case "next":
				// Once maxRows rows have been read the cursor is not asked again; with maxRows 2
				// the third next gives false even when the cursor has more.
				if (maxRows > 0 && position[0] >= maxRows || !cursor.next()) {
					return false;
				}
				position[0]++;
				return true;
			case "getMetaData":
				return resultSetMetaData(columns);
			case "findColumn":
				return column(columns, (String) a[0]);
			case "wasNull":
				return flags[0];
			case "close":
				flags[1] = true;
				cursor.close();
				return null;
			case "isClosed":
				return flags[1];
			case "getStatement":
				return statement;
			case "getWarnings":
				return null;
			case "clearWarnings":
			case "setFetchSize":
			case "setFetchDirection":
				return null;
			case "getType":
				return ResultSet.TYPE_FORWARD_ONLY;
			case "getConcurrency":
				return ResultSet.CONCUR_READ_ONLY;
			case "getFetchSize":
				return 0;
			case "getFetchDirection":
				return ResultSet.FETCH_FORWARD;
			case "getRow":
				return position[0];
			case "getHoldability":
				return ResultSet.HOLD_CURSORS_OVER_COMMIT;
			default:
				// Other getters take a 1-based index or a label; a getter get does not know
				// returns UNSUPPORTED, which proxy turns into SQLFeatureNotSupportedException.
				if (!m.startsWith("get") || a.length == 0 || !(a[0] instanceof Integer || a[0] instanceof String)) {
					return UNSUPPORTED;
				}
				int index = a[0] instanceof Integer ? (Integer) a[0] : column(columns, (String) a[0]);
				if (index < 1 || index > columns.length) {
					throw new SQLException("No column " + a[0] + ".");
				}
				Object value = get(m, cursor, index - 1, columns[index - 1]);
				flags[0] = value == null;
				// A proxy cannot return null for a primitive result without a
				// NullPointerException, so nullOf gives 0 or false for those getters while wasNull
				// still reports the null.
				return value == null ? nullOf(m) : value;
			}
		});
	}

	private static int column(ColumnInfo[] columns, String label) throws SQLException {
		for (int i = 0; i < columns.length; i++) {
			// Label, then name, then column name are tried, ignoring case; the first column
			// matching any of them wins.
			if (label.equalsIgnoreCase(columns[i].getLabel()) || label.equalsIgnoreCase(columns[i].getName()) || label.equalsIgnoreCase(columns[i].getColumnName())) {
				return i + 1;
			}
		}
		throw new SQLException("No column " + label + ".");
	}

	/** The value the getter asks for, converted to its type. */
	private static Object get(String getter, StreamCursor cursor, int index, ColumnInfo column) throws Exception {
		switch (getter) {
		case "getString":
		case "getNString": {
			// getString reads in the column's own type and takes its text.
			Object v = cursor.getValue(index, column.getDataType());
			return v == null ? null : v.toString();
		}
		case "getInt":
		case "getShort":
		case "getByte": {
			Object v = cursor.getValue(index, Types.INTEGER);
			// Short and byte are read as INTEGER and narrowed, so 300 read with getByte gives 44.
			return v == null ? null : getter.equals("getInt") ? v : getter.equals("getShort") ? (Object) ((Number) v).shortValue() : (Object) ((Number) v).byteValue();
		}
		case "getLong":
			return cursor.getValue(index, Types.BIGINT);
		case "getDouble":
		case "getFloat": {
			Object v = cursor.getValue(index, Types.DOUBLE);
			// A float is read as DOUBLE and narrowed.
			return v == null || getter.equals("getDouble") ? v : ((Number) v).floatValue();
		}
		case "getBigDecimal":
			return cursor.getValue(index, Types.DECIMAL);
		case "getBoolean":
			return cursor.getValue(index, Types.BOOLEAN);
		case "getDate":
			return cursor.getValue(index, Types.DATE);
		case "getTime":
			return cursor.getValue(index, Types.TIME);
		case "getTimestamp":
			return cursor.getValue(index, Types.TIMESTAMP);
		case "getBytes":
			return cursor.getValue(index, Types.VARBINARY);
		case "getObject":
			return cursor.getValue(index, column.getDataType());
		default:
			return UNSUPPORTED;
		}
	}

	private static Object nullOf(String getter) {
		switch (getter) {
		case "getInt":
			return 0;
		case "getLong":
			return 0L;
		case "getShort":
			return (short) 0;
		case "getByte":
			return (byte) 0;
		case "getDouble":
			return 0d;
		case "getFloat":
			return 0f;
		case "getBoolean":
			return false;
		default:
			return null;
		}
	}

	static ResultSetMetaData resultSetMetaData(ColumnInfo[] columns) {
		return proxy(ResultSetMetaData.class, (m, a) -> {
			// Only getColumnCount takes no column; every other member reads its 1-based column
			// from the first argument.
			if (m.equals("getColumnCount")) {
				return columns.length;
			}
			ColumnInfo c = columns[(Integer) a[0] - 1];
			switch (m) {
			case "getColumnName":
				return PlatformInfo.coalesce(c.getName(), c.getColumnName());
			case "getColumnLabel":
				// The label falls back to the name, then to the column name.
				return PlatformInfo.coalesce(c.getLabel(), PlatformInfo.coalesce(c.getName(), c.getColumnName()));
			case "getColumnType":
				return c.getDataType();
			case "getColumnTypeName":
				return DataTypeUtil.typeName(c.getDataType());
			case "getColumnDisplaySize":
			case "getPrecision":
				// Size when set, else precision, else 255.
				return c.getSize() > 0 ? c.getSize() : c.getPrecision() > 0 ? c.getPrecision() : 255;
			case "getScale":
				return c.getScale();
			case "isNullable":
				return ResultSetMetaData.columnNullableUnknown;
			case "getTableName":
				return PlatformInfo.coalesce(c.getTableName(), "");
			case "getSchemaName":
			case "getCatalogName":
				return "";
			case "isSigned":
				return List.of(Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.DOUBLE, Types.NUMERIC).contains(c.getDataType());
			case "isSearchable":
			case "isReadOnly":
				return true;
			case "isAutoIncrement":
			case "isCaseSensitive":
			case "isCurrency":
			case "isWritable":
			case "isDefinitelyWritable":
				return false;
			case "getColumnClassName":
				// Types javaClass does not list, such as TIME, name String.
				return javaClass(c.getDataType()).getName();
			default:
				return UNSUPPORTED;
			}
		});
	}

	/** The class of the values of a java.sql.Types type. */
	private static Class<?> javaClass(int type) {
		switch (type) {
		case Types.INTEGER:
			return Integer.class;
		case Types.BIGINT:
			return Long.class;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return java.math.BigDecimal.class;
		case Types.DOUBLE:
			return Double.class;
		case Types.BOOLEAN:
			return Boolean.class;
		case Types.DATE:
			return java.sql.Date.class;
		case Types.TIMESTAMP:
			return java.sql.Timestamp.class;
		case Types.VARBINARY:
			return byte[].class;
		default:
			return String.class;
		}
	}

	static DatabaseMetaData metaData(Connection connection, VaultServiceContext session, String url) {
		return proxy(DatabaseMetaData.class, (m, a) -> {
			switch (m) {
			case "getTables":
				// The arguments follow DatabaseMetaData: a[2] is the table pattern, a[3] the table
				// types or the column pattern; catalog and schema patterns are not looked at.
				return tables(session, (String) a[2], (String[]) a[3]);
			case "getColumns":
				return columns(session, (String) a[2], (String) a[3]);
			case "getPrimaryKeys":
				return primaryKeys(session, (String) a[2]);
			case "getSchemas":
				return list(new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, List.<Object[]>of(new Object[] {session.getSchema(), session.getCatalog()}));
			case "getCatalogs":
				return list(new String[] {"TABLE_CAT"}, List.<Object[]>of(new Object[] {session.getCatalog()}));
			case "getTableTypes":
				return list(new String[] {"TABLE_TYPE"}, List.of(new Object[] {"TABLE"}, new Object[] {"VIEW"}));
			case "getDatabaseProductName":
				return "Vault";
			case "getDatabaseProductVersion":
				return session.getProperty("APIVersion");
			case "getDriverName":
				return "Vault JDBC driver";
			case "getDriverVersion":
				return "1.0";
			case "getDriverMajorVersion":
			case "getJDBCMajorVersion":
				// The shared cases split by name: driver 1.0, JDBC 4.2.
				return m.equals("getJDBCMajorVersion") ? 4 : 1;
			case "getDriverMinorVersion":
			case "getJDBCMinorVersion":
				return m.equals("getJDBCMinorVersion") ? 2 : 0;
			case "getIdentifierQuoteString":
				return "`";
			case "getExtraNameCharacters":
			case "getSQLKeywords":
			case "getNumericFunctions":
			case "getStringFunctions":
			case "getSystemFunctions":
			case "getTimeDateFunctions":
				return "";
			case "getURL":
				return url;
			case "getUserName":
				return session.getUsername();
			case "getConnection":
				return connection;
			case "isReadOnly":
				return false;
			case "getDefaultTransactionIsolation":
				return Connection.TRANSACTION_NONE;
			case "getSearchStringEscape":
				return "\\";
			case "getCatalogSeparator":
				return ".";
			default:
				// A supports member with no arguments asks a new instance of the class in the
				// CustomizedCapabilities setting, made with its no-argument constructor on each
				// call; no class, or one that is not CustomCapabilities, gives false.
				if (m.startsWith("supports") && a.length == 0) {
					Object type = session.getSetting(DriverSetting.CustomizedCapabilities);
					Object capabilities = type instanceof Class ? ((Class<?>) type).getDeclaredConstructor().newInstance() : null;
					return capabilities instanceof CustomCapabilities && ((CustomCapabilities) capabilities).supports(m);
				}
				return UNSUPPORTED;
			}
		});
	}

	/** Whether the name matches the JDBC pattern (% any text, _ one character; null matches all), in any case. */
	static boolean matches(String pattern, String name) {
		if (pattern == null) {
			return true;
		}
		// The pattern is quoted whole and the quoting broken at each % and _, so "Acc%_t" becomes
		// \QAcc\E.*\Q\E.\Qt\E.
		String regex = "(?is)" + java.util.regex.Pattern.quote(pattern).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
		return name != null && name.matches(regex);
	}

	private static ResultSet tables(VaultServiceContext session, String pattern, String[] types) throws Exception {
		List<Object[]> rows = new ArrayList<>();
		for (DataRow t : session.run("SYSTABLES", new DataRow())) {
			// A table with no TableType counts as TABLE; with no types asked for, every matching
			// table is listed.
			String type = PlatformInfo.coalesce(t.get("TableType"), "TABLE");
			if (matches(pattern, t.get("TableName")) && (types == null || PlatformInfo.contains(types, type, true))) {
				rows.add(new Object[] {session.getCatalog(), session.getSchema(), t.get("TableName"), type, t.get("Description"), null, null, null, null, null});
			}
		}
		return list(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
			"SELF_REFERENCING_COL_NAME", "REF_GENERATION"}, rows);
	}

	/**
	 * The columns of the tables that match: the JDBC columns, then IsKey and IsReadOnly, then those
	 * the CustomizedSysTableColumns setting adds (Column=property of the column's row).
	 */
	private static ResultSet columns(VaultServiceContext session, String tablePattern, String columnPattern) throws Exception {
		List<String> names = new ArrayList<>(List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
				"BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
				"CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE",
				"IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN", "IsKey", "IsReadOnly"));
		// Each custom entry is Column=property: the part before '=' heads the column, and below
		// the column's "other:" property of the part after it is read, so Owner=owner_id reads
		// other:owner_id; an entry with no '=' uses its whole text for both.
		String[] custom = ConnectorRegistry.settings.getList(DriverSetting.CustomizedSysTableColumns);
		for (String c : custom) {
			names.add(c.split("=", 2)[0]);
		}
		List<Object[]> rows = new ArrayList<>();
		for (DataRow t : session.run("SYSTABLES", new DataRow())) {
			if (!matches(tablePattern, t.get("TableName"))) {
				continue;
			}
			// ordinal counts every column of the table, those filtered out too, so
			// ORDINAL_POSITION stays the column's place in the table.
			int ordinal = 0;
			for (ColumnInfo c : MetadataProvider.getMetadata(session, t.get("TableName")).getColumns()) {
				ordinal++;
				if (!matches(columnPattern, c.getName())) {
					continue;
				}
				// Only IsNullable "false", in any case, marks a column as taking no nulls; any
				// other value or none counts as nullable.
				String nullable = c.getProperty("IsNullable");
				List<Object> row = new ArrayList<>(List.of(session.getCatalog(), session.getSchema(), t.get("TableName"), c.getName(), c.getDataType(),
						DataTypeUtil.typeName(c.getDataType()), c.getSize(), 0, c.getScale(), 10,
						"false".equalsIgnoreCase(nullable) ? DatabaseMetaData.columnNoNulls : DatabaseMetaData.columnNullable,
						PlatformInfo.coalesce(c.getProperty("Description"), ""), "", 0, 0, c.getSize(), ordinal, "false".equalsIgnoreCase(nullable) ? "NO" : "YES",
						"", "", "", 0, "NO", "NO", String.valueOf(c.isKey()), PlatformInfo.coalesce(c.getProperty("IsReadOnly"), "false")));
				for (String entry : custom) {
					String[] parts = entry.split("=", 2);
					row.add(c.getProperty("other:" + parts[parts.length - 1]));
				}
				rows.add(row.toArray());
			}
		}
		return list(names.toArray(new String[0]), rows);
	}

	private static ResultSet primaryKeys(VaultServiceContext session, String table) throws Exception {
		List<Object[]> rows = new ArrayList<>();
		int sequence = 0;
		for (ColumnInfo c : MetadataProvider.getMetadata(session, table).getColumns()) {
			if (c.isKey()) {
				// KEY_SEQ counts from 1 in the order the key columns come.
				rows.add(new Object[] {session.getCatalog(), session.getSchema(), table, c.getName(), ++sequence, "PK_" + table});
			}
		}
		return list(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"}, rows);
	}

	/** A result set of the rows, its columns of the types of the first row's values (text when none). */
	private static ResultSet list(String[] names, List<Object[]> values) throws Exception {
		ColumnInfo[] columns = new ColumnInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			// Column types come from the first row only: an Integer makes INTEGER, anything else,
			// null included, VARCHAR; with no rows every column is VARCHAR.
			Object sample = values.isEmpty() ? null : values.get(0)[i];
			columns[i] = new ItemRecord(i, null, names[i], null, names[i], null, names[i], 0, 0, 0, 0, 0, false, false, false, false, false, false, false,
					sample instanceof Integer ? "INTEGER" : "VARCHAR", null, (List<String>) null);
		}
		List<DataRow> rows = new ArrayList<>();
		for (Object[] v : values) {
			DataRow row = new DataRow();
			for (int i = 0; i < names.length; i++) {
				row.set(names[i], v[i]);
			}
			rows.add(row);
		}
		// No statement stands behind these sets, and 0 puts no limit on the rows.
		return resultSet(null, new ListCursor(rows, columns), 0);
	}
}
