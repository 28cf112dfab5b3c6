package ElteTo;

/**
 * AND or OR.
 */
public enum LogicalOperator {
	And,
	Or
}
