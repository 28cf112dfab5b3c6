package ElteTo;

/**
 * The text of a message; messages are in English only, so the key is the text.
 */
public final class Messages {

	private Messages() {
	}

	public static String get(String message) {
		return message;
	}
}
