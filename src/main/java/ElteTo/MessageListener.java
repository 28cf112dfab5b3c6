package ElteTo;

/**
 * Receives the messages, numbers and text of a text engine.
 */
public interface MessageListener {

	void onMessage(int messageId, String parameters);

	void onNumber(long value, int base, int flags, boolean[] signed);

	void onText(String text);
}
