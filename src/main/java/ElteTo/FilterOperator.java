package ElteTo;

/**
 * The operator of a comparison, with its SQL text.
 */
public enum FilterOperator {
	EQUAL("="),
	NOT_EQUAL("<>"),
	SMALLER("<"),
	SMALLER_EQUAL("<="),
	BIGGER(">"),
	BIGGER_EQUAL(">="),
	IN("IN"),
	NOT_IN("NOT IN"),
	LIKE("LIKE"),
	NOT_LIKE("NOT LIKE"),
	IS("IS"),
	IS_NOT("IS NOT"),
	DISTINCT_FROM("IS DISTINCT FROM"),
	NOT_DISTINCT_FROM("IS NOT DISTINCT FROM"),
	/** Never true. */
	FALSE("FALSE"),
	/** An operator the comparison names itself. */
	CUSTOM("");

	/**
	 * The SQL spelling. CUSTOM's is empty because the comparison supplies its own.
	 */
	public final String text;

	FilterOperator(String text) {
		this.text = text;
	}
}
