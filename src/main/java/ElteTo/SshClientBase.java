/*
 * Keeps SSH settings as text in the inherited settings map and, on each connect call, turns them
 * into a started Apache MINA SSHD client and a logged-in session. The setters write named entries.
 * connect reads them back, applies any algorithm lists, and checks the host key through the
 * subclass's onServerKey and then the known hosts choice. It answers interactive prompts with the
 * password and reports the banner through onWelcome. The caller passes a one-slot array and stops
 * the client left in it once the session is done.
 */
package ElteTo;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Map;
import org.apache.sshd.client.ClientBuilder;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.keyverifier.KnownHostsServerKeyVerifier;
import org.apache.sshd.client.keyverifier.ServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;

/**
 * The settings and the connection of an SSH engine, over Apache MINA SSHD. Settings are
 * component properties (Host, Port, User, Password, ...); a command of the form Name=Value sets
 * one. The engine logs in with the password and reports the server's key and banner.
 */
abstract class SshClientBase extends HttpComponent {

	/** True while the owner applies the defaults. */
	public boolean initializing;

	SshClientBase(Object owner, Object lock) {
		super(owner, lock);
	}

	/**
	 * Each value is kept as text: setPort(2222) stores "2222", setStrictHostKey(true) stores
	 * "true", and a null host becomes the text "null".
	 */
	protected void set(String name, Object value) {
		getSettings().put(name, String.valueOf(value));
	}

	/**
	 * An unset name reads as an empty string, which connect takes to mean the library's default
	 * algorithms.
	 */
	private String get(String name) {
		return getSettings().getOrDefault(name, "");
	}

	public void setHost(String host) {
		set("Host", host);
	}

	public void setPort(int port) {
		set("Port", port);
	}

	public void setUsername(String user) {
		set("User", user);
	}

	public void setPassword(String password) {
		set("Password", password);
	}

	public void setCompressionAlgorithms(String names) {
		set("CompressionAlgorithms", names);
	}

	public void setEncryptionAlgorithms(String names) {
		set("EncryptionAlgorithms", names);
	}

	public void setMacs(String names) {
		set("MacAlgorithms", names);
	}

	public void setKeyExchange(String names) {
		set("KexAlgorithms", names);
	}

	/** Whether the server's key must be in the known hosts file. */
	public void setStrictHostKey(boolean strict) {
		set("StrictHostKey", strict);
	}

	public void setKnownHosts(String path) {
		set("KnownHosts", path);
	}

	public void setConnectTimeout(int seconds) {
		set("ConnectTimeout", seconds);
	}

	public void setUseAgent(boolean useAgent) {
		set("UseAgent", useAgent);
	}

	public void setLogLevel(int level) {
		// Unlike the other setters, this goes to the inherited logLevel field, not to the settings
		// map.
		logLevel = level;
	}

	/** Whether the command sets a property (Name=Value) rather than running. */
	protected boolean isSetting(String command) {
		// The name must start with a letter and hold only letters or digits before the =:
		// "Port=2222" matches, while "ls -l" and "my var=1" do not.
		return command.matches("[A-Za-z][A-Za-z0-9]*=.*");
	}

	/** Called with the server's key before it is accepted; false rejects it. */
	protected abstract boolean onServerKey(PublicKey key, String fingerprint);

	protected abstract void onWelcome(String banner);

	/** Starts a client with the settings and logs in. */
	protected ClientSession connect(SshClient[] started) throws DnsException {
		Map<String, String> s = getSettings();
		SshClient client = SshClient.setUpDefaultClient();
		// Each list replaces the client's defaults only when it is set; names the library does not
		// recognise are left out of the parsed factories.
		if (!get("EncryptionAlgorithms").isEmpty()) {
			client.setCipherFactories(new ArrayList<>(BuiltinCiphers.parseCiphersList(get("EncryptionAlgorithms")).getParsedFactories()));
		}
		if (!get("CompressionAlgorithms").isEmpty()) {
			client.setCompressionFactories(new ArrayList<>(BuiltinCompressions.parseCompressionsList(get("CompressionAlgorithms")).getParsedFactories()));
		}
		if (!get("MacAlgorithms").isEmpty()) {
			client.setMacFactories(new ArrayList<>(BuiltinMacs.parseMacsList(get("MacAlgorithms")).getParsedFactories()));
		}
		if (!get("KexAlgorithms").isEmpty()) {
			client.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
					BuiltinDHFactories.parseDHFactoriesList(get("KexAlgorithms")).getParsedFactories(), ClientBuilder.DH2KEX));
		}
		// With strict checking, the fallback verifier answers false, so a key the known hosts file
		// does not hold is refused; otherwise every key passes this stage.
		ServerKeyVerifier known = PlatformInfo.toBoolean(s.get("StrictHostKey"), false)
				? new KnownHostsServerKeyVerifier((session, address, key) -> false, Paths.get(get("KnownHosts")))
				: AcceptAllServerKeyVerifier.INSTANCE;
		// The subclass is asked first, and && skips the known hosts check once onServerKey has
		// refused.
		client.setServerKeyVerifier((ClientSession session, SocketAddress address, PublicKey key) ->
				onServerKey(key, KeyUtils.getFingerPrint(key)) && known.verifyServerKey(session, address, key));
		client.setUserInteraction(new UserInteraction() {
			@Override
			public void welcome(ClientSession session, String banner, String lang) {
				onWelcome(banner);
			}

			@Override
			public String[] interactive(ClientSession session, String name, String instruction, String lang, String[] prompt, boolean[] echo) {
				// One answer, the password, whatever prompts the server sends.
				return new String[] {get("Password")};
			}

			@Override
			public String getUpdatedPassword(ClientSession session, String prompt, String lang) {
				return null;
			}
		});
		client.start();
		// Stored before the connect attempt so that the caller's cleanup can stop the client
		// whatever happens next.
		started[0] = client;
		// Seconds become milliseconds: no ConnectTimeout gives 60000 and "10" gives 10000. The
		// same wait bounds both the connect and the login. A value that is not a whole number
		// throws NumberFormatException, which the IOException catch does not take.
		long wait = 1000L * (s.containsKey("ConnectTimeout") ? Integer.parseInt(get("ConnectTimeout")) : 60);
		try {
			ClientSession session = client.connect(get("User"), get("Host"),
					s.containsKey("Port") ? Integer.parseInt(get("Port")) : 22).verify(wait).getSession();
			session.addPasswordIdentity(get("Password"));
			session.auth().verify(wait);
			return session;
		} catch (IOException e) {
			client.stop();
			// A message containing "uth", as an authentication failure's would, gives 1001; any
			// other I/O failure gives 1000.
			throw new DnsException(e.getMessage() != null && e.getMessage().contains("uth") ? 1001 : 1000,
					"SSH connection to " + get("Host") + " failed: " + e.getMessage());
		}
	}

	/** The timeout of a command in milliseconds; 0 waits without limit. */
	protected long commandTimeout() {
		// getTimeout is in seconds, so 30 gives 30000, and 0 or less gives Long.MAX_VALUE.
		return getTimeout() > 0 ? getTimeout() * 1000L : Long.MAX_VALUE;
	}
}
