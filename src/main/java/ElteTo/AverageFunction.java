package ElteTo;

import java.util.List;

public final class AverageFunction extends AggregateFunction {
	private ColumnType cachedResult;

	public AverageFunction(ParseScope parent, List<ExpressionNode> parameters) {
		super(parent, "AVG", parameters);
	}

	@Override
	public ColumnType getType(EvalContext context) throws Exception {
		// The result type is worked out once and then cached for the life of this instance.
		if (cachedResult == null) {
			ColumnType previous = super.getType(context);
			int targetType;
			// DECIMAL, DATE, TIME and TIMESTAMP keep the argument's type unchanged. Every other type,
			// and an argument with no type, is reported as DOUBLE, with its attributes read from the
			// connection.
			switch (previous == null ? java.sql.Types.NULL : previous.sqlType) {
				case java.sql.Types.DECIMAL: {
					targetType = -1;
				} break;
				case java.sql.Types.DATE:
				case java.sql.Types.TIME:
				case java.sql.Types.TIMESTAMP: {
					targetType = -1;
				} break;
				default: {
					targetType = java.sql.Types.DOUBLE;
				} break;
			}
			if (targetType == -1) {
				cachedResult = previous;
			}
			else {
				int[] metadata = SqlTypeInfo.getAttributes(context.getConnection(), targetType, null, null, null, false);
				cachedResult = new ColumnType(targetType, metadata[0], metadata[1], metadata[2]);
			}
		}
		return cachedResult;
	}
}
