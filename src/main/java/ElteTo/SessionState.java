/*
 * Holds the fields of one session as TextValue holders plus primitive flags, counters and times.
 * The constructor creates every holder and then calls reset, which sets the primitives to their
 * defaults and clears the holders; the getters and the two setters read or write through those
 * same holder objects.
 */
package ElteTo;

public class SessionState implements Cloneable {
    private TextValue userName;
    private TextValue password;
    private boolean active;
    private TextValue sessionId;
    private TextValue vaultDns;
    private TextValue sessionUrl;
    private TextValue proxyHost;
    private TextValue proxyPort;
    private TextValue sessionToken;
    private long lastAccessTime;
    private TextValue headerName;
    private TextValue headerValue;
    private TextValue requestBody;
    private TextValue responseCode;
    private boolean closed;
    private boolean connected;
    private int timeout;
    private int retryCount;
    private TextValue cookie;
    private TextValue tokenType;
    private long expiryTime;
    private TextValue errorCode;
    private boolean cancelled;
    private TextValue lastError;
    private int attempts;
    private TextValue responseBody;

    /**
     * Every holder has to exist before reset runs, since reset calls clear on each one and would
     * fail on a field that is still null.
     */
    public SessionState() {
        // Initialize all TextValue fields
        this.userName = new TextValue();
        this.password = new TextValue();
        this.sessionId = new TextValue();
        this.vaultDns = new TextValue();
        this.sessionUrl = new TextValue();
        this.proxyHost = new TextValue();
        this.proxyPort = new TextValue();
        this.sessionToken = new TextValue();
        this.headerName = new TextValue();
        this.headerValue = new TextValue();
        this.requestBody = new TextValue();
        this.responseCode = new TextValue();
        this.cookie = new TextValue();
        this.tokenType = new TextValue();
        this.errorCode = new TextValue();
        this.lastError = new TextValue();
        this.responseBody = new TextValue();
        reset();
    }

    // Restores the defaults; responseBody is not cleared
    public void reset() {
        this.active = false;
        this.lastAccessTime = 0;
        this.closed = false;
        this.connected = false;
        this.timeout = 0;
        this.retryCount = -1;
        this.expiryTime = -1;
        this.cancelled = false;
        this.attempts = 0;

        this.userName.clear();
        this.password.clear();
        this.sessionId.clear();
        this.vaultDns.clear();
        this.sessionUrl.clear();
        this.proxyHost.clear();
        this.proxyPort.clear();
        this.sessionToken.clear();
        this.headerName.clear();
        this.headerValue.clear();
        this.requestBody.clear();
        this.responseCode.clear();
        this.cookie.clear();
        this.tokenType.clear();
        this.errorCode.clear();
        this.lastError.clear();
    }

    /**
     * The String getters call value() on the holder each time, so they reflect later set or clear
     * calls on that holder, including ones made through a clone.
     */
    public String getUserName() { return userName.value(); }
    public String getPassword() { return password.value(); }
    public boolean isActive() { return this.active; }
    public String getSessionId() { return sessionId.value(); }
    public String getVaultDns() { return vaultDns.value(); }
    public void setVaultDns(String value) { vaultDns.set(value); }
    public String getSessionToken() { return sessionToken.value(); }
    public void setSessionToken(String value) { sessionToken.set(value); }
    public int getRetryCount() { return retryCount; }
    public String getLastError() { return lastError.value(); }
    public String getResponseBody() { return responseBody.value(); }
    // Implement clone for session state copying
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Perform a shallow copy, but TextValue objects won't be copied
        return super.clone();
    }
}
