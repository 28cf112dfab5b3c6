package ElteTo;

/**
 * DelegatingCallbackHandler forwards the callbacks of a session to a listener.
 */
public class DelegatingCallbackHandler implements CallbackTarget { 
  /**
   * The underlying session.
   */
  private MessageSession session = null;

  /**
   * The listener the callbacks are forwarded to.
   */
  private CallbackTarget listener = null;

  /**
   * Creates a new instance of DelegatingCallbackHandler.
   */
  public DelegatingCallbackHandler() {
    this(null);
  }
  
  /**
   * Creates a new instance of DelegatingCallbackHandler.
   * 
   * @param cbk  The callback listener.
   */
  public DelegatingCallbackHandler(CallbackTarget cbk) {
    this(cbk, null);
  }
        
  /**
   * Creates a new instance of DelegatingCallbackHandler.
   * 
   * @param cbk  The callback listener.
   * @param owner  The owner object. 
   */
  public DelegatingCallbackHandler(CallbackTarget cbk, Object owner) {
    listener = cbk;    
    try {
      // A null owner makes this handler its own owner.
      session = new MessageSession(this, ((owner == null) ? this : owner));
      // The initializing flag brackets the initial setters and is cleared at the end of the constructor.
      session.initializing = true;
      session.setEnabled(false);
      session.setMode(0);
      session.setName("");
    }
    catch (DnsException dex) {      
      throw new EngineRuntimeException(dex);
    }
    session.initializing = false; 
  }

	/**
	 * Evaluates the given text in the session and returns the result.
	 *
	 * @param  msg  The text to evaluate.
	 */
	public String process(String msg) {
		try {
			return session.evaluate(msg);
		}
		catch (DnsException dex) {
			throw new EngineRuntimeException(dex);
		}
	}

	/**
	 * Passes the event to the listener.
	 *
	 * @param category  The category.
	 * @param msg  The message.
	 */
	@Override
	public void onEvent(int category, String msg) {		
		// Without a listener, events are dropped silently. The same rule applies to data and
		// records.
		if (listener != null) {
			listener.onEvent(category, msg);
		}		
	}

	/**
	 * Forwards the data to the listener.
	 * 
	 * @param buf  The byte array.
	 */
	@Override
	public void onData(byte[] buf) {
		if (listener != null) {
			listener.onData(buf);
		}
	}

	/**
	 * Forwards the record to the listener.
	 */
	@Override
	public void onRecord(int recordType, String domain, int timeToLive, String firstValue, String secondValue, String reserved, int errorNumber) {
		if (listener != null) {
			listener.onRecord(recordType, domain, timeToLive, firstValue, secondValue, reserved, errorNumber);
		}
	}
}
