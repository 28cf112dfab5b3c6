/*
 * Holds one XmppClient, created with this agent as its event sink and given default settings, and
 * lets callers send XML or read properties through it. A DnsException from the client comes back
 * as EngineRuntimeException.
 */
package ElteTo;

/**
 * Wraps an XmppClient and forwards every event it raises to an optional XmppEvents; with no
 * listener, events are dropped and any out-array arguments keep the values the client set.
 */
public class XmppAgent implements XmppEvents {

    /**
     * Created in the constructor; every method here uses it.
     */
    private XmppClient client = null;
    /**
     * May be null; each event method checks it before forwarding.
     */
    private XmppEvents listener = null;

    public XmppAgent() {
        // Chains to the listener-and-session constructor with both null, so the agent itself is
        // passed as the session.
        this(null);
    }

    public XmppAgent(XmppEvents listener) {
        this(listener, null);
    }

    public XmppAgent(XmppEvents listener, Object session) {
        this.listener = listener;
        try {
            // With no session given, the agent is also passed as the second argument.
            client = new XmppClient(this, session == null ? this : session);
            // initializing is true while the defaults are applied and is set false afterwards.
            client.initializing = true;
            client.setFirewallAutoDetect(false);
            client.setAuthDomain("");
            client.setAuthMethods("*");
            // 5222 is the standard XMPP client port. The user, server, password and firewall
            // values start empty, and the resource name is fixed.
            client.setImPort(5222);
            client.setFirewallHost("");
            client.setFirewallUser("");
            client.setFirewallPassword("");
            client.setImServer("");
            client.setLocalHost("");
            client.setResource("IPWorks XMPP Agent");
            client.setPassword("");
            client.setFirewallType(0);
            client.setSslStartMode(3);
            client.setTimeout(60);
            client.setServerDomain("");
            client.setUser("");
        } catch (DnsException e) { }
        client.initializing = false;
    }

    /**
     * Sends a custom XML fragment.
     */
    public void sendXml(String xml) {
        try {
            // The text is wrapped as one XmlFragment and sent as it is.
            client.send(new XmlFragment(xml));
        } catch (DnsException e) {
            // DnsException is rethrown unchecked so callers need no throws clause.
            throw new EngineRuntimeException(e);
        }
    }

    /**
     * @see #sendXml(String)
     */
    public void sendStanza(int priority, String name, String namespace, String text) {
        try {
            // Like sendXml, but the fragment is built from the priority, name, namespace and text.
            client.send(new XmlFragment(priority, name, namespace, text));
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    /**
     * Returns the value of a property.
     */
    public String getProperty(String propId) {
        try {
            // The property name goes to the client unchanged.
            return client.getProperty(propId);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    @Override
    public void onBuddyUpdate(int buddyIndex) {
        if (listener != null) {
            listener.onBuddyUpdate(buddyIndex);
        }
    }

    @Override
    public void onConnected(int statusCode, String description) {
        if (listener != null) {
            listener.onConnected(statusCode, description);
        }
    }

    @Override
    public void onConnectionStatus(String connectionEvent, int statusCode, String description) {
        if (listener != null) {
            listener.onConnectionStatus(connectionEvent, statusCode, description);
        }
    }

    @Override
    public void onDisconnected(int statusCode, String description) {
        if (listener != null) {
            listener.onDisconnected(statusCode, description);
        }
    }

    @Override
    public void onEndTransfer(int direction, String fileId, String fileName, boolean success) {
        if (listener != null) {
            listener.onEndTransfer(direction, fileId, fileName, success);
        }
    }

    @Override
    public void onError(int errorCode, String description) {
        if (listener != null) {
            listener.onError(errorCode, description);
        }
    }

    @Override
    public void onIq(String iq, String id, String from, String iqType, boolean[] ignore) {
        // ignore is the array the client passed, so a value a listener writes into it is visible
        // to the client. The accept and cancel arrays in later callbacks work the same way.
        if (listener != null) {
            listener.onIq(iq, id, from, iqType, ignore);
        }
    }

    @Override
    public void onMessage(String messageId, String from, String domain, String resource, int messageType, String subject, String messageThread, String messageText, String messageHtml, String other) {
        if (listener != null) {
            listener.onMessage(messageId, from, domain, resource, messageType, subject, messageThread, messageText, messageHtml, other);
        }
    }

    @Override
    public void onPiTrail(int direction, String pi) {
        if (listener != null) {
            listener.onPiTrail(direction, pi);
        }
    }

    @Override
    public void onPresence(String user, String domain, String resource, int availability, String status) {
        if (listener != null) {
            listener.onPresence(user, domain, resource, availability, status);
        }
    }

    @Override
    public void onReadyToSend() {
        if (listener != null) {
            listener.onReadyToSend();
        }
    }

    @Override
    public void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
        if (listener != null) {
            listener.onSslServerAuthentication(certEncoded, certSubject, certIssuer, status, accept);
        }
    }

    @Override
    public void onSslStatus(String message) {
        if (listener != null) {
            listener.onSslStatus(message);
        }
    }

    @Override
    public void onStartTransfer(int direction, String fileId, String user, String domain, String resource, String[] fileName, String dateTime, long size, boolean[] accept) {
        if (listener != null) {
            // fileName is an array as well, so a listener's change to fileName[0] is visible to
            // the client through the same array.
            listener.onStartTransfer(direction, fileId, user, domain, resource, fileName, dateTime, size, accept);
        }
    }

    @Override
    public void onSubscriptionRequest(String from, String domain, boolean[] accept) {
        if (listener != null) {
            listener.onSubscriptionRequest(from, domain, accept);
        }
    }

    @Override
    public void onSync() {
        if (listener != null) {
            listener.onSync();
        }
    }

    @Override
    public void onTransfer(int direction, String fileId, String fileName, long bytesTransferred, int percentDone, byte[] text, boolean[] cancel) {
        if (listener != null) {
            listener.onTransfer(direction, fileId, fileName, bytesTransferred, percentDone, text, cancel);
        }
    }


}
