/*
 * Sends file storage requests through HttpComponent, with settings reached by name through
 * getProperty and uploads done by putFile. putFile reads a stream in chunkSize pieces and hands
 * each one to sendChunk, which writes it as one byte range through writeRange and send. send
 * builds the URL from the query parameters and any shared access signature, and parses the extra
 * header text. It then picks the authorization: a set Authorization value, an OAuth token, or a
 * shared-key signature from SharedKeySigner. It executes the request and, whether or not that
 * succeeds, clears the per-request settings. Events from the base class or from putFile go on to
 * the owner when the owner is a ProgressListener.
 */
package ElteTo;

import java.util.Vector;

public class FileServiceClient extends HttpComponent implements ProgressListener {

    private Vector headerList = new Vector();
    /**
     * Each entry becomes a query parameter on every send through applyQueryParams; resetState
     * empties the list.
     */
    private Vector metaList = new Vector();
    private Vector tagList = new Vector();
    private Vector propertyList = new Vector();
    private Vector pendingList = new Vector();
    private TextValue accountName = new TextValue();
    private TextValue accessKey = new TextValue();
    private TextValue subscriptionId = new TextValue();
    private TextValue resourceGroupName = new TextValue();
    private TextValue copyId = new TextValue();
    private TextValue copyProgress = new TextValue();
    private TextValue copyStatus = new TextValue();
    private TextValue copyStatusDesc = new TextValue();
    /**
     * Read and set through the CreateShareQuota property; resetState puts it back to 0.
     */
    private int shareQuota;
    private boolean deleteShareSnapshots;
    private TextValue endpoint = new TextValue();
    private int maxResults;
    private TextValue pendingText = new TextValue();
    private TextValue body = new TextValue();
    private TextValue bodyBuffer = new TextValue();
    private boolean sendMetadata;
    private boolean sendMetadataOnCopy;
    private TextValue signatureBuffer = new TextValue();
    private TextValue sharedAccessSignature = new TextValue();
    private TextValue rangeBuffer = new TextValue();
    private TextValue requestHeaders = new TextValue();
    private boolean initialized;
    /**
     * Holds the value given to setAuthorization. When not empty, prepareRequest sends it as the
     * Authorization header as given, and send skips OAuth and shared-key signing.
     */
    private TextValue requestBody = new TextValue();
    /**
     * Its Authorization header is used when no value was set through setAuthorization. getProperty
     * also passes it any property name it claims.
     */
    private OAuthClient credentials;
    private JsonResponse responseJson, errorJson;
    private TextValue oauthProfile = new TextValue();
    private TextValue tenantId = new TextValue();
    /**
     * Set only when the owner is a ProgressListener; each event callback checks it for null before
     * forwarding.
     */
    private ProgressListener delegate = null;
    /**
     * Builds the shared-key Authorization value from the account, the key and the request parts,
     * and keeps the last string it signed for the LastStringToSign property.
     */
    private SharedKeySigner signer;
    /**
     * The URL given to putFile; sendChunk writes every chunk to it.
     */
    private TextValue fileName = new TextValue();


    public FileServiceClient(Object owner, Object session) {
        super(owner, session);
        if(owner instanceof ProgressListener)
            this.delegate=(ProgressListener)owner;
        this.signer = new SharedKeySigner(session);
        this.credentials = new OAuthClient(null, session, this);
        this.credentials.init("", "", "");
        this.responseJson = new JsonResponse(owner, session);
        this.errorJson = new JsonResponse(owner, session);
        // resetState runs last because it calls signer.reset and may re-init credentials, so both
        // must already exist.
        this.resetState();
    }

