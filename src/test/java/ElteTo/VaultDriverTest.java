/*
 * Checks the JDBC driver against a VaultStandIn HTTP service opened on port 0 and reached through
 * getPort: when it signs in and why a connection fails, which tables and columns its metadata
 * reports, how isValid answers, and how it copes with rate limits and expiring sessions. Every
 * connection string comes from url with test-specific properties appended.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The driver's start against the Vault stand-in: sign-in, catalogue, connection test and error policy. */
class VaultDriverTest {

	static String url(VaultStandIn vault, String more) {
		// Properties are joined with semicolons and the extra ones come last; the wrong-password
		// case shows a later Password overrides the earlier one.
		return "jdbc:vault:URL=http://127.0.0.1:" + vault.getPort() + ";User=alice@example.com;Password=secret;" + more;
	}

	static Connection connect(VaultStandIn vault, String more) throws SQLException {
		return DriverManager.getConnection(url(vault, more));
	}

	/** The stand-in's data file with more Vault objects, copies of Countries under the given plural labels and names. */
	static String dataWith(Path dir, String... labelsAndNames) throws Exception {
		ObjectMapper json = new ObjectMapper();
		ObjectNode data = (ObjectNode) json.readTree(new File("stubs/vault-data.json"));
		ArrayNode objects = (ArrayNode) data.path("vobjects");
		for (int i = 0; i < labelsAndNames.length; i += 2) {
			// Each label and name pair adds a deep copy of the second entry in vobjects with those
			// two fields replaced, so two pairs add two objects.
			objects.add(objects.get(1).<ObjectNode>deepCopy().put("label_plural", labelsAndNames[i]).put("name", labelsAndNames[i + 1]));
		}
		File file = dir.resolve("data.json").toFile();
		json.writeValue(file, data);
		return file.getPath();
	}

