/*
 * Checks the SQL tree by parsing text and asserting on printed SQL or on the nodes. It covers
 * canonical printing, positioned parse errors, pushing NOT down, translating function forms, shape
 * predicates for queries and joins, replacing derived-table columns, scanning for features, and
 * the ParserFacade API with its listener. The recorder helper turns any listener interface into a
 * proxy that logs each call, so the expected event lists show both which callbacks fire and in
 * what order.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlTreeTest {

	static SqlStatement parse(String sql) throws Exception {
		return SqlParser.parse(sql, new ParseContext(null));
	}

	static SelectStatement select(String sql) throws Exception {
		return (SelectStatement) parse(sql);
	}

	/** A listener of the interface that records each call as name[arguments]. */
	static <T> T recorder(Class<T> type, List<String> events) {
		// Every method returns null, which suits void callbacks; a call without arguments is
		// recorded with "null" as its argument text.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			events.add(method.getName() + Arrays.deepToString(args));
			return null;
		}));
	}

	@Test
	void statementsParseAndPrintAsSql() throws Exception {
		// Each pair is input and exact print: keywords upper-cased, AS added before aliases, LEFT
		// OUTER shortened to LEFT, plain JOIN spelled INNER JOIN, the WHERE AND chain bracketed,
		// ASC dropped, "limit 10, 5" read as offset 10 then count 5, doubled quotes and backticks
		// kept, a trailing semicolon removed.
		String[][] cases = {
			{"select distinct o.id as oid, c.name n, count(*) from orders o left outer join customers c on o.cid = c.id join items i on i.oid = o.id"
					+ " where o.total > 10 and c.name like 'A%' group by o.id, c.name having count(*) >= 2 order by o.id desc, n asc limit 10, 5",
				"SELECT DISTINCT o.id AS oid, c.name AS n, count(*) FROM orders o LEFT JOIN customers c ON o.cid = c.id INNER JOIN items i ON i.oid = o.id"
					+ " WHERE (o.total > 10 AND c.name LIKE 'A%') GROUP BY o.id, c.name HAVING count(*) >= 2 ORDER BY o.id DESC, n LIMIT 5 OFFSET 10"},
			{"SELECT a FROM t UNION ALL SELECT b FROM u UNION SELECT c FROM (SELECT 1 AS c) d LIMIT 3 OFFSET 1",
				"SELECT a FROM t UNION ALL SELECT b FROM u UNION SELECT c FROM (SELECT 1 AS c) d LIMIT 3 OFFSET 1"},
			{"SELECT (a + b) * c - d / 2, CASE WHEN x IS NULL THEN 0 ELSE x END FROM (a JOIN b ON a.x = b.x) JOIN c ON b.y = c.y, f(1) ff",
				"SELECT (a + b) * c - d / 2, CASE WHEN x IS NULL THEN 0 ELSE x END FROM (a INNER JOIN b ON a.x = b.x) INNER JOIN c ON b.y = c.y, f(1) ff"},
			{"insert into db.t (a, b) values (1, 'it''s'), (2, null);", "INSERT INTO db.t (a, b) VALUES (1, 'it''s'), (2, NULL)"},
			{"UPDATE t SET a = a + 1, b = 'y' WHERE id NOT IN (1, 2)", "UPDATE t SET a = a + 1, b = 'y' WHERE id NOT IN (1, 2)"},
			{"DELETE FROM `my table` WHERE k IS NOT NULL", "DELETE FROM `my table` WHERE k IS NOT NULL"},
			{"EXEC proc @a = 1, 'x'", "EXEC proc @a = 1, 'x'"},
			{"CALL p(1, 2)", "CALL p(1, 2)"},
		};
		for (String[] c : cases) {
			assertEquals(c[1], parse(c[0]).toString(), c[0]);
		}
		// getTableName gives the first table of FROM, and both joined tables are listed.
		SelectStatement s = select("SELECT o.id FROM orders o JOIN items i ON i.oid = o.id");
		assertEquals("orders", s.getTableName());
		assertEquals(JoinType.INNER, s.getFrom().getJoin().getJoinType());
		assertEquals(2, s.getTableList().size());
		// Each bad input pairs with the 0-based character offset of the error: 7 is where FROM
		// starts in "SELECT FROM t", 21 is the end of "SELECT a FROM t WHERE", and DROP is
		// rejected at 0.
		Object[][] bad = {{"SELECT FROM t", 7}, {"SELECT a FROM t WHERE", 21}, {"SELECT a b c FROM t", 11}, {"DROP TABLE t", 0},
			{"SELECT a FROM t WHERE a + 1", 26}};
		for (Object[] b : bad) {
			SqlException e = assertThrows(SqlException.class, () -> parse((String) b[0]));
			// All of these report the same error code.
			assertEquals(393217, e.getErrorCode());
			assertTrue(e.getMessage().endsWith(" at " + b[1] + "."), e.getMessage());
		}
	}

	@Test
	void notIsPushedDownToTheLeaves() throws Exception {
		SqlStatement s = parse("DELETE FROM t WHERE NOT (a < b AND c IN (1,2)) AND NOT EXISTS (SELECT 1 FROM u)"
				+ " AND NOT (x IS NULL OR NOT y = 1) AND NOT z IN (SELECT k FROM w) AND NOT n LIKE 'a%'");
		new NotRewriter().visitStatement(s);
		// NOT over AND becomes OR of negated parts, a < b turning into a >= b and IN into NOT IN;
		// NOT over OR becomes AND, with IS NULL into IS NOT NULL and NOT y = 1 into y = 1. NOT
		// before EXISTS, an IN subquery and LIKE stays, and the AND chain prints nested from the
		// left.
		assertEquals("DELETE FROM t WHERE (((((a >= b OR c NOT IN (1, 2)) AND NOT EXISTS (SELECT 1 FROM u))"
				+ " AND (x IS NOT NULL AND y = 1)) AND NOT z IN (SELECT k FROM w)) AND NOT n LIKE 'a%')", s.toString());
		// A double NOT over a bare column is kept, while over a comparison it cancels.
		s = parse("DELETE FROM t WHERE NOT NOT flag AND NOT NOT (a = 1)");
		new NotRewriter().visitStatement(s);
		assertEquals("DELETE FROM t WHERE (NOT NOT flag AND a = 1)", s.toString());
	}

	@Test
	void translateRewritesMySqlFunctionsAndReportsToTheListener() {
		List<String> events = new ArrayList<>();
		// SIGNED INTEGER casts become INT and unsigned int BIGINT, curtime and CURRENT_TIME become
		// a formatted CURRENT_TIMESTAMP, now becomes CURRENT_TIMESTAMP, NULLIF a CASE, ucase
		// UPPER.
		ParserForwarder f = new ParserForwarder(recorder(ReportListener.class, events));
		String sql = f.translate("SELECT CAST(x AS SIGNED INTEGER) c1, CAST(y AS unsigned int), CAST(z AS CHAR), curtime(), CURRENT_TIME() AS t,"
				+ " EXTRACT(DAY_SECOND FROM d) ds, extract(year_month from d), EXTRACT(minute_microsecond FROM d), extract(hour from d) h,"
				+ " now() n, NULLIF(a, b) AS z, ucase(s) u, EXTRACT(FORTNIGHT FROM d) FROM t WHERE NOW() > d");
		// Compound EXTRACT units become DATEPART arithmetic giving each part two decimal digits,
		// so day 3 at 04:05:06 yields ((3 * 100 + 4) * 100 + 5) * 100 + 6 = 3040506; microseconds
		// take six digits. An unaliased compound gets alias EXTRACT, a single unit becomes one
		// DATEPART, and FORTNIGHT is left untouched.
		assertEquals("SELECT CAST(x AS INT) AS c1, CAST(y AS BIGINT), CAST(z AS CHAR), DATE_FORMAT(CURRENT_TIMESTAMP(), '%H:%i:%s'),"
				+ " DATE_FORMAT(CURRENT_TIMESTAMP(), '%H:%i:%s') AS t,"
				+ " ((DATEPART('DAY', d) * 100 + DATEPART('HOUR', d)) * 100 + DATEPART('MINUTE', d)) * 100 + DATEPART('SECOND', d) AS ds,"
				+ " DATEPART('YEAR', d) * 100 + DATEPART('MONTH', d) AS EXTRACT,"
				+ " (DATEPART('MINUTE', d) * 100 + DATEPART('SECOND', d)) * 1000000 + DATEPART('MICROSECOND', d) AS EXTRACT,"
				+ " DATEPART('HOUR', d) AS h, CURRENT_TIMESTAMP() AS n,"
				+ " CASE WHEN (a IS NULL AND b IS NULL) THEN NULL WHEN (a IS NULL OR b IS NULL) THEN a WHEN a <> b THEN a ELSE NULL END AS z,"
				+ " UPPER(s) AS u, EXTRACT(FORTNIGHT FROM d) FROM t WHERE CURRENT_TIMESTAMP() > d", sql);
		// The listener receives the translated text in one logText call.
		assertEquals(List.of("logText[" + sql + "]"), events);
		events.clear();
		// A parse failure surfaces as EngineRuntimeException with a DnsException cause holding the
		// code, and logError gets that code and the message.
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> f.translate("SELECT a FROM"));
		assertEquals(393217, ((DnsException) e.getCause()).getCode());
		assertEquals("logError[393217, " + e.getMessage() + "]", events.get(0));
		// The no-argument constructor translates with no listener attached.
		assertEquals("SELECT a FROM t", new ParserForwarder().translate("SELECT a FROM t"));
	}

	@Test
	void queryShapeChecks() throws Exception {
		// Aggregates are found inside other calls; UPPER and CASE alone are not aggregates.
		assertTrue(QueryAnalyzer.containsAggregate(select("SELECT a, UPPER(max(b)) FROM t").getSelectList()));
		assertFalse(QueryAnalyzer.containsAggregate(select("SELECT a, UPPER(b), CASE WHEN a > 1 THEN 1 END FROM t").getSelectList()));
		assertTrue(QueryAnalyzer.isNestedAggregateExpr(select("SELECT ROUND(AVG(b)) FROM t").getSelectList().get(0)));
		assertTrue(QueryAnalyzer.hasSubqueryTerm(select("SELECT (SELECT 1) FROM t").getSelectList()));
		// True for MIN and MAX over constants, even beside a plain item when there is no FROM;
		// false for MAX over a column, for COUNT, and with GROUP BY.
		assertTrue(QueryAnalyzer.isSimpleAggregateQuery(select("SELECT MIN(1), MAX(2) FROM t")));
		assertTrue(QueryAnalyzer.isSimpleAggregateQuery(select("SELECT MAX(1), a")));
		assertFalse(QueryAnalyzer.isSimpleAggregateQuery(select("SELECT MAX(x) FROM t")));
		assertFalse(QueryAnalyzer.isSimpleAggregateQuery(select("SELECT COUNT(*) FROM t")));
		assertFalse(QueryAnalyzer.isSimpleAggregateQuery(select("SELECT MAX(1) FROM t GROUP BY a")));
		// A comma list is a multi-table join; one bracketed table is not.
		assertTrue(QueryAnalyzer.isMultiTableJoin(select("SELECT * FROM a, b")));
		assertFalse(QueryAnalyzer.isMultiTableJoin(select("SELECT * FROM (a)")));
		// An inner-join chain whose ON conditions link its own tables is pushable, also when the
		// first join is bracketed; a condition naming c outside the join, or a LEFT JOIN in the
		// chain, makes it not pushable.
		assertTrue(QueryAnalyzer.isPushableJoin(select("SELECT * FROM a x JOIN b y ON y.id = x.id JOIN c z ON y.k = z.k").getFrom()));
		assertTrue(QueryAnalyzer.isPushableJoin(select("SELECT * FROM (a JOIN b ON a.id = b.id) JOIN c ON b.k = c.k").getFrom()));
		// A join whose right side is a bracketed join still counts as joined.
		assertTrue(QueryAnalyzer.isJoinedQuery(select("SELECT * FROM a JOIN (b JOIN c ON b.k = c.k) ON a.id = b.id").getFrom()));
		assertFalse(QueryAnalyzer.isPushableJoin(select("SELECT * FROM a JOIN b ON a.id = c.id").getFrom()));
		assertFalse(QueryAnalyzer.isPushableJoin(select("SELECT * FROM a JOIN b ON a.id = b.id LEFT JOIN c ON b.k = c.k").getFrom()));
		// One non-equality condition, b.k > c.k, makes the chain not simple.
		assertFalse(QueryAnalyzer.isSimpleJoinCondition(select("SELECT * FROM a JOIN b ON a.id = b.id JOIN c ON b.k > c.k").getFrom().getJoin()));
		ExpressionMatcher m = new ExpressionMatcher();
		List<ObjectRecord> items = select("SELECT a AS x, b FROM t").getSelectList();
		// Field x matches the item aliased x, while field b does not match the unaliased item b.
		assertTrue(m.matches(new ObjectIdField(null, "x"), items.get(0)));
		assertFalse(m.matches(new ObjectIdField(null, "b"), items.get(1)));
	}

	@Test
	void derivedTableColumnsAreReplacedAndQualifyingTablesRebuilt() throws Exception {
		// d is a derived table with columns a and b, e a one-row derived table, and the last item
		// reads e.a.
		SelectStatement outer = select("SELECT d.a, d.b * 2 AS b2, e.a FROM (SELECT t.x AS a, y + 1 AS b FROM t) d, (SELECT 1 AS a) e");
		List<TableReference> sources = outer.getTableList();
		ColumnReplacer r = new ColumnReplacer(sources.get(0));
		List<ObjectRecord> items = outer.getSelectList();
		// Only references to d's columns match, also when buried in an expression; e.a and the
		// unknown d.z do not.
		assertTrue(r.matches(items.get(0), null));
		assertFalse(r.matches(items.get(2), null));
		assertFalse(r.matches(new ObjectIdField("d", "z"), null));
		assertTrue(r.matches(select("SELECT (d.a + 1) * 2").getSelectList().get(0), null));
		// resolve puts the derived table's expression in place of the column and qualifies its
		// inner columns, so d.b * 2 becomes (t.y + 1) * 2 with the sum bracketed.
		assertEquals("t.x", r.resolve(items.get(0), null).toString());
		assertEquals("(t.y + 1) * 2", r.resolve(items.get(1), null).toString());
		assertEquals("1", new ColumnReplacer(sources.get(1)).resolve(items.get(2), null).toString());
		// The derived table's own query still prints y unqualified, so resolve leaves the subquery
		// as it was.
		assertEquals("SELECT t.x AS a, y + 1 AS b FROM t", sources.get(0).getQuery().getStatement().toString());

		QueryRewriteRule rule = new QueryRewriteRule();
		TableReference dual = select("SELECT 1 FROM db.DUAL x").getFrom();
		// A DUAL table with a schema matches as a simple table, an ordinary table does not, and
		// nested-join handling excludes it.
		assertTrue(rule.matches(dual, TableKind.SimpleTable));
		assertFalse(rule.matches(select("SELECT 1 FROM t").getFrom(), TableKind.SimpleTable));
		assertTrue(rule.excludes(dual, TableKind.NestedJoin));
		// apply returns a QueryNode with the same catalog, schema and name that is not a
		// TableReference.
		QueryNode rebuilt = rule.apply(dual, TableKind.SimpleTable);
		assertEquals(Arrays.asList(null, "db", "DUAL"), Arrays.asList(rebuilt.getCatalog(), rebuilt.getSchema(), rebuilt.getName()));
		assertFalse(rebuilt instanceof TableReference);
	}

	@Test
	void featureScannerFindsExistsInSubqueriesAndTableFunctions() throws Exception {
		// EXISTS is found even inside a scalar subquery in the select list; the list holds the
		// EXISTS, IN and table-function flags in that order.
		FeatureScanner f = new FeatureScanner();
		f.process(parse("SELECT (SELECT MAX(k) FROM v WHERE EXISTS (SELECT 1 FROM u)) FROM t"));
		assertEquals(List.of(true, false, false), List.of(f.isExistsSeen(), f.isInSeen(), f.isTableFunctionSeen()));
		f = new FeatureScanner();
		// IN is found in an UPDATE's WHERE and in a subquery nested within it.
		f.process(parse("UPDATE t SET a = 1 WHERE a IN (1, 2) OR b = (SELECT c FROM u WHERE c IN (SELECT c FROM w))"));
		assertEquals(List.of(false, true, false), List.of(f.isExistsSeen(), f.isInSeen(), f.isTableFunctionSeen()));
		f = new FeatureScanner();
		// A function call in FROM, f(1) here, counts as a table function.
		f.process(parse("SELECT * FROM t JOIN f(1) x ON x.id = t.id"));
		assertEquals(List.of(false, false, true), List.of(f.isExistsSeen(), f.isInSeen(), f.isTableFunctionSeen()));
	}

	@Test
	void parserFacadeParsesListsAndValidates() {
		List<String> events = new ArrayList<>();
		ParserFacade p = new ParserFacade(recorder(ParserListener.class, events));
		p.setSql("SELECT o.id AS oid, c.name FROM orders o JOIN customers c ON o.cid = c.id, (SELECT 1 AS k) d WHERE o.total > 10 ORDER BY oid");
		p.parse();
		// Order: statement start, tables in FROM order with kind, alias and a false flag, the
		// derived table as subquery text plus alias, columns by output name, ordering, filter,
		// statement end.
		assertEquals(List.of("onStatementStart[" + p.getSql() + "]", "onTable[orders, TABLE, o, false]", "onTable[customers, TABLE, c, false]",
				"onSubquery[SELECT 1 AS k, d]", "onColumn[oid]", "onColumn[name]", "onOrdering[oid]", "onFilter[o.total > 10]",
				"onStatementEnd[" + p.getSql() + "]"), events);
		// The derived table d is reported as a subquery and not counted among tables.
		assertEquals(2, p.getTableCount());
		assertEquals("customers", p.getTableName(1));
		assertEquals(List.of("oid", "COLUMN", "name"), List.of(p.getColumnName(0), p.getColumnType(0), p.getColumnName(1)));
		assertEquals("orders", p.resolveName("o"));
		p.validate();

		// An added alias resolves to its target; removing by target name with null catalog and
		// schema drops it, and the alias then resolves to itself.
		p.addAlias("acct", "accounts", "TABLE");
		assertEquals("accounts", p.resolveName("acct"));
		p.removeAlias(null, null, "accounts");
		assertEquals("acct", p.resolveName("acct"));

		events.clear();
		p.setSql("SELECT x.a FROM t");
		// x names no table in this query, so validate reports a SEMANTIC error to the listener as
		// its last event and throws.
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, p::validate);
		assertEquals("onError[SEMANTIC, " + e.getMessage() + "]", events.get(events.size() - 1));
		p.setSql("SELECT a FROM");
		e = assertThrows(EngineRuntimeException.class, p::parse);
		assertEquals(393217, ((DnsException) e.getCause()).getCode());

		// With a dialect set, parse also translates, and getStatement returns the translated text.
		p.setDialect("MySQL");
		p.setSql("select ucase(now())");
		p.parse();
		assertEquals("SELECT UPPER(CURRENT_TIMESTAMP())", p.getStatement());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.writeTo(out);
		assertEquals(p.getStatement(), out.toString());
		// Reserved words match regardless of case.
		assertTrue(p.isReserved("select"));
		assertFalse(p.isReserved("name"));
	}
}