    private void resetState() {
        //Shares
        shareQuota = 0;
        deleteShareSnapshots = false;
        // 4 * 1024 * 1024 is 4,194,304 bytes; putFile allocates one buffer of this size, so each
        // uploaded range is at most that long.
        chunkSize = 4 * 1024 * 1024; // larger default chunk size
        // -1 means no value is set; setMaxResults accepts only -1 or 1 to 5000.
        maxResults = -1;
        sendMetadata = false;
        sendMetadataOnCopy = false;
        initialized = true;
        // --
        this.accountName.clear();
        this.accessKey.clear();
        this.signer.reset();
        this.copyId.clear();
        this.copyProgress.clear();
        this.copyStatus.clear();
        this.copyStatusDesc.clear();
        this.endpoint.set(".core.windows.net");
        this.headerList.clear();
        this.pendingText.clear();
        this.metaList.clear();
        this.tagList.clear();
        this.propertyList.clear();
        // --
        this.body.clear();
        this.bodyBuffer.clear();
        this.signatureBuffer.clear();
        this.sharedAccessSignature.clear();
        this.pendingList.clear();
        this.rangeBuffer.clear();
        this.fileName.clear();
        this.requestBody.clear();
        this.requestHeaders.clear();
        this.subscriptionId.clear();
        this.resourceGroupName.clear();
        this.oauthProfile.set("files");
        this.tenantId.clear();
        // --
        if(this.useOAuth)
            this.credentials.init("", "", "");
    }

    // properties ////////////////////////////////////////////////////////////

    /**
     * The domain name used to connect to the file storage service. Defaults to ".core.windows.net".
     */
    public String getEndpoint() {
        return this.endpoint.value();
    }

    /**
     * Set the value of Endpoint
     *
     * @see #getEndpoint()
     */
    public void setEndpoint(String endpoint) {
        this.endpoint.set(endpoint);
        // The value is trimmed first, so blank input falls back to the default. Only one trailing
        // slash is removed: " x.net/ " becomes "x.net", but "x.net//" becomes "x.net/".
        this.endpoint.trim();
        if (this.endpoint.length() == 0) {
            this.endpoint.set(".core.windows.net");
        } else if (this.endpoint.endsWith("/")) {
            this.endpoint.keepRange(0, this.endpoint.length() - 1);
        }

    }

    /**
     * The maximum number of objects to return; -1 or 1-5000.
     */
    private int getMaxResults() {
        return this.maxResults;
    }

    /**
     * Set the value of MaxResults
     *
     * @see #getMaxResults()
     */
    private void setMaxResults(int maxResults) {
        // && binds before ||, so the test reads (not -1 and below 1) or above 5000: 0 and -2 fail,
        // -1 and 5000 pass, and 5001 fails with code 202.
        if (maxResults != -1 && maxResults < 1 || maxResults > 5_000)
            throw new DnsException(202, "Valid values for MaxResults are -1 or 1-5000 (inclusive).");

        this.maxResults = maxResults;
    }

    @Override
    public String getOtherHeaders() {
        // The raw text is kept here, and parseHeaders turns it into header entries on each send,
        // so a change affects only requests sent afterwards.
        return this.requestHeaders.value();
    }

    /**
     * @see #getOtherHeaders()
     */
    @Override
    public void setOtherHeaders(String requestHeadersString) {
        this.requestHeaders.set(requestHeadersString);
    }

    @Override
    public void setRange(String rangeText) {
        // range is the base class field; getProperty reads and writes the same field under the
        // name "Range".
        this.range.set(rangeText);
    }


    @Override
    public String getAuthorization() {
        // The authorization value lives in requestBody; see that field for how send uses it.
        return this.requestBody.value();
    }

    /**
     * @see #getAuthorization()
     */
    @Override
    public void setAuthorization(String authorizationValue) {
        this.requestBody.set(authorizationValue);
    }

    /**
     * Sets the OAuth profile; either "files" or "shares".
     */
    private void setOAuthProfile(String sVal) {
        TextValue newVal = new TextValue();
        newVal.set(sVal);
        // Only the exact values "files" and "shares" pass. Anything else raises code 202 and
        // leaves the current profile and token untouched.
        if (!(newVal.equals("files") || newVal.equals("shares")))
            throw new DnsException(202, "Valid values for OAuthProfile.");

        this.oauthProfile.set(sVal);
        // The cached token fields are emptied so that a token obtained under the previous profile
        // is not sent again; send later asks credentials whether authorization is needed.
        this.credentials.getToken().setAccessToken("");
        this.credentials.getToken().setExpiresIn("");
        this.credentials.getToken().setRefreshToken("");
        this.credentials.getToken().setTokenType("");
    }