	@Test
	void connectSignsInOrSaysWhy() throws Exception {
		// ConnectOnOpen=true signs in while the connection opens, so the count is 1 before any
		// statement runs.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = connect(vault, "ConnectOnOpen=true")) {
			assertEquals(1, vault.signIns);
			assertFalse(c.isClosed());
			try (Connection lazy = connect(vault, "")) {
				assertEquals(1, vault.signIns, "without ConnectOnOpen the sign-in waits for the first statement");
				lazy.createStatement().executeQuery("SELECT ID FROM Products").close();
				assertEquals(2, vault.signIns);
			}
			// Failures come back as SQLException with the reason in the message: a rejected
			// password, a missing URL, or an AuthScheme value outside its allowed set.
			SQLException wrong = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(vault, "ConnectOnOpen=true;Password=nope")));
			assertTrue(wrong.getMessage().contains("USERNAME_OR_PASSWORD_INCORRECT"), wrong.getMessage());
			SQLException missing = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:vault:User=a;Password=b"));
			assertTrue(missing.getMessage().contains("Validation error for property 'URL'"), missing.getMessage());
			SQLException scheme = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(vault, "AuthScheme=Kerberos")));
			assertTrue(scheme.getMessage().contains("The value 'Kerberos' is not allowed"), scheme.getMessage());
		}
	}

	@Test
	void tablesListBuiltInsAndVaultObjects(@TempDir Path dir) throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = connect(vault, "")) {
			Map<String, String> tables = new LinkedHashMap<>();
			try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
				while (rs.next()) {
					tables.put(rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"));
				}
			}
			// The exact name order is asserted, so any change to the objects in the data file
			// changes this list.
			assertEquals(List.of("LegacyUsers", "Documents", "DocumentVersions", "BinderVersions", "DocumentTemplates", "Binders", "LegacyWorkflows",
					"Groups", "Products", "Countries", "BinderNodes", "PicklistValues"), new ArrayList<>(tables.keySet()));
			assertEquals("TABLE", tables.get("Products"));
			assertEquals("VIEW", tables.get("Countries"));
			// The type filter applies together with the name pattern: Prod% matches only Products,
			// which is a TABLE, so asking for views yields nothing.
			try (ResultSet rs = c.getMetaData().getTables(null, null, "Prod%", new String[] {"VIEW"})) {
				assertFalse(rs.next());
			}
		}
		String data = dataWith(dir, "Sites", "site__v", "Sites", "site__c");
		try (VaultStandIn vault = new VaultStandIn(0, data); Connection c = connect(vault, "")) {
			List<String> names = new ArrayList<>();
			try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
				while (rs.next()) {
					names.add(rs.getString("TABLE_NAME"));
				}
			}
			// Both copies have the plural label Sites; the second gets the suffix _1, and the two
			// sit at positions 10 and 11.
			assertEquals(List.of("Sites", "Sites_1"), names.subList(10, 12), "each object's table has a name of its own");
		}
	}

	@Test
	void columnsComeFromFieldMetadata() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = connect(vault, "")) {
			List<String> seen = new ArrayList<>();
			try (ResultSet rs = c.getMetaData().getColumns(null, null, "Products", null)) {
				while (rs.next()) {
					// Each column becomes
					// name:DATA_TYPE:IsKey:NULLABLE:IsReadOnly:HasUniqueValues; IsKey, IsReadOnly
					// and HasUniqueValues are extra columns beyond the JDBC standard set.
					seen.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("DATA_TYPE") + ":" + rs.getString("IsKey") + ":" + rs.getInt("NULLABLE") + ":"
							+ rs.getString("IsReadOnly") + ":" + rs.getString("HasUniqueValues"));
				}
			}
			// ID is the key: non-null, read-only and unique; Created Date is the only other
			// read-only column; display names such as Launch Date keep their spaces.
			assertEquals(List.of("ID:" + Types.VARCHAR + ":true:" + DatabaseMetaData.columnNoNulls + ":true:true",
					"Name:" + Types.VARCHAR + ":false:" + DatabaseMetaData.columnNullable + ":false:false",
					"Status:" + Types.VARCHAR + ":false:" + DatabaseMetaData.columnNoNulls + ":false:false",
					"Price:" + Types.DOUBLE + ":false:" + DatabaseMetaData.columnNullable + ":false:false",
					"Launch Date:" + Types.DATE + ":false:" + DatabaseMetaData.columnNullable + ":false:false",
					"Active:" + Types.BOOLEAN + ":false:" + DatabaseMetaData.columnNullable + ":false:false",
					"Created Date:" + Types.TIMESTAMP + ":false:" + DatabaseMetaData.columnNoNulls + ":true:false"), seen);
			try (ResultSet rs = c.getMetaData().getPrimaryKeys(null, null, "Products")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME"));
			}
			// An unknown table gives an empty result set rather than an error.
			assertFalse(c.getMetaData().getColumns(null, null, "Nothing", null).next());
		}
		// IncludeConfigurationComponents=true exposes lifecycle components as tables; the state
		// and entry criterion tables list ParentName and ParentLabel right after Name.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = connect(vault, "IncludeConfigurationComponents=true")) {
			List<String> seen = new ArrayList<>();
			for (String component : new String[] {"Objectlifecycle", "Objectlifecyclestate", "Objectlifecyclestateentrycriterion"}) {
				try (ResultSet rs = c.getMetaData().getColumns(null, null, component, null)) {
					while (rs.next()) {
						seen.add(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
					}
				}
			}
			assertEquals(List.of("Objectlifecycle.Name:VARCHAR", "Objectlifecycle.label:VARCHAR", "Objectlifecycle.active:BOOLEAN", "Objectlifecyclestate.Name:VARCHAR",
					"Objectlifecyclestate.ParentName:VARCHAR", "Objectlifecyclestate.ParentLabel:VARCHAR", "Objectlifecyclestate.label:VARCHAR",
					"Objectlifecyclestate.entry_date:TIMESTAMP", "Objectlifecyclestateentrycriterion.Name:VARCHAR",
					"Objectlifecyclestateentrycriterion.ParentName:VARCHAR", "Objectlifecyclestateentrycriterion.ParentLabel:VARCHAR"), seen);
		}
	}

	@Test
	void connectionTestAsksTheVault() throws Exception {
		// The service is not in try-with-resources because the test closes it halfway; isValid
		// then returns false instead of throwing.
		VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json");
		try (Connection c = connect(vault, "APIVersion=25.3")) {
			assertTrue(c.isValid(5));
			vault.close();
			assertFalse(c.isValid(5));
		}
	}

	@Test
	void limitsAreWaitedOutAndSessionsRenewed() throws Exception {
		// With --burst 1 only the first request goes through at once, so the second isValid waits
		// before succeeding; 900 ms leaves room for timer rounding.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json", "--burst", "1"); Connection c = connect(vault, "")) {
			long start = System.currentTimeMillis();
			assertTrue(c.isValid(5) && c.isValid(5));
			assertTrue(System.currentTimeMillis() - start >= 900, "the second request waits out the retry-after second");
		}
		// Sessions that last one request force a second sign-in on the second isValid, so signIns
		// reaches 2.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json", "--session-requests", "1"); Connection c = connect(vault, "")) {
			assertTrue(c.isValid(5) && c.isValid(5));
			assertEquals(2, vault.signIns);
		}
		// When no session is accepted, the driver signs in a second time once and then reports
		// INVALID_SESSION_ID instead of retrying without end.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json", "--session-requests", "0"); Connection c = connect(vault, "")) {
			SQLException ended = assertThrows(SQLException.class, () -> c.getMetaData().getTables(null, null, "%", null));
			assertTrue(ended.getMessage().contains("INVALID_SESSION_ID"), ended.getMessage());
			assertEquals(2, vault.signIns);
		}
	}
}
