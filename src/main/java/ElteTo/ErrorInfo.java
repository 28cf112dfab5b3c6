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

	/**
	 * Message-only errors are CORE with code 0.
	 */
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

	/** Starts building an error with its message. */
	public static Builder message(String message) {
		return new Builder().message(message);
	}

	/** Builds an ErrorInfo: message, code and category (SQL unless given). */
	public static class Builder {
		/**
		 * The builder's defaults differ from the one-argument constructor: the category is SQL,
		 * not CORE, with code 0 and an empty message.
		 */
		private String message = "";
		private int code;
		private ErrorCategory category = ErrorCategory.SQL;

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder code(int code) {
			this.code = code;
			return this;
		}

		public Builder category(ErrorCategory category) {
			this.category = category;
			return this;
		}

		/**
		 * Each call gives a new ErrorInfo, so one builder can build several.
		 */
		public ErrorInfo build() {
			return new ErrorInfo(category, code, message);
		}
	}
}