    // State Management //////////////////////////////////////////////////////////
    @Override
    public void reset() {
        // Base state is reset first, then this class's fields and defaults.
        super.reset();
        this.resetState();
    }

    @Override
    protected String getProperty(PropertyRequest prequ) throws DnsException {
        // Getters return their value directly, while a set on any name handled in this method
        // falls through to the final return of "". The API version returned here is the same
        // string that parseHeaders sends as x-ms-version.
        if (prequ.isNamed("APIVersion") && prequ.isGet())
            return "2022-11-02";
        if (prequ.isNamed("CopyId") && prequ.isGet())
            return this.copyId.value();
        if (prequ.isNamed("CopyProgress") && prequ.isGet())
            return this.copyProgress.value();
        if (prequ.isNamed("CopyStatus") && prequ.isGet())
            return this.copyStatus.value();
        if (prequ.isNamed("CopyStatusDesc") && prequ.isGet())
            return this.copyStatusDesc.value();

        // Shares
        if (prequ.isNamed("CreateShareQuota")) {
            if (prequ.isGet())
                return "" + this.shareQuota;
            else this.shareQuota = prequ.getInt();
        } else if (prequ.isNamed("DeleteShareSnapshots")) {
            if (prequ.isGet())
                return this.deleteShareSnapshots ? "True" : "False";
            else this.deleteShareSnapshots = prequ.getBoolean();
        } else if (prequ.isNamed("Endpoint")) {
            if (prequ.isGet())
                return this.getEndpoint();
            else this.setEndpoint(prequ.getValue());
        } else if (prequ.isNamed("FragmentSize") && !prequ.isGet()) {
            // A set of FragmentSize is accepted and changes nothing; a get of it is not matched
            // here and goes on to the later checks.
            return "";
        } else if (prequ.isNamed("LastStringToSign") && prequ.isGet()) {
            return this.signer.getLastStringToSign();
        } else if (prequ.isNamed("MaxResults")) {
            if (prequ.isGet())
                return "" + this.getMaxResults();
            else this.setMaxResults(prequ.getInt());
        } else if (prequ.isNamed("SendMetadata")) {
            if (prequ.isGet())
                return this.sendMetadata ? "True" : "False";
            else this.sendMetadata = prequ.getBoolean();
        } else if (prequ.isNamed("SendMetadataOnCopy")) {
            if (prequ.isGet())
                return this.sendMetadataOnCopy ? "True" : "False";
            else this.sendMetadataOnCopy = prequ.getBoolean();
        } else if (prequ.isNamed("SharedAccessSignature")) {
            if (prequ.isGet())
                return this.sharedAccessSignature.value();
            else this.sharedAccessSignature.set(prequ.getValue());
        } else if (prequ.isNamed("SubscriptionID")) {
            if (prequ.isGet())
                return this.subscriptionId.value();
            else this.subscriptionId.set(prequ.getValue());
        } else if (prequ.isNamed("ResourceGroupName")) {
            if (prequ.isGet())
                return this.resourceGroupName.value();
            else this.resourceGroupName.set(prequ.getValue());
        } else if (prequ.isNamed("OAuthProfile")) {
            if (prequ.isGet())
                return this.oauthProfile.value();
            else this.setOAuthProfile(prequ.getValue());
        } else if (prequ.isNamed("Account")) {
            if (prequ.isGet())
                return this.accountName.value();
            else this.accountName.set(prequ.getValue());
        } else if (prequ.isNamed("AccessKey")) {
            if (prequ.isGet())
                return this.accessKey.value();
            else this.accessKey.set(prequ.getValue());
        } else if (prequ.isNamed("TenantID")) {
            if (prequ.isGet())
                return this.tenantId.value();
            else this.tenantId.set(prequ.getValue());
        }else if (this.credentials != null && this.credentials.handlesProperty(prequ))
            return this.credentials.handleProperty(prequ);
        else if (prequ.isNamed("LogLevel")) { // Processed both at this layer and deeper
            if (prequ.isGet())
                return super.getProperty(prequ);
            else {
                // A LogLevel set goes to both credentials and the base class, so the two layers
                // log at the same level.
                this.credentials.handleProperty(prequ);
                return super.getProperty(prequ);
            }
        } else if (prequ.isNamed("Range")) {
            if (prequ.isGet()) {
                return this.range.value();
            } else {
                this.range.set(prequ.getValue());
            }
        } else
            return super.getProperty(prequ);
        // Every set branch above ends here.
        return "";
    }

