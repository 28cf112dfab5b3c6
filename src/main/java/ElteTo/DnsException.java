package ElteTo;

/**
 * The component exception, with a numeric error code.
 */
public class DnsException extends RuntimeException {

	/**
	 * Unchecked, so callers are not made to declare or catch it.
	 */
	private final int code;

	public DnsException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * A message alone gets code 0.
	 */
	public DnsException(String message) {
		this(0, message);
	}

	public int getCode() {
		return code;
	}
}
