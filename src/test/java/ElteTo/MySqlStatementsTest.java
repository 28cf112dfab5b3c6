/*
 * Parses MySQL-only statements straight from a SqlTokenizer (SHOW, USE, and SELECT of a variable
 * with LIMIT) and checks the fields each parser exposes, both on the parsed object and on its
 * clone. Malformed input must raise SqlException with error code 393217. The last test feeds text
 * to a TokenSkipWriter and checks how it cuts tokens by width and by newline.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MySqlStatementsTest {

	/**
	 * Builds the parser straight from a tokenizer, with a ParseContext holding null.
	 */
	static ShowCommand show(String sql) throws Exception {
		return new ShowCommand(new SqlTokenizer(sql), new ParseContext(null));
	}

	@Test
	void showVariantsGiveKindScopeTargetAndFilter() throws Exception {
		// Each case lists the SQL, the expected kind code, scope, target database and filter text.
		// Synonyms share a kind: SCHEMAS with DATABASES (10), FIELDS with COLUMNS (4), CHARSET
		// with CHARACTER SET (2). A LIKE filter keeps its leading space and quotes, while a WHERE
		// filter comes back in parentheses. A backquoted name such as `my db` loses its quotes,
		// and for SHOW FULL COLUMNS FROM t the target is null because t is the table.
		Object[][] cases = {
			{"SHOW DATABASES", 10, null, null, null},
			{"SHOW SCHEMAS LIKE 'a%'", 10, null, null, " LIKE 'a%'"},
			{"SHOW TABLES", 33, null, null, null},
			{"SHOW FULL TABLES IN db LIKE 'a%'", 33, "FULL", "db", " LIKE 'a%'"},
			{"SHOW FULL COLUMNS FROM t", 4, "FULL", null, null},
			{"SHOW COLUMNS FROM `my db`.t", 4, null, "my db", null},
			{"SHOW FIELDS IN t FROM db LIKE 'id'", 4, null, "db", " LIKE 'id'"},
			{"SHOW CREATE TABLE db.t", 8, null, "db", null},
			{"SHOW CREATE DATABASE db", 5, null, "db", null},
			{"SHOW GLOBAL VARIABLES LIKE 'max%'", 35, "GLOBAL", null, " LIKE 'max%'"},
			{"SHOW SESSION STATUS WHERE Variable_name = 'Uptime' AND Value > 1", 31, "SESSION", null,
				"(Variable_name = 'Uptime' AND Value > 1)"},
			{"SHOW GRANTS FOR u", 16, null, null, null},
			{"SHOW TRIGGERS", 34, null, null, null},
			{"SHOW INDEX FROM t IN db", 17, null, "db", null},
			{"SHOW ENGINE innodb STATUS", 11, null, null, null},
			{"SHOW CHARACTER SET", 2, null, null, null},
			{"SHOW CHARSET LIKE 'utf8%'", 2, null, null, " LIKE 'utf8%'"},
			{"SHOW TABLE STATUS FROM db", 32, null, "db", null},
			{"SHOW WARNINGS", 36, null, null, null},
			{"SHOW PLUGINS", 38, null, null, null},
			{"SHOW BINARY LOGS", 0, null, null, null},
		};
		for (Object[] c : cases) {
			ShowCommand s = show((String) c[0]);
			String where = (String) c[0];
			assertEquals(c[1], s.getKind(), where);
			assertEquals(c[2], s.getScope(), where);
			assertEquals(c[3], s.getTarget(), where);
			assertEquals(c[4], s.getFilter() == null ? null : s.getFilter().toString(), where);
		}
		// The routine name is the part after the schema.
		assertEquals("f", show("SHOW CREATE FUNCTION s.f").getRoutineName());
		assertEquals("t", show("SHOW FULL COLUMNS FROM t").getTableName());
		// The clone keeps both the target and the LIKE filter.
		ShowCommand copy = (ShowCommand) show("SHOW TABLES FROM db LIKE 'x'").clone();
		assertEquals("db", copy.getTarget());
		assertEquals(" LIKE 'x'", copy.getFilter().toString());
		// An unknown word, COLUMNS without a table, BINARY followed by anything but LOGS, and
		// WHERE with no condition all fail with the same code.
		for (String bad : new String[] {"SHOW NONSENSE", "SHOW COLUMNS", "SHOW BINARY THINGS", "SHOW STATUS WHERE"}) {
			assertEquals(393217, assertThrows(SqlException.class, () -> show(bad)).getErrorCode(), bad);
		}
	}

	@Test
	void showReportsItsTargetToAVisitor() throws Exception {
		List<String> seen = new ArrayList<>();
		// Only visit(QueryNode) records anything; SHOW TABLES FROM db must report exactly one
		// node, with schema db.
		show("SHOW TABLES FROM db").accept(new ItemVisitor() {
			public void visit(QueryNode node) {
				seen.add(node.getSchema());
			}
			public void visit(SqlStatement s) {
			}
			public void visit(ObjectRecord r) {
			}
			public void visit(Condition c) {
			}
			public void visit(ClauseNode n) {
			}
		});
		assertEquals(List.of("db"), seen);
	}

	@Test
	void useNamesTheDatabase() throws Exception {
		// The DATABASE keyword is optional and backquotes are removed; input that is not a USE
		// statement throws.
		assertEquals("db", new UseStatement(new SqlTokenizer("USE db"), null).getUseName());
		assertEquals("my db", new UseStatement(new SqlTokenizer("use `my db`"), null).getUseName());
		assertEquals("d", ((UseStatement) new UseStatement(new SqlTokenizer("USE DATABASE d"), null).clone()).getUseName());
		assertThrows(SqlException.class, () -> new UseStatement(new SqlTokenizer("SELECT 1"), null));
	}

	/**
	 * Consumes SELECT, then lets LimitClause parse the variable and any LIMIT.
	 */
	static LimitClause select(String sql) throws Exception {
		SqlTokenizer t = new SqlTokenizer(sql);
		t.expect("SELECT");
		return new LimitClause(t, null);
	}

	@Test
	void selectVariableReadsNameScopeAndLimit() throws Exception {
		// A @@ name with no scope has a null schema; LIMIT 1 gives a row count of 1.
		LimitClause comment = select("select @@version_comment limit 1");
		assertEquals("version_comment", comment.getName());
		assertNull(comment.getSchema());
		assertEquals(1, comment.getRowCount());
		// The @@global. prefix becomes the schema GLOBAL in upper case; with no LIMIT the row
		// count is 0.
		LimitClause global = select("SELECT @@global.max_allowed_packet");
		assertEquals("GLOBAL", global.getSchema());
		assertEquals("max_allowed_packet", global.getName());
		assertEquals(0, global.getRowCount());
		// A single @ names a user variable; LIMIT 5, 10 reads offset 5 then count 10, the same as
		// LIMIT 10 OFFSET 5 below.
		LimitClause user = select("SELECT @x LIMIT 5, 10");
		assertEquals("x", user.getName());
		assertEquals(5, user.getOffset());
		assertEquals(10, user.getRowCount());
		LimitClause offset = (LimitClause) select("SELECT @@a LIMIT 10 OFFSET 5").clone();
		assertEquals(5, offset.getOffset());
		assertEquals(10, offset.getRowCount());
		// A SELECT with no variable, and a LIMIT that is not a number, are both rejected.
		assertEquals(393217, assertThrows(SqlException.class, () -> select("SELECT 1")).getErrorCode());
		assertEquals(393217, assertThrows(SqlException.class, () -> select("SELECT @@a LIMIT x")).getErrorCode());
	}

	@Test
	void tokenSkipWriterEndsFixedAndTerminatedFields() throws Exception {
		List<String> values = new ArrayList<>();
		// The target caps tokens at 6 characters, and the definition below gives a width of 3.
		TokenTarget target = new TokenTarget() {
			public int getLimit() {
				return 6;
			}
			public void setValue(String value) {
				values.add(value);
			}
		};
		TokenSkipWriter writer = new TokenSkipWriter(target);
		writer.setDefinition(() -> 3);
		writer.parse("abcdef\n");
		writer.parse("ghijklmnop\nq");
		writer.finish();
		// the first two characters go to the parent, and the tokens into a node for it
		assertEquals(List.of("ab"), values);
		// The expected tokens show width-3 pieces from the first line, a 6-character piece from
		// the second, the newline ending "mnop", and finish flushing the trailing q.
		assertEquals(List.of("abc", "def", "ghijkl", "mnop", "q\n"), writer.getCurrent().tokens);
	}
}