    private void writeRange(String fqn, long rangeOffset, TextValue rawchunk)
    {
        TextValue sRange = new TextValue ();
        long len = 0;
        if (rawchunk != null)
            len = rawchunk.length ();
        else
            len = bufferLength(this.body);
        // The length comes from rawchunk when it is given, otherwise from the buffered body. The
        // range is inclusive: offset 0 with 10 bytes gives "bytes=0-9", and offset 4194304 with 10
        // bytes gives "bytes=4194304-4194313". A length of 0 gives "bytes=N-N" with N the offset.
        long rangeEnd = rangeOffset + (len > 0 ? len - 1 : len);
        // This parameter and these headers are set before send, so they end up in the URL and
        // headers that the shared-key signature covers.
        this.addQueryParam ("comp", "range");
        this.setHeader ("x-ms-write", "update");
        sRange.set ("bytes=");
        sRange.appendLong (rangeOffset);
        sRange.appendChar ('-');
        sRange.appendLong (rangeEnd);

        this.setHeader ("x-ms-range", sRange.value ()); // upload range
        // Sources are tried in order: the given chunk, then a buffered body, then the base class
        // source stream. endWrite runs in the finally block whatever happens.
        try
        {
            this.setContentLength (len);
            if (rawchunk != null)
            {
                send (fqn, 5, rawchunk.getBytes (), rawchunk.length (), false);
            }
            else if(this.hasBufferedBody(""))
            {
                send (fqn, 5, this.body.getBytes (), this.body.length (), false);
            }
            else
            {
                // In the stream case no byte array goes to send here, so the signer gets the
                // length directly.
                this.signer.setContentLength (len);
                this.sendFromSource (fqn, 5, "");
            }
        }
        finally{
            this.endWrite();
        }
    }

    @Override
    protected void sendChunk(TextValue chunkData, long rangeOffset) {
        // The range starts at the running position, not at rangeOffset. position then grows by the
        // chunk length, so two 4 MiB chunks go to offsets 0 and 4194304.
        this.writeRange(this.fileName.value(), this.position, chunkData);
        this.position += (long) chunkData.length();
    }

    private void applyQueryParams(boolean pagingOnly) {
        // With pagingOnly false every entry is added. With true, names already in queryEntries are
        // skipped so they are not added twice. send always passes false.
        for (int i = 0; i < this.metaList.size(); i++) {
            NamedValue query = (NamedValue) this.metaList.get(i);
            if (!pagingOnly || !containsName(this.queryEntries, query.getName()))
                addQueryParam(query.getName(), query.getValue());
        }
    }

