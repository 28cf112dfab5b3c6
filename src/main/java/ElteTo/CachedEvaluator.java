package ElteTo;

public class CachedEvaluator extends ColumnEvaluator {

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param statement
	 * @param cachedValues the cached values
	 */
	public CachedEvaluator(EvalContext context,
			SqlStatement statement, Object[] cachedValues) {
		super(context, statement, cachedValues);
	}

	@Override
	protected ColumnType evaluateWithName(int exprColumn, String exprLabel,
			ObjectRecord columnItem, ExpressionNode evaluator)
			throws Exception {
		// the name is not used
		return super.bind(exprColumn, columnItem, evaluator);
	}

	@Override
	protected boolean usesCache() {
		return true;
	}

	@Override
	protected Object evaluate(int exprColumn, int jdbcType, int scale)
			throws Exception {
		// nothing to evaluate, return null
		if (row == null) {
			return null;
		}
		// if a cached entry is present, use it without re-evaluating the
		// expression
		int cacheSlot = cacheSlots[exprColumn];
		// A non-negative slot points to a cached value, which is returned without evaluating
		// again.
		if (cacheSlot > -1) {
			return cachedValue(exprColumn, jdbcType,
					cacheSlot);
		}
		ExpressionNode evaluator = evaluators[exprColumn];

		Object columnValue = null;

		try {
			columnValue = evaluator.evaluate(context, row);
		} catch (Exception e) {
			// Failures are reported to the log when one is set, then rethrown as the driver's.
			if (log != null) {
				log.log(0, LogCategory.EVALUATION, e);
			}
			throw Exceptions.wrap(e, ErrorCategory.SQL);
		}

		// -99 asks for the raw value
		if (jdbcType == -99) {
			return columnValue;
		}

		// get the value's type from the evaluator and convert the value if
		// it does not match the requested type
		ColumnType columnType = null;
		try {
			columnType = evaluator.getType(context);
		} catch (Exception e) {
			if (log != null) {
				log.log(0, LogCategory.EVALUATION, e);
			}
			throw Exceptions.wrap(e, ErrorCategory.SQL);
		}

		// The evaluator's type is mapped to a JDBC type code; a value is converted only when that
		// code differs from the one requested.
		int valueJdbcType = ColumnType.jdbcType(columnType.sqlType);

		// if the jdbc-type of the data is the same as the sql-type, we just
		// return the value
		if (jdbcType == valueJdbcType) {
			return columnValue;
		}
		// convert the value to its sql-type
		return convert(jdbcType, scale, columnValue, evaluator,
				valueJdbcType);
	}
}
