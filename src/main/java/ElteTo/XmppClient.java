/*
 * Logs in to an XMPP server through Smack with settings kept as strings in the component's
 * settings map, and forwards incoming messages, presence and IQ stanzas to an XmppEvents handler.
 * The setters only record settings; connect reads them when it builds a connection, which happens
 * when Connected is set true or before send. connection holds the logged-in session and is null
 * before login, after logout and after a failed login.
 */
package ElteTo;

import java.util.Map;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Nonza;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * An XMPP client over Smack. Its settings are component properties (User, Password, ImServer,
 * ImPort, ServerDomain, Resource, SslStartMode: 3 is no TLS, 2 TLS required, else TLS if offered);
 * setting Connected=true logs in, and sending logs in first. Messages, presence and IQs that
 * arrive go to the events.
 */
class XmppClient extends HttpComponent {

	/** True while the owner applies the defaults. */
	public boolean initializing;
	private final XmppEvents events;
	private XMPPTCPConnection connection;

	XmppClient(XmppEvents events, Object owner) {
		super(owner, new Object());
		this.events = events;
	}

	/**
	 * Stores every value as text, so setImPort(5223) stores "5223".
	 */
	private void set(String name, Object value) {
		getSettings().put(name, String.valueOf(value));
	}

	/**
	 * An absent setting reads as "", which is why connect tests with isEmpty.
	 */
	private String get(String name) {
		return getSettings().getOrDefault(name, "");
	}

	public void setFirewallAutoDetect(boolean detect) {
		set("FirewallAutoDetect", detect);
	}

	public void setAuthDomain(String domain) {
		set("AuthDomain", domain);
	}

	public void setAuthMethods(String methods) {
		set("AuthMethods", methods);
	}

	public void setImPort(int port) {
		set("ImPort", port);
	}

	public void setFirewallHost(String host) {
		set("FirewallHost", host);
	}

	public void setFirewallUser(String user) {
		set("FirewallUser", user);
	}

	public void setFirewallPassword(String password) {
		set("FirewallPassword", password);
	}

	public void setFirewallType(int type) {
		set("FirewallType", type);
	}

	public void setImServer(String server) {
		set("ImServer", server);
	}

	public void setLocalHost(String host) {
		set("LocalHost", host);
	}

	public void setResource(String resource) {
		set("Resource", resource);
	}

	public void setPassword(String password) {
		set("Password", password);
	}

	public void setSslStartMode(int mode) {
		set("SslStartMode", mode);
	}

	public void setServerDomain(String domain) {
		set("ServerDomain", domain);
	}

	public void setUser(String user) {
		set("User", user);
	}

	/** "Name=Value" sets a setting, "Name" reads it; Connected=true logs in, Connected=false logs out. */
	public String getProperty(String property) throws DnsException {
		return config(property);
	}

	@Override
	protected String getProperty(PropertyRequest request) throws DnsException {
		if (request.isNamed("Connected")) {
			if (request.isGet()) {
				// Reads back "true" only while a connection exists and is authenticated.
				return "" + (connection != null && connection.isAuthenticated());
			}
			if (request.getBoolean()) {
				connect();
			} else if (connection != null) {
				connection.disconnect();
				connection = null;
				events.onDisconnected(0, "Disconnected");
			}
			return "";
		}
		return super.getProperty(request);
	}