    private void buildQuery(String baseUrl, TextValue fqn) {
        fqn.set(baseUrl);
        fqn.normalize();

        // A query string already on the URL is cut off and its pairs are moved into queryEntries,
        // which also holds entries added earlier such as comp=range. The URL is then rebuilt from
        // the whole list.
        int z = fqn.indexOf('?');
        if (z > -1) { // path contains query string
            StringList paramList = new StringList(); // pairs of query=val items
            String qString = fqn.substring(z + 1);
            split(qString, "&", paramList);

            // add the query string entries to the query parameters
            fqn.keepRange(0, z);
            TextValue key = new TextValue();
            TextValue queryValue = new TextValue();
            for (int i = 0; i < paramList.size(); i++) {
                key.set(paramList.getItem(i));
                z = key.indexOf('=');
                // A pair without '=' gets an empty value, a pair starting with '=' has no name and
                // is dropped, and any other pair has its value URL-decoded. For example
                // "f?x=1&y&=z" with no earlier entries becomes "f?x=1&y=".
                if (z < 0) {
                    queryValue.clear();
                } else if (z <= 0) {
                    continue;
                } else {
                    queryValue.set(key.substring(z + 1));
                    queryValue.urlDecode();
                    key.keepRange(0, z);
                }
                addQueryParam(key.value(), queryValue.value());
            }
        }

        // Every name and value is encoded; the first pair gets '?' and each later pair gets '&'.
        for (int i = 0; i < this.queryEntries.size(); i++) {
            NamedValue query = (NamedValue) this.queryEntries.get(i);
            fqn.appendChar(i > 0 ? '&' : '?');
            fqn.appendEncoded(query.getName());
            fqn.appendChar('=');
            fqn.appendEncoded(query.getValue());
        }

    }

    private void parseHeaders()
    {
        TextValue sLine = new TextValue ();
        // The version header is set before the caller's header text is read.
        this.setHeader ("x-ms-version", "2022-11-02");
        LineSplitter headerLines = new LineSplitter();
        HeaderEntry headerEntry = null;

        headerLines.init(this.requestHeaders.value(), "\r\n");

        headerLines.setAllowEmpty(true); // allow empty items, so we know what to do with lines starting with a space
        while (headerLines.hasNext())
        {
            sLine.set(headerLines.next());
            // A line with a colon starts a new header, with the name up to the colon and the value
            // trimmed after it. A line without a colon is joined to the previous header after a
            // space, so "A: 1" followed by " 2" gives A = "1 2". Such lines before any header are
            // dropped.
            int z = sLine.indexOf(':');
            if (z >= 0)
            {
                headerEntry = new HeaderEntry ();
                headerEntry.setName(sLine.value(), z);
                sLine.consume (z + 1);
                sLine.trim();
                headerEntry.setValue(sLine.value());
                this.headerEntries.add(headerEntry);
            }
            else if (headerEntry != null)
            {
                sLine.trim();
                headerEntry.appendValue(" ");
                headerEntry.appendValue(sLine.value());
            }
        }
    }

    private void prepareRequest(int nOperation, String baseUrl) {
        // The first match wins. A set Authorization value is used with the backup intent header;
        // otherwise an OAuth header is used, also with that intent. Otherwise, with no shared
        // access signature, a shared-key signature is computed. With only a signature, no
        // Authorization is set here, because the signature already sits on the URL.
        if (this.requestBody.length() == 0) {
            if (textLength(this.credentials.getAuthorizationHeader()) > 0) {
                this.setHeader("x-ms-file-request-intent", "backup");
                super.setAuthorization(credentials.getAuthorizationHeader());
            } else if (this.sharedAccessSignature.length() == 0) {
                TextValue buffer = new TextValue();
                TextValue sharedKeyAuthorization = new TextValue();

                // The signature covers the verb, the URL, queryEntries and headerEntries, so it
                // has to be computed after buildQuery and parseHeaders have filled them.
                this.appendVerb(nOperation, buffer);
                this.signer.setAccount(this.accessKey.value(), this.accountName.value());
                this.signer.sign(buffer.value(), baseUrl, this.queryEntries, this.headerEntries, sharedKeyAuthorization);

                super.setAuthorization(sharedKeyAuthorization.value());
            }
        } else {
            this.setHeader("x-ms-file-request-intent", "backup");
            super.setAuthorization(this.requestBody.value());
        }
    }

