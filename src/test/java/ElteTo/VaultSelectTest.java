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
		List<String> rows = new ArrayList<>();
		try (ResultSet rs = c.createStatement().executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					sb.append(i > 1 ? " " : "").append(md.getColumnLabel(i)).append('=').append(rs.getString(i));
				}
				rows.add(sb.toString());
			}
		}
		return rows;
	}

	@Test
	void whereOrderAndLimitGoToTheVault() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			assertEquals(List.of("id=P1 name__v=Aspirin", "id=P3 name__v=Cetirizine"),
					rows(c, "SELECT id, name__v FROM product__v WHERE status__v = 'active' ORDER BY name__v LIMIT 2"));
			assertEquals("SELECT id, name__v, status__v FROM product__v WHERE status__v = 'active' ORDER BY name__v Asc LIMIT 2", vault.lastQuery);
		}
	}

	@Test
	void everyPageComesBackOnce() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json", "--page-size", "2");
				Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			assertEquals(List.of("id=P1", "id=P2", "id=P3", "id=P4", "id=P5", "id=P6"), rows(c, "SELECT id FROM product__v"));
		}
	}

	@Test
	void conditionsTheVaultCannotTakeAreEvaluatedHere() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			assertEquals(List.of("name__v=Brufen"), rows(c, "SELECT name__v FROM product__v WHERE UPPER(name__v) = 'BRUFEN'"));
			assertEquals("SELECT name__v FROM product__v", vault.lastQuery);
			assertEquals(List.of("id=P2", "id=P5"), rows(c, "SELECT id FROM product__v WHERE NOT (status__v = 'active')"));
			assertEquals(List.of("id=P2", "id=P4", "id=P6"), rows(c, "SELECT id FROM product__v WHERE name__v LIKE '%fen%'"));
			assertEquals(List.of("id=P4"), rows(c, "SELECT id FROM product__v WHERE name__v LIKE 'D%' AND price__c < 6"));
			assertTrue(vault.lastQuery.contains("WHERE (name__v LIKE 'D%' AND price__c < 6)"), vault.lastQuery);
		}
	}

	@Test
	void groupsAreCountedByTheAggregationConnector() throws Exception {
		try (VaultStandIn vault = new VaultStandIn(0, "stubs/vault-data.json"); Connection c = VaultDriverTest.connect(vault, "UseDisplayNames=false")) {
			assertEquals(List.of("status__v=active COUNT(*)=4", "status__v=inactive COUNT(*)=2"),
					rows(c, "SELECT status__v, COUNT(*) FROM product__v GROUP BY status__v"));
			assertEquals(List.of("n=6 low=3.1 avg=7.106666666666667"), rows(c, "SELECT COUNT(id) AS n, MIN(price__c) AS low, AVG(price__c) AS avg FROM product__v"));
		}
	}
}
