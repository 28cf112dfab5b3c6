package ElteTo;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS engine with no socket, over the JDK's SSLEngine: records to send go to onApplicationData,
 * records received are fed in, and decrypted data comes to onPlainData. The peer's certificate is
 * checked against the host's trust store and handed to onCertificate, which may accept or refuse
 * it. The signature algorithm and group lists are kept; the JDK takes its own from the jdk.tls
 * system properties of the host.
 */
class TlsEngine {

	/** True while the owner applies the defaults. */
	public boolean initializing;
	private final TlsEngineCallbacks events;
	private boolean clientMode = true;
	private boolean needClientAuth;
	private boolean sessionTickets;
	/**
	 * "*" means no host: the engine gets no peer name, and no host name is checked.
	 */
	private String peerHost = "*";
	private int bufferSize = 65535;
	private final java.util.Map<String, String> lists = new java.util.HashMap<>();
	private String[] offeredProtocols;
	private SSLEngine engine;
	/**
	 * Bytes fed but not yet unwrapped; an incomplete record waits here until more arrive.
	 */
	private ByteBuffer received = ByteBuffer.allocate(0);
	/**
	 * Set once, when the handshake is first seen to end; after that, getSelectedProtocol returns
	 * the agreed protocol.
	 */
	private boolean finished;

	TlsEngine(TlsEngineCallbacks events, Object owner) throws DnsException {
		this.events = events;
	}

	public void setEnableSessionTickets(boolean enable) {
		sessionTickets = enable;
	}

	public void setClientMode(boolean clientMode) {
		this.clientMode = clientMode;
	}

	public void setNeedClientAuth(boolean need) {
		needClientAuth = need;
	}

	/** The host name the peer's certificate must name; "*" checks no name. */
	public void setPeerHost(String host) {
		peerHost = host;
	}

	public void setBufferSize(int size) {
		bufferSize = size;
	}

	public void setSignatureAlgorithms(String names) {
		lists.put("SignatureAlgorithms", names);
	}

	public void setNamedGroups(String names) {
		lists.put("NamedGroups", names);
	}

	public void setKeyShareGroups(String names) {
		lists.put("KeyShareGroups", names);
	}

	public void setSignatureSchemes(String names) {
		lists.put("SignatureSchemes", names);
	}

	public void setSupportedGroups(String names) {
		lists.put("SupportedGroups", names);
	}

	/**
	 * Before the handshake, offers the comma-separated protocols by ALPN and returns ""; after it,
	 * returns the protocol agreed.
	 */
	public String getSelectedProtocol(String protocols) {
		if (!finished) {
			// Takes effect only before beginHandshake, where the list is set on the engine's
			// parameters.
			offeredProtocols = protocols.split(",");
			return "";
		}
		String p = engine.getApplicationProtocol();
		return p == null ? "" : p;
	}