    private void applyHeaders() {
        TextValue sHeaderRecords = new TextValue();

        // Each entry becomes a "Name: value" line ending in CRLF, and the whole text replaces the
        // base class's other headers.
        for (int x = 0; x < this.headerEntries.size(); x++) {
            NamedValue headerPair = (NamedValue) this.headerEntries.get(x);
            sHeaderRecords.appendText(headerPair.getName());
            sHeaderRecords.appendText(": ");
            sHeaderRecords.appendText(headerPair.getValue());
            sHeaderRecords.appendText("\r\n");
        }
        super.setOtherHeaders(sHeaderRecords.value());
    }

    /**
     * Only send calls this, and only while requestBody is empty, so the first test never decides
     * there. Otherwise an enabled client holding a token gives true, an access key with an account
     * name gives false, and a shared access signature alone gives false. With none of these, the
     * result is true.
     */
    private boolean needsOAuthToken() {
        if (this.requestBody.length() > 0)
            return true;

        if (this.credentials.isEnabled() && this.credentials.getToken().getAccessToken().length() > 0)
            return true;
        else if ((this.accessKey.length() > 0)
                && this.accountName.length() > 0)
            return false;
        else if (this.sharedAccessSignature.length() > 0) // an SAS takes the place of a SharedKey
            return false;
        else return true;
    }

    @Override
    protected void send(String fqn, int nOperation, byte[] chunkData, int packetDataLength, boolean rawResponse) {

        // A negative length means the whole array.
        if (packetDataLength < 0)
            packetDataLength = chunkData.length;

        if (this.requestBody.length() == 0) {
            // An OAuth token is fetched only when no Authorization value was set and credentials
            // report that authorization is needed; the resulting header goes to the base class.
            if (this.needsOAuthToken() && this.credentials.needsAuthorization()) {
                this.credentials.authorize(false);
                super.setAuthorization(credentials.getAuthorizationHeader());
            }
        }

        try {
            TextValue baseUrl = new TextValue();
            // Query parameters are added first, then buildQuery runs. The signature is joined with
            // '?' or '&': "f" gives "f?s=1" and "f?a=2" gives "f?a=2&s=1". Its pairs then go
            // through buildQuery like any other query string.
            this.applyQueryParams(false);

            // A shared access signature goes on the URL as query parameters.
            this.buildQuery(this.sharedAccessSignature.length() == 0 ? fqn
                    : fqn + (fqn.indexOf('?') < 0 ? "?" : "&") + this.sharedAccessSignature.value(), baseUrl);

            this.parseHeaders();

            // A zero length is not passed to the signer here.
            if (packetDataLength > 0)
                this.signer.setContentLength(packetDataLength);

            this.prepareRequest(nOperation, baseUrl.value());

            this.applyHeaders();

            super.setUrl(baseUrl.value());

            this.setBody(chunkData,0, packetDataLength);

            this.execute(nOperation, rawResponse);

        } finally{
            // This block runs on success and on failure. The connection is closed unless
            // keepConnection is set, and clearRequest empties the authorization, content type,
            // headers and range so none of them carry into the next request.
            if (!this.keepConnection)
                closeConnection();

            endRequest();

            this.clearRequest();
        }
    }

    @Override
    protected void clearRequest() {

        super.clearRequest(); // clear common base default options

        super.setAuthorization("");
        super.setContentType("");
        super.setOtherHeaders("");
        super.setRange("");
    }

    @Override
    protected void checkErrorHeader() {
        String errorCode = "";

        // Nothing happens without an x-ms-error-code header. The message is "Server Error [code]:
        // " followed by the decoded body. If building it fails, the partial text is kept, and an
        // empty text raises nothing.
        errorCode = getResponseHeader("x-ms-error-code");
        if (textLength(errorCode) <= 0)
            return;

        TextValue errorMessageText = new TextValue();
        try {
            errorMessageText.format("Server Error [%s]: ", new Object[]{errorCode});
            errorMessageText.appendText(decodeText(this.responseBytes()));
        } catch (Exception e) {
        }

        if (errorMessageText.length() == 0)
            return;

        // A message containing "AuthenticationFailed" raises 603, any other raises 600.
        if (errorMessageText.contains("AuthenticationFailed"))
            throw new DnsException(603, errorMessageText.value());
        throw new DnsException(600, errorMessageText.value());
    }


