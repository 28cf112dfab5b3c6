/*
 * Starts a MySqlRemotingServer in front of the Vault driver, whose backend is a VaultStandIn
 * loaded from a JSON data file, and talks to it through the MariaDB JDBC client. Each test opens
 * the backend, the server and the connection in one try-with-resources, so they close in reverse
 * order: connection, then server, then backend. The server, connect and rows helpers build that
 * chain, and each row is expected as label=value pairs separated by spaces. The last test skips
 * the network and drives LazySessionProvider directly over an in-memory ConnectionBase that
 * records which tables it is asked about.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** The MySQL remoting server over the Vault driver, as a MySQL client (mariadb-java-client) sees it. */
class MySqlRemotingTest {

	/**
	 * Port 0 makes the server pick a free port, which connect reads back through getPort. Driver
	 * and ConnectionString name the JDBC driver class and URL the server opens for its backend.
	 * The queries below use API names such as product__v and name__v.
	 */
	private static MySqlRemotingServer server(VaultStandIn vault) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("Port", "0");
		settings.setProperty("Driver", VaultDriver.class.getName());
		settings.setProperty("ConnectionString", VaultDriverTest.url(vault, "UseDisplayNames=false"));
		return new MySqlRemotingServer(settings);
	}

	/**
	 * The path after the port is empty, so no default database is chosen and later queries either
	 * name Vault or issue USE first. The tests below show "secret" being accepted and any other
	 * password being refused.
	 */
	private static Connection connect(MySqlRemotingServer server, String password) throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getPort() + "/?user=alice@example.com&password=" + password);
	}

	private static List<String> rows(Connection c, String sql) throws SQLException {
		return VaultSelectTest.rows(c, sql);
	}

	@Test
	void clientsSignInAndReadVariables() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			// The version comment is answered by the server, not the backend.
			assertEquals(List.of("@@version_comment=MySQL remoting server over the Vault driver"), rows(c, "select @@version_comment limit 1"));
			// A wrong password fails while the connection is being opened, and the first
			// connection stays open meanwhile.
			SQLException refused = assertThrows(SQLException.class, () -> connect(server, "nope"));
			assertTrue(refused.getMessage().contains("Access denied for user 'alice@example.com'"), refused.getMessage());
		}
	}

	@Test
	void variablesAreTheServersWithOrWithoutLimitOrTable() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			// Variables are answered with or without LIMIT, and with or without a table.
			assertEquals(List.of("@@version=8.0.0-remoting"), rows(c, "SELECT @@version"));
			// The offset form LIMIT 1, 10 skips the only row, so nothing is left; LIMIT 0 asks for
			// no rows at all.
			assertEquals(List.of(), rows(c, "SELECT @@version LIMIT 1, 10"));
			assertEquals(List.of(), rows(c, "SELECT @@version LIMIT 0"));
			// Several variables come back as one row, with columns in select order;
			// max_allowed_packet reports PacketFactory.maxPacketSize.
			String both = "@@version_comment=MySQL remoting server over the Vault driver @@global.max_allowed_packet=" + PacketFactory.maxPacketSize;
			assertEquals(List.of(both), rows(c, "SELECT @@version_comment, @@global.max_allowed_packet"));
			assertEquals(List.of(both), rows(c, "SELECT @@version_comment, @@global.max_allowed_packet FROM DUAL"));
		}
	}

	@Test
	void showLikeKeepsTheRowsWhoseFirstColumnMatches() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			// LIKE ignores case here, because 'P%' also keeps product__v. The expected order is
			// not alphabetical.
			assertEquals(List.of("Tables_in_Vault=product__v", "Tables_in_Vault=PicklistValues"), rows(c, "SHOW TABLES FROM Vault LIKE 'P%'"));
			// In the pattern, _ stands for any single character. Splitting on spaces keeps only
			// the first column, Field, of each row.
			assertEquals(List.of("Field=price__c"), rows(c, "SHOW COLUMNS FROM product__v FROM Vault LIKE 'pr_ce%'").stream().map(r -> r.split(" ")[0]).toList());
			// 'VERSION%' matches the lowercase names, and % covers the _comment tail.
			assertEquals(List.of("Variable_name=version", "Variable_name=version_comment"), rows(c, "SHOW VARIABLES LIKE 'VERSION%'").stream().map(r -> r.split(" ")[0]).toList());
		}
	}

	@Test
	void aBooleanIsOneOrZero() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret");
				ResultSet rs = c.createStatement().executeQuery("SELECT active__c FROM product__v WHERE id = 'P1' OR id = 'P2' ORDER BY id")) {
			// The client reads the boolean column as 1 or 0, both through getBoolean and through
			// getInt; ORDER BY id puts P1 (true) before P2 (false).
			assertTrue(rs.next() && rs.getBoolean(1) && rs.getInt(1) == 1);
			assertTrue(rs.next() && !rs.getBoolean(1) && rs.getInt(1) == 0);
		}
	}

	@Test
	void showAndUseAnswerFromTheBackendMetadata() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			assertEquals(List.of("Database=Vault"), rows(c, "SHOW DATABASES"));
			// After USE, SHOW TABLES needs no FROM clause.
			c.createStatement().execute("USE Vault");
			assertTrue(rows(c, "SHOW TABLES").contains("Tables_in_Vault=product__v"), rows(c, "SHOW TABLES").toString());
			List<String> columns = rows(c, "SHOW FULL COLUMNS FROM product__v");
			// Indexes 1 and 3 are the second and fourth columns: name__v is reported as varchar
			// with a length, and price__c as double.
			assertTrue(columns.get(1).startsWith("Field=name__v Type=varchar("), columns.toString());
			assertTrue(columns.get(3).startsWith("Field=price__c Type=double"), columns.toString());
		}
	}

	@Test
	void mysqlFunctionsAreRewrittenForTheBackend() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret");
				ResultSet rs = c.createStatement().executeQuery("SELECT name__v, NOW() AS now, UCASE(status__v) AS status FROM product__v WHERE id = 'P1'")) {
			assertTrue(rs.next());
			assertEquals("Aspirin", rs.getString(1));
			assertEquals("ACTIVE", rs.getString(3));
			// NOW() must come back as TIMESTAMP, within 120_000 ms (two minutes) of the local
			// clock, while UCASE upper-cases the status.
			assertEquals(java.sql.Types.TIMESTAMP, rs.getMetaData().getColumnType(2));
			assertTrue(Math.abs(rs.getTimestamp(2).getTime() - System.currentTimeMillis()) < 120_000, rs.getString(2));
			assertEquals(java.sql.Types.VARCHAR, rs.getMetaData().getColumnType(1));
		}
	}

	@Test
	void joinedColumnsOfOneLabelKeepTheirOwnValues() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			// Both columns carry the label name__v, yet each keeps its own value. p.id < q.id
			// lists each inactive pair once.
			assertEquals(List.of("name__v=Brufen name__v=Esomeprazole"),
					rows(c, "SELECT p.name__v, q.name__v FROM product__v p JOIN product__v q ON p.status__v = q.status__v AND p.id < q.id WHERE p.status__v = 'inactive'"));
		}
	}

	@Test
	void insertsReachTheBackendAndErrorsLeaveTheConnectionUsable() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			// The update count is 1, and the new record is expected to get id P7.
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO product__v (name__v) VALUES ('Ibuprofen')"));
			assertEquals(List.of("name__v=Ibuprofen"), rows(c, "SELECT name__v FROM product__v WHERE id = 'P7'"));
			// The backend rejects the insert because name__v is missing, and its message reaches
			// the client. The query after it checks that the same connection still works and that
			// P7 is unchanged.
			SQLException rejected = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("INSERT INTO product__v (status__v) VALUES ('active')"));
			assertTrue(rejected.getMessage().contains("Missing required field: name__v"), rejected.getMessage());
			assertEquals(List.of("name__v=Ibuprofen"), rows(c, "SELECT name__v FROM product__v WHERE id = 'P7'"));
		}
	}

	@Test
	void aBackendNeedsADriverAndAConnectionString() {
		// The arguments are host, driver class name, connection string and a null fourth value; an
		// empty driver name is refused with its own message.
		Exception noDriver = assertThrows(Exception.class, () -> new JdbcConnectionFactory().connect("127.0.0.1", "", "jdbc:vault:URL=http://127.0.0.1:1", null));
		assertTrue(noDriver.getMessage().contains("The driver can't be empty."), noDriver.getMessage());
		// A null connection string is refused even when the driver is given.
		Exception noString = assertThrows(Exception.class, () -> new JdbcConnectionFactory().connect("127.0.0.1", VaultDriver.class.getName(), null, null));
		assertTrue(noString.getMessage().contains("The connection string can't be empty."), noString.getMessage());
	}

	@Test
	void informationSchemaIsAnsweredFromTheBackendCatalogue() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			List<String> tables = rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'Vault' ORDER BY TABLE_NAME");
			assertTrue(tables.contains("TABLE_NAME=product__v") && tables.contains("TABLE_NAME=BinderNodes"), tables.toString());
			// ORDINAL_POSITION counts from 1, so positions 2 and 4 are the same columns that SHOW
			// FULL COLUMNS gave at list indexes 1 and 3. In LIKE '%__%' each underscore is a
			// wildcard, so any name of two or more characters matches.
			assertEquals(List.of("COLUMN_NAME=name__v DATA_TYPE=varchar", "COLUMN_NAME=price__c DATA_TYPE=double"),
					rows(c, "SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'product__v' AND COLUMN_NAME LIKE '%__%' AND ORDINAL_POSITION IN (2, 4)"));
			// A constant is labelled with its own text, here 1.
			assertEquals(List.of("1=1"), rows(c, "SELECT 1 FROM DUAL"));
		}
	}

	@Test
	void aSchemaQueryOverADerivedTableReadsOnlyTheTableItNames() throws Exception {
		List<String> read = new java.util.ArrayList<>();
		// getTables returns product__v and country__v in catalog Vault, filtered by name ignoring
		// case when a table is given. getColumns logs each table it is asked about in read and
		// answers with a single id column.
		ConnectionBase base = new ConnectionBase() {
			@Override
			public TableDefinition[] getTables(String catalog, String schema, String table) {
				List<TableDefinition> tables = new java.util.ArrayList<>();
				for (String name : new String[] {"product__v", "country__v"}) {
					if (table == null || table.equalsIgnoreCase(name)) {
						TableDefinition t = new TableDefinition(name);
						t.setCatalog("Vault");
						tables.add(t);
					}
				}
				return tables.toArray(new TableDefinition[0]);
			}

			@Override
			public ColumnInfo[] getColumns(String catalog, String schema, String table) {
				read.add(table);
				return new ColumnInfo[] {new ItemRecord(0, table, "id", null, "id", null, "id", 20, 0, 20, 0, 0, false, false, false, false, false, false, false, "12", null,
						(List<String>) null)};
			}
		};
		// Opens a schema connection for user alice on database Vault, backed by the in-memory
		// ConnectionBase above.
		DataConnection schema = new LazySessionProvider(base, null).open("127.0.0.1", "alice", null, "Vault");
		// The filters sit outside the derived table, yet the test expects them to narrow the
		// catalogue read to country__v.
		String nested = "SELECT TABLE_NAME, COLUMN_NAME FROM (SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS) AS c"
				+ " WHERE TABLE_SCHEMA = 'Vault' AND TABLE_NAME = 'country__v'";
		RowCursor rows = schema.executeQuery(new QueryRequest(new ParsedQuery(nested, SqlParser.parse(nested, new ParseContext(null))), 0), new FetchOptions(0), 0);
		// There is one row, because country__v has only its id column.
		assertEquals(1, rows.getRowCount());
		assertEquals(List.of("country__v", "id"), List.of(rows.getValueAt(0, 0), rows.getValueAt(0, 1)));
		assertEquals(List.of("country__v"), read, "only the table the filters name is read");
		String all = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS";
		// Without filters, both tables give one id row each.
		assertEquals(2, schema.executeQuery(new QueryRequest(new ParsedQuery(all, SqlParser.parse(all, new ParseContext(null))), 0), new FetchOptions(0), 0).getRowCount());
		// read grows by product__v alone, so the country__v columns fetched by the first query are
		// not asked for again on this schema connection.
		assertEquals(List.of("country__v", "product__v"), read);
	}
}
