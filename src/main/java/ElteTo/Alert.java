package ElteTo;

/**
 * A TLS alert to send: level (1 warning, 2 fatal), message, code and where it arose.
 */
class Alert {

	/**
	 * All fields are final, so an alert cannot change once made.
	 */
	public final int level;
	public final String message;
	public final String code;
	public final String stack;

	Alert(int level, String message, String code, String stack) {
		this.level = level;
		this.message = message;
		this.code = code;
		this.stack = stack;
	}
}