    /**
     * Raises an exception describing the service error in errorBody: code 603 for
     * authentication failures, 600 otherwise.
     *
     * @param errorBody The received error data.
     */
    @Override
    protected void throwServiceError(TextValue errorBody) {
        TextValue sDesc = new TextValue();
        // An error body with code C, message M and reason R gives "Server Error [C]: M (Reason:
        // R)". Any parse failure replaces the whole text with a fixed message, which then raises
        // 600.
        this.resetXml();
        try {
            this.xml.setInput(errorBody.value());
            this.xml.parse();
            this.selectPath("/Error/Code");
            sDesc.format("Server Error [%s]", new Object[]{nodeText()});
            if (hasPath("/Error/Message")) {
                sDesc.appendText(": ");
                sDesc.appendText(nodeText());
            }
            if (hasPath("/Error/Reason")) {
                sDesc.appendText(" (Reason: ");
                sDesc.appendText(nodeText());
                sDesc.appendChar(')');
            }
            if (hasPath("/Error/HeaderName")) {
                sDesc.appendText(" (HeaderName: ");
                sDesc.appendText(nodeText());
                sDesc.appendChar(')');
            }
        } catch (Exception e) {
            sDesc.set("Unable to parse the response error from the received data.");
        }
        if (sDesc.contains("AuthenticationFailed"))
            throw new DnsException(603, sDesc.value());
        else throw new DnsException(600, sDesc.value());
    }


    /**
     * Uploads the source to the file at the URL in ranges of the chunk size; progress goes to the
     * listener after each range.
     */
    public void putFile(String fileUrl, java.io.InputStream source, long total) throws java.io.IOException {
        this.fileName.set(fileUrl);
        // Position restarts at 0 so the first range begins at the start of the file.
        this.position = 0;
        // One buffer is reused for every read.
        byte[] buf = new byte[this.chunkSize];
        // readNBytes returns only when the buffer is full or the stream ends, so every chunk but
        // the last is full. The loop stops when it returns 0, and an empty stream sends nothing.
        // With the 4 MiB default, 10,485,760 bytes give ranges 0-4194303, 4194304-8388607 and
        // 8388608-10485759.
        for (int n; (n = source.readNBytes(buf, 0, buf.length)) > 0;) {
            TextValue chunk = new TextValue();
            chunk.setBytes(buf, n);
            this.sendChunk(chunk, this.position);
            // The listener gets status 1, the position after the write, the caller's total
            // unchecked against the bytes actually read, and this chunk's size.
            this.onProgress(1, this.position, total, n);
        }
    }

    /**
     * Each callback from here on passes the event to delegate when there is one; otherwise the
     * event is dropped.
     */
    @Override
    public void onEvent(int status) {
        if (this.delegate != null) this.delegate.onEvent(status);
    }

    @Override
    public void onMessage(int status, String message) {
        if (this.delegate != null) this.delegate.onMessage(status, message);
    }

    @Override
    public void onDetail(int status, String message, String url) {
        if (this.delegate != null) this.delegate.onDetail(status, message, url);
    }

    @Override
    public void onProgress(int status, long read, long total, int position) {
        if (this.delegate != null) {
            this.delegate.onProgress(status, read, total, position);
        }
    }

    @Override
    public void onData(byte[] data, String mimeType, String url, String cookies, boolean[] isCancel) {
        if (this.delegate != null) this.delegate.onData(data, mimeType, url, cookies, isCancel);
    }

    @Override
    public void onText(String path) {
        if (this.delegate != null) this.delegate.onText(path);
    }

    @Override
    public void onComplete(int status) {
        if (this.delegate != null) this.delegate.onComplete(status);
    }

    @Override
    public void onChunk(int status, long dataOffset, int dataSize, byte[] fileByte) {
        if (this.delegate != null) this.delegate.onChunk(status, dataOffset, dataSize, fileByte);
    }
}
