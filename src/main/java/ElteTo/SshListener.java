package ElteTo;

/**
 * The events of an SSH session: status and log lines, output, host key, banner, forwarding,
 * keys, requests, packets and errors.
 */
public interface SshListener {

	void onCode(int level, String text);

	void onEvent(String id, int level, String text);

	void onLevel(int level, String text);

	void onStatus(int level, String text);

	void onDetail(int level, String text1, String text2);

	void onWindow(String name, int x, int y, int xx, int yy, int width, int height, int col, boolean[] opt);

	void onText(String text);

	/** Output of the remote command; isStderr tells which stream. */
	void onBytes(String text, byte[] bytes, boolean isStderr);

	/** The server's host key fingerprint. */
	void onHostKey(String text);

	/**
	 * SshSession passes the server's login banner.
	 */
	void onBanner(String text);

	void onForward(String text, String name1, String name2, int port1, String name3, int port2, boolean[] opt);

	/**
	 * SshSession passes "exit-status" followed by the command's exit status.
	 */
	void onClose(String text);

	void onKey(String text1, String text2, byte[] bytes, boolean[] opt);

	void onSignature(String text1, String text2, byte[] bytes);

	void onNames(String[] names);

	void onRequest(String text1, String name1, String args1, String[] names, boolean options);

	void onPacket(byte[] packet, String text1, String text2, String text3, String text4, String text5, boolean[] opt);

	/**
	 * SshSession gives the failure message, or "null" when there is none.
	 */
	void onError(String text);
}
