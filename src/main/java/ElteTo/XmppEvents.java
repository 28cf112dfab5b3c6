/*
 * Callbacks an XMPP client raises toward its owner; XmppClient calls onConnected, onDisconnected,
 * onError, onMessage, onPresence and onIq. The array parameters are arrays a handler can write
 * into.
 */
package ElteTo;

/**
 * The events of an XMPP client.
 */
public interface XmppEvents {

	void onBuddyUpdate(int buddyIndex);

	void onConnected(int statusCode, String description);

	void onConnectionStatus(String connectionEvent, int statusCode, String description);

	void onDisconnected(int statusCode, String description);

	void onEndTransfer(int direction, String fileId, String fileName, boolean success);

	void onError(int errorCode, String description);

	/**
	 * From XmppClient, iq is the stanza XML, from the sender as text, and iqType the type's name.
	 */
	void onIq(String iq, String id, String from, String iqType, boolean[] ignore);

	void onMessage(String messageId, String from, String domain, String resource, int messageType, String subject,
			String messageThread, String messageText, String messageHtml, String other);

	void onPiTrail(int direction, String pi);

	/**
	 * availability is 1 for an available presence and 0 otherwise, as XmppClient sends it.
	 */
	void onPresence(String user, String domain, String resource, int availability, String status);

	void onReadyToSend();

	void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

	void onSslStatus(String message);

	void onStartTransfer(int direction, String fileId, String user, String domain, String resource, String[] fileName,
			String dateTime, long size, boolean[] accept);

	void onSubscriptionRequest(String from, String domain, boolean[] accept);

	void onSync();

	void onTransfer(int direction, String fileId, String fileName, long bytesTransferred, int percentDone, byte[] text,
			boolean[] cancel);
}