	public void beginHandshake() throws DnsException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((java.security.KeyStore) null);
			// The host's default trust store; its first trust manager is taken as the X509 one.
			X509TrustManager host = (X509TrustManager) tmf.getTrustManagers()[0];
			SSLContext context = SSLContext.getInstance("TLS");
			// Wraps the host's checks so that every certificate reaches onCertificate, which has
			// the last word.
			context.init(null, new TrustManager[] {new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					check(host, chain, authType, false);
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					check(host, chain, authType, true);
				}

				public X509Certificate[] getAcceptedIssuers() {
					return host.getAcceptedIssuers();
				}
			}}, null);
			// The JDK takes the host and port as hints for SNI and session reuse; the name is
			// checked through the parameters below.
			engine = "*".equals(peerHost) ? context.createSSLEngine() : context.createSSLEngine(peerHost, 443);
			engine.setUseClientMode(clientMode);
			engine.setNeedClientAuth(needClientAuth);
			SSLParameters params = engine.getSSLParameters();
			if (!"*".equals(peerHost)) {
				// HTTPS identification makes the JDK match the peer host against the names in the
				// certificate.
				params.setEndpointIdentificationAlgorithm("HTTPS");
			}
			if (offeredProtocols != null) {
				params.setApplicationProtocols(offeredProtocols);
			}
			engine.setSSLParameters(params);
			engine.beginHandshake();
			// In client mode, pump sends the first handshake message at once through
			// onApplicationData.
			pump();
		} catch (DnsException e) {
			// Rethrown as it is, so its own code is kept rather than being wrapped as 270.
			throw e;
		} catch (Exception e) {
			throw new DnsException(270, "TLS handshake could not start: " + e.getMessage());
		}
	}

	private void check(X509TrustManager host, X509Certificate[] chain, String authType, boolean server) throws CertificateException {
		// An array, so that the callback can change the verdict.
		boolean[] valid = {true};
		try {
			if (server) {
				host.checkServerTrusted(chain, authType);
			} else {
				host.checkClientTrusted(chain, authType);
			}
		} catch (CertificateException e) {
			// A failed check is not thrown yet; the callback may still accept the certificate.
			valid[0] = false;
		}
		// The peer's own certificate is first in the chain.
		X509Certificate cert = chain[0];
		String fingerprint;
		try {
			// SHA-256 of the DER encoding as lower-case hex: 64 characters.
			fingerprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
		} catch (Exception e) {
			throw new CertificateException(e);
		}
		events.onCertificate(cert.getEncoded(), cert.getIssuerX500Principal().getName(), cert.getSubjectX500Principal().getName(),
				fingerprint, valid);
		// Only the verdict left after the callback counts, either way.
		if (!valid[0]) {
			throw new CertificateException("The certificate of the peer was refused.");
		}
	}

	/** Encrypts a record of the given content type (23, application data, is the one the JDK writes). */
	public void writeRecord(byte[] buffer, int offset, int length, int contentType) throws DnsException {
		wrap(ByteBuffer.wrap(buffer, offset, length));
	}

	public void feedInput(byte[] buffer, int offset, int length) throws DnsException {
		// New bytes go after any left from the last feed, so a record split across feeds joins up.
		ByteBuffer all = ByteBuffer.allocate(received.remaining() + length);
		all.put(received).put(buffer, offset, length).flip();
		received = all;
		pump();
	}

	/** Sends close_notify for a warning; a fatal alert also ends the engine. */
	public void sendAlert(Alert alert) throws DnsException {
		// After closeOutbound, the next wrap produces close_notify.
		engine.closeOutbound();
		wrap(ByteBuffer.allocate(0));
		if (alert.level == 2) {
			try {
				engine.closeInbound();
			} catch (SSLException e) {
				// the peer's close_notify did not come; the engine is closed anyway
			}
		}
	}

	private void wrap(ByteBuffer plain) throws DnsException {
		try {
			do {
				// One packet buffer per pass; a large input loops until all of it is wrapped.
				ByteBuffer out = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
				engine.wrap(plain, out);
				out.flip();
				if (out.hasRemaining()) {
					events.onApplicationData(out.array(), 0, out.limit());
				}
			} while (plain.hasRemaining());
		} catch (SSLException e) {
			throw alert(e);
		}
	}

	private DnsException alert(SSLException e) {
		// Every engine error is reported as a fatal alert, level 2, before it is thrown.
		events.onAlert(2, e.getMessage());
		return new DnsException(271, "TLS error: " + e.getMessage());
	}

	/** Runs the engine until it needs bytes from the peer. */
	private void pump() throws DnsException {
		try {
			while (true) {
				SSLEngineResult.HandshakeStatus hs = engine.getHandshakeStatus();
				if (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
					// Delegated tasks run on this thread until none is left.
					for (Runnable task; (task = engine.getDelegatedTask()) != null;) {
						task.run();
					}
				} else if (hs == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
					wrap(ByteBuffer.allocate(0));
				} else if (received.hasRemaining() && !engine.isInboundDone()) {
					// At least the session's application buffer size, so one record always fits.
					ByteBuffer plain = ByteBuffer.allocate(Math.max(bufferSize, engine.getSession().getApplicationBufferSize()));
					SSLEngineResult r = engine.unwrap(received, plain);
					plain.flip();
					if (plain.hasRemaining()) {
						events.onPlainData(plain.array(), 0, plain.limit());
					}
					if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
						events.onClose();
					}
					// Underflow: a partial record stays in received until more is fed.
					if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
						break;
					}
				} else {
					break;
				}
				if (!finished && engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
						&& engine.getSession().getProtocol().startsWith("TLS")) {
					finished = true;
					// onHandshakeFinished always comes before onProtocol.
					events.onHandshakeFinished();
					String protocol = engine.getApplicationProtocol();
					if (protocol != null && !protocol.isEmpty()) {
						events.onProtocol(protocol);
					}
				}
			}
		} catch (SSLException e) {
			throw alert(e);
		}
	}
}
