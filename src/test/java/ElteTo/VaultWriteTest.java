/*
 * Runs INSERT, UPDATE, DELETE, batches and the CreateSchema procedure through a driver connection
 * to a VaultStandIn, and mostly checks the result with a later SELECT on the same connection.
 * vault.writes counts write requests, so batch tests can tell whether rows went in one bulk
 * request or were split by BatchSize. New product ids continue after P6 in insert order, which
 * many checks rely on by selecting id > 'P6'. Tests with an empty property string use display
 * names such as "Version ID" and Name. Errors are checked by the text of the SQLException message.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE through the driver against the Vault stand-in. */
class VaultWriteTest {

	/**
	 * Delegates to VaultSelectTest.rows, so results read as label=value strings.
	 */
	private static List<String> rows(Connection c, String sql) throws SQLException {
		return VaultSelectTest.rows(c, sql);
	}

	@Test
	void insertedRowsGetTheirIds() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			PreparedStatement insert = c.prepareStatement("INSERT INTO product__v (name__v, status__v) VALUES (?, ?)");
			insert.setString(1, "Gabapentin");
			insert.setString(2, "active");
			insert.addBatch();
			insert.setString(1, "Hydrocortisone");
			insert.setString(2, "inactive");
			insert.addBatch();
			// Each batched insert reports one row.
			assertArrayEquals(new int[] {1, 1}, insert.executeBatch());
			assertEquals(1, vault.writes, "a batch of inserts goes as one bulk request");
			// id > 'P6' is a text comparison; it picks P7 and P8 here because they sort after P6
			// character by character.
			assertEquals(List.of("id=P7 name__v=Gabapentin", "id=P8 name__v=Hydrocortisone"), rows(c, "SELECT id, name__v FROM product__v WHERE id > 'P6'"));
			// name__v is required, so an insert without it is refused with the server's message.
			SQLException rejected = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("INSERT INTO product__v (status__v) VALUES ('active')"));
			assertTrue(rejected.getMessage().contains("Missing required field: name__v"), rejected.getMessage());
		}
	}

	@Test
	void updatesAndDeletesAreSeenByALaterSelect() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			PreparedStatement update = c.prepareStatement("UPDATE product__v SET status__v = ? WHERE id = ?");
			update.setString(1, "inactive");
			update.setString(2, "P1");
			assertEquals(1, update.executeUpdate());
			PreparedStatement delete = c.prepareStatement("DELETE FROM product__v WHERE id = ?");
			delete.setString(1, "P2");
			assertEquals(1, delete.executeUpdate());
			// P2 is gone after the delete and P1 now reads inactive, so id < 'P4' leaves P1 and
			// P3.
			assertEquals(List.of("id=P1 status__v=inactive", "id=P3 status__v=active"), rows(c, "SELECT id, status__v FROM product__v WHERE id < 'P4'"));
		}
	}

	@Test
	void nullClearsAFieldAndIsNoValueForARequiredOne() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO product__v (name__v, price__c) VALUES ('Zinc', NULL)"));
			// A NULL in SET clears the field instead of leaving it unchanged.
			assertEquals(1, c.createStatement().executeUpdate("UPDATE product__v SET price__c = NULL WHERE id = 'P1'"));
			PreparedStatement insert = c.prepareStatement("INSERT INTO product__v (name__v, launch_date__c) VALUES (?, ?)");
			insert.setString(1, "Iron");
			// setNull in a batch gives a cleared field just like a NULL literal.
			insert.setNull(2, java.sql.Types.DATE);
			insert.addBatch();
			assertArrayEquals(new int[] {1}, insert.executeBatch());
			// P1 keeps its launch date after only the price was cleared; Zinc became P7 and Iron
			// P8, with no price or date.
			assertEquals(List.of("id=P1 price__c=null launch_date__c=2020-03-01", "id=P7 price__c=null launch_date__c=null", "id=P8 price__c=null launch_date__c=null"),
					rows(c, "SELECT id, price__c, launch_date__c FROM product__v WHERE id = 'P1' OR id > 'P6'"));
			// A NULL for a required field counts as missing, the same as leaving the column out.
			SQLException rejected = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("INSERT INTO product__v (name__v, price__c) VALUES (NULL, 3)"));
			assertTrue(rejected.getMessage().contains("Missing required field: name__v"), rejected.getMessage());
		}
	}

	@Test
	void aBatchThatFailedIsClearedWithIt() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			PreparedStatement insert = c.prepareStatement("INSERT INTO product__v (name__v, status__v) VALUES (?, ?)");
			insert.setNull(1, java.sql.Types.VARCHAR);
			insert.setString(2, "active");
			insert.addBatch();
			// The one row in this batch has a null name, so the whole batch fails.
			assertThrows(SQLException.class, insert::executeBatch);
			insert.setString(1, "Zinc");
			insert.addBatch();
			// Only one count comes back, so the failed row was cleared and not sent again, and
			// Zinc takes the next id, P7.
			assertArrayEquals(new int[] {1}, insert.executeBatch());
			assertEquals(List.of("id=P7 name__v=Zinc"), rows(c, "SELECT id, name__v FROM product__v WHERE id > 'P6'"));
		}
	}

	@Test
	void booleansAreWrittenUnderTheirOwnColumns() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// TRUE as a literal and setBoolean(false) below must each land in active__c.
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO product__v (name__v, active__c) VALUES ('Xylitol', TRUE)"));
			PreparedStatement insert = c.prepareStatement("INSERT INTO product__v (name__v, active__c) VALUES (?, ?)");
			insert.setString(1, "Yarrow");
			insert.setBoolean(2, false);
			assertEquals(1, insert.executeUpdate());
			assertEquals(1, c.createStatement().executeUpdate("UPDATE product__v SET active__c = TRUE, status__v = 'active' WHERE id = 'P2'"));
			// Both inserts set no status, so P7 and P8 read status__v=null, while P2's update
			// changed both of its fields.
			assertEquals(List.of("id=P2 active__c=true status__v=active", "id=P7 active__c=true status__v=null", "id=P8 active__c=false status__v=null"),
					rows(c, "SELECT id, active__c, status__v FROM product__v WHERE id = 'P2' OR id > 'P6'"));
		}
	}

	@Test
	void documentsAndTheirVersionsUseTheDocumentRoutes() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			// The new document gets id 8, and its first version reads 8_0_1 below.
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO Documents (Name, Type) VALUES ('Insert', 'Leaflet')"));
			assertEquals(1, c.createStatement().executeUpdate("UPDATE DocumentVersions SET Name = 'Renamed' WHERE \"Version ID\" = '5_0_1'"));
			assertEquals(1, c.createStatement().executeUpdate("DELETE FROM DocumentVersions WHERE \"Version ID\" = '5_1_0'"));
			// Version 5_1_0 is gone and 5_0_1 is renamed. Rows are listed by version id.
			assertEquals(List.of("Version ID=5_0_1 Name=Renamed", "Version ID=7_0_1 Name=Leaflet", "Version ID=8_0_1 Name=Insert"),
					rows(c, "SELECT \"Version ID\", Name FROM DocumentVersions"));
		}
	}

	@Test
	void aLifecyclesKeyAfterAnotherEqualityIsFound(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, VaultDriverTest.dataWith(dir, "Lifecycles", "lifecycle__c")); Connection c = VaultDriverTest.connect(vault, "")) {
			// The ID key follows an equality on Name in the WHERE, yet the delete is still sent;
			// the error comes from the server's answer for that request path.
			SQLException sent = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DELETE FROM Lifecycles WHERE Name = 'Austria' AND ID = 'C1'"));
			assertTrue(sent.getMessage().contains("No resource at /configuration/role_assignment_rule"), sent.getMessage());
		}
	}

	@Test
	void picklistValuesAreAddedRelabelledAndRemoved() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			assertEquals(1, c.createStatement().executeUpdate("INSERT INTO PicklistValues (PickListName, Label) VALUES ('color__c', 'Dark green')"));
			assertEquals(1, c.createStatement().executeUpdate("UPDATE PicklistValues SET Label = 'Crimson' WHERE PickListName = 'color__c' AND Name = 'red__c'"));
			assertEquals(1, c.createStatement().executeUpdate("DELETE FROM PicklistValues WHERE PickListName = 'color__c' AND Name = 'blue__c'"));
			// The new label Dark green is stored under the name dark_green__c: lower-cased, the
			// space made an underscore, and __c added.
			assertEquals(List.of("Name=red__c Label=Crimson", "Name=dark_green__c Label=Dark green"), rows(c, "SELECT Name, Label FROM PicklistValues WHERE PickListName = 'color__c'"));
			// Label is required on insert, and NULL is refused with a driver message.
			SQLException empty = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("INSERT INTO PicklistValues (PickListName, Label) VALUES ('color__c', NULL)"));
			assertTrue(empty.getMessage().contains("Value for the Label column cannot be NULL."), empty.getMessage());
		}
	}

	@Test
	void createSchemaWritesTheTableColumnsToAFile(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			String file = dir.resolve("product.json").toString();
			// The procedure returns the file name it wrote, and the file holds a JSON array with
			// one entry per column.
			assertEquals(List.of("FileName=" + file), rows(c, "EXEC CreateSchema TableName = 'product__v', FileName = '" + file + "'"));
			com.fasterxml.jackson.databind.JsonNode columns = new com.fasterxml.jackson.databind.ObjectMapper().readTree(new java.io.File(file));
			assertEquals("name__v", columns.get(1).path("info:name").asText());
			// The entry at index 1 describes name__v, and its info:required is true.
			assertEquals("true", columns.get(1).path("info:required").asText());
		}
	}

	@Test
	void batchSizeSplitsABulkInsert() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false;BatchSize=2")) {
			java.sql.Statement insert = c.createStatement();
			for (String name : new String[] {"A", "B", "C"}) {
				insert.addBatch("INSERT INTO product__v (name__v) VALUES ('" + name + "')");
			}
			assertArrayEquals(new int[] {1, 1, 1}, insert.executeBatch());
			// With BatchSize=2, three inserts go as two requests: one of two rows and one of one.
			assertEquals(2, vault.writes);
			for (String label : new String[] {"Amber", "Bronze", "Cyan"}) {
				insert.addBatch("INSERT INTO PicklistValues (PickListName, Label) VALUES ('color__c', '" + label + "')");
			}
			assertArrayEquals(new int[] {1, 1, 1}, insert.executeBatch());
			// The list starts with the two existing values, so subList(2, 5) holds the three new
			// ones, each named from its label.
			assertEquals(List.of("Name=amber__c", "Name=bronze__c", "Name=cyan__c"), rows(c, "SELECT Name FROM PicklistValues WHERE PickListName = 'color__c'").subList(2, 5));
			SQLException unknown = assertThrows(SQLException.class, () -> rows(c, "SELECT Name FROM PicklistValues WHERE PickListName = 'size__c'"));
			// Reading the values of a picklist that does not exist fails with the picklist's name
			// in the message.
			assertTrue(unknown.getMessage().contains("No picklist size__c"), unknown.getMessage());
		}
	}
}
