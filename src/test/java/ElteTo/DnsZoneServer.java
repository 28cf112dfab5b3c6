/*
 * Records given as zone-file-like strings are parsed into dnsjava records. The constructor then
 * binds UDP and TCP to one loopback port and starts a daemon thread for each. Every transport goes
 * through `answer`, so UDP, TCP and HTTPS replies are built the same way. Tests read the query
 * counters and may set `truncateUdp` at any time, because the serving threads read them.
 * `startHttps` is optional and adds an HTTPS endpoint, and `close` shuts down every listener.
 */
package ElteTo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

/**
 * A DNS server for tests on 127.0.0.1: answers from its zone over UDP, TCP and DNS over HTTPS
 * (wire format by POST or GET, JSON by GET), built on dnsjava's message codec.
 */
class DnsZoneServer implements AutoCloseable {

	final List<Record> zone = new ArrayList<>();
	final AtomicInteger udpQueries = new AtomicInteger();
	final AtomicInteger tcpQueries = new AtomicInteger();
	volatile boolean truncateUdp;
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private HttpsServer https;

	DnsZoneServer(String... records) throws Exception {
		for (String r : records) {
			String[] p = r.split(" ", 3);
			// Splitting into at most three parts keeps spaces inside the rdata. Every record gets
			// class IN and TTL 300, which is the TTL the tests expect, and relative names are
			// completed with the root.
			zone.add(Record.fromString(Name.fromString(p[0], Name.root), Type.value(p[1]), 1, 300, p[2], Name.root));
		}
		// UDP and TCP on one port, as a DNS server has them
		DatagramSocket u = null;
		ServerSocket t = null;
		// A free UDP port is taken first, then TCP is tried on the same number. If that port is
		// taken, the UDP socket is closed and a new pair is tried. After 22 failed attempts, once
		// `tries` reaches 21, the bind error is rethrown.
		for (int tries = 0; t == null; tries++) {
			u = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			try {
				t = new ServerSocket(u.getLocalPort(), 5, InetAddress.getLoopbackAddress());
			} catch (java.io.IOException taken) {
				u.close();
				if (tries > 20) {
					throw taken;
				}
			}
		}
		udp = u;
		tcp = t;
		daemon(this::serveUdp);
		daemon(this::serveTcp);
	}

	/**
	 * Daemon threads keep the servers from holding the test JVM open.
	 */
	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	int udpPort() {
		return udp.getLocalPort();
	}

	/**
	 * The reply reuses the query ID and sets the response and authoritative flags. Records whose
	 * name and type both match become answers, and the class is not compared. A known name without
	 * the asked type gives an empty answer with no error. An unknown name gives NXDOMAIN with
	 * every SOA record in the authority section.
	 */
	Message answer(Message query) {
		Record q = query.getQuestion();
		Message m = new Message(query.getHeader().getID());
		m.getHeader().setFlag(Flags.QR);
		m.getHeader().setFlag(Flags.AA);
		m.addRecord(q, Section.QUESTION);
		boolean known = false;
		for (Record r : zone) {
			if (r.getName().equals(q.getName())) {
				known = true;
				if (r.getType() == q.getType()) {
					m.addRecord(r, Section.ANSWER);
				}
			}
		}
		if (!known) {
			m.getHeader().setRcode(Rcode.NXDOMAIN);
			zone.stream().filter(r -> r.getType() == Type.SOA).forEach(r -> m.addRecord(r, Section.AUTHORITY));
		}
		return m;
	}

