/*
 * Runs one remote command per exec call over a fresh connection made by SshClientBase. It collects
 * the command's standard output and error in memory and reports them, the exit status, the host
 * key fingerprint and the banner to the SshListener. A Name=Value command only sets a property.
 */
package ElteTo;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.EnumSet;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;

/**
 * An SSH engine that runs one remote command a call and gives its output; events go to an
 * SshListener.
 */
class SshSession extends SshClientBase {

	private final SshListener events;

	SshSession(SshListener events, Object owner) {
		super(owner, new Object());
		this.events = events;
	}

	@Override
	protected boolean onServerKey(PublicKey key, String fingerprint) {
		// Every key is accepted after its fingerprint is reported, so only the strict known hosts
		// check in connect can refuse one.
		events.onHostKey(fingerprint);
		return true;
	}

	@Override
	protected void onWelcome(String banner) {
		events.onBanner(banner);
	}

	/** Runs the command and returns its standard output; Name=Value sets a property instead. */
	public String exec(String command) throws DnsException {
		if (isSetting(command)) {
			return config(command);
		}
		SshClient[] client = new SshClient[1];
		try (ClientSession session = connect(client); ChannelExec channel = session.createExecChannel(command)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			channel.setOut(out);
			channel.setErr(err);
			channel.open().verify(commandTimeout());
			// Waits until the channel closes or commandTimeout runs out, so both buffers are
			// complete before they are reported.
			channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), commandTimeout());
			if (err.size() > 0) {
				events.onBytes("stderr", err.toByteArray(), true);
			}
			events.onBytes("stdout", out.toByteArray(), false);
			events.onClose("exit-status " + channel.getExitStatus());
			return out.toString(java.nio.charset.StandardCharsets.UTF_8);
		} catch (DnsException e) {
			events.onError(e.getMessage());
			throw e;
		} catch (Exception e) {
			events.onError(String.valueOf(e.getMessage()));
			throw new DnsException(1002, "SSH command failed: " + e.getMessage());
		} finally {
			// The slot stays null only if connect failed before starting the client; otherwise the
			// client is stopped here, even after an error.
			if (client[0] != null) {
				client[0].stop();
			}
		}
	}
}
