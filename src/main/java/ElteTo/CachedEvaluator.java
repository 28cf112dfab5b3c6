package ElteTo;

public class CachedEvaluator extends vod {

	/**
	 * Constructor
	 * 
	 * @param hfc
	 * @param statement
	 * @param rowContext
	 */
	public CachedEvaluator(hfc hfc,
			wtb statement, tob rowContext) {
		super(hfc, statement, rowContext);
	}

	@Override
	protected vmb evaluateWithName(int expColId, String exprName,
			drb exp, ced evaluator)
			throws Exception {
		// the name is not used
		return super.a(expColId, exp, evaluator);
	}

	@Override
	protected boolean usesCache() {
		return true;
	}

	@Override
	protected Object evaluate(int expColId, int jdbcType, int scale)
			throws Exception {
		// nothing to evaluate, return null
		if (a == null) {
			return null;
		}
		// if a cached entry is present, use it without re-evaluating the
		// expression
		int dctId = b[expColId];
		// A non-negative entry in b points to a cached value, which is returned without evaluating
		// again.
		if (dctId > -1) {
			return b(expColId, jdbcType,
					dctId);
		}
		ced evaluator = c[expColId];

		Object columnValue = null;

		try {
			columnValue = evaluator.a(d, a);
		} catch (Exception e) {
			// Failures are reported to g when one is set, then rethrown through mzb.
			if (g != null) {
				g.a(0, bgf.A, e);
			}
			throw mzb.a((Throwable) e);
		}

		// -99 asks for the raw value
		if (jdbcType == -99) {
			return columnValue;
		}

		// get the value's type from the evaluator and convert the value if
		// it does not match the requested type
		iqb columnType = null;
		try {
			columnType = evaluator.a(d);
		} catch (Exception e) {
			if (g != null) {
				g.a(0, bgf.A, e);
			}
			throw mzb.a((Throwable) e);
		}

		// The evaluator's type is mapped to a JDBC type code; a value is converted only when that
		// code differs from the one requested.
		int jdbcRepreType = fvb.b(columnType.b);

		// if the jdbc-type of the data is the same as the sql-type, we just
		// return the value
		if (jdbcType == jdbcRepreType) {
			return columnValue;
		}
		// convert the value to its sql-type
		return a(jdbcType, scale, columnValue, evaluator,
				jdbcRepreType);
	}
}
