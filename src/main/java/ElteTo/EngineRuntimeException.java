package ElteTo;

/**
 * Carries an engine's component exception where no checked exception may be thrown.
 */
public class EngineRuntimeException extends RuntimeException {

	public EngineRuntimeException(DnsException cause) {
		// Keeps the cause's message as its own and keeps the cause for unwrapping.
		super(cause.getMessage(), cause);
	}
}
