package ElteTo;

/**
 * Values an operation keeps in its workflow context ("statestore") while a result is read; they go
 * when the result is closed.
 */
public interface StateStore {

	/**
	 * Drops every value kept for the result.
	 */
	void clear();
}