	private void connect() throws DnsException {
		// Once logged in, a repeated Connected=true and every send reuse the session.
		if (connection != null && connection.isAuthenticated()) {
			return;
		}
		Map<String, String> s = getSettings();
		String user = get("User");
		// ServerDomain wins, else the part of User after @, else ImServer. For User "u@d" with
		// neither set, the domain is "d", the login name "u", and with ImServer empty the host is
		// "d" too.
		String domain = !get("ServerDomain").isEmpty() ? get("ServerDomain")
				: user.contains("@") ? user.substring(user.indexOf('@') + 1) : get("ImServer");
		try {
			// The port is 5222 unless ImPort was set, and a non-numeric ImPort throws inside this
			// try and is reported as 601; the timeout is taken in seconds, 60 when not positive.
			XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder()
					.setUsernameAndPassword(user.contains("@") ? user.substring(0, user.indexOf('@')) : user, get("Password"))
					.setXmppDomain(domain).setHost(get("ImServer").isEmpty() ? domain : get("ImServer"))
					.setPort(s.containsKey("ImPort") ? Integer.parseInt(get("ImPort")) : 5222)
					.setSecurityMode("3".equals(get("SslStartMode")) ? ConnectionConfiguration.SecurityMode.disabled
							: "2".equals(get("SslStartMode")) ? ConnectionConfiguration.SecurityMode.required
							: ConnectionConfiguration.SecurityMode.ifpossible)
					.setConnectTimeout(getTimeout() > 0 ? getTimeout() * 1000 : 60000);
			if (!get("Resource").isEmpty()) {
				config.setResource(get("Resource"));
			}
			connection = new XMPPTCPConnection(config.build());
			// Async listeners run on Smack's threads, so XmppEvents handlers are called off the
			// caller's thread; each filter guarantees its cast.
			connection.addAsyncStanzaListener(stanza -> {
				Message m = (Message) stanza;
				// The type goes as its enum ordinal, the HTML argument as "", and the last
				// argument as the whole stanza XML.
				events.onMessage(m.getStanzaId(), localpart(m), domainOf(m), resourceOf(m), m.getType().ordinal(),
						m.getSubject() == null ? "" : m.getSubject(), m.getThread() == null ? "" : m.getThread(),
						m.getBody() == null ? "" : m.getBody(), "", m.toXML().toString());
			}, StanzaTypeFilter.MESSAGE);
			connection.addAsyncStanzaListener(stanza -> {
				Presence p = (Presence) stanza;
				events.onPresence(localpart(p), domainOf(p), resourceOf(p), p.isAvailable() ? 1 : 0, p.getStatus() == null ? "" : p.getStatus());
			}, StanzaTypeFilter.PRESENCE);
			connection.addAsyncStanzaListener(stanza -> {
				IQ iq = (IQ) stanza;
				// from goes through String.valueOf, so an IQ without a sender reports the text
				// "null".
				events.onIq(iq.toXML().toString(), iq.getStanzaId(), String.valueOf(iq.getFrom()), iq.getType().toString(), new boolean[1]);
			}, StanzaTypeFilter.IQ);
			connection.connect().login();
			events.onConnected(0, "Logged in as " + connection.getUser());
		} catch (Exception e) {
			// Any failure, a bad port or a refused login alike, drops the connection, fires
			// onError and then throws, so the caller gets both.
			connection = null;
			events.onError(601, String.valueOf(e.getMessage()));
			throw new DnsException(601, "XMPP login failed: " + e.getMessage());
		}
	}

	/**
	 * Each helper returns "" when the stanza has no sender or that part is absent.
	 */
	private static String localpart(org.jivesoftware.smack.packet.Stanza s) {
		return s.getFrom() == null || s.getFrom().getLocalpartOrNull() == null ? "" : s.getFrom().getLocalpartOrNull().toString();
	}

	private static String domainOf(org.jivesoftware.smack.packet.Stanza s) {
		return s.getFrom() == null ? "" : s.getFrom().getDomain().toString();
	}

	private static String resourceOf(org.jivesoftware.smack.packet.Stanza s) {
		return s.getFrom() == null || s.getFrom().getResourceOrNull() == null ? "" : s.getFrom().getResourceOrNull().toString();
	}

	/** Sends the XML as it is, logging in first when needed. */
	public void send(XmlFragment fragment) throws DnsException {
		// A failed login throws 601 here and nothing is sent.
		connect();
		try {
			// Smack writes the text toXML returns, so fragment.xml goes onto the stream verbatim.
			connection.sendNonza(new Nonza() {
				@Override
				public String getNamespace() {
					return null;
				}

				@Override
				public String getElementName() {
					return null;
				}

				@Override
				public CharSequence toXML(XmlEnvironment environment) {
					return fragment.xml;
				}
			});
		} catch (Exception e) {
			throw new DnsException(602, "Could not send: " + e.getMessage());
		}
	}
}
