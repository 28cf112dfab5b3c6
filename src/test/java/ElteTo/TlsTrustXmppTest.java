/*
 * Drives a TLS client wrapper in memory against a JDK SSLEngine server, checks a trust context
 * subclass that XORs blocks, and sends an XMPP message between two accounts on a server that
 * prosody() starts. Client bytes reach the TLS server through a queue filled by the listener's
 * onApplicationData callback, while serve hands the server's output straight back through
 * feedInput.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TlsTrustXmppTest {

	@TempDir
	Path dir;

	/** A JDK SSLEngine server with a key made by keytool, offering ALPN "h2". */
	SSLEngine serverEngine() throws Exception {
		// keytool writes a self-signed EC key pair into a PKCS12 file in the temporary directory;
		// reading its output to the end keeps the child from blocking on a full pipe.
		File store = dir.resolve("server.p12").toFile();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
				"-alias", "tls", "-dname", "CN=peer", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "secret").redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		keytool.waitFor();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		SSLEngine server = context.createSSLEngine();
		server.setUseClientMode(false);
		// The server answers an ALPN offer that contains h2 with h2, which the onProtocol h2 check
		// in the test depends on.
		server.setHandshakeApplicationProtocolSelector((engine, offered) -> offered.contains("h2") ? "h2" : null);
		return server;
	}

	/** Feeds the server what the client sent and hands the server's answer back to the client. */
	static void serve(SSLEngine server, ByteBuffer fromClient, TlsEngineWrapper client, StringBuilder serverGot) throws Exception {
		ByteBuffer plain = ByteBuffer.allocate(65536);
		while (true) {
			SSLEngineResult.HandshakeStatus hs = server.getHandshakeStatus();
			// Each pass does one step: run a delegated task, send handshake output to the client,
			// or unwrap client bytes; it stops once the server needs input that is not there.
			if (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
				server.getDelegatedTask().run();
			} else if (hs == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
				ByteBuffer out = ByteBuffer.allocate(65536);
				// Wrapping an empty buffer makes the server emit its pending handshake records;
				// feeding them straight to the client lets it answer into toServer, which the
				// caller drains in the next round.
				server.wrap(ByteBuffer.allocate(0), out);
				out.flip();
				client.feedInput(out.array(), 0, out.limit());
			} else if (fromClient.hasRemaining()) {
				SSLEngineResult r = server.unwrap(fromClient, plain);
				// UNDERFLOW leaves part of a record unread and CLOSED means inbound is closed;
				// either way this call ends.
				if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW || r.getStatus() == SSLEngineResult.Status.CLOSED) {
					break;
				}
			} else {
				break;
			}
		}
		plain.flip();
		serverGot.append(StandardCharsets.UTF_8.decode(plain));
	}

	@Test
	void tlsClientHandshakesWritesAndReadsInMemory() throws Exception {
		SSLEngine server = serverEngine();
		List<String> events = new ArrayList<>();
		LinkedBlockingQueue<byte[]> toServer = new LinkedBlockingQueue<>();
		// The listener is a dynamic proxy that dispatches on method name: onApplicationData copies
		// the given slice of outgoing bytes into toServer, onPlainData logs decoded text, and
		// other callbacks log their name and first argument.
		TlsEngineCallbacks listener = (TlsEngineCallbacks) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {TlsEngineCallbacks.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "onApplicationData":
						toServer.add(java.util.Arrays.copyOfRange((byte[]) args[0], (int) args[1], (int) args[1] + (int) args[2]));
						break;
					case "onPlainData":
						events.add("plain " + new String((byte[]) args[0], (int) args[1], (int) args[2], StandardCharsets.UTF_8));
						break;
					case "onCertificate":
						// The event shows the flag as it arrived, then the flag is set to true;
						// the later checks expect the handshake to finish after that.
						events.add("certificate " + args[2] + " trusted " + ((boolean[]) args[4])[0]);
						((boolean[]) args[4])[0] = true;
						break;
					default:
						// Callbacks without arguments, such as onHandshakeFinished and onClose,
						// are logged by bare name, which the contains checks rely on.
						events.add(method.getName() + (args == null ? "" : " " + args[0]));
					}
					return null;
				});
		TlsEngineWrapper client = new TlsEngineWrapper(listener);
		// Before the handshake the call returns an empty string; the h2 chosen by the server is
		// read back after it.
		assertEquals("", client.getSelectedProtocol("h2,http/1.1"));
		client.beginHandshake();
		StringBuilder serverGot = new StringBuilder();
		// Each round drains all queued client bytes into one buffer and lets the server answer;
		// ten rounds bound the loop if the handshake stalls.
		for (int round = 0; round < 10 && !events.contains("onHandshakeFinished"); round++) {
			ByteBuffer pending = ByteBuffer.allocate(1 << 16);
			for (byte[] b; (b = toServer.poll()) != null;) {
				pending.put(b);
			}
			pending.flip();
			serve(server, pending, client, serverGot);
		}
		assertTrue(events.contains("certificate CN=peer trusted false"), events.toString());
		assertTrue(events.contains("onProtocol h2"), events.toString());
		assertEquals("h2", client.getSelectedProtocol(""));

		byte[] hello = "hello server".getBytes(StandardCharsets.UTF_8);
		client.writeRecord(hello, 0, hello.length, 23);
		ByteBuffer records = ByteBuffer.allocate(1 << 16);
		for (byte[] b; (b = toServer.poll()) != null;) {
			records.put(b);
		}
		records.flip();
		serve(server, records, client, serverGot);
		assertEquals("hello server", serverGot.toString());

		ByteBuffer reply = ByteBuffer.allocate(1 << 16);
		// The reply and the server's close_notify share one buffer, so a single feedInput has to
		// produce both the plain text and onClose.
		server.wrap(ByteBuffer.wrap("hello client".getBytes(StandardCharsets.UTF_8)), reply);
		server.closeOutbound();
		server.wrap(ByteBuffer.allocate(0), reply);
		reply.flip();
		client.feedInput(reply.array(), 0, reply.limit());
		assertTrue(events.contains("plain hello client"), events.toString());
		assertTrue(events.contains("onClose"), events.toString());

		TlsEngineWrapper refusing = new TlsEngineWrapper(null);
		refusing.beginHandshake();
		// a fatal handshake_failure alert from the peer ends the engine
		assertThrows(EngineRuntimeException.class, () -> refusing.feedInput(new byte[] {21, 3, 3, 0, 2, 2, 40}, 0, 7));
	}

	/** A trust context that XORs blocks with the key it is initialized with. */
	static class XorContext extends AbstractTrustContext {
		XorContext(ObjectRef object) {
			super(object, "source", null);
		}

		@Override
		protected ItemRecord createState(TrustSettings context) {
			// The state record takes the key length, and the trust test sees getCurrentIndex
			// report 3 after initializing with a three-byte key.
			return createRecord(context.key.length);
		}

		@Override
		protected BlockResult encryptWith(DataBlock block, ItemRecord mode) {
			// XORs each byte with the key byte at i modulo the key length, on a copy of the block;
			// with key {1, 2, 3}, byte 't' (116) becomes 117.
			byte[] out = block.data.clone();
			for (int i = 0; i < out.length; i++) {
				out[i] ^= getContext().key[i % getContext().key.length];
			}
			return new BlockResult(out);
		}

		@Override
		protected BlockResult decryptWith(DataBlock block, ItemRecord mode) {
			// XOR undoes itself, so decrypting repeats encryption: 117 ^ 1 is 116 again.
			return encryptWith(block, mode);
		}
	}

	@Test
	void trustContextRunsItsEntriesAndBlocks() throws Exception {
		XorContext context = new XorContext(new ObjectRef(new ObjectType("document"), "/docs/a", null));
		assertEquals(-1, context.getCurrentIndex());
		assertTrue(context.isReady());
		boolean[] ready = {false};
		TrustEntry first = () -> ready[0];
		TrustEntry second = () -> true;
		// A null old entry makes replaceEntry add one; readiness then follows the entry, which
		// answers false while ready[0] stays false.
		context.replaceEntry(null, first);
		assertFalse(context.isReady());
		context.replaceEntry(first, second);
		assertTrue(context.isReady());
		assertEquals(1, context.getEntries().size());

		context.initialize(new TrustSettings(new byte[] {1, 2, 3}));
		assertEquals(3, context.getCurrentIndex());
		BlockResult sealed = context.encrypt(new DataBlock("text".getBytes()));
		assertEquals("text", new String(context.decrypt(new DataBlock(sealed.data)).data));
		// getRecord makes a record for index 5 named after the object's path and moves the current
		// index to 5.
		ItemRecord record = context.getRecord(5, 0);
		assertEquals(5, record.getIndex());
		assertEquals("/docs/a", record.getColumnName());
		assertEquals(5, context.getCurrentIndex());
	}

	/** Starts Debian's prosody on a free port of 127.0.0.1 with the accounts alice and bob. */
	Process prosody(int port) throws Exception {
		// The configuration comes from the test resources; both accounts get the same password,
		// and each registration is drained and given 30 seconds.
		Path config = dir.resolve("prosody.cfg.lua");
		Files.copy(getClass().getResourceAsStream("/xmpp/prosody.cfg.lua"), config);
		for (String user : new String[] {"alice", "bob"}) {
			ProcessBuilder register = new ProcessBuilder("prosodyctl", "--config", config.toString(), "register", user, "localhost", "secret");
			register.environment().put("PROSODY_DIR", dir.toString());
			Process p = register.redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		}
		ProcessBuilder start = new ProcessBuilder("prosody", "--config", config.toString(), "-F").redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.log").toFile());
		start.environment().put("PROSODY_DIR", dir.toString());
		start.environment().put("PROSODY_PORT", "" + port);
		Process server = start.start();
		// Polls up to 100 times at 100 ms, about ten seconds, for a TCP connect; the probe socket
		// closes before the process is returned.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return server;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		server.destroy();
		throw new AssertionError("prosody did not start");
	}

	static XmppAgent agent(String user, int port, List<String> events) {
		// The proxy listener logs messages as sender@domain: body from arguments 1, 2 and 7,
		// presence as arguments 0 and 3, and other events by name.
		XmppEvents listener = (XmppEvents) java.lang.reflect.Proxy.newProxyInstance(XmppEvents.class.getClassLoader(),
				new Class[] {XmppEvents.class}, (proxy, method, args) -> {
					if (method.getName().equals("onMessage")) {
						events.add("message from " + args[1] + "@" + args[2] + ": " + args[7]);
					} else if (method.getName().equals("onPresence")) {
						events.add("presence of " + args[0] + " " + args[3]);
					} else {
						events.add(method.getName());
					}
					return null;
				});
		XmppAgent agent = new XmppAgent(listener);
		// A Name=value string given to getProperty sets that property; a bare name, as with
		// Connected below, reads it back.
		for (String setting : new String[] {"User=" + user, "Password=secret", "ServerDomain=localhost", "ImServer=127.0.0.1",
				"ImPort=" + port}) {
			agent.getProperty(setting);
		}
		return agent;
	}

	@Test
	void xmppMessageGoesFromOneAccountToTheOther() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, released when the socket closes so the XMPP
		// server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process server = prosody(port);
		try {
			List<String> bobEvents = Collections.synchronizedList(new ArrayList<>());
			XmppAgent bob = agent("bob", port, bobEvents);
			bob.getProperty("Connected=true");
			assertEquals("true", bob.getProperty("Connected"));
			XmppAgent alice = agent("alice", port, new ArrayList<>());
			alice.sendXml("<presence to='bob@localhost'/>");
			alice.sendStanza(0, "message", null, "x");
			alice.sendXml("<message to='bob@localhost' type='chat' id='m1'><body>hello bob</body></message>");
			for (int i = 0; i < 100 && !bobEvents.contains("message from alice@localhost: hello bob"); i++) {
				Thread.sleep(50);
			}
			assertTrue(bobEvents.contains("message from alice@localhost: hello bob"), bobEvents.toString());
			assertTrue(bobEvents.contains("presence of alice 1"), bobEvents.toString());
			assertTrue(bobEvents.contains("onConnected"));
			XmppAgent wrong = agent("bob", port, new ArrayList<>());
			wrong.getProperty("Password=bad");
			assertThrows(EngineRuntimeException.class, () -> wrong.getProperty("Connected=true"));
			bob.getProperty("Connected=false");
		} finally {
			server.destroy();
			server.waitFor(10, TimeUnit.SECONDS);
		}
	}
}
