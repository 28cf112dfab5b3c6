package ElteTo;

/**
 * How a DNS resolver sends its queries: open or close, send, wait for the answer, end the
 * request, abort.
 */
interface Transport {

	boolean isActive();

	/**
	 * True opens the transport and false closes it; a failure to open throws DnsException.
	 */
	void setActive(boolean active) throws DnsException;

	void sendQuery(byte[] message) throws DnsException;

	/** Waits for the answer. */
	void flush();

	/** Ends the current request. */
	void complete();

	void abort();
}
