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

	private static MySqlRemotingServer server(VaultStandIn vault) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("Port", "0");
		settings.setProperty("Driver", VaultDriver.class.getName());
		settings.setProperty("ConnectionString", VaultDriverTest.url(vault, "UseDisplayNames=false"));
		return new MySqlRemotingServer(settings);
	}

	private static Connection connect(MySqlRemotingServer server, String password) throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getPort() + "/?user=alice@example.com&password=" + password);
	}

	private static List<String> rows(Connection c, String sql) throws SQLException {
		return VaultSelectTest.rows(c, sql);
	}

	@Test
	void clientsSignInAndReadVariables() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			assertEquals(List.of("@@version_comment=MySQL remoting server over the Vault driver"), rows(c, "select @@version_comment limit 1"));
			SQLException refused = assertThrows(SQLException.class, () -> connect(server, "nope"));
			assertTrue(refused.getMessage().contains("Access denied for user 'alice@example.com'"), refused.getMessage());
		}
	}

	@Test
	void showAndUseAnswerFromTheBackendMetadata() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			assertEquals(List.of("Database=Vault"), rows(c, "SHOW DATABASES"));
			c.createStatement().execute("USE Vault");
			assertTrue(rows(c, "SHOW TABLES").contains("Tables_in_Vault=product__v"), rows(c, "SHOW TABLES").toString());
			List<String> columns = rows(c, "SHOW FULL COLUMNS FROM product__v");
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
			assertEquals(java.sql.Types.TIMESTAMP, rs.getMetaData().getColumnType(2));
			assertTrue(Math.abs(rs.getTimestamp(2).getTime() - System.currentTimeMillis()) < 120_000, rs.getString(2));
			assertEquals(java.sql.Types.VARCHAR, rs.getMetaData().getColumnType(1));
		}
	}

	@Test
	void insertsReachTheBackendAndErrorsLeaveTheConnectionUsable() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO product__v (name__v) VALUES ('Ibuprofen')"));
			assertEquals(List.of("name__v=Ibuprofen"), rows(c, "SELECT name__v FROM product__v WHERE id = 'P7'"));
			SQLException rejected = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("INSERT INTO product__v (status__v) VALUES ('active')"));
			assertTrue(rejected.getMessage().contains("Missing required field: name__v"), rejected.getMessage());
			assertEquals(List.of("name__v=Ibuprofen"), rows(c, "SELECT name__v FROM product__v WHERE id = 'P7'"));
		}
	}

	@Test
	void aBackendNeedsADriverAndAConnectionString() {
		Exception noDriver = assertThrows(Exception.class, () -> new JdbcConnectionFactory().connect("127.0.0.1", "", "jdbc:vault:URL=http://127.0.0.1:1", null));
		assertTrue(noDriver.getMessage().contains("The driver can't be empty."), noDriver.getMessage());
		Exception noString = assertThrows(Exception.class, () -> new JdbcConnectionFactory().connect("127.0.0.1", VaultDriver.class.getName(), null, null));
		assertTrue(noString.getMessage().contains("The connection string can't be empty."), noString.getMessage());
	}

	@Test
	void informationSchemaIsAnsweredFromTheBackendCatalogue() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); MySqlRemotingServer server = server(vault); Connection c = connect(server, "secret")) {
			List<String> tables = rows(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'Vault' ORDER BY TABLE_NAME");
			assertTrue(tables.contains("TABLE_NAME=product__v") && tables.contains("TABLE_NAME=BinderNodes"), tables.toString());
			assertEquals(List.of("COLUMN_NAME=name__v DATA_TYPE=varchar", "COLUMN_NAME=price__c DATA_TYPE=double"),
					rows(c, "SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'product__v' AND COLUMN_NAME LIKE '%__%' AND ORDINAL_POSITION IN (2, 4)"));
			assertEquals(List.of("1=1"), rows(c, "SELECT 1 FROM DUAL"));
		}
	}
}
