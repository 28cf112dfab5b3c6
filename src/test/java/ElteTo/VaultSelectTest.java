/*
 * Runs SELECT, EXEC, GETDELETED and passthrough statements through a driver connection to a
 * VaultStandIn loaded from a JSON data file. Each test checks the rows that come back and, through
 * vault.lastQuery, the query text the driver sent. The static rows helper turns a result set into
 * label=value strings and is also used by the sign-in and write tests. Filters, sorts and limits
 * the server accepts show up in lastQuery; conditions using functions such as UPPER or ACOS are
 * left out of it and applied by the driver to the rows it reads. The last test also calls
 * JsonFeedParser directly to check how feed JSON is mapped into a PropertyBag.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SELECT through the driver against the Vault stand-in. */
class VaultSelectTest {

	/** Each row as label=value pairs. */
	static List<String> rows(Connection c, String sql) throws SQLException {
		// Each row becomes one space-separated string of label=value pairs, so a whole result can
		// be compared with a single List.of in the tests.
		List<String> rows = new ArrayList<>();
		// try-with-resources closes the result set even when an assertion or read fails. The
		// Statement from createStatement is not closed here and stays with the connection.
		try (ResultSet rs = c.createStatement().executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Uses the column label rather than the name, so an AS alias such as n shows
					// as n=. getString renders SQL NULL as the text null, which is why outer-join
					// rows read name__v=null.
					sb.append(i > 1 ? " " : "").append(md.getColumnLabel(i)).append('=').append(rs.getString(i));
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	@Test
	void whereOrderAndLimitGoToTheVault() throws Exception {
		// UseDisplayNames=false makes tables and columns answer to their API names such as
		// product__v and name__v, not the display names used by tests that pass an empty property
		// string.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			assertEquals(List.of("id=P1 name__v=Aspirin", "id=P3 name__v=Cetirizine"),
					rows(c, "SELECT id, name__v FROM product__v WHERE status__v = 'active' ORDER BY name__v LIMIT 2"));
			// The sent query also lists status__v because the WHERE uses it, and the sort
			// direction is written out as Asc.
			assertEquals("SELECT id, name__v, status__v FROM product__v WHERE status__v = 'active' ORDER BY name__v Asc LIMIT 2", vault.lastQuery);
			assertEquals(List.of("n=Fexofenadine", "n=Esomeprazole"), rows(c, "SELECT name__v AS n FROM product__v ORDER BY n DESC LIMIT 2"));
			assertEquals("SELECT name__v FROM product__v ORDER BY name__v Desc LIMIT 2", vault.lastQuery, "the alias is replaced before the sort is sent");
		}
	}

