package ElteTo;

import java.util.Arrays;

/**
 * Evaluates the select-list columns of a statement for the current row: each column has an
 * evaluator, and a column may instead take its value from a slot of the row's cache.
 */
public abstract class ColumnEvaluator {

	/** The current row; null before the first. */
	protected DataRow row;
	/** Per column, its slot in the cache, or -1. */
	protected final int[] cacheSlots;
	protected final ExpressionNode[] evaluators;
	protected final EvalContext context;
	/** Told of evaluation failures; may be null. */
	protected Logger log;
	protected final SqlStatement statement;
	private final Object[] cache;

	protected ColumnEvaluator(EvalContext context, SqlStatement statement, Object[] cache) {
		// Only a SELECT has columns; any other statement has none to bind.
		int columns = statement instanceof SelectStatement ? ((SelectStatement) statement).getSelectList().size() : 0;
		this.context = context;
		this.statement = statement;
		this.cache = cache;
		this.cacheSlots = new int[columns];
		this.evaluators = new ExpressionNode[columns];
		// A -1 marks a column read through its evaluator, not the cache.
		Arrays.fill(cacheSlots, -1);
	}

	/** Gives the column its evaluator, naming it by its select item; returns the column's type. */
	public ColumnType bindColumn(int column, ExpressionNode evaluator) throws Exception {
		ObjectRecord item = ((SelectStatement) statement).getSelectList().get(column);
		// An alias names the column when there is one: SELECT a AS x gives x.
		return evaluateWithName(column, item.hasAlias() ? item.getAlias() : item.getName(), item, evaluator);
	}

	/** Binds the column to the evaluator of its expression and gives its type. */
	protected abstract ColumnType evaluateWithName(int column, String name, ObjectRecord expression, ExpressionNode evaluator) throws Exception;

	protected ColumnType bind(int column, ObjectRecord expression, ExpressionNode evaluator) throws Exception {
		evaluators[column] = evaluator;
		// The column's type comes from its evaluator in this context.
		return evaluator.getType(context);
	}

	/** Whether column values may come from the cache. */
	protected abstract boolean usesCache();

	/** Takes the column's values from the cache slot, where the cache is used. */
	public void setCacheSlot(int column, int slot) {
		// Without a cache the slot is ignored and the column stays on its evaluator.
		if (usesCache()) {
			cacheSlots[column] = slot;
		}
	}

	public void setRow(DataRow row) {
		this.row = row;
	}

	public void setLog(Logger log) {
		this.log = log;
	}

	/** The column's value in the current row as the JDBC type asks, at the scale given; -99 asks for it as evaluated. */
	public Object getValue(int column, int jdbcType, int scale) throws Exception {
		return evaluate(column, jdbcType, scale);
	}

	protected abstract Object evaluate(int column, int jdbcType, int scale) throws Exception;

	/** The slot's cached value as the JDBC type asks. */
	protected Object cachedValue(int column, int jdbcType, int slot) throws SqlException {
		Object value = cache[slot];
		// With -99 or a null value the cached value comes back as stored; otherwise it is
		// converted at scale 0.
		return jdbcType == -99 || value == null ? value : convert(jdbcType, 0, value, evaluators[column], -1);
	}

	/** The value as the JDBC type asks, at the scale given. */
	protected Object convert(int jdbcType, int scale, Object value, ExpressionNode evaluator, int fromType) throws SqlException {
		// Here only the value, type and scale count; the evaluator and the source type are passed
		// for subclasses.
		return ColumnType.convert(value, jdbcType, scale);
	}
}
