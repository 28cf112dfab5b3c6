package ElteTo;

/**
 * An arithmetic operator, with its SQL text and how tightly it binds.
 */
public enum Operator {
	PLUS("+", 1),
	MINUS("-", 1),
	MULTIPLY("*", 2),
	DIVIDE("/", 2),
	MODULO("%", 2);

	public final String text;
	/**
	 * Higher binds tighter: MULTIPLY, DIVIDE and MODULO at 2 over PLUS and MINUS at 1.
	 */
	final int precedence;

	Operator(String text, int precedence) {
		this.text = text;
		this.precedence = precedence;
	}
}
