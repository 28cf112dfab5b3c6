/*
 * Callback that accepts one text message at a time.
 */
package ElteTo;

public interface StringReceiver {
	void receive(String message);
}
