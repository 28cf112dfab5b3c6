/*
 * Runs a local server that speaks the MySQL client protocol, signs clients in, and answers their
 * statements either itself or through a backend connection to the driver. The constructor fills
 * the shared variables metadata, binds the loopback socket and starts a daemon accept thread,
 * which gives each accepted socket its own Session thread. A session first runs signIn, which
 * opens its backend and schema connections, and then loops reading command packets. query routes
 * each statement by its first word and shape to show, USE, SET, a variable select, the schema
 * connection or the backend. All sessions share the variables object and the connection counter,
 * and each session keeps its own packet sequence id, database and connections.
 */
package ElteTo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The MySQL remoting server: MySQL clients connect to it on 127.0.0.1 at the Port of its settings
 * and sign in (mysql_native_password) as the User, with the Password, of the backend's
 * ConnectionString. It answers SHOW DATABASES, TABLES, COLUMNS and VARIABLES (ShowCommand), USE
 * (UseStatement), SET, SELECT @@variable [LIMIT n] (LimitClause, the variables given by
 * MYSQL_SYSTEM_VARIABLE), INFORMATION_SCHEMA and DUAL queries, and a SELECT of @@variables of no
 * table as one of DUAL (InformationSchemaConnection over the backend's catalogue, its
 * MYSQL_SYSTEM_VARIABLE reading the server's variables) itself; every other statement, its MySQL
 * functions rewritten, runs on the backend connection JdbcConnectionFactory opens with the Driver
 * and ConnectionString of the settings. Rows go back as text result sets, counts as OK packets,
 * errors as error packets.
 *
 * Start: java -cp target/classes:&lt;dependencies&gt; ElteTo.MySqlRemotingServer [SETTINGS.properties]
 * (without one, the settings bundled as ElteTo/mysql-remoting.properties).
 */
public class MySqlRemotingServer implements AutoCloseable, MetadataService {

	private static final Charset UTF8 = CharsetConstants.DEFAULT;
	/**
	 * Flags read back from the client's handshake answer: CONNECT_WITH_DB and the two plugin flags
	 * decide in signIn whether a database name, a plugin name and a length-encoded auth length
	 * follow.
	 */
	private static final int CONNECT_WITH_DB = 0x8, PROTOCOL_41 = 0x200, SECURE_CONNECTION = 0x8000, PLUGIN_AUTH = 0x80000,
			PLUGIN_AUTH_LENENC_DATA = 0x200000;
	/**
	 * Announced in the greeting as two 16-bit halves, the low half first and the high half after
	 * the status word.
	 */
	private static final int CAPABILITIES = 0x1 | 0x4 | CONNECT_WITH_DB | PROTOCOL_41 | 0x2000 | SECURE_CONNECTION | 0x10000 | 0x20000 | PLUGIN_AUTH
			| PLUGIN_AUTH_LENENC_DATA;
	private final Properties settings;
	private final ServerSocket server;
	/**
	 * Every session's thread increments this, so each greeting carries the next value as its
	 * connection id.
	 */
	private final AtomicInteger connections = new AtomicInteger();
	/**
	 * The one metadata object for the whole server: findDatabase returns it for every key, and
	 * SHOW VARIABLES and SELECT @@ read its session and global maps.
	 */
	private final DatabaseMetadata variables = new DatabaseMetadata("def", null);

	public MySqlRemotingServer(Properties settings) throws IOException {
		this.settings = settings;
		Map<String, Object> session = variables.getVariables(false);
		session.put("version", "8.0.0-remoting");
		session.put("version_comment", "MySQL remoting server over the Vault driver");
		session.put("max_allowed_packet", String.valueOf(PacketFactory.maxPacketSize));
		session.put("character_set_client", "utf8mb4");
		session.put("character_set_connection", "utf8mb4");
		session.put("character_set_results", "utf8mb4");
		session.put("collation_connection", "utf8mb4_general_ci");
		session.put("autocommit", "1");
		session.put("transaction_isolation", "READ-COMMITTED");
		session.put("lower_case_table_names", "0");
		session.put("sql_mode", "");
		session.put("time_zone", "SYSTEM");
		session.put("wait_timeout", "28800");
		// The session map is filled first and then copied into the global map, so both scopes
		// start with the same values.
		variables.getVariables(true).putAll(session);
		// Binds only the loopback address, with a backlog of 50; Port defaults to 3307, and a
		// non-numeric Port fails here before any thread starts.
		server = new ServerSocket(Integer.parseInt(settings.getProperty("Port", "3307")), 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept, "mysql-remoting");
		// A daemon thread does not keep the JVM alive by itself, which is why main joins its own
		// thread.
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		// Closing the socket makes the blocked accept throw, which ends the accept loop; sessions
		// already running go on.
		server.close();
	}

	/** The server's variables; the key is the database its sessions are on. */
	@Override
	public DatabaseMetadata findDatabase(String key) {
		return variables;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		// A path argument names a settings file; without one the bundled resource is read.
		try (InputStream in = args.length > 0 ? new java.io.FileInputStream(args[0]) : MySqlRemotingServer.class.getResourceAsStream("mysql-remoting.properties")) {
			settings.load(in);
		}
		MySqlRemotingServer s = new MySqlRemotingServer(settings);
		System.out.println("MySQL remoting server on 127.0.0.1:" + s.getPort());
		// A thread joining itself never returns, so main blocks here while the daemon and session
		// threads serve.
		Thread.currentThread().join();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				new Thread(() -> new Session(client).run(), "mysql-session").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The account clients sign in as: the User and Password of the backend's connection string. */
	private String account(String name) {
		// The connection string is parsed again on every call, defaulting to the driver's prefix
		// alone when ConnectionString is unset.
		return VaultDriver.properties(settings.getProperty("ConnectionString", VaultDriver.PREFIX), null).get(name);
	}

	/** mysql_native_password: SHA1(password) XOR SHA1(seed + SHA1(SHA1(password))). */
	static byte[] scramble(String password, byte[] seed) throws Exception {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// Trace: stage1 = SHA1(password), stage2 = SHA1(stage1), then update adds the seed so the
		// digest is SHA1(seed followed by stage2); digest resets the instance between steps.
		byte[] stage1 = sha1.digest(password.getBytes(UTF8));
		byte[] stage2 = sha1.digest(stage1);
		sha1.update(seed);
		byte[] token = sha1.digest(stage2);
		// Both arrays are 20 bytes, so every token byte is XORed with the matching stage1 byte.
		for (int i = 0; i < token.length; i++) {
			token[i] ^= stage1[i];
		}
		return token;
	}

	/** The MySQL column type of a java.sql type. */
	static int mysqlType(int sqlType) {
		// Maps java.sql types to MySQL column type codes; a BOOLEAN becomes 1, which mysqlTypeName
		// writes as tinyint(1), and any type not listed, VARCHAR included, falls to 253.
		switch (sqlType) {
		case Types.TINYINT:
		case Types.BOOLEAN:
		case Types.BIT:
			return 1;
		case Types.SMALLINT:
			return 2;
		case Types.INTEGER:
			return 3;
		case Types.REAL:
		case Types.FLOAT:
			return 4;
		case Types.DOUBLE:
			return 5;
		case Types.BIGINT:
			return 8;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 11;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 12;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 246;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return 252;
		default:
			return 253;
		}
	}

	/** The type as SHOW COLUMNS writes it: varchar(n), int, decimal(p,s), datetime, ... */
	static String mysqlTypeName(ColumnInfo column) {
		// Example: DECIMAL with precision 10 and scale 2 gives 246 and so "decimal(10,2)"; a text
		// column of size 0 gives "varchar(1)" through the Math.max.
		switch (mysqlType(column.getDataType())) {
		case 1:
			return "tinyint(1)";
		case 2:
			return "smallint";
		case 3:
			return "int";
		case 4:
			return "float";
		case 5:
			return "double";
		case 8:
			return "bigint";
		case 10:
			return "date";
		case 11:
			return "time";
		case 12:
			return "datetime";
		case 246:
			return "decimal(" + column.getPrecision() + "," + column.getScale() + ")";
		case 252:
			return "blob";
		default:
			return "varchar(" + Math.max(column.getSize(), 1) + ")";
		}
	}

	/** One client's session: its packets, its database and its backend connection. */
	private final class Session implements Runnable {

		private final Socket socket;
		private DataInputStream in;
		private OutputStream out;
		/**
		 * Sequence id of the last packet read or written; each reply increments it first, so a
		 * reply to a client packet with id 0 goes out with id 1.
		 */
		private byte seq;
		/**
		 * Set by the handshake or USE; null when the client named none.
		 */
		private String database;
		private DataConnection backend;
		private ConnectionFactory schema;
		/**
		 * Holds each server-made result only while shown sends it.
		 */
		private final ResultTableRegistry results = new ResultTableRegistry();

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			// The try-with-resources closes the socket on every way out, including a failed
			// sign-in.
			try (Socket s = socket) {
				in = new DataInputStream(s.getInputStream());
				out = s.getOutputStream();
				if (!signIn()) {
					return;
				}
				while (true) {
					byte[] packet = read();
					// An empty packet or command 0x01 ends the session without a reply.
					if (packet.length == 0 || packet[0] == 0x01) {
						return;
					}
					PacketReader r = new PacketReader(packet);
					int command = r.readUnsignedByte();
					// A failure of one command becomes error 1105 and the loop reads the next
					// packet; a failing read or write reaches the outer catch and ends the
					// session.
					try {
						if (command == 0x03) {
							query(r.readRest(UTF8));
						} else if (command == 0x02) {
							// Command 0x02 carries a bare database name, which is quoted and sent
							// through the USE path.
							query("USE `" + r.readRest(UTF8) + "`");
						} else if (command == 0x0e) {
							ok(0);
						} else {
							error(1047, "08S01", "Unknown command " + command + ".");
						}
					} catch (Exception e) {
						error(1105, "HY000", String.valueOf(PlatformInfo.coalesce(e.getMessage(), e.toString())).trim());
					}
				}
			} catch (Exception e) {
				// The client went away.
			} finally {
				try {
					if (backend instanceof RemotingJdbcConnection) {
						((RemotingJdbcConnection) backend).close();
					}
				} catch (Exception e) {
					// Closed as far as it can be.
				}
			}
		}

		private byte[] read() throws IOException {
			byte[] header = new byte[4];
			in.readFully(header);
			seq = header[3];
			// The header's first three bytes are the payload length, low byte first: bytes 0x05,
			// 0x01, 0x00 give 261; the fourth byte is the sequence id kept in seq.
			byte[] payload = new byte[(header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16];
			in.readFully(payload);
			return payload;
		}

		private void write(byte[] packets) throws IOException {
			out.write(packets);
			out.flush();
		}

		/** Handshake v10, the client's answer checked (after a switch to mysql_native_password when it used another plugin), the backend opened. */
		private boolean signIn() throws Exception {
			byte[] part1 = PacketFactory.generateSeedPart1();
			byte[] part2 = PacketFactory.generateSeedPart2();
			PacketBuffer hello = new PacketBuffer();
			hello.writeByte(10);
			PacketFactory.writeNullTerminatedString(hello, (String) variables.getVariables(false).get("version"), UTF8);
			hello.writeInt(connections.incrementAndGet());
			hello.writeBytes(part1);
			hello.writeByte(0);
			hello.writeShort(CAPABILITIES & 0xffff);
			hello.writeByte(CharsetConstants.UTF8_GENERAL_CI);
			hello.writeShort(2);
			hello.writeShort(CAPABILITIES >>> 16);
			hello.writeByte(21);
			hello.writeBytes(new byte[10]);
			hello.writeBytes(part2);
			hello.writeByte(0);
			PacketFactory.writeNullTerminatedString(hello, "mysql_native_password", UTF8);
			write(PacketFactory.wrapPacket(hello, (byte) 0));
			// The client's answer to the greeting; its sequence id, read into seq, is what the
			// replies below increment.
			PacketReader answer = new PacketReader(read());
			int capabilities = (int) answer.readInt();
			// Skips the maximum packet size, the character set and the reserved filler to reach
			// the user name.
			answer.skip(4 + 1 + 23);
			String user = PacketFactory.readNullTerminatedString(answer, UTF8, 1);
			// With PLUGIN_AUTH_LENENC_DATA the auth length is length-encoded, otherwise a single
			// byte.
			int length = (capabilities & PLUGIN_AUTH_LENENC_DATA) != 0 ? (int) PacketFactory.readLengthEncodedInteger(answer) : answer.readUnsignedByte();
			byte[] auth = answer.readBytes(length);
			// The database is read only when the client set CONNECT_WITH_DB and bytes remain;
			// otherwise the session starts with none.
			database = (capabilities & CONNECT_WITH_DB) != 0 && answer.hasRemaining() ? PacketFactory.readNullTerminatedString(answer, UTF8, 1) : null;
			String plugin = (capabilities & PLUGIN_AUTH) != 0 && answer.hasRemaining() ? PacketFactory.readNullTerminatedString(answer, UTF8, 1) : "mysql_native_password";
			// The seed is the first 8 bytes of part1 followed by 12 of part2, the same bytes the
			// greeting sent in that order.
			byte[] seed = new byte[20];
			System.arraycopy(part1, 0, seed, 0, 8);
			System.arraycopy(part2, 0, seed, 8, 12);
			// A client using another plugin is asked to switch, and the raw payload of its reply
			// replaces the auth bytes.
			if (!"mysql_native_password".equals(plugin)) {
				write(PacketFactory.createAuthSwitchRequest(++seq, seed, "mysql_native_password"));
				auth = read();
			}
			// The user name is compared ignoring case, and the auth bytes with
			// MessageDigest.isEqual against the scramble of the configured password, an empty one
			// when none is set.
			if (!PlatformInfo.equalsIgnoreCase(user, account("User")) || !MessageDigest.isEqual(auth, scramble(PlatformInfo.coalesce(account("Password"), ""), seed))) {
				error(1045, "28000", "Access denied for user '" + user + "'");
				return false;
			}
			try {
				// Each signed-in session opens its own backend; a failure here is reported as
				// access denied and the session ends.
				backend = new JdbcConnectionFactory().connect("127.0.0.1", settings.getProperty("Driver", VaultDriver.class.getName()),
						settings.getProperty("ConnectionString"), settings.getProperty("Proxy"));
				backend.openConnection();
				// The schema connection wraps the backend and is given the variable function, so
				// INFORMATION_SCHEMA and @@ queries can read this server's variables.
				schema = new LazySessionProvider(backend, null);
				((InformationSchemaConnection) schema.open("127.0.0.1", user, null, database)).addFunction(new SystemVariableFunction(MySqlRemotingServer.this));
			} catch (Exception e) {
				error(1045, "28000", "The backend refused the connection: " + e.getMessage());
				return false;
			}
			ok(0);
			return true;
		}

		private void ok(int affectedRows) throws IOException {
			// The OK message is an empty string when no rows were affected and null otherwise.
			write(PacketFactory.createOkPacket(++seq, affectedRows, 0, 0, affectedRows > 0 ? null : "", false, UTF8));
		}

		private void error(int code, String state, String message) throws IOException {
			write(PacketFactory.createErrorPacket(++seq, new ErrorPacketData(code, state, message), UTF8));
		}

		/**
		 * A result the server makes itself, every column text: held in the result table registry while
		 * it is sent, the column definitions those of the table's fields; of the rows, those the filter
		 * of a SHOW holds for (a LIKE matches the first column), all where there is none.
		 */
		private void shown(String table, String[] names, List<Object[]> rows, Condition filter) throws Exception {
			ColumnInfo[] columns = new ColumnInfo[names.length];
			for (int i = 0; i < names.length; i++) {
				columns[i] = new ItemRecord(i, table, names[i], null, names[i], null, names[i], 0, 0, 0, 0, 0, false, false, false, false, false, false, false,
						"VARCHAR", null, (List<String>) null);
			}
			List<DataRow> data = new ArrayList<>();
			List<Object[]> kept = new ArrayList<>();
			QueryEvaluator evaluator = new QueryEvaluator(null, new ResultSetMetadata(columns), new String[0]);
			for (Object[] values : rows) {
				DataRow row = new DataRow();
				for (int i = 0; i < names.length; i++) {
					row.add(names[i], values[i]);
				}
				// The copy carries the first value again under an empty name, so a LIKE in a SHOW
				// compares against the first column.
				DataRow matched = new DataRow(row);
				matched.add("", values[0]);
				// A row is kept only when the filter evaluates to Boolean.TRUE; false or null
				// drops it.
				if (filter == null || Boolean.TRUE.equals(evaluator.eval(filter, List.of(matched)))) {
					data.add(row);
					kept.add(values);
				}
			}
			ListCursor cursor = new ListCursor(data, columns);
			TemporaryTable result = results.createEntry(CharsetConstants.UTF8_GENERAL_CI, table, new QuerySource() {
				@Override
				public StreamCursor getCursor() {
					return cursor;
				}

				@Override
				public ColumnInfo[] getColumns() {
					return columns;
				}

				@Override
				public ColumnInfo[] getFields() {
					return columns;
				}
			});
			try {
				ColumnList wire = new ColumnList();
				wire.addAll(java.util.Arrays.asList(result.fields));
				send(wire, kept);
			} finally {
				// Removed in finally, so a failed send does not leave the entry registered.
				results.removeEntry(result.key);
			}
		}

		/** A text result set: its columns (names and java.sql types), then a row of each value array. */
		private void result(String table, String[] names, int[] types, List<Object[]> rows) throws Exception {
			ColumnList columns = new ColumnList();
			for (int i = 0; i < names.length; i++) {
				int type = mysqlType(types[i]);
				// Binary type 252 gets a different character set number; length is 2000 for type
				// 253 and 40 otherwise, and DECIMAL or NUMERIC columns get 2 decimals.
				columns.add(new WireColumn(PlatformInfo.coalesce(database, ""), table, table, names[i], names[i], type == 252 ? 63 : CharsetConstants.UTF8_GENERAL_CI,
						0, type, type == 253 ? 2000 : 40, types[i] == Types.DECIMAL || types[i] == Types.NUMERIC ? 2 : 0));
			}
			send(columns, rows);
		}

		private void send(ColumnList columns, List<Object[]> rows) throws Exception {
			write(PacketFactory.createResultSetHeaderPacket(new PacketBuffer(), ++seq, columns.size(), null));
			// Column definitions take consecutive ids from first; with the header at 1 and three
			// columns, first is 2 and seq becomes 5, so the first row goes out as 6.
			byte first = ++seq;
			write(PacketFactory.createColumnDefinitionPackets(first, columns, false, UTF8, 0));
			seq = (byte) (first + columns.size());
			for (Object[] values : rows) {
				PacketBuffer row = new PacketBuffer();
				PacketFactory.writeRow(row, new Row(columns, values, false), 0, UTF8);
				write(PacketFactory.wrapPacket(row, ++seq));
			}
			write(PacketFactory.createEofPacket(new PacketBuffer(), ++seq, 0, 2, false));
		}

		private void result(String table, RowCursor cursor) throws Exception {
			ColumnInfo[] columns = cursor.getColumns();
			String[] names = new String[columns.length];
			int[] types = new int[columns.length];
			for (int i = 0; i < columns.length; i++) {
				names[i] = columns[i].getName();
				types[i] = columns[i].getDataType();
			}
			List<Object[]> rows = new ArrayList<>();
			// Every row is copied out of the cursor before anything is sent.
			for (int r = 0; r < cursor.getRowCount(); r++) {
				Object[] values = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					values[c] = cursor.getValueAt(r, c);
				}
				rows.add(values);
			}
			result(table, names, types, rows);
		}

		private void query(String sql) throws Exception {
			// A trailing semicolon and its whitespace are dropped; the uppercased first word picks
			// the route.
			String text = sql.trim().replaceFirst(";\\s*$", "");
			String word = text.split("\\s+", 2)[0].toUpperCase();
			ParseContext context = new ParseContext(database);
			if (word.equals("SHOW")) {
				show(new ShowCommand(new SqlTokenizer(text), context));
			} else if (word.equals("USE")) {
				database = PlatformInfo.unquote(new UseStatement(new SqlTokenizer(text), context).getUseName(), true);
				ok(0);
			} else if (word.equals("SET")) {
				// SET is acknowledged without changing any variable.
				ok(0);
			} else if (word.equals("SELECT") && text.matches("(?is)SELECT\\s+@@?[\\w.]+(\\s+LIMIT\\s+.*)?")) {
				SqlTokenizer tokens = new SqlTokenizer(text);
				tokens.expect("SELECT");
				LimitClause variable = new LimitClause(tokens, context);
				Object value = new SystemVariableFunction(MySqlRemotingServer.this).invoke(null,
						new Object[] {variable.getName(), PlatformInfo.coalesce(variable.getSchema(), "SESSION"), database});
				List<Object[]> rows = new ArrayList<>();
				// The value is sent only at offset 0 and when either no LIMIT is written or its
				// count is nonzero, so "LIMIT 0" returns no row.
				if (variable.getOffset() == 0 && (variable.getRowCount() != 0 || !text.matches("(?is).*\\sLIMIT\\s.*"))) {
					rows.add(new Object[] {value});
				}
				// The column is named by the first token after SELECT: "SELECT @@version LIMIT 1"
				// gives "@@version".
				shown("", new String[] {text.replaceAll("(?is)^SELECT\\s+(\\S+).*", "$1")}, rows, null);
			} else if (text.matches("(?is).*\\bINFORMATION_SCHEMA\\b.*|(?is).*\\bFROM\\s+DUAL\\b.*|(?is)SELECT\\s(?!.*\\b(FROM|UNION)\\b).*@@.*")) {
				SqlStatement statement = SqlParser.parse(text, context);
				RowCursor cursor = schema.open("127.0.0.1", account("User"), null, database).executeQuery(new QueryRequest(new ParsedQuery(text, statement), 0),
						new FetchOptions(0), 0);
				result(PlatformInfo.coalesce(statement.getTableName(), ""), cursor);
			} else {
				backend(text);
			}
		}

		/** The statement on the backend, its MySQL functions in the program's form. */
		private void backend(String text) throws Exception {
			SqlStatement statement = null;
			// A statement the parser rejects is sent as its raw text, so the backend reports the
			// error.
			try {
				statement = SqlParser.parse(text, new ParseContext(database));
				FunctionRewriter.rewriteAll(statement, false);
			} catch (SqlException e) {
				// The backend parses it and says what is wrong.
			}
			String sql = statement == null ? text : statement.toString();
			// Row-returning statements, and any that did not parse, run as queries; a null cursor
			// is answered with OK.
			if (statement == null || statement instanceof SelectStatement || statement instanceof UnionQuery || statement instanceof ProcedureStatement) {
				RowCursor cursor = backend.executeSql(sql, null);
				if (cursor == null) {
					ok(0);
				} else {
					result(statement == null ? "" : PlatformInfo.coalesce(statement.getTableName(), ""), cursor);
				}
			} else {
				// Other statements run as updates, and their count goes back in the OK packet.
				ok(backend.executeUpdate(new QueryRequest(new ParsedQuery(sql, statement), 0), null));
			}
		}

		private void show(ShowCommand show) throws Exception {
			List<Object[]> rows = new ArrayList<>();
			// Each case is identified by the result it builds: databases, tables, columns or
			// variables.
			switch (show.getKind()) {
			case 10: {
				TreeSet<String> names = new TreeSet<>();
				// The TreeSet sorts the catalogs and drops duplicates; a table with no catalog
				// counts as "def".
				for (TableDefinition t : backend.getTables(null, null, null)) {
					names.add(PlatformInfo.coalesce(t.getCatalog(), "def"));
				}
				names.forEach(n -> rows.add(new Object[] {n}));
				shown("SCHEMATA", new String[] {"Database"}, rows, show.getFilter());
				return;
			}
			case 33: {
				boolean full = "FULL".equals(show.getScope());
				// The target defaults to the current database; FULL adds Table_type, VIEW only
				// when the TableType property says so.
				for (TableDefinition t : backend.getTables(PlatformInfo.coalesce(show.getTarget(), database), null, null)) {
					rows.add(full ? new Object[] {t.getName(), "VIEW".equalsIgnoreCase(t.getProperty("TableType")) ? "VIEW" : "BASE TABLE"} : new Object[] {t.getName()});
				}
				String name = "Tables_in_" + PlatformInfo.coalesce(PlatformInfo.coalesce(show.getTarget(), database), "");
				shown("TABLES", full ? new String[] {name, "Table_type"} : new String[] {name}, rows, show.getFilter());
				return;
			}
			case 4: {
				boolean full = "FULL".equals(show.getScope());
				for (ColumnInfo c : backend.getColumns(PlatformInfo.coalesce(show.getTarget(), database), null, show.getTableName())) {
					// Null is NO when getOptional returns 0; without FULL the row keeps entries 0,
					// 1, 3, 4, 5 and 6 of this array.
					Object[] all = {c.getName(), mysqlTypeName(c), null, c.getOptional() == 0 ? "NO" : "YES", "", c.getDefaultValue(), "", "select,insert,update", c.getProperty("Description")};
					rows.add(full ? all : new Object[] {all[0], all[1], all[3], all[4], all[5], all[6]});
				}
				String[] names = full ? new String[] {"Field", "Type", "Collation", "Null", "Key", "Default", "Extra", "Privileges", "Comment"}
						: new String[] {"Field", "Type", "Null", "Key", "Default", "Extra"};
				shown("COLUMNS", names, rows, show.getFilter());
				return;
			}
			case 35:
				// The global map is read when a scope is given that is not SESSION, so SHOW GLOBAL
				// VARIABLES reads it while a plain SHOW VARIABLES reads the session map.
				variables.getVariables(!"SESSION".equals(show.getScope()) && show.getScope() != null).forEach((k, v) -> rows.add(new Object[] {k, v}));
				shown("VARIABLES", new String[] {"Variable_name", "Value"}, rows, show.getFilter());
				return;
			default:
				error(1235, "42000", "This server does not answer this SHOW statement.");
			}
		}
	}
}
