package ElteTo;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.EnumSet;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;

/**
 * An SSH command client: connects, runs one command line a call and gives its output; events go
 * to SshClientEvents.
 */
class SshExecClient extends SshClientBase {

	private final SshClientEvents events;

	SshExecClient(SshClientEvents events, Object owner) {
		super(owner, new Object());
		this.events = events;
	}

	/** Each command connects anew, so there is no connection to keep; false ends none. */
	public void setConnected(boolean connected) {
		set("Connected", connected);
	}

	public void setLocalPort(int port) {
		set("LocalPort", port);
	}

	/** 2 is password authentication, the one this client does. */
	public void setAuthMode(int mode) {
		set("AuthMode", mode);
	}

	@Override
	protected boolean onServerKey(PublicKey key, String fingerprint) {
		// Accepted unless a handler clears accept[0]; while initializing, no event fires and every
		// key passes this step.
		boolean[] accept = {true};
		if (!initializing) {
			// The fingerprint and the key algorithm travel in the parameters named user and
			// password.
			events.onServerAuthentication(key.getEncoded(), getSettings().get("Host"), fingerprint, key.getAlgorithm(), "", "", accept);
		}
		return accept[0];
	}

	@Override
	protected void onWelcome(String banner) {
		events.onLog(1, banner, "");
	}

	/** Runs the command line and returns its standard output; Name=Value sets a property instead. */
	public String execute(String commandLine) throws DnsException {
		if (isSetting(commandLine)) {
			return config(commandLine);
		}
		// Filled by connect once the client starts, so finally can stop it on any failure.
		SshClient[] client = new SshClient[1];
		// The channel closes before the session; the client itself stops in finally.
		try (ClientSession session = connect(client); ChannelExec channel = session.createExecChannel(commandLine)) {
			events.onConnected(0, "Connected to " + getSettings().get("Host"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setOut(out);
			channel.setErr(err);
			// The same command timeout bounds opening the channel and waiting for it to close.
			channel.open().verify(commandTimeout());
			channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), commandTimeout());
			if (err.size() > 0) {
				events.onStderr(err.toByteArray());
			}
			events.onStdout(out.toByteArray());
			events.onDisconnected(0, "exit-status " + channel.getExitStatus());
			// The events get the raw bytes; only the returned text is decoded, as UTF-8.
			return out.toString(java.nio.charset.StandardCharsets.UTF_8);
		} catch (DnsException e) {
			// A DnsException from connect keeps its own code, 1000 or 1001.
			events.onError(e.getCode(), e.getMessage());
			throw e;
		} catch (Exception e) {
			// Any other failure is reported and rethrown as 1002.
			events.onError(1002, String.valueOf(e.getMessage()));
			throw new DnsException(1002, "SSH command failed: " + e.getMessage());
		} finally {
			if (client[0] != null) {
				client[0].stop();
			}
		}
	}
}
