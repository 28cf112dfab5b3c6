package ElteTo;

/**
 * What went wrong: a category, a code and a message.
 */
public class ErrorInfo {

	private final ErrorCategory category;
	private final int code;
	private final String message;

	public ErrorInfo(ErrorCategory category, int code, String message) {
		this.category = category;
		this.code = code;
		this.message = message;
	}

	public ErrorInfo(String message) {
		this(ErrorCategory.CORE, 0, message);
	}

	public ErrorCategory getCategory() {
		return category;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
