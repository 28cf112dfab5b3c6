package ElteTo;

import java.io.ByteArrayOutputStream;

/**
 * A DNS connection over TCP: each message goes with a two-byte length in front (RFC 1035 4.2.2),
 * and each complete answer is handed to the resolver's onResponse.
 */
class DnsConnection extends StreamChannel {

	private final DnsResolver resolver;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private String serverAddress = "";
	private int port = 53;

	DnsConnection(Object lock, DnsResolver resolver) {
		super(resolver, lock);
		this.resolver = resolver;
	}

	public boolean isOpen() {
		return isConnected();
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** Opens the connection, or closes it when open is false. */
	public void connect(boolean open, boolean wait) throws DnsException {
		if (open) {
			connect(serverAddress, port);
		} else {
			reset();
		}
	}

	public void sendQuery(byte[] message) throws DnsException {
		byte[] framed = new byte[message.length + 2];
		// The length goes big-endian in two bytes, so it must fit in 16 bits.
		framed[0] = (byte) (message.length >> 8);
		framed[1] = (byte) message.length;
		System.arraycopy(message, 0, framed, 2, message.length);
		send(framed);
	}

	@Override
	public synchronized void receive(byte[] bytes, boolean ascii) {
		received.writeBytes(bytes);
		byte[] all = received.toByteArray();
		int pos = 0;
		// TCP can split or join messages. Bytes are gathered until a whole frame is in, and each
		// whole frame in one read is handed on.
		while (all.length - pos >= 2) {
			int len = (all[pos] & 0xff) << 8 | all[pos + 1] & 0xff;
			if (all.length - pos - 2 < len) {
				break;
			}
			byte[] message = java.util.Arrays.copyOfRange(all, pos + 2, pos + 2 + len);
			pos += 2 + len;
			resolver.onResponse(message, serverAddress, port);
		}
		received.reset();
		// A partial frame is kept for the next read.
		received.write(all, pos, all.length - pos);
	}

	/** Drops what is left of an earlier answer. */
	public synchronized void finishRequest() {
		// A partial frame left from one request must not prefix the next answer.
		received.reset();
	}

	public void finish() {
		reset();
	}

	/** A timed-out request leaves the connection closed. */
	public void onTimeout(int timeout) {
		reset();
	}

	/** Hands an error to the resolver; null reports nothing. */
	public void reportError(Exception error) {
		if (error != null) {
			resolver.reportError(error);
		}
	}
}
