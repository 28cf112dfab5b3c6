/*
 * Wraps a TlsEngine for callers that cannot handle its checked DnsException, rethrowing it as an
 * unchecked EngineRuntimeException. The wrapper registers itself as the engine's callback target
 * and passes each callback on to an optional listener; callbacks are dropped when there is none.
 * The constructor sets defaults for client mode, client auth, peer host, buffer size and the
 * algorithm and group lists, and the setters below can change some of them later.
 */
package ElteTo;

public class  TlsEngineWrapper implements TlsEngineCallbacks {

	private TlsEngine engine = null;
	private TlsEngineCallbacks listener = null;

	public TlsEngineWrapper() {
		this(null);
	}

	public TlsEngineWrapper(TlsEngineCallbacks listener) {
		this(listener, null);
	}

	/**
	 * When no group is given, the wrapper itself is passed as the engine's second argument.
	 */
	public TlsEngineWrapper(TlsEngineCallbacks listener, Object group) {

		this.listener = listener;
		try {

			engine = new TlsEngine(this, group == null ? this : group);

			// The initializing flag stays set until every setting below is applied.
			engine.initializing = true;
			// Session tickets are off, the engine acts as a client, client authentication is not
			// required, and any peer host ("*") is set.
			engine.setEnableSessionTickets(false);
			engine.setClientMode(true);
			engine.setNeedClientAuth(false);
			engine.setPeerHost("*");
			engine.setBufferSize(65535);

			// Fifteen entries: each of SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512, paired with
			// RSA, DSA and ECDSA.
			String algs = "sha1-rsa,sha1-dsa,sha1-ecdsa,sha224-rsa,sha224-dsa,sha224-ecdsa,sha256-rsa,sha256-dsa,sha256-ecdsa,sha384-rsa,sha384-dsa,sha384-ecdsa,sha512-rsa,sha512-dsa,sha512-ecdsa";

			engine.setSignatureAlgorithms(algs);

			// Named groups are three ECDHE curves; key shares use two of those curves plus two
			// FFDHE groups.
			String serverNamedGroupsSettings = "ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1";
			String keyShareGroupsSettings = "ecdhe_secp256r1,ecdhe_secp384r1,ffdhe_2048,ffdhe_3072";

			engine.setNamedGroups(serverNamedGroupsSettings);
			engine.setKeyShareGroups(keyShareGroupsSettings);

			String serverSignatureSchemesSettings = "rsa_pss_sha256,rsa_pss_sha384,rsa_pss_sha512,rsa_pkcs1_sha256,rsa_pkcs1_sha384,rsa_pkcs1_sha512,ecdsa_secp256r1_sha256,ecdsa_secp384r1_sha384,ecdsa_secp521r1_sha512";
			engine.setSignatureSchemes( serverSignatureSchemesSettings );

			// The supported groups are three ECDHE curves plus five FFDHE groups.
			String supportedGroupsSettings = "ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1,ffdhe_2048,ffdhe_3072,ffdhe_4096,ffdhe_6144,ffdhe_8192";
			engine.setSupportedGroups( supportedGroupsSettings );
		}

		catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}

		// This is reached only when every setting succeeded, because a failure leaves the
		// constructor through the throw above.
		engine.initializing = false;

	}

	/**
	 * Each method from here to beginHandshake forwards one call to the engine and converts a
	 * DnsException into an EngineRuntimeException.
	 */
	public void setClientMode(boolean value) {
		try {
			engine.setClientMode(value);
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

	public void setNeedClientAuth(boolean value) {
		try {
			engine.setNeedClientAuth(value);
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

    public void sendAlert(int level, String message, String code, String stack) {
		try {
			// The four arguments are packed into an Alert before being sent.
			engine.sendAlert(new Alert(level, message, code, stack));
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

    public void setPeerHost(String peerHost) {
		try {
			engine.setPeerHost(peerHost);
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

    public void setBufferSize(int bufferSize) {
		try {
			engine.setBufferSize(bufferSize);
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

    public String getSelectedProtocol(String applicationLevelProtocol) {
		try {
			return engine.getSelectedProtocol(applicationLevelProtocol);
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

    public void writeRecord(byte[] buffer, int offset, int length, int contentType) {
		try {
			engine.writeRecord(buffer, offset, length, contentType);
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

    public void feedInput(byte[] buffer, int offset, int length) {
		try {
			engine.feedInput(buffer, offset, length);
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

    public void beginHandshake() {
		try {
			engine.beginHandshake();
		} catch (DnsException ex) {
			throw new EngineRuntimeException(ex);
		}
	}
	
	/**
	 * The engine calls these callbacks on the wrapper because the constructor registered it; each
	 * one does nothing without a listener.
	 */
	@Override
	public void onApplicationData(byte[] buffer, int offset, int length) {
		if (listener!=null)
			listener.onApplicationData(buffer, offset, length);
	}

	@Override
	public void onAlert(int level, String reason) {
		if (listener!=null)
			listener.onAlert(level, reason);
	}

	@Override
	public void onCertificate(byte[] certificate, String issuer,
			String subject, String fingerprint, boolean valid[]) {
		if (listener!=null)
			listener.onCertificate(certificate, issuer, subject, fingerprint, valid);
	}

	@Override
	public void onHandshakeFinished() {
		if (listener!=null)
			listener.onHandshakeFinished();
	}

	@Override
	public void onPlainData(byte[] buffer, int offset, int length) {
		if (listener!=null)
			listener.onPlainData(buffer, offset, length);
	}

	@Override
	public void onClose() {
		if (listener!=null)
			listener.onClose();
	}

	@Override
	public void onCertificateRequest(byte[] issuers, String hash,
			String signature, String hash2, boolean[] valid) {
		if (listener!=null)
			listener.onCertificateRequest(issuers, hash, signature, hash2, valid);
	}

	@Override
	public void onProtocol(String protocol) {
		if (listener!=null)
			listener.onProtocol(protocol);
	}

}
