package ElteTo;

/**
 * What the join checks know of join conditions.
 */
final class JoinConditions {

	private JoinConditions() {
	}

	/** Whether the condition is one equality, a = b. */
	static boolean isEquality(Condition condition) {
		// Any other kind of condition, another operator, or null gives false.
		return condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getOperator() == FilterOperator.EQUAL;
	}
}
