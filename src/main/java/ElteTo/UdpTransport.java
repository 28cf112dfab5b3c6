package ElteTo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Sends DNS queries as UDP datagrams to the component's server; a receiver thread hands each
 * datagram that comes back to the component's onResponse, each on a thread of its own so that
 * receiving goes on while an answer is handled.
 */
class UdpTransport implements Transport {

	private final HttpComponent component;
	private DatagramSocket socket;
	private int timeout;

	UdpTransport(Object listener, Object lock, HttpComponent component) {
		this.component = component;
	}

	/** The timeout in seconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public boolean isActive() {
		return socket != null && !socket.isClosed();
	}

	@Override
	public void setActive(boolean active) throws DnsException {
		if (!active) {
			abort();
			return;
		}
		if (isActive()) {
			return;
		}
		try {
			socket = new DatagramSocket();
		} catch (SocketException e) {
			// 301 and 302 are this transport's DnsException codes for opening and sending.
			throw new DnsException(301, "Could not open a UDP socket: " + e.getMessage());
		}
		// The receiver holds this socket, not the field, so it ends when this socket closes even
		// after a later setActive opens another.
		DatagramSocket s = socket;
		Thread receiver = new Thread(() -> receive(s), "UdpTransport receiver");
		receiver.setDaemon(true);
		receiver.start();
	}

	private void receive(DatagramSocket s) {
		// 65535 bytes holds any UDP datagram; the one buffer is reused for every receive.
		byte[] buf = new byte[65535];
		while (!s.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				// Closing the socket makes receive throw, which ends this thread.
				return;
			}
			// Copied because the next receive overwrites buf while the handler may still be
			// reading the answer.
			byte[] answer = java.util.Arrays.copyOf(buf, p.getLength());
			Thread handler = new Thread(() -> component.onResponse(answer, p.getAddress().getHostAddress(), p.getPort()), "UdpTransport answer");
			handler.setDaemon(true);
			handler.start();
		}
	}

	@Override
	public void sendQuery(byte[] message) throws DnsException {
		try {
			// The server address is resolved on each send; this throws if setActive(true) has not
			// opened a socket.
			socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(component.getServerAddress()), component.getPort()));
		} catch (IOException e) {
			throw new DnsException(302, "Could not send the query: " + e.getMessage());
		}
	}

	@Override
	public void flush() {
		component.waitForResponse();
	}

	@Override
	public void complete() {
	}

	@Override
	public void abort() {
		if (socket != null) {
			socket.close();
			// Clearing the field makes isActive false, so the next setActive(true) opens a fresh
			// socket.
			socket = null;
		}
	}
}
