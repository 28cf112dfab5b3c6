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
			// Types 3, 91, 92 and 93 keep the argument's type unchanged. Every other type, and an
			// argument with no type, is reported as type 8, with its attributes read from the
			// connection.
			switch (previous == null ? java.sql.Types.NULL : previous.sqlType) {
				case 3: {
					targetType = -1;
				} break;
				case 91:
				case 92:
				case 93: {
					targetType = -1;
				} break;
				default: {
					targetType = 8;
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