	private void serveUdp() {
		// One 512-byte buffer is reused for every datagram. Each query is copied out at its
		// received length, and anything longer is cut off by `receive`.
		byte[] buf = new byte[512];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				udpQueries.incrementAndGet();
				Message query = new Message(java.util.Arrays.copyOf(buf, p.getLength()));
				Message m = answer(query);
				// The real answer is replaced by an empty reply that keeps only the question and
				// sets TC, which pushes the client to TCP.
				if (truncateUdp) {
					m = new Message(query.getHeader().getID());
					m.getHeader().setFlag(Flags.QR);
					m.getHeader().setFlag(Flags.TC);
					m.addRecord(query.getQuestion(), Section.QUESTION);
				}
				byte[] out = m.toWire();
				udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (Exception e) {
				// closed
			}
		}
	}

	private void serveTcp() {
		while (!tcp.isClosed()) {
			try {
				// Each connection gets its own daemon thread. Queries and answers are framed with
				// a two-byte length, and a connection can carry several queries until end of
				// stream ends the loop.
				Socket s = tcp.accept();
				daemon(() -> {
					try (s) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						DataOutputStream out = new DataOutputStream(s.getOutputStream());
						while (true) {
							byte[] q = new byte[in.readUnsignedShort()];
							in.readFully(q);
							tcpQueries.incrementAndGet();
							byte[] a = answer(new Message(q)).toWire();
							out.writeShort(a.length);
							out.write(a);
							out.flush();
						}
					} catch (Exception e) {
						// the client went away
					}
				});
			} catch (Exception e) {
				// closed
			}
		}
	}

	/** Starts DNS over HTTPS at /dns-query with a self-signed certificate for 127.0.0.1 made by keytool. */
	String startHttps() throws Exception {
		File dir = Files.createTempDirectory("doh").toFile();
		File store = new File(dir, "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
				"-alias", "doh", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
		// Draining the output before `waitFor` keeps keytool from blocking on a full pipe.
		keytool.getInputStream().readAllBytes();
		keytool.waitFor();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "secret".toCharArray());
		// A trust manager built from the same keystore makes the self-signed certificate trusted.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(ks);
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);
		// the client side trusts this certificate, as a host configures its trust store
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		// This replaces the JVM-wide default, so later default TLS connections in this JVM trust
		// only this certificate.
		SSLContext.setDefault(client);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(server));
		// POST carries a wire-format query, and a GET with dns= carries one in URL-safe Base64.
		// Any other GET is answered in JSON. A failure leaves an empty body, which is sent with
		// status 400. A GET with no query string also ends up there.
		https.createContext("/dns-query", ex -> {
			byte[] out;
			String type = "application/dns-message";
			String query = ex.getRequestURI().getRawQuery();
			try {
				if ("POST".equals(ex.getRequestMethod())) {
					out = answer(new Message(ex.getRequestBody().readAllBytes())).toWire();
				} else if (query.startsWith("dns=")) {
					out = answer(new Message(Base64.getUrlDecoder().decode(query.substring(4)))).toWire();
				} else {
					type = "application/dns-json";
					out = json(query).getBytes(StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				out = new byte[0];
			}
			ex.getResponseHeaders().add("Content-Type", type);
			ex.sendResponseHeaders(out.length == 0 ? 400 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		https.start();
		return "https://127.0.0.1:" + https.getAddress().getPort() + "/dns-query";
	}

	/**
	 * `name` and `type` come from the query string, with type defaulting to 1 (A). A missing name
	 * makes `Name.fromString` fail, which the caller turns into a 400. Only double quotes in rdata
	 * are escaped.
	 */
	private String json(String query) throws Exception {
		String name = null;
		int type = 1;
		for (String kv : query.split("&")) {
			String[] p = kv.split("=", 2);
			if (p[0].equals("name")) {
				name = URLDecoder.decode(p[1], StandardCharsets.UTF_8);
			} else if (p[0].equals("type")) {
				type = Integer.parseInt(p[1]);
			}
		}
		Message m = answer(Message.newQuery(Record.newRecord(Name.fromString(name, Name.root), type, 1)));
		StringBuilder sb = new StringBuilder("{\"Status\":" + m.getRcode() + ",\"TC\":false,\"RD\":true,\"Question\":[{\"name\":\""
				+ name + ".\",\"type\":" + type + "}],\"Answer\":[");
		append(sb, m.getSection(Section.ANSWER));
		sb.append("],\"Authority\":[");
		append(sb, m.getSection(Section.AUTHORITY));
		return sb.append("]}").toString();
	}

	private static void append(StringBuilder sb, List<Record> records) {
		for (int i = 0; i < records.size(); i++) {
			Record r = records.get(i);
			sb.append(i > 0 ? "," : "").append("{\"name\":\"").append(r.getName()).append("\",\"type\":").append(r.getType())
					.append(",\"TTL\":").append(r.getTTL()).append(",\"data\":\"").append(r.rdataToString().replace("\"", "\\\"")).append("\"}");
		}
	}

	@Override
	public void close() throws Exception {
		// `stop(0)` closes the HTTPS server without waiting for open exchanges.
		udp.close();
		tcp.close();
		if (https != null) {
			https.stop(0);
		}
	}
}
