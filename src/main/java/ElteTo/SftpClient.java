/*
 * Creates an SftpSession that reports to this client and sets its defaults while the session's
 * initializing flag is on. Every listener callback is forwarded to the optional listener and
 * dropped when there is none. exec runs a command on the session and rethrows a DnsException
 * unchecked as EngineRuntimeException.
 */
package ElteTo;

/**
 * Forwards session events to an optional SftpListener. The initializing flag and the
 * null-session case behave as in SshClient.
 */
public class SftpClient implements SftpListener {

   private SftpSession session = null;
   private SftpListener listener = null;
   
   public SftpClient() {
      this(null);
   }
   
   public SftpClient(SftpListener listener) {
      this(listener, null);
   }

   public SftpClient(SftpListener listener, Object object) {
      this.listener = listener;
      try { 
         
         // When object is null, the client itself is passed as the session's second argument.
         this.session = new SftpSession(this, (object == null) ? this : object);
         // The flag stays on while the setters below apply the defaults.
         this.session.initializing = true;
         
         this.session.setUseAgent(false);
         this.session.setHost("");
         this.session.setVersion(4);
         this.session.setTimeout(0);
         this.session.setLogLevel(0);
         
         this.session.setUsername("");
         ((SshClientBase)this.session).setPassword("");
         
         this.session.setAgentForwarding(true);
         this.session.setKnownHosts("");
         ((SshClientBase)this.session).setStrictHostKey(true);
         this.session.setPassphrase("");
         
      } catch(DnsException overload) { }; 
      // This line runs after the try, so it also runs when a setter's DnsException was ignored,
      // and the setters after the failing one are then skipped.
      this.session.initializing = false;
   }

   public String exec(String command) {
      try {
         return this.session.exec(command);
      } catch(DnsException overload) { throw new EngineRuntimeException(overload); }
   }

   @Override
   public void addFlags(int id, boolean[] opt) {
      // This null check, repeated in every callback below, makes a missing listener a silent
      // no-op.
      if (this.listener != null) {
         this.listener.addFlags(id, opt);
      }
   }

   @Override
   public void addCount(int code) {
      if (this.listener != null) {
         this.listener.addCount(code);
      }
   }

   @Override
   public void addRowData(String text1, int result, int size, String text2, boolean[] opt) {
      if (this.listener != null) {
         this.listener.addRowData(text1, result, size, text2, opt);
      }
   }

   @Override
   public void addNames(String[] names, boolean[] opt) {
      if (this.listener != null) {
         this.listener.addNames(names, opt);
      }
   }

   @Override
   public void onList(int id, String[] names) {
      // Names and id pass through unchanged; the client keeps no copy.
      if (this.listener != null) {
         this.listener.onList(id, names);
      }
   }

   @Override
   public void addBlock(byte[] bytes, String text, long value, int len) {
      // The byte array is handed on as is, with no copy.
      if (this.listener != null) {
         this.listener.addBlock(bytes, text, value, len);
      }
   }

}
