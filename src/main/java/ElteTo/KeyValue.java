package ElteTo;

/**
 * A key with its value.
 */
public interface KeyValue {

	Object getKey();

	Object getValue();
}