	@Test
	void everyPageComesBackOnce() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json", "--page-size", "2");
				Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// With a page size of 2 the six products arrive in three pages, and each id must
			// appear exactly once and in order, so no page is skipped or read twice.
			assertEquals(List.of("id=P1", "id=P2", "id=P3", "id=P4", "id=P5", "id=P6"), rows(c, "SELECT id FROM product__v"));
		}
	}

	@Test
	void conditionsTheVaultCannotTakeAreEvaluatedHere() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// UPPER is not sent, so the server is asked for every product and the driver keeps
			// only the row whose upper-cased name matches.
			assertEquals(List.of("name__v=Brufen"), rows(c, "SELECT name__v FROM product__v WHERE UPPER(name__v) = 'BRUFEN'"));
			assertEquals("SELECT name__v FROM product__v", vault.lastQuery);
			assertEquals(List.of("id=P2", "id=P5"), rows(c, "SELECT id FROM product__v WHERE NOT (status__v = 'active')"));
			// One branch of the OR uses UPPER, so the whole OR stays with the driver. P1 matches
			// by name and P2 by the upper-cased name.
			assertEquals(List.of("id=P1", "id=P2"), rows(c, "SELECT id FROM product__v WHERE name__v = 'Aspirin' OR UPPER(name__v) = 'BRUFEN'"), "only the OR whole is evaluated here");
			assertEquals(List.of("id=P2", "id=P4", "id=P6"), rows(c, "SELECT id FROM product__v WHERE name__v LIKE '%fen%'"));
			assertEquals(List.of("id=P4"), rows(c, "SELECT id FROM product__v WHERE name__v LIKE 'D%' AND price__c < 6"));
			// Both parts of the AND can be sent, so they go to the server together inside one pair
			// of parentheses.
			assertTrue(vault.lastQuery.contains("WHERE (name__v LIKE 'D%' AND price__c < 6)"), vault.lastQuery);
			assertEquals(List.of("id=P1", "id=P2"), rows(c, "SELECT id FROM product__v WHERE launch_date__c IN ('2020-03-01', '2021-06-15')"));
			// IN is sent as an OR of equalities inside parentheses, one per listed value.
			assertTrue(vault.lastQuery.endsWith("WHERE (launch_date__c = '2020-03-01' OR launch_date__c = '2021-06-15')"), vault.lastQuery);
			// A SELECT with no FROM is evaluated entirely by the driver; acos(1) is 0, so the
			// column prints as 0.0.
			assertEquals(List.of("a=0.0 s=Vault"), rows(c, "SELECT ACOS(1) AS a, SCHEMA('Vault') AS s"));
			// ACOS(x) < 1 holds when x > cos(1) ≈ 0.5403, so with x = price/20 only prices above
			// about 10.81 pass, and only Esomeprazole does.
			assertEquals(List.of("name__v=Esomeprazole"), rows(c, "SELECT name__v FROM product__v WHERE ACOS(price__c / 20) < 1"));
		}
	}

	@Test
	void aProcedureIsReadPageByPageFromTheOffsetItSets(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		com.fasterxml.jackson.databind.ObjectMapper json = new com.fasterxml.jackson.databind.ObjectMapper();
		// Starts from the shared data file and adds 1001 deletion entries under
		// product__v/attachments, then writes the result to a temporary file for this server only.
		com.fasterxml.jackson.databind.node.ObjectNode data = (com.fasterxml.jackson.databind.node.ObjectNode) json.readTree(new java.io.File("stubs/vault-data.json"));
		com.fasterxml.jackson.databind.node.ArrayNode deleted = ((com.fasterxml.jackson.databind.node.ObjectNode) data.path("deletions")).putArray("product__v/attachments");
		for (int i = 1; i <= 1001; i++) {
			// Each entry gets a sequential id, version 1 and a deletion time one day before now,
			// written in ISO-8601 form.
			deleted.addObject().put("id", i).put("version", 1).put("date_deleted", java.time.Instant.now().minusSeconds(86400).toString());
		}
		java.io.File file = dir.resolve("data.json").toFile();
		json.writeValue(file, data);
		try (VaultStandIn vault = new VaultStandIn(0, file.getPath()); Connection c = VaultDriverTest.connect(vault, "")) {
			List<String> rows = rows(c, "EXEC GetDeletedAttachments ObjectName = 'product__v'");
			assertEquals(1001, rows.size());
			// Putting the rows in a HashSet shows that none of the 1001 came back twice across
			// pages.
			assertEquals(1001, new java.util.HashSet<>(rows).size());
			// Index 1000 is the last row, so the final id must be 1001. An empty property string
			// gives the display labels Id, Version and DateDeleted.
			assertTrue(rows.get(1000).startsWith("Id=1001 Version=1 DateDeleted="), rows.get(1000));
		}
	}

	@Test
	void groupsAreCountedByTheAggregationConnector() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// The six products split into four active and two inactive, and COUNT(*) keeps that
			// text as its label.
			assertEquals(List.of("status__v=active COUNT(*)=4", "status__v=inactive COUNT(*)=2"),
					rows(c, "SELECT status__v, COUNT(*) FROM product__v GROUP BY status__v"));
			// The average is the sum of the six prices divided by 6, so the prices add up to 6 ×
			// 7.10666… = 42.64.
			assertEquals(List.of("n=6 low=3.1 avg=7.106666666666667"), rows(c, "SELECT COUNT(id) AS n, MIN(price__c) AS low, AVG(price__c) AS avg FROM product__v"));
		}
	}

	@Test
	void trueAndFalseAreBooleanLiterals() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			assertEquals(List.of("id=P1", "id=P3", "id=P4", "id=P6"), rows(c, "SELECT id FROM product__v WHERE active__c = true"));
			// The boolean goes to the server as a bare true, not a quoted string, and active__c is
			// added to the column list.
			assertEquals("SELECT id, active__c FROM product__v WHERE active__c = true", vault.lastQuery);
			// P1 matches by name, no name upper-cases to X, and P2 and P5 match active__c = FALSE,
			// giving P1, P2 and P5.
			assertEquals(List.of("id=P1", "id=P2", "id=P5"), rows(c, "SELECT id FROM product__v WHERE name__v = 'Aspirin' OR UPPER(name__v) = 'X' OR active__c = FALSE"));
		}
	}

	@Test
	void theNormalizersRulesAnswer() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// A quoted string in ORDER BY is refused before anything is sent.
			SQLException refused = assertThrows(SQLException.class, () -> rows(c, "SELECT name__v FROM product__v ORDER BY 'x'"));
			assertTrue(refused.getMessage().contains("A string cannot be an ORDER BY item: 'x'."), refused.getMessage());
			assertEquals(List.of("high=12.0"), rows(c, "SELECT MAX(price__c) AS high FROM product__v"));
			// MAX is answered by asking the server for prices sorted high to low; the driver then
			// drops nulls and takes the first row, 12.0.
			assertEquals("SELECT price__c FROM product__v ORDER BY price__c Desc", vault.lastQuery, "sorted by the MIN/MAX rule, its IS NOT NULL and LIMIT 1 evaluated here");
		}
	}

	@Test
	void columnsOfAnAliasedTableKeepTheirNamesAndDatesAverageToADate() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// Columns read through the alias p keep their own names as labels, while p.price__c
			// takes the AS label cost.
			assertEquals(List.of("name__v=Aspirin cost=4.5"), rows(c, "SELECT p.name__v, p.price__c AS cost FROM product__v p WHERE p.id = 'P1'"));
			try (ResultSet rs = c.createStatement().executeQuery("SELECT AVG(launch_date__c) FROM product__v WHERE id = 'P1' OR id = 'P3'")) {
				assertTrue(rs.next());
				// AVG of a date column is typed DATE, not a number, so getDate returns the middle
				// date of the two products.
				assertEquals(java.sql.Types.DATE, rs.getMetaData().getColumnType(1));
				assertEquals(java.sql.Date.valueOf("2020-01-10"), rs.getDate(1));
			}
		}
	}

	@Test
	void anInnerJoinPairsTheRowsItsOnHoldsFor() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// Pairs with the same status and a smaller left id: the four active products give
			// 4·3/2 = 6 pairs and the two inactive ones give 1, for seven rows.
			assertEquals(List.of("name__v=Aspirin name__v=Cetirizine", "name__v=Aspirin name__v=Diclofenac", "name__v=Aspirin name__v=Fexofenadine",
					"name__v=Brufen name__v=Esomeprazole", "name__v=Cetirizine name__v=Diclofenac", "name__v=Cetirizine name__v=Fexofenadine",
					"name__v=Diclofenac name__v=Fexofenadine"),
					rows(c, "SELECT p.name__v, q.name__v FROM product__v p JOIN product__v q ON p.status__v = q.status__v AND p.id < q.id"));
			// The comma join combines every country with every product and then filters. Prices
			// over 9 leave P5 and P6, each paired with country C1.
			assertEquals(List.of("name__v=Austria id=P5", "name__v=Austria id=P6"), rows(c, "SELECT c.name__v, p.id FROM country__v c, product__v p WHERE p.price__c > 9 AND c.id = 'C1'"));
			// The price condition goes to the server with the product read, and that read lists
			// every product column.
			assertEquals("SELECT id, name__v, status__v, price__c, launch_date__c, active__c, created_date__v FROM product__v WHERE price__c > 9", vault.lastQuery,
					"a condition on one table goes to the Vault with its read");
		}
	}

	@Test
	void outerJoinsKeepTheRowsNothingPairsWith() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// No product name equals a country name, so every country is kept once with a null
			// product name.
			List<String> countries = List.of("name__v=Austria name__v=null", "name__v=Belgium name__v=null");
			assertEquals(countries, rows(c, "SELECT c.name__v, p.name__v FROM country__v c LEFT JOIN product__v p ON p.name__v = c.name__v"));
			// The RIGHT JOIN with the tables swapped, and the same join inside parentheses on the
			// next line, must give the same rows as the LEFT JOIN.
			assertEquals(countries, rows(c, "SELECT c.name__v, p.name__v FROM product__v p RIGHT JOIN country__v c ON p.name__v = c.name__v"));
			assertEquals(countries, rows(c, "SELECT c.name__v, p.name__v FROM (product__v p RIGHT JOIN country__v c ON p.name__v = c.name__v)"));
		}
	}

	@Test
	void subqueriesRunOnTheDriver() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// The inner SELECT yields the ids priced above 9, and the outer one returns the names
			// of those ids.
			assertEquals(List.of("name__v=Esomeprazole", "name__v=Fexofenadine"), rows(c, "SELECT name__v FROM product__v WHERE id IN (SELECT id FROM product__v WHERE price__c > 9)"));
			// The derived table d groups products by status; the outer WHERE keeps only groups
			// with more than two rows, so only active with 4 is left.
			assertEquals(List.of("status__v=active n=4"),
					rows(c, "SELECT d.status__v, d.n FROM (SELECT status__v, COUNT(*) AS n FROM product__v GROUP BY status__v) d WHERE d.n > 2"));
		}
	}

	@Test
	void anOnColumnNoTableHasIsNotFound() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			// The error names the column with its table alias, as written in the ON clause.
			SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT p.name__v FROM product__v p JOIN country__v c ON p.nope = c.name__v"));
			assertTrue(e.getMessage().contains("The column 'p.nope' was not found."), e.getMessage());
		}
	}

	@Test
	void documentKeysAndVersionIdsUseTheRecordEndpoint() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			assertEquals(List.of("id=5 name__v=Label text v2"), rows(c, "SELECT id, name__v FROM Documents WHERE id = 5"));
			assertEquals(List.of("name__v=Label text version_id=5_0_1"), rows(c, "SELECT name__v, version_id FROM DocumentVersions WHERE version_id = '5_0_1'"));
			// No query text reached the server in either read, so Documents by id and
			// DocumentVersions by version_id were fetched without the query path.
			assertNull(vault.lastQuery);
		}
	}

	@Test
	void passthroughSendsTheTextAndDescribesItsColumns() throws Exception {
		// QueryPassthrough=true sends the statement text unchanged, which the lastQuery check
		// below confirms.
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "QueryPassthrough=true")) {
			String vql = "SELECT id, name__v FROM product__v WHERE status__v = 'inactive'";
			assertEquals(List.of("id=P2 name__v=Brufen", "id=P5 name__v=Esomeprazole"), rows(c, vql));
			assertEquals(vql, vault.lastQuery);
		}
	}

	@Test
	void deletedRecordsBetweenDates() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			List<String> seen = new ArrayList<>();
			try (ResultSet rs = c.createStatement().executeQuery("GETDELETED FROM Documents WHERE DateDeleted >= '2024-02-01' AND DateDeleted < '2025-01-01'")) {
				while (rs.next()) {
					// DELETEBY holds the comma-separated key columns that identify a deleted item,
					// read here next to the deleted item's own values.
					seen.add(rs.getString("id") + "/" + rs.getString("DELETEBY") + "/" + rs.getString("MajorVersionNumber") + "/" + rs.getString("DateDeleted"));
				}
			}
			// Only one deleted document falls inside the range. Its key is made of id, both
			// version numbers and the deletion time.
			assertEquals(List.of("12/Id,MajorVersionNumber,MinorVersionNumber,DateDeleted/1/2024-02-14T09:30:00Z"), seen);
			try (ResultSet rs = c.createStatement().executeQuery("GETDELETED FROM product__v WHERE DateDeleted < '2024-01-01'")) {
				assertTrue(rs.next());
				// A deleted object record is keyed by Id and DateDeleted only, without version
				// numbers.
				assertEquals("P8 Id,DateDeleted", rs.getString("id") + " " + rs.getString("DELETEBY"));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void binderNodesAreFlattenedAndFeedItemsRead() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "")) {
			// With FetchAllNodes = true the nested node n2, whose parent is n1, comes back along
			// with the top-level nodes.
			assertEquals(List.of("Id=n1 ParentId=rootNode Type=section", "Id=n2 ParentId=n1 Type=document", "Id=n3 ParentId=rootNode Type=document"),
					rows(c, "SELECT Id, ParentId, Type FROM BinderNodes WHERE BinderId = 'B1' AND FetchAllNodes = true"));
			assertTrue(rows(c, "SELECT * FROM BinderNodes WHERE BinderId = 'B1'").get(0).startsWith("BinderId=B1 Id=n1 ParentId=rootNode Type=section Name=Part 1 DocumentId=null Order=1"),
					"* gives the selectable columns, not the FetchAllNodes input; a path parameter holds the value the rows were read with");
			assertEquals(List.of("PickListName=color__c Name=red__c", "PickListName=color__c Name=blue__c"),
					rows(c, "SELECT PickListName, Name FROM PicklistValues WHERE PickListName = 'color__c'"));
			assertFalse(rows(c, "SELECT * FROM BinderNodes WHERE BinderId = 'B1'").get(0).contains("FetchAllNodes"));
		}
		// item receives the parsed fields and nulls receives a marker for each field whose JSON
		// value is null.
		PropertyBag item = new PropertyBag();
		PropertyBag nulls = new PropertyBag();
		new JsonFeedParser().parse(item, "{\"Name\": \"x\", \"__metadata\": {\"uri\": \"u\"}, \"@odata.type\": \"#T\", \"ns#Due\": \"/Date(1000+0100)/\", "
				+ "\"Gone\": null, \"list\": [1, 2]}", nulls, false);
		// Keys come back lower-cased, @odata.type is stored as odata:type, and the part before #
		// in ns#Due is dropped. /Date(1000+0100)/ becomes one second (1000 ms) after the epoch;
		// the +0100 offset does not change the stored value.
		assertEquals(List.of("x", "#T", "1970-01-01T00:00:01.000"), List.of(item.get("name"), item.get("odata:type"), item.get("due")));
		// A null JSON value is stored in nulls as null: plus the lower-cased key, with the value
		// true.
		assertEquals("true", nulls.get("null:gone"));
		new JsonFeedParser().parse(item, "{\"Due\": \"/Date(soon)/\"}", nulls, false);
		assertEquals("/Date(soon)/", item.get("due"), "a date whose number does not parse is left as it is");
		// The JSON array under list was not stored by either parse.
		assertNull(item.get("list"));
		// With the last argument true, malformed JSON raises the project's SqlException.
		assertThrows(SqlException.class, () -> new JsonFeedParser().parse(new PropertyBag(), "{not json", nulls, true));
	}
}
