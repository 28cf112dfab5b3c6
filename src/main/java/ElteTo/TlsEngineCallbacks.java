package ElteTo;

/**
 * The events of a TLS engine that has no socket: the caller sends what onApplicationData gives to
 * the peer and feeds what the peer sends to feedInput; decrypted data comes to onPlainData.
 */
public interface TlsEngineCallbacks {

	/** TLS records to send to the peer. */
	void onApplicationData(byte[] buffer, int offset, int length);

	/**
	 * TlsEngine reports every engine error at level 2, fatal.
	 */
	void onAlert(int level, String reason);

	/** The peer's certificate; valid[0] says whether it is trusted and may be changed to accept or refuse it. */
	void onCertificate(byte[] certificate, String issuer, String subject, String fingerprint, boolean[] valid);

	/**
	 * TlsEngine calls this once, when the handshake first completes.
	 */
	void onHandshakeFinished();

	/** Data the peer sent, decrypted. */
	void onPlainData(byte[] buffer, int offset, int length);

	/**
	 * TlsEngine calls this when an unwrap reports the session closed.
	 */
	void onClose();

	void onCertificateRequest(byte[] issuers, String hash, String signature, String hash2, boolean[] valid);

	/** The application protocol agreed by ALPN. */
	void onProtocol(String protocol);
}
