package ElteTo;

import java.util.Hashtable;

/**
 * DnsOverHttpsRequest represents a DNS-over-HTTPS request.
 */
class DnsOverHttpsRequest extends HttpComponent implements Transport {
	/**
	 * The DnsResolver object.
	 */
	private DnsResolver config = null;
	
	/**
	 * The event listener DnsOverHttpsRequest will send notifications to.
	 */
	private DnsEventListener listener = null;

	/**
	 * The hash table cache.
	 */
	private Hashtable cache = new Hashtable();

	/**
	* The active flag.
	*/
	private boolean active = false;

	/**
	 * Creates a new instance of DnsOverHttpsRequest.
	 * 
	 * @param cbk  An event listener DnsOverHttpsRequest object will send notifications to.
	 * @param owner  The object owner.
	 * @param config  The DnsResolver object.
	 */
	public DnsOverHttpsRequest(Object cbk, Object owner, DnsResolver config) {
		super(null, owner);
		setPlainText(true);
		this.config = config;
		if (cbk instanceof DnsEventListener) {
			this.listener = (DnsEventListener) cbk;
		}
	}
	
	/**
	 * Returns whether control is active.
	 */
	@Override
	public boolean isActive() {
			return this.active;
		}

	/**
	 * Sets whether control is active.
	 *
	 * @param value  Desired active status.
	 */
	@Override
	public void setActive(boolean value) {
		// Only a second activation throws. Setting the flag to false still starts a session and
		// clears the cache.
		if (this.isActive() && value) {
			throw new DnsException(104, "Control is already Active.");
		}
		// start a new session
		startSession(this.config.getSettings());
		this.active = value;
		// reset the cache
		this.cache = new Hashtable();
	}

	/**
	 * Sends a query and caches the response.
	 *
	 * @param   msg the message to send
	 */
	@Override
	public void sendQuery(byte[] msg)
	  throws DnsException {
		// Null or empty messages are ignored and send nothing.
		if ((msg == null) || (msg.length == 0)) {
			return;
		}
		int len = msg.length;
		// Method 0 POSTs the binary message and method 1 GETs it as base64url with the trailing '='
		// removed. Method 2 sends a JSON query built from the configured domain and type, not from
		// msg.
		if (config.getDohMethod() == 0) {
			setUrl(config.getUrl());
			setBody(msg, 0, len);
			setContentType("application/dns-message");
			setAccept("application/dns-message");
			execute(2);
		} 
		else if (config.getDohMethod() == 1) {
			setUrl(DnsUtil.trimEnd(config.getUrl() + "?dns=" + java.util.Base64.getUrlEncoder().encodeToString(msg), new char[]{'='}));
			setAccept("application/dns-message");
			execute(1);
		} 
		else if (config.getDohMethod() == 2) {		 	
		    setUrl(config.getUrl() + "?name=" + config.getDomain() + "&ct=application/dns-json&do=false&cd=1&type=" + (config.getQueryType() == 100 ? 12 : config.getQueryType()));
		    execute(1);
	    }

		// With any other method value, no request is sent, but the last response is still cached.
		cacheResponse(getResponseBody(), getRemoteHost(), getRemotePort());
	}
	
	/**
	 * Caches the response for further reference.
	 * 
	 * @param buf  The response body.
	 * @param serverAddress  The source server address.
	 * @param port  The source port.
	 */
	private void cacheResponse(byte[] buf, String serverAddress, int port) {
		// Entries are keyed by host:port, so each server reuses one packet object.
		String cacheDescriptor = serverAddress + ":" + port;
		TextValue cacheEntry = null;
		if (!this.cache.containsKey(cacheDescriptor)) {
			cacheEntry = new TextValue();
			DnsUtil.put(this.cache, cacheDescriptor, cacheEntry);
		} 
		else {
			cacheEntry = (TextValue) DnsUtil.get(this.cache, cacheDescriptor);
		}
		cacheEntry.assign(buf);
		// hand the answer to the resolver, which reads its records
		this.config.onResponse(cacheEntry.getBytes(), serverAddress, port);
		try {
			this.disconnect(false, false);
		} 
		catch (DnsException dex) {
			// disconnect errors are ignored
		}
		// The packet is cleared after its records are handed to the resolver, so cache entries
		// hold no data between queries.
		cacheEntry.clear();
	}

	/**
	 * Passes an error to the listener.
	 *
	 * @param code  The fault code.
	 * @param text  The fault text.
	 */
	@Override
	public void onError(int code, String text) {
		if (listener != null) {
			listener.onError(code, text);
		}
	}

	/**
	 * Passes a header to the listener.
	 *
	 * @param header  The header text.
	 */
	@Override
	public void onHeader(String header) {
		if (listener != null) {
			listener.onHeader(getRemoteHost(), getRemotePort(), header);
		}
	}

	/**
	 * Passes received data to the listener.
	 * 
	 * @param buf  The data payload.
	 * @param compressionModel
	 * @param defaultValue
	 * @param description
	 * @param flags  The chunk bitmask.
	 */
	@Override
	public void onBody(byte[] buf, String description, String compressionModel, String defaultValue, boolean [] flags) {
		if (listener != null) {
			listener.onBody(getRemoteHost(), getRemotePort(), buf, description, compressionModel, defaultValue, flags);
		}
	}

	/**
	 * Ends the current transfer.
	 */
	@Override
	public void complete() {
		super.finishTransfer();
	}

	/**
	 * Aborts the current transfer.
	 */
	@Override
	public void abort() {
		super.abortTransfer();
	}

	/**
	 * Flushes the current transfer.
	 */
	@Override
	public void flush() {
		super.flushTransfer();
	}
}
