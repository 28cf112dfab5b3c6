/*
 * Covers several pieces of the SQL engine: the arccos function, session functions that read
 * metadata through a MetadataService, and AbstractSessionContext reading values from its current
 * config. It also checks AverageFunction's result type and value, and TypeMatrix keeping one cell
 * per type code. The last test covers SessionState reset and clone, ScanState clone, and a DER
 * structure read back by ValueHolder.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest {

	@Test
	void arccosInDoubleAndNullOutsideItsRange() throws Exception {
		ArccosFunction acos = new ArccosFunction();
		// acos(0.5) is pi/3, and a numeric string is parsed before the call.
		assertEquals(1.0471975511965979, acos.invoke(null, new Object[] {0.5}));
		assertEquals(Math.acos(0.1), acos.invoke(null, new Object[] {"0.1"}));
		// A value outside -1 to 1, text that is not a number, and null all give null rather than
		// an error; two arguments throw.
		for (Object outside : new Object[] {1.5, -2, "abc", null}) {
			assertNull(acos.invoke(null, new Object[] {outside}), String.valueOf(outside));
		}
		assertThrows(SqlException.class, () -> acos.invoke(null, new Object[] {1, 2}));
		assertTrue(acos.isDeterministic());
	}

	@Test
	void sessionFunctionsReadTheSessionsMetadataAndSettings() throws Exception {
		DatabaseMetadata session = new DatabaseMetadata("sales", "public");
		// true selects the global variables and false the session ones.
		session.getVariables(true).put("sql_mode", "ANSI");
		session.getVariables(false).put("sql_mode", "TRADITIONAL");
		// The service knows only the key s1 and returns null for any other.
		MetadataService service = key -> key.equals("s1") ? session : null;
		assertEquals("sales", new DatabaseFunction(service).invoke(null, new Object[] {"s1"}));
		assertEquals("public", new SchemaFunction(service).invoke(null, new Object[] {"s1"}));
		assertNull(new SchemaFunction(service).invoke(null, new Object[] {"s2"}));
		assertFalse(new DatabaseFunction(service).isDeterministic());
		SystemVariableFunction var = new SystemVariableFunction(service);
		// The scope argument ignores case: "global" reads the global map and "SESSION" the session
		// map.
		assertEquals("ANSI", var.invoke(null, new Object[] {"sql_mode", "global", "s1"}));
		assertEquals("TRADITIONAL", var.invoke(null, new Object[] {"sql_mode", "SESSION", "s1"}));

		// The proxy answers lookupValue from a one-entry map and returns null for every other
		// method.
		VaultConnection config = (VaultConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VaultConnection.class},
				(p, m, args) -> m.getName().equals("lookupValue") ? Map.of("DatabaseName", "sales").get(args[0]) : null);
		VaultConnection[] current = {config};
		// Only isReady and getConfig return anything. getValue reads through the current config on
		// each call, so clearing current[0] makes it return null.
		AbstractSessionContext context = new AbstractSessionContext() {
			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public VaultConnection getConfig() {
				return current[0];
			}

			@Override
			public ConnectionAuthenticator getAuthenticator() {
				return null;
			}

			@Override
			public RecordStream getReader() {
				return null;
			}

			@Override
			public RecordStream getWriter() {
				return null;
			}

			@Override
			public ValueExtractor getSession() {
				return null;
			}
		};
		assertEquals("sales", context.getValue("DatabaseName"));
		current[0] = null;
		assertNull(context.getValue("DatabaseName"));
	}

	/**
	 * The expression always evaluates to 3 and reports the given SQL type with precision 10, scale
	 * 2 and size 12.
	 */
	static ExpressionNode typed(int sqlType) {
		return new ExpressionNode() {
			@Override
			public Object evaluate(EvalContext context, DataRow row) {
				return 3;
			}

			@Override
			public ColumnType getType(EvalContext context) {
				return new ColumnType(sqlType, 10, 2, 12);
			}

			@Override
			public boolean isConstant() {
				return false;
			}
		};
	}

	@Test
	void averageTypeAndConstantString() throws Exception {
		EvalContext context = () -> null;
		// DECIMAL and the date and time types keep the argument's type and sizes unchanged.
		for (int kept : new int[] {Types.DECIMAL, Types.DATE, Types.TIME, Types.TIMESTAMP}) {
			ColumnType t = new AverageFunction(null, List.of(typed(kept))).getType(context);
			assertEquals(Arrays.asList(kept, 10, 2, 12), Arrays.asList(t.sqlType, t.precision, t.scale, t.size));
		}
		ColumnType t = new AverageFunction(null, List.of(typed(Types.INTEGER))).getType(context);
		// INTEGER becomes DOUBLE with precision 15, scale 0 and size 22; a string literal also
		// averages as DOUBLE.
		assertEquals(Arrays.asList(Types.DOUBLE, 15, 0, 22), Arrays.asList(t.sqlType, t.precision, t.scale, t.size));
		StringLiteralFunction literal = new StringLiteralFunction("x");
		assertEquals(Types.DOUBLE, new AverageFunction(null, List.of(literal)).getType(context).sqlType);
		assertEquals("x", literal.evaluate(context, new DataRow()));
		assertTrue(literal.isConstant());
		// After two rows of 3 the average is still 3, returned as a BigDecimal.
		AverageFunction avg = new AverageFunction(null, List.of(typed(Types.INTEGER)));
		avg.evaluate(context, new DataRow());
		assertEquals(new BigDecimal(3), avg.evaluate(context, new DataRow()));
	}

	@Test
	void typeMatrixKeepsOneCellPerTypeCode() {
		// Two rows of cells. Each code, including the unlisted -99, must keep its own entry in row
		// 1, and row 0 stays empty.
		TypeMatrix m = new TypeMatrix(2);
		int[] codes = {Types.BINARY, Types.CHAR, Types.LONGVARCHAR, Types.BIT, Types.REAL, Types.CLOB, Types.VARCHAR, Types.NVARCHAR, Types.OTHER, -99};
		TypeEntry[] entries = new TypeEntry[codes.length];
		for (int i = 0; i < codes.length; i++) {
			entries[i] = new TypeEntry() {
			};
			m.setCell(1, codes[i], entries[i]);
		}
		for (int i = 0; i < codes.length; i++) {
			assertSame(entries[i], m.getCell(1, codes[i]), "code " + codes[i]);
			assertNull(m.getCell(0, codes[i]));
		}
	}

	@Test
	void sessionStateResetsAndClones() throws Exception {
		SessionState s = new SessionState();
		// A new state starts with a retry count of -1.
		assertEquals(-1, s.getRetryCount());
		s.setVaultDns("vault.example");
		s.setSessionToken("t1");
		// The clone is taken before reset, so it keeps the host; reset leaves both fields as empty
		// strings.
		SessionState copy = (SessionState) s.clone();
		assertEquals("vault.example", copy.getVaultDns());
		s.reset();
		assertEquals(List.of("", ""), List.of(s.getVaultDns(), s.getSessionToken()));
		ScanState scan = new ScanState();
		scan.append("ab");
		scan.append("c");
		assertNotSame(scan, scan.clone());

		// An outer sequence tagged 0x30 holds a string and a nested sequence tagged 160 that holds
		// the integer 5. ValueHolder reads them back as value and index.
		DerWriter w = new DerWriter();
		w.beginSequence(0x30);
		w.writeString("picklist");
		w.beginSequence(160);
		w.writeInt(5);
		w.endSequence();
		w.endSequence();
		ValueHolder v = new ValueHolder();
		v.readFrom(new DerReader(w.toByteArray()), 0x30);
		assertEquals(List.of("picklist", 5), List.of(v.value, v.index));
	}
}
