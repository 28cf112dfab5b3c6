/*
 * Wraps an SshExecClient behind a small facade. The constructor registers this object as the
 * client's event sink and applies connection defaults, and runCommand runs one command through
 * that client. Each event the client raises passes through this object and is relayed to an
 * optional outside listener; when there is no listener, the event is dropped.
 */
package ElteTo;

public class SshClient2
  implements
    SshClientEvents
{

  private SshExecClient client = null;
  private SshClientEvents listener = null;
  
  public SshClient2() {
    this(null);
  }

  public SshClient2(SshClientEvents listener) {
    this(listener, null);
  }
  
  /**
   * This is the full constructor; the shorter ones chain here with a null listener and a null
   * owner.
   */
  public SshClient2(SshClientEvents listener, Object owner) {
    
    this.listener = listener;
    
    try {
      
      // Passes this object as the event target, and when owner is null it also stands in as the
      // owner.
      client = new SshExecClient(this, owner == null ? this : owner);
      // initializing stays true while the defaults below are applied, and it is set back to false
      // after the try block even when a DnsException cut the setup short.
      client.initializing = true;
      client.setConnected(false);
      client.setLocalPort(0);
      client.setAuthMode(2);
      ((SshClientBase)client).setCompressionAlgorithms("none,zlib");
      ((SshClientBase)client).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
      ((SshClientBase)client).setHost("");
      client.setPassword("");
      client.setPort(22);
      client.setUsername("");
      client.setTimeout(0);
      
    } catch (DnsException e) { }
    
    client.initializing = false;
    
  }
  
  /**
   * Runs one command and returns its result; a DnsException comes back as an
   * EngineRuntimeException.
   */
  public String runCommand(String commandLine) {
    
    try {
      // Only DnsException is converted; any unchecked exception from execute passes through
      // unchanged.
      return client.execute(commandLine);
    } catch (DnsException e) {
      throw new EngineRuntimeException(e);
    }
    
  }
  
  @Override
  public void onConnected(int code, String message) {
    // Every relay method has this shape: it forwards the event unchanged when a listener was given
    // and ignores it otherwise.
    if (listener != null) listener.onConnected(code, message);
  }
  
  @Override
  public void onDisconnected(int code, String message) {
    if (listener != null) listener.onDisconnected(code, message);
  }
  
  @Override
  public void onError(int code, String message) {
    if (listener != null) listener.onError(code, message);
  }
  
  @Override
  public void onLog(int code, String message, String language) {
    if (listener != null) listener.onLog(code, message, language);
  }
  
  @Override
  public void onCustomAuth(String[] errors) {
    if (listener != null) listener.onCustomAuth(errors);
  }
  
  @Override
  public void onKeyboardInteractive(String host, String user, String password, String[] command, boolean insecure) {
    if (listener != null) listener.onKeyboardInteractive(host, user, password, command, insecure);
  }
  
  @Override
  public void onServerAuthentication(byte[] hostKey, String host, String user, String password, String command, String errors, boolean[] mods) {
    if (listener != null) listener.onServerAuthentication(hostKey, host, user, password, command, errors, mods);
  }
  
  @Override
  public void onStatus(String property) {
    if (listener != null) listener.onStatus(property);
  }
  
  @Override
  public void onStderr(byte[] data) {
    if (listener != null) listener.onStderr(data);
  }
  
  @Override
  public void onStdout(byte[] data) {
    if (listener != null) listener.onStdout(data);
  }
  
}
