package ElteTo;

/**
 * Receives the events of a DNS resolver.
 */
public interface DnsEventListener {

	void onResult(int requestId, String domain, int errorCode, String errorDescription, boolean authoritative);

	void onError(int errorCode, String description);

	void onEvent(int level, String message, String eventType);

	/** A header of a DNS-over-HTTPS answer. */
	void onHeader(String host, int port, String header);

	/** The body of a DNS-over-HTTPS answer. */
	void onBody(String host, int port, byte[] body, String description, String contentEncoding, String charset, boolean[] flags);
}
