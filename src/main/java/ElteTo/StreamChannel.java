package ElteTo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A component over one TCP connection: a reader thread hands what arrives to receive and then
 * onTransfer; send writes to the peer.
 */
class StreamChannel extends HttpComponent {

	private Socket socket;
	private volatile boolean connecting;
	private volatile boolean receiving = true;
	private int written;

	StreamChannel(Object owner, Object lock) {
		super(owner, lock);
	}

	public void connect(String host, int port) throws DnsException {
		try {
			// Connecting is true only during the blocking connect; finally clears it on failure
			// too.
			connecting = true;
			socket = new Socket();
			// getTimeout is in seconds; 0 is Socket's infinite connect timeout.
			socket.connect(new InetSocketAddress(host, port), getTimeout() * 1000);
		} catch (IOException e) {
			throw new DnsException(301, "Could not connect to " + host + ":" + port + ": " + e.getMessage());
		} finally {
			connecting = false;
		}
		// The reader starts only after a successful connect; as a daemon it does not keep the JVM
		// alive.
		Thread reader = new Thread(this::readLoop, "StreamChannel reader");
		reader.setDaemon(true);
		reader.start();
	}

	private void readLoop() {
		byte[] buf = new byte[65536];
		try {
			InputStream in = socket.getInputStream();
			while (true) {
				synchronized (this) {
					// While receiving is false the reader waits, waking every 20 ms or on
					// notifyAll from setReceiving; data stays in the socket meanwhile.
					while (!receiving) {
						wait(20);
					}
				}
				// Blocks until data, end of stream (-1) or an error.
				int n = in.read(buf);
				if (n < 0) {
					break;
				}
				// A copy of exactly n bytes, since buf is reused on the next read.
				receive(java.util.Arrays.copyOf(buf, n), false);
				onTransfer(n);
			}
		} catch (Exception e) {
			// the connection ended
		}
		// End of stream or any failure, one from receive or onTransfer included, closes the
		// socket.
		reset();
	}

	/** Called with each piece of data that arrives. */
	public void receive(byte[] bytes, boolean ascii) {
	}

	/** Called after data has arrived. */
	void onTransfer(int size) throws DnsException {
	}

	public boolean isConnected() {
		// One read of the field serves all three checks.
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isReceiving() {
		return receiving;
	}

	public synchronized void setReceiving(boolean receiving) {
		this.receiving = receiving;
		// Wakes the reader at once instead of after its 20 ms wait.
		notifyAll();
	}

	/** Writes all the data; getWrittenCount tells how much the last send wrote. */
	public void send(byte[] data) throws DnsException {
		try {
			socket.getOutputStream().write(data);
			// Set only after write returns, so a failed send leaves the previous count.
			written = data.length;
		} catch (IOException e) {
			throw new DnsException(302, "Could not send: " + e.getMessage());
		}
	}

	public int getWrittenCount() {
		return written;
	}

	/** Closes the connection. */
	public void reset() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		// Receiving is on again after a close.
		receiving = true;
	}
}
