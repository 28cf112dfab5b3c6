/*
 * Creates an SshSession that reports its events back to this client and applies a fixed set of
 * defaults while the session's initializing flag is on. Unlike SftpClient, a DnsException raised
 * while setting defaults is rethrown as EngineRuntimeException, so construction fails instead of
 * leaving a partly set up session. After construction, exec runs commands on the session, and each
 * SshListener callback is forwarded to the optional listener.
 */
package ElteTo;

public class SshClient implements SshListener {

   /**
    * Created once in the constructor and never reassigned in this class.
    */
   private SshSession session = null;
   /**
    * May be null; every callback checks it before forwarding.
    */
   private SshListener listener = null;
   
   public SshClient() {
      this(null);
   }
   
   public SshClient(SshListener listener) {
      this(listener, null);
   }

   public SshClient(SshListener listener, Object object) {
      this.listener = listener;
      try { 
         
         // When object is null, the client itself is passed as the session's second argument.
         this.session = new SshSession(this, (object == null) ? this : object);
         // The flag stays on while the defaults below are set.
         this.session.initializing = true;
         
         this.session.setUseAgent(false);
         this.session.setTimeout(0);
         this.session.setLogLevel(2);
         ((SshClientBase)this.session).setCompressionAlgorithms("none,zlib");
         
         ((SshClientBase)this.session).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
         ((SshClientBase)this.session).setMacs("");
         this.session.setKeyExchange("");
         
         // Port 22 is the standard SSH port.
         this.session.setPort(22);
         this.session.setUsername("");
         this.session.setConnectTimeout(60);
         
      } catch(DnsException overload) { throw new EngineRuntimeException(overload); }; 
      // This line is reached only when no setter threw, because the catch rethrows.
      this.session.initializing = false;
   }

   /**
    * Runs the command on the session and returns its result string. A DnsException is rethrown
    * unchecked as EngineRuntimeException.
    */
   public String exec(String command) {
      try {
         return this.session.exec(command);
      } catch(DnsException overload) { throw new EngineRuntimeException(overload); }
   }

   /**
    * Each callback below follows the same rule: with no listener the event is dropped, and
    * otherwise the arguments are passed on unchanged.
    */
   @Override
   public void onCode(int level, String text) {
      if (this.listener != null) {
         this.listener.onCode(level, text);
      }
   }

   @Override
   public void onEvent(String id, int level, String text) {
      if (this.listener != null) {
         this.listener.onEvent(id, level, text);
      }
   }

   @Override
   public void onLevel(int level, String text) {
      if (this.listener != null) {
         this.listener.onLevel(level, text);
      }
   }

   @Override
   public void onStatus(int level, String text) {
      if (this.listener != null) {
         this.listener.onStatus(level, text);
      }
   }

   @Override
   public void onDetail(int level, String text1, String text2) {
      if (this.listener != null) {
         this.listener.onDetail(level, text1, text2);
      }
   }

   @Override
   public void onWindow(String name, int x, int y, int xx, int yy, int width, int height, int col, boolean[] opt) {
      if (this.listener != null) {
         this.listener.onWindow(name, x, y, xx, yy, width, height, col, opt);
      }
   }

   @Override
   public void onText(String text) {
      if (this.listener != null) {
         this.listener.onText(text);
      }
   }

   /**
    * The stderr flag is passed through as is, so the listener can tell the two streams apart.
    */
   @Override
   public void onBytes(String text, byte[] bytes, boolean is_stderr) {
      if (this.listener != null) {
         this.listener.onBytes(text, bytes, is_stderr);
      }
   }

   /**
    * The host key text goes to the listener without any check by this client.
    */
   @Override
   public void onHostKey(String text) {
      if (this.listener != null) {
         this.listener.onHostKey(text);
      }
   }

   @Override
   public void onBanner(String text) {
      if (this.listener != null) {
         this.listener.onBanner(text);
      }
   }

   @Override
   public void onForward(String text, String name1, String name2, int port1, String name3, int port2, boolean[] opt) {
      if (this.listener != null) {
         this.listener.onForward(text, name1, name2, port1, name3, port2, opt);
      }
   }

   @Override
   public void onClose(String text) {
      if (this.listener != null) {
         this.listener.onClose(text);
      }
   }

   /**
    * The byte array and options array are shared with the listener, not copied.
    */
   @Override
   public void onKey(String text1, String text2, byte[] bytes, boolean[] opt) {
      if (this.listener != null) {
         this.listener.onKey(text1, text2, bytes, opt);
      }
   }

   @Override
   public void onSignature(String text1, String text2, byte[] bytes) {
      if (this.listener != null) {
         this.listener.onSignature(text1, text2, bytes);
      }
   }

   @Override
   public void onNames(String[] names) {
      if (this.listener != null) {
         this.listener.onNames(names);
      }
   }

   @Override
   public void onRequest(String text1, String name1, String args1, String[] names, boolean options) {
      if (this.listener != null) {
         this.listener.onRequest(text1, name1, args1, names, options);
      }
   }

   /**
    * The packet array and all five strings reach the listener unchanged.
    */
   @Override
   public void onPacket(byte[] packet, String text1, String text2, String text3, String text4, String text5, boolean[] opt) {
      if (this.listener != null) {
         this.listener.onPacket(packet, text1, text2, text3, text4, text5, opt);
      }
   }

   /**
    * Errors are forwarded like any other event and are not thrown, so with no listener they go
    * unreported.
    */
   @Override
   public void onError(String name1) {
      if (this.listener != null) {
         this.listener.onError(name1);
      }
   }

}
