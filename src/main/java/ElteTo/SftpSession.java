/*
 * Runs one sftp-style command per exec call over a fresh SSH session: Name=Value text goes to
 * config; otherwise a client and session are opened, an SFTP client is made on them, ls, get or
 * put runs and reports to the listener, and everything is closed. The setters store properties
 * through set.
 */
package ElteTo;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.sftp.client.SftpClientFactory;

/**
 * An SFTP engine over Apache MINA SSHD. Its commands are those of an sftp prompt: "ls [dir]",
 * "get remote local", "put local remote"; Name=Value sets a property. Listed entries go to the
 * listener as row data, then names and a list; read data goes as blocks.
 */
class SftpSession extends SshClientBase {

	private final SftpListener events;

	SftpSession(SftpListener events, Object owner) {
		super(owner, new Object());
		this.events = events;
	}

	public void setVersion(int version) {
		set("Version", version);
	}

	public void setAgentForwarding(boolean forward) {
		set("AgentForwarding", forward);
	}

	public void setPassphrase(String passphrase) {
		set("Passphrase", passphrase);
	}

	@Override
	protected boolean onServerKey(PublicKey key, String fingerprint) {
		return true;
	}

	@Override
	protected void onWelcome(String banner) {
	}

	public String exec(String command) throws DnsException {
		if (isSetting(command)) {
			return config(command);
		}
		// Words are split on runs of whitespace; a get or put without both paths fails on indexing
		// and is reported as error 1002.
		String[] words = command.trim().split("\\s+");
		// One-slot holder that connect fills, so finally can stop the client even when opening the
		// session or SFTP client fails.
		SshClient[] client = new SshClient[1];
		try (ClientSession session = connect(client);
				org.apache.sshd.sftp.client.SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
			switch (words[0]) {
			case "ls":
				List<String> names = new ArrayList<>();
				// The directory defaults to the current one; . and .. are skipped, so they reach
				// neither the listener nor the returned text.
				for (org.apache.sshd.sftp.client.SftpClient.DirEntry e : sftp.readDir(words.length > 1 ? words[1] : ".")) {
					if (e.getFilename().equals(".") || e.getFilename().equals("..")) {
						continue;
					}
					names.add(e.getFilename());
					events.addRowData(e.getFilename(), e.getAttributes().getPermissions(), (int) e.getAttributes().getSize(),
							e.getLongFilename(), new boolean[] {e.getAttributes().isDirectory()});
				}
				String[] list = names.toArray(new String[0]);
				// Every name is flagged false; the listing then goes to onList with id 0 and is
				// returned one name per line.
				events.addNames(list, new boolean[list.length]);
				events.onList(0, list);
				return String.join("\n", list);
			case "get":
				try (InputStream in = sftp.read(words[1]); OutputStream out = Files.newOutputStream(Paths.get(words[2]))) {
					byte[] buf = new byte[32768];
					long offset = 0;
					for (int n; (n = in.read(buf)) > 0; offset += n) {
						out.write(buf, 0, n);
						// Each block is copied because buf is reused; offset is the block's start,
						// so a second full read reports offset 32768.
						events.addBlock(java.util.Arrays.copyOf(buf, n), words[1], offset, n);
					}
					// After the loop offset is the total number of bytes copied.
					events.addCount((int) offset);
				}
				return "";
			case "put":
				try (OutputStream out = sftp.write(words[2])) {
					long size = Files.copy(Paths.get(words[1]), out);
					events.addCount((int) size);
				}
				return "";
			default:
				throw new DnsException(1003, "Unknown SFTP command: " + words[0]);
			}
		} catch (DnsException e) {
			// Rethrown as it is so the unknown-command error keeps code 1003 instead of being
			// wrapped as 1002.
			throw e;
		} catch (Exception e) {
			throw new DnsException(1002, "SFTP command failed: " + e.getMessage());
		} finally {
			if (client[0] != null) {
				client[0].stop();
			}
		}
	}
}
