package ElteTo;

/**
 * The events of an SSH command client.
 */
public interface SshClientEvents {

	void onConnected(int code, String message);

	void onDisconnected(int code, String message);

	void onError(int code, String message);

	void onLog(int code, String message, String language);

	void onCustomAuth(String[] errors);

	void onKeyboardInteractive(String host, String user, String password, String[] command, boolean insecure);

	/** The server's host key; accept[0] false rejects it. */
	void onServerAuthentication(byte[] hostKey, String host, String user, String password, String command, String errors, boolean[] accept);

	void onStatus(String property);

	/**
	 * SshExecClient calls this only when the command wrote to standard error.
	 */
	void onStderr(byte[] data);

	/**
	 * SshExecClient always calls this, with an empty array when there was no output.
	 */
	void onStdout(byte[] data);
}
