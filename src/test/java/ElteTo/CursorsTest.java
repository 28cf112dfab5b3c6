/*
 * Tests result cursors over in-memory `DataRow` lists. Helpers build rows from name/value pairs,
 * columns as `ItemRecord`s, and settings as a dynamic proxy over a map. The query test covers
 * movement, type conversion, error messages and one-shot binary streams opened through a
 * configured `BinaryOperation` class. The wrapper test covers NaN nulling, remapping columns by
 * name, and read tracking. The last test shows `SchemaAwareCursor` starting a new result set at
 * each schema row flagged `@start`, even across the job's blocks.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class CursorsTest {

	/**
	 * Arguments alternate name and value, and each name must be a String. An odd count throws
	 * `ArrayIndexOutOfBoundsException` on the last name.
	 */
	static DataRow row(Object... namesAndValues) {
		DataRow r = new DataRow();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			r.set((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return r;
	}

	static ColumnInfo column(String table, String name, String type, String... attributes) {
		// The name fills several name positions. Attribute strings, which alternate key and value
		// as in "subtype", "3", are passed as a list, or null when none are given.
		return new ItemRecord(0, table, name, null, name, null, name, 0, 2, 10, 0, 0, false, false, false, false, false, false, false, type, null,
				attributes.length == 0 ? null : Arrays.asList(attributes));
	}

	/** Reads a binary reference as the bytes of its text. */
	public static class ReferenceReader implements BinaryOperation {
		@Override
		public InputStream openStream(ServiceContext context, ColumnInfo column, DataRow arguments) {
			// The cursor passes the column's value under the key "Value", so "r1" becomes "data of
			// r1".
			return new ByteArrayInputStream(("data of " + arguments.get("Value")).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A service context over settings by name (driver settings under their names) and a log. */
	static ServiceContext context(Map<String, Object> values, Logger logger) {
		// The proxy implements both interfaces, so `settings` can cast it to `CursorContext`. The
		// first argument is the lookup key, and a `DriverSetting` is replaced by its name so the
		// map can be keyed by plain strings. `getString` and `getBoolean` fall back to their
		// second argument when the key is absent, although `getString` returns null without one.
		// Every other method returns the map's value, or null when it is missing.
		return (ServiceContext) java.lang.reflect.Proxy.newProxyInstance(CursorsTest.class.getClassLoader(),
				new Class<?>[] {CursorContext.class, ServiceContext.class}, (proxy, method, args) -> {
					Object key = args == null ? null : args[0] instanceof DriverSetting ? ((DriverSetting) args[0]).name() : args[0];
					switch (method.getName()) {
					case "getLogger":
						return logger;
					case "getString":
						return values.containsKey(key) ? String.valueOf(values.get(key)) : args.length > 1 ? args[1] : null;
					case "getBoolean":
						return values.containsKey(key) ? Boolean.parseBoolean(values.get(key).toString()) : args[1];
					default:
						return values.get(key);
					}
				});
	}

	static CursorContext settings(Map<String, Object> values) {
		return (CursorContext) context(values, null);
	}

	@Test
	void queryCursorMovesConvertsAndStreams() throws Exception {
		Map<String, Object> values = new HashMap<>();
		// Binary values are read through this class, as the stream check below shows.
		values.put(DriverSetting.BinaryDataOperation.name(), ReferenceReader.class);
		CursorContext settings = settings(values);
		ResultSetMetadata metadata = new ResultSetMetadata(new ColumnInfo[] {column("t", "id", "INTEGER"), column("t", "name", "VARCHAR"),
			column("t", "price", "DECIMAL"), column("t", "due", "DATE"), column("t", "doc", "VARBINARY", "subtype", "3")});
		// The second row's date "soon" cannot be parsed, and the third row's date is null.
		List<DataRow> rows = List.of(row("id", "1", "name", "a", "price", "2.505", "due", "2024-05-01", "doc", "r1"),
				row("id", "2", "name", "b", "price", "3", "due", "soon", "doc", "r2"), row("id", "3", "name", "c", "price", "4", "due", null, "doc", "r3"));
		ParsedQuery query = new ParsedQuery(SqlParser.parse("SELECT id, Name AS n, price, due, doc FROM t", new ParseContext(null)));
		StreamCursor c = new CursorFactory(settings, null).createForQuery(query, metadata, rows, null);
		QueryRowCursor q = (QueryRowCursor) c;

		// The label follows the alias `n`, while the column name comes from the metadata, not from
		// the query's "Name".
		assertEquals(List.of("n", "name"), List.of(q.getColumns()[1].getLabel(), q.getColumns()[1].getColumnName()));
		assertTrue(assertThrows(SqlException.class, () -> q.getObject(0)).getMessage().startsWith("You must iterate"));
		assertTrue(c.next());
		// With -99 as the type, the INTEGER column turns "1" into the Integer 1.
		assertEquals(1, c.getValue(0, -99));
		assertEquals("a", c.getValue(1));
		// "2.505" comes back rounded to two decimals as 2.51.
		assertEquals(new BigDecimal("2.51"), c.getValue(2));
		assertEquals(java.sql.Date.valueOf("2024-05-01"), c.getValue(3));
		assertEquals("1", c.getValue(0, Types.VARCHAR));
		InputStream stream = (InputStream) c.getValue(4, Types.LONGVARBINARY);
		assertEquals("data of r1", new String(stream.readAllBytes(), StandardCharsets.UTF_8));
		// A binary stream can be taken only once per value, so asking a second time fails.
		assertTrue(assertThrows(SqlException.class, () -> c.getValue(4, Types.LONGVARBINARY)).getMessage().startsWith("The data has been accessed"));

		SqlException bad = assertThrows(SqlException.class, () -> c.getValue(1, Types.INTEGER));
		// The message text, including its double space, must match exactly.
		assertTrue(bad.getMessage().startsWith("Error obtaining value 'a' for column 'name'. Failed to convert  to datatype: 'INTEGER'."
				+ " The original datatype of the column is: 'VARCHAR'."), bad.getMessage());
		assertTrue(c.next());
		// The unparsable date "soon" yields null rather than an error.
		assertNull(c.getValue(3));
		assertTrue(c.next());
		assertFalse(c.next());
		// After running past the end, `movePrevious` returns to the second row, and `moveTo(0)` is
		// a zero-based absolute move.
		assertTrue(q.movePrevious());
		assertEquals("b", c.getValue(1));
		assertTrue(c.moveTo(0));
		assertEquals("a", c.getValue(1));
		// Valid positions run from -1, before the first row, to the last index 2.
		assertEquals("Index out of range: The index must be between -1 and 2.", assertThrows(SqlException.class, () -> q.seek(3)).getMessage());

		ParsedQuery unknown = new ParsedQuery(SqlParser.parse("SELECT nothing FROM t", new ParseContext(null)));
		assertEquals("The column 'nothing' was not found.",
				assertThrows(SqlException.class, () -> new CursorFactory(settings, null).createForQuery(unknown, metadata, rows, null)).getMessage());
		// With `FlexibleSchema` on, the unknown column no longer fails the cursor, which still
		// reports one column.
		values.put(DriverSetting.FlexibleSchema.name(), true);
		assertEquals(1, new CursorFactory(settings, null).createForQuery(unknown, metadata, rows, null).getColumnCount());
	}

	@Test
	void wrappersNullNaNsMapColumnsAndTrackReads() throws Exception {
		List<DataRow> rows = List.of(row("a", Double.NaN, "b", 1.5f), row("a", Double.POSITIVE_INFINITY, "b", Float.NaN));
		// Double NaN and infinity both read as null, while Float NaN becomes null only in the
		// later lookup by row and column.
		NullSafeResultSet safe = new NullSafeResultSet(new ListCursor(null, null, rows));
		safe.moveTo(0);
		assertEquals(Arrays.asList(null, 1.5f), Arrays.asList(safe.getObject(0), safe.getObject(1)));
		assertEquals(Arrays.asList(null, null), Arrays.asList(safe.getValueAt(1, 0), safe.getValueAt(1, 1)));

		// Target columns are matched to source values by name: "b" may appear twice, and the
		// unknown "zz" reads as null.
		ColumnMappedResultSet mapped = new ColumnMappedResultSet(mapping -> mapping.targetColumns = new ColumnInfo[] {
			column(null, "b", "VARCHAR"), column(null, "a", "VARCHAR"), column(null, "b", "VARCHAR"), column(null, "zz", "VARCHAR")}, null,
				new ListCursor(null, null, List.of(row("a", "x", "b", "y"))));
		assertEquals(4, mapped.getColumnCount());
		assertTrue(mapped.next());
		assertEquals(Arrays.asList("y", "x", "y", null), Arrays.asList(mapped.getValue(0), mapped.getValue(1), mapped.getValue(2), mapped.getValue(3)));
		// A mapping that leaves `targetColumns` unset keeps the source columns, even when
		// `getColumns` is called before `next`.
		ColumnMappedResultSet same = new ColumnMappedResultSet(mapping -> { }, null, new ListCursor(null, null, List.of(row("a", "x"))));
		same.getColumns();
		same.next();
		assertEquals("x", same.getValue(0));

		List<String> reads = new ArrayList<>();
		DelegatingResultWrapper tracked = new DelegatingResultWrapper(null, new ListCursor(null, null, rows),
				(position, kind, count) -> reads.add(position + "/" + kind + "/" + count));
		assertTrue(tracked.next());
		// The name "B" finds column b's value 1.5f despite the case difference.
		assertEquals(1.5f, tracked.getObject("B", 0));
		assertTrue(tracked.next());
		assertTrue(Float.isNaN((Float) tracked.getObject(1)));
		assertFalse(tracked.next());
		assertThrows(SqlException.class, () -> tracked.getObject(0));
		assertEquals(List.of("0/3/1", "1/3/1"), reads);
		assertEquals(2, tracked.getColumns().length);
	}

	/** An export job over blocks of rows, with the metadata given. */
	static ExportJob job(ResultSetMetadata metadata, List<List<DataRow>> blocks) {
		return new ExportJob() {
			// Index of the next block. `readRows` hands out each block once and returns an empty
			// list after the last.
			int next;

			@Override
			public boolean hasNext() {
				return next < blocks.size();
			}

			@Override
			public List readRows() {
				return next < blocks.size() ? blocks.get(next++) : List.of();
			}

			@Override
			public List readHeaders() {
				return List.of();
			}

			@Override
			public void close() {
			}

			@Override
			public ResultSetMetadata getResult() {
				return metadata;
			}

			@Override
			public String nextToken() {
				return null;
			}

			@Override
			public Exception getError() {
				return null;
			}
		};
	}

	/**
	 * The loop relies on `hasNext` also moving to the next row, because nothing else advances the
	 * cursor. It drains only the current result set.
	 */
	static List<String> read(SchemaAwareCursor c) throws Exception {
		List<String> values = new ArrayList<>();
		while (c.hasNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumns().length; i++) {
				sb.append(i > 0 ? "," : "").append(c.getColumns()[i].getColumnName()).append("=").append(c.getValue(i));
			}
			values.add(sb.toString());
		}
		return values;
	}

	@Test
	void schemaRowsStartNewResultSets() throws Exception {
		// Schema rows carry `@isschema`, and `@start` opens a new result set. The first set gets
		// columns a (INTEGER) and b, and the third schema row starts a set with column c. The
		// job's second block then continues set c with "w".
		List<DataRow> first = List.of(row("@isschema", "1", "@start", "1", "ColumnName", "a", "DataTypeName", "INTEGER"),
				row("@isschema", "1", "ColumnName", "b"), row("a", 1, "b", "x"), row("a", 2, "b", "y"),
				row("@isschema", "1", "@start", "1", "ColumnName", "c"), row("c", "z"));
		QueryRequest request = new QueryRequest(new ParsedQuery(SqlParser.parse("EXEC report", new ParseContext(null))), 0);
		// The empty metadata leaves column definitions to the schema rows.
		SchemaAwareCursor c = new SchemaAwareCursor(settings(new HashMap<>()), job(new ResultSetMetadata(new ColumnInfo[0]), List.of(first, List.of(row("c", "w")))), request);
		c.open();
		assertEquals(Types.INTEGER, c.getColumns()[0].getDataType());
		assertEquals(List.of("a=1,b=x", "a=2,b=y"), read(c));
		assertTrue(c.advance());
		assertEquals(List.of("c=z", "c=w"), read(c));
		assertFalse(c.advance());

		// Without schema rows, the job's metadata gives the columns.
		ResultSetMetadata metadata = new ResultSetMetadata(new ColumnInfo[] {column("t", "k", "VARCHAR")});
		SchemaAwareCursor plain = new SchemaAwareCursor(settings(new HashMap<>()), job(metadata, List.of(List.of(row("k", "1"), row("k", "2")))),
				new QueryRequest(new ParsedQuery(SqlParser.parse("SELECT k FROM t", new ParseContext(null))), 0));
		plain.open();
		assertEquals(List.of("k=1", "k=2"), read(plain));
		// When the metadata is null, columns come from the row's own names, here q.
		SchemaAwareCursor none = new SchemaAwareCursor(settings(new HashMap<>()), job(new ResultSetMetadata(null), List.of(List.of(row("q", "v")))),
				new QueryRequest(new ParsedQuery(SqlParser.parse("SELECT q FROM t", new ParseContext(null))), 0));
		none.open();
		assertEquals(List.of("q=v"), read(none));
	}
}
