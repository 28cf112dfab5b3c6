/*
 * Checks the query rewrite rules by parsing SQL, running one rule or the whole normalizer over the
 * tree in place, and comparing the printed result. The METADATA stub supplies columns for tables t
 * and u and a fixed index list. connection() wraps that stub in a proxy that also answers test
 * runs with a chosen status and records each statement it is asked to run. Rules report problems
 * by adding to a shared error list instead of throwing, so most tests end by asserting that list
 * is still empty.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlRulesTest {

	static SqlStatement parse(String sql) throws Exception {
		return SqlParser.parse(sql, new ParseContext(null));
	}

	/** Tables t (id unique, x, v) and u (id, y); the index list marks id unique and v not indexed. */
	static final MetadataClient METADATA = new MetadataClient() {
		// Catalog and schema are ignored and the table name is matched exactly, so any table other
		// than t and u has no columns at all.
		@Override
		public MetadataObject[] getObjects(String catalog, String schema, String table) {
			return table.equals("t") ? columns("id", "x", "v") : table.equals("u") ? columns("id", "y") : columns();
		}

		@Override
		public IndexInfo[] getIndexes(String catalog, String schema, String table) {
			// The same three entries come back for every table asked about, so u.id is described
			// by the same entries as t.id.
			return new IndexInfo[] {new IndexInfo("id", true, true), new IndexInfo("x", true, false), new IndexInfo("v", false, false)};
		}
	};

	static MetadataObject[] columns(String... names) {
		// Every column is built with the same second argument, true, so the stub never varies that
		// flag between columns.
		return Arrays.stream(names).map(n -> new MetadataObject(n, true)).toArray(MetadataObject[]::new);
	}

	/** A connection with METADATA whose test runs end with the status given; the statements run are kept. */
	static VaultConnection connection(CompletionStatus status, List<String> ran) {
		// execute records the printed root of each request and hands back this same object, so the
		// caller's next getStatus sees the fixed status passed in.
		VaultResponse response = new VaultResponse() {
			@Override
			public VaultResponse execute(QueryRequest request) {
				ran.add(request.getRoot().toString());
				return this;
			}

			@Override
			public CompletionStatus getStatus() {
				return status;
			}
		};
		// The proxy implements both interfaces so a rule can use one object as connection and
		// metadata source. getResponse yields the stub above, any method declared on
		// MetadataClient is forwarded to METADATA by reflection, and every other call returns
		// null.
		return (VaultConnection) Proxy.newProxyInstance(SqlRulesTest.class.getClassLoader(), new Class<?>[] {VaultConnection.class, MetadataClient.class},
				(proxy, m, args) -> m.getName().equals("getResponse") ? response
						: m.getDeclaringClass() == MetadataClient.class ? m.invoke(METADATA, args) : null);
	}

	/**
	 * The rule edits the parsed statement in place, so printing s afterwards shows its effect;
	 * each run gets a new VisitContext over that statement.
	 */
	static String run(CriteriaVisitor rule, String sql) throws Exception {
		SqlStatement s = parse(sql);
		rule.run(s, new VisitContext(s));
		return s.toString();
	}

	@Test
	void normalizerRunsTheRulesAndKeepsTheErrorOfTheLastCall() throws Exception {
		SqlNormalizer n = new SqlNormalizer();
		List<String> ran = new ArrayList<>();
		VaultConnection c = connection(CompletionStatus.Complete, ran);
		SqlStatement s = parse("SELECT z.x AS p, COUNT(*) FROM t z RIGHT JOIN u ON z.id = u.id GROUP BY p ORDER BY p");
		// normalize hands back the very statement it was given, already rewritten.
		assertSame(s, n.normalize(null, s, c));
		// Two rules combined: the RIGHT JOIN is flipped so u comes first, and alias p in GROUP BY
		// and ORDER BY becomes z.x while the select list keeps "AS p".
		assertEquals("SELECT z.x AS p, COUNT(*) FROM u LEFT JOIN t z ON z.id = u.id GROUP BY z.x ORDER BY z.x", s.toString());
		assertNull(n.getError());
		s = parse("SELECT MAX(v) FROM t");
		n.normalize(null, s, c);
		// Besides the MAX rewrite, v is qualified as t.v in the same pass.
		assertEquals("SELECT t.v FROM t WHERE t.v IS NOT NULL ORDER BY t.v DESC LIMIT 1", s.toString());
		// Only one statement reached the connection across both calls, and it prints exactly like
		// the final MAX rewrite.
		assertEquals(List.of(s.toString()), ran);

		// This input has two problems, the ambiguous id and a string literal as ORDER BY item, and
		// both end up in one error.
		n.normalize(null, parse("SELECT id FROM t JOIN u ON t.id = u.id ORDER BY 'x'"), c);
		SqlException e = (SqlException) n.getError();
		assertEquals("Fatal error on normalization", Exceptions.getCode(e));
		// Messages are joined with the platform line separator, the first problem at the start and
		// the last at the end.
		assertTrue(e.getMessage().startsWith("SqlException: Column id is in more than one table." + System.lineSeparator()), e.getMessage());
		assertTrue(e.getMessage().endsWith("SqlException: A string cannot be an ORDER BY item: 'x'."), e.getMessage());
		// A clean call, here with no connection, clears the error left by the previous call.
		n.normalize(null, parse("SELECT 1"), null);
		assertNull(n.getError());
		// A SqlException with this code and a plain IllegalStateException both count as not fatal.
		assertFalse(SqlNormalizer.isFatalError(new SqlException("Normalization No Support Exception", "no")));
		assertFalse(SqlNormalizer.isFatalError(new IllegalStateException()));
	}

	@Test
	void aliasesAreReplacedAndAssigned() throws Exception {
		List<Exception> errors = new ArrayList<>();
		// Aliases p and q appear in GROUP BY, HAVING and ORDER BY; each rule mode handles one
		// clause, and all three run over the same statement in turn.
		SqlStatement s = parse("SELECT z.id AS p, x + 1 AS q FROM t z GROUP BY p HAVING q > 1 ORDER BY p DESC, q");
		for (RuleType mode : new RuleType[] {RuleType.ReplaceAliasInGroupBy, RuleType.ReplaceAliasInOrderBy, RuleType.ReplaceAliasInHaving}) {
			new ReplaceAliasRule(METADATA, errors, mode).run(s, new VisitContext(s));
		}
		// Each alias is replaced by its full expression with columns qualified by the table alias,
		// so q becomes z.x + 1, and DESC stays on the replaced item.
		assertEquals("SELECT z.id AS p, z.x + 1 AS q FROM t z GROUP BY z.id HAVING z.x + 1 > 1 ORDER BY z.id DESC, z.x + 1", s.toString());
		// Inside an operator the substituted expression gets brackets, y * 2 becoming (a + 1) * 2,
		// while as a function argument it does not. With metadata, x is left alone because t has a
		// real column x.
		assertEquals("SELECT a + 1 AS y, (a + 1) * 2, f(a + 1), a + 1 AS x, x * 2 FROM t",
				run(new ReplaceAliasInProjectionRule(METADATA, errors), "SELECT a + 1 AS y, y * 2, f(y), a + 1 AS x, x * 2 FROM t"));
		// Without metadata nothing marks x as a column, so it is replaced like any alias.
		assertEquals("SELECT a + 1 AS x, (a + 1) * 2 FROM t", run(new ReplaceAliasInProjectionRule(null, errors), "SELECT a + 1 AS x, x * 2 FROM t"));
		s = parse("SELECT a+1, f(x), b AS named, * FROM t UNION SELECT 1, 2, 3, 4");
		// Unnamed items get Column plus a counter that runs on across UNION branches, Column0 to
		// Column5 here; named items and * take no number.
		new AliasAssigner(null, errors).visit(s, null, null);
		assertEquals("SELECT a + 1 AS Column0, f(x) AS Column1, b AS named, * FROM t UNION SELECT 1 AS Column2, 2 AS Column3, 3 AS Column4, 4 AS Column5",
				s.toString());
		assertEquals(List.of(), errors);
	}

	@Test
	void rightJoinsBecomeLeftJoins() throws Exception {
		List<Exception> errors = new ArrayList<>();
		// The two sides are swapped to turn RIGHT into LEFT; the ON condition stays as written.
		assertEquals("SELECT * FROM b LEFT JOIN a ON a.id = b.id", run(new RightJoinNode(null, errors), "SELECT * FROM a RIGHT JOIN b ON a.id = b.id"));
		// A join on the left moves to the right wrapped in brackets, and plain JOIN prints as
		// INNER JOIN.
		assertEquals("SELECT * FROM c LEFT JOIN (a INNER JOIN b ON a.id = b.id) ON b.k = c.k",
				run(new RightJoinNode(null, errors), "SELECT * FROM a JOIN b ON a.id = b.id RIGHT JOIN c ON b.k = c.k"));
		// With two RIGHT JOINs the inner one is flipped first, then that whole result becomes the
		// right operand of the outer flip; alias x travels with b.
		assertEquals("SELECT * FROM c LEFT JOIN (b x LEFT JOIN a ON a.id = x.id) ON x.k = c.k",
				run(new RightJoinNode(null, errors), "SELECT * FROM a RIGHT JOIN b x ON a.id = x.id RIGHT JOIN c ON x.k = c.k"));
		assertEquals("SELECT * FROM a LEFT JOIN b ON a.id = b.id", run(new RightJoinNode(null, errors), "SELECT * FROM a LEFT JOIN b ON a.id = b.id"));
		assertEquals(List.of(), errors);
	}

	@Test
	void minAndMaxOfAnUnindexedColumnBecomeASortWhereTheTestRunGivesARow() throws Exception {
		List<Exception> errors = new ArrayList<>();
		List<String> ran = new ArrayList<>();
		VaultConnection c = connection(CompletionStatus.Complete, ran);
		// Both rules share connection c, so ran collects every test run either makes.
		MinMaxFunctionRule max = new MinMaxFunctionRule(RuleType.TransformMaxFunction, c, METADATA, errors);
		MinMaxFunctionRule min = new MinMaxFunctionRule(RuleType.TransformMinFunction, c, METADATA, errors);
		// MAX of unindexed v becomes v itself, keeping alias m, with NULLs filtered, a descending
		// sort and LIMIT 1; the constant 1 may stay beside it.
		assertEquals("SELECT v AS m, 1 FROM t WHERE v IS NOT NULL ORDER BY v DESC LIMIT 1", run(max, "SELECT MAX(v) AS m, 1 FROM t"));
		// Each MIN becomes the column and adds its own ascending ORDER BY item, giving "ORDER BY
		// v, v".
		assertEquals("SELECT v, v FROM t WHERE v IS NOT NULL ORDER BY v, v LIMIT 1", run(min, "SELECT MIN(v), MIN(v) FROM t"));
		// These stay unchanged: indexed id, a second MAX over w which t lacks, a WHERE clause, a
		// plain column beside the aggregate, a join, a GROUP BY, and MIN under the MAX rule.
		for (String kept : new String[] {"SELECT MAX(id) FROM t", "SELECT MAX(v), MAX(w) FROM t", "SELECT MAX(v) FROM t WHERE id = 1",
			"SELECT MAX(v), x FROM t", "SELECT MAX(v) FROM t INNER JOIN u ON t.id = u.id", "SELECT MAX(v) FROM t GROUP BY x", "SELECT MIN(v) FROM t"}) {
			assertEquals(kept, run(max, kept));
		}
		// Only two test runs happened across all nine calls above.
		assertEquals(2, ran.size());
		// A test run ending with status None leaves the query as it was.
		assertEquals("SELECT MAX(v) FROM t", run(new MinMaxFunctionRule(RuleType.TransformMaxFunction, connection(CompletionStatus.None, ran), METADATA, errors),
				"SELECT MAX(v) FROM t"));
		// With no connection there is no test run, and the query is kept.
		assertEquals("SELECT MAX(v) FROM t", run(new MinMaxFunctionRule(RuleType.TransformMaxFunction, null, METADATA, errors), "SELECT MAX(v) FROM t"));
		assertEquals(List.of(), errors);
	}

	@Test
	void metadataRulesChecksAndStatementRuns() throws Exception {
		List<Exception> errors = new ArrayList<>();
		// DISTINCT is dropped when the list holds id, which the index list marks unique; with only
		// x it stays.
		assertEquals("SELECT id, x FROM t", run(new DistinctColumnRemover(METADATA, errors), "SELECT DISTINCT id, x FROM t"));
		assertEquals("SELECT DISTINCT x FROM t", run(new DistinctColumnRemover(METADATA, errors), "SELECT DISTINCT x FROM t"));
		// Unqualified columns get the table that owns them, inside the scalar subquery too, so y
		// becomes u.y because only u has y.
		assertEquals("SELECT t.id, u.y, (SELECT MAX(u.y) FROM u) FROM t INNER JOIN u ON t.id = u.id WHERE t.x > 1 ORDER BY t.id",
				run(new ObjectNameResolver(METADATA, errors), "SELECT t.id, y, (SELECT MAX(y) FROM u) FROM t JOIN u ON t.id = u.id WHERE x > 1 ORDER BY t.id"));
		assertEquals(List.of(), errors);
		// id exists in both t and u, so the resolver records an error with this code.
		run(new ObjectNameResolver(METADATA, errors), "SELECT id FROM t JOIN u ON t.id = u.id");
		assertEquals("Column Ambiguous Exception", Exceptions.getCode((SqlException) errors.remove(0)));

		// A string literal as ORDER BY item adds one error; a column item leaves the count at one.
		run(new OrderByChecker(METADATA, errors), "SELECT a FROM t ORDER BY 'x'");
		assertEquals(1, errors.size());
		assertEquals("SELECT a FROM t ORDER BY a", run(new OrderByChecker(METADATA, errors), "SELECT a FROM t ORDER BY a"));
		assertEquals(1, errors.size());
		errors.clear();

		// An IN subquery joined by AND becomes a LEFT_SEMI join against the subquery under the
		// generated alias SemiJoin0, matched on id, and the rest of the WHERE stays.
		assertEquals("SELECT * FROM t LEFT_SEMI JOIN (SELECT u.id FROM u) SemiJoin0 ON t.id = SemiJoin0.id WHERE k = 1",
				run(new SemiJoinHandler(METADATA, errors), "SELECT * FROM t WHERE k = 1 AND t.id IN (SELECT id FROM u)"));
		// NOT IN over a value list is not rewritten.
		assertEquals("SELECT * FROM t WHERE k NOT IN (1, 2)", run(new SemiJoinHandler(METADATA, errors), "SELECT * FROM t WHERE k NOT IN (1, 2)"));
		// Comparisons of two equal constants are dropped from the AND chain, leaving only k = 1.
		assertEquals("SELECT * FROM t WHERE k = 1", run(new TableauQueryVisitor(METADATA, errors), "SELECT * FROM t WHERE 1 = 1 AND k = 1 AND 'a' = 'a'"));

		// A query without FROM is evaluated from the context's variables: @a = 21 gives @a * 2 as
		// BigDecimal 42, @b reads back as the string, and NULL and 'q' pass through, as one row.
		SqlStatement s = parse("SELECT @a * 2 AS n, @b, NULL, 'q'");
		VisitContext context = new VisitContext(s);
		context.getVariables().put("@a", 21);
		context.getVariables().put("@b", "hi");
		new ChunkedDataReader(RuleType.ReadValues, METADATA, errors).run(s, context);
		assertEquals(List.of(Arrays.asList(new BigDecimal(42), "hi", null, "q")), context.getRows().stream().map(Arrays::asList).toList());
		assertEquals(List.of(), errors);
		// A query with FROM cannot be read this way and adds one error.
		new ChunkedDataReader(RuleType.ReadValues, METADATA, errors).run(parse("SELECT a FROM t"), context);
		assertEquals(1, errors.size());
	}

	@Test
	void processorChainPassesLoggerAndNameAndVisitsEachBlock() throws Exception {
		List<String> seen = new ArrayList<>();
		// Records which processor visited which SELECT branch and under which name, and throws on
		// the branch whose table is bad.
		class Recorder extends BaseVisitor {
			final String tag;

			Recorder(BaseVisitor parent, String tag) {
				super(parent);
				this.tag = tag;
			}

			@Override
			protected void visitUnit(SelectStatement source) throws Exception {
				// first never gets setName, yet reports chain too, so the name set on second
				// reaches its parent.
				seen.add(tag + ":" + source.getTableName() + ":" + name);
				if (source.getTableName().equals("bad")) {
					throw new IllegalStateException("boom");
				}
			}
		}
		List<String> log = new ArrayList<>();
		Recorder first = new Recorder(null, "first");
		Recorder second = new Recorder(first, "second");
		second.setName("chain");
		// Only levels up to 2 are enabled, and each line is kept as level, name and message.
		second.setLogger(new TraceLog() {
			@Override
			public boolean isEnabled(int level) {
				return level <= 2;
			}

			@Override
			public void log(int level, String name, String message) {
				log.add(level + " " + name + " " + message);
			}
		});
		QueryRequest request = new QueryRequest(new ParsedQuery(parse("SELECT 1 FROM a UNION SELECT 2 FROM bad UNION SELECT 3 FROM c")), 0);
		assertSame(request, second.process(request));
		// second runs before its parent first, and each stops its walk at bad, so branch c is
		// never visited; the exception does not stop the chain.
		assertEquals(List.of("second:a:chain", "second:bad:chain", "first:a:chain", "first:bad:chain"), seen);
		// Each processor logs the failure once at level 2 under the chain name as simple class
		// name and message.
		assertEquals(List.of("2 chain IllegalStateException: boom", "2 chain IllegalStateException: boom"), log);
	}

	@Test
	void cachedEvaluatorEvaluatesConvertsAndReadsTheCache() throws Exception {
		// Always yields 12.75 as a DOUBLE, whatever the row.
		ExpressionNode sum = new ExpressionNode() {
			@Override
			public Object evaluate(EvalContext context, DataRow row) {
				return 12.75;
			}

			@Override
			public ColumnType getType(EvalContext context) {
				return new ColumnType(Types.DOUBLE, 15, 0, 8);
			}

			@Override
			public boolean isConstant() {
				return false;
			}
		};
		CachedEvaluator e = new CachedEvaluator(null, parse("SELECT a + b AS s, c FROM t"), new Object[] {"7"});
		assertEquals(Types.DOUBLE, e.bindColumn(0, sum).sqlType);
		e.bindColumn(1, sum);
		// Column 1 now reads slot 0 of the parameter array, "7", instead of evaluating its
		// expression.
		e.setCacheSlot(1, 0);
		// Before any row is set, a read gives null.
		assertNull(e.getValue(0, Types.DOUBLE, 0));
		e.setRow(new DataRow());
		assertEquals(12.75, e.getValue(0, Types.DOUBLE, 0));
		// An unknown type code returns the value unconverted.
		assertEquals(12.75, e.getValue(0, -99, 0));
		// NUMERIC with scale 1 rounds 12.75 to BigDecimal 12.8.
		assertEquals(new BigDecimal("12.8"), e.getValue(0, Types.NUMERIC, 1));
		assertEquals("12.75", e.getValue(0, Types.VARCHAR, 0));
		// INTEGER drops the fraction, 12.75 giving 12.
		assertEquals(12, e.getValue(0, Types.INTEGER, 0));
		// The cached "7" converts to 7, and comes back as the string under an unknown type.
		assertEquals(7, e.getValue(1, Types.INTEGER, 0));
		assertEquals("7", e.getValue(1, -99, 0));
		// ARRAY is no supported target and raises SqlException.
		assertThrows(SqlException.class, () -> e.getValue(0, Types.ARRAY, 0));
	}
}
