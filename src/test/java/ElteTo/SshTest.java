/*
 * Tests the SSH and SFTP clients against one embedded Apache MINA SSHD server shared by all tests.
 * It listens on loopback at a free port, accepts a single user and password, runs commands as
 * local processes, serves SFTP from a folder under the temporary directory and sends a welcome
 * banner. Each client takes "Name=value" settings through the same call that runs commands, and
 * other strings then run as commands. A proxy recorder captures listener callbacks so tests can
 * check which fired.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against an Apache MINA SSHD server on 127.0.0.1 with password login, a shell and SFTP over a folder. */
class SshTest {

	/**
	 * Started once before all tests and stopped after them, so every test shares its port, host
	 * key and files.
	 */
	static SshServer server;
	@TempDir
	static Path folder;

	@BeforeAll
	static void start() throws Exception {
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; tests read it back with getPort.
		server.setPort(0);
		// The host key is generated and stored in the temporary folder.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(folder.resolve("host.ser")));
		server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
		// Commands such as echo run as processes on the machine running the tests.
		server.setCommandFactory(new ProcessShellCommandFactory());
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		Files.createDirectories(folder.resolve("root"));
		// SFTP paths resolve under root, so up.txt lands in folder/root/up.txt.
		server.setFileSystemFactory(new VirtualFileSystemFactory(folder.resolve("root")));
		CoreModuleProperties.WELCOME_BANNER.set(server, "Welcome to the test server");
		server.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/** A listener of the interface type that records the name of each call and its first argument. */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type, List<String> calls) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
			// Byte-array arguments are decoded as UTF-8 and array arguments joined with commas;
			// calls without arguments record null.
			Object first = args == null ? null : args[0] instanceof byte[] ? new String((byte[]) args[0], StandardCharsets.UTF_8) : args[0];
			calls.add(method.getName() + " " + (first instanceof Object[] ? String.join(",", (String[]) first) : first));
			return null;
		});
	}

	static String[] login(int port) {
		return new String[] {"Host=127.0.0.1", "Port=" + port, "User=alice", "Password=secret"};
	}

	@Test
	void runsACommandWithBothClients() {
		List<String> calls = new ArrayList<>();
		SshClient client = new SshClient(recorder(SshListener.class, calls));
		for (String setting : login(server.getPort())) {
			// Settings are passed one at a time before any command, and their results are ignored.
			client.exec(setting);
		}
		// Output comes back with echo's trailing newline.
		assertEquals("hello\n", client.exec("echo hello"));
		assertTrue(calls.contains("onBanner Welcome to the test server"), calls.toString());
		assertTrue(calls.stream().anyMatch(c -> c.startsWith("onHostKey SHA256:")), calls.toString());
		assertTrue(calls.contains("onBytes stdout"));
		// The changed password takes effect on the next command, whose failure carries this code
		// in its DnsException cause.
		client.exec("Password=wrong");
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> client.exec("echo hello"));
		assertEquals(1001, ((DnsException) e.getCause()).getCode());

		List<String> events = new ArrayList<>();
		SshClient2 second = new SshClient2(recorder(SshClientEvents.class, events));
		for (String setting : login(server.getPort())) {
			second.runCommand(setting);
		}
		assertEquals("two\n", second.runCommand("echo two"));
		assertTrue(events.contains("onStdout two\n"), events.toString());
		assertTrue(events.stream().anyMatch(c -> c.startsWith("onServerAuthentication")));
		// Port 1 points away from the server, so the next command fails.
		second.runCommand("Port=1");
		assertThrows(EngineRuntimeException.class, () -> second.runCommand("true"));
	}

	@Test
	void sftpListsPutsAndGets() throws Exception {
		List<String> calls = new ArrayList<>();
		SftpClient sftp = new SftpClient(recorder(SftpListener.class, calls));
		for (String setting : login(server.getPort())) {
			sftp.exec(setting);
		}
		// Host key checking is off for the transfers and switched on at the end, after which
		// listing fails.
		sftp.exec("StrictHostKey=false");
		Path local = folder.resolve("local.txt");
		Files.writeString(local, "file body");
		// put returns empty text and the file appears under the server root.
		assertEquals("", sftp.exec("put " + local + " up.txt"));
		assertEquals("file body", Files.readString(folder.resolve("root/up.txt")));
		assertEquals("up.txt", sftp.exec("ls ."));
		assertTrue(calls.contains("addRowData up.txt"));
		assertTrue(calls.contains("addNames up.txt"));
		// Listing reports the name through addRowData and addNames and ends with onList 0.
		assertTrue(calls.contains("onList 0"));
		Path back = folder.resolve("back.txt");
		sftp.exec("get up.txt " + back);
		assertEquals("file body", Files.readString(back));
		assertTrue(calls.contains("addBlock file body"));
		sftp.exec("StrictHostKey=true");
		assertThrows(EngineRuntimeException.class, () -> sftp.exec("ls ."));
	}

	@Test
	void requestFormatsBuildMessagesAndText() {
		SshPacket request = SshRequestFormats.newMessage((byte) 98);
		assertArrayEquals(new byte[] {98}, request.getBytes());
		// é takes two bytes in UTF-8, so five characters give six bytes and decode back unchanged.
		byte[] bytes = SshRequestFormats.stringToBytes("héllo");
		assertEquals(6, bytes.length);
		assertEquals("héllo", SshRequestFormats.bytesToString(bytes));
	}
}
