package ElteTo;

/**
 * A key and a value, with a code for the kind of pair.
 */
public class BasePair {

	private final Object key;
	private final Object value;
	/**
	 * The kind is an opaque code that nothing here interprets.
	 */
	private final int kind;

	public BasePair(Object key, Object value) {
		// The kind is 0 when not given.
		this(key, value, 0);
	}

	public BasePair(Object key, Object value, int kind) {
		this.key = key;
		this.value = value;
		this.kind = kind;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public int getKind() {
		return kind;
	}
}
