/*
 * Builds DNS queries, sends them over the inherited socket, a UDP or DNS-over-HTTPS transport, or
 * a TCP connection, and decodes the replies. resolve decides whether to use TCP and then calls
 * sendQuery. sendQuery holds lock, clears the previous result, connects, encodes a 12-byte header
 * and one question, sends the packet, and, when a timeout is set, waits until answered is true.
 * onResponse decodes either a JSON DoH reply or a wire-format packet into three record lists and
 * reports through the listener. In the wire-format path it then signals lock.
 */
package ElteTo;

import java.util.StringTokenizer;
import java.util.Vector;

public class DnsResolver extends HttpComponent
{
  private String domain = "";
  /**
   * Question type to send. The value 100 asks for a reverse lookup, which sendQuery turns into a
   * PTR (12) question for the arpa name. Every other value is written as the QTYPE unchanged.
   */
  private int queryType = 1;
  private boolean recursionDesired = true;
  private int state = 1;
  /**
   * Index into recordSections that getRecords returns: 0 answers, 1 authority, 2 additional. Every
   * assignment in this class sets it to 0.
   */
  private int section = 0;
  /**
   * Response code: the low 4 header bits, or the JSON Status. The value 100 is set locally when no
   * records came back.
   */
  private int rcode = 0;
  private String statusMessage = "";
  /**
   * Set once a final response has been handled; sendQuery's wait loop runs until this is true.
   */
  private boolean answered = false;
  private boolean truncated = false;
  /**
   * Holds the whole response packet so that readName can follow compression offsets anywhere in
   * it.
   */
  private TextValue packetBuffer = new TextValue();
  /**
   * Always three lists: index 0 answers, 1 authority records, 2 additional records.
   */
  private Vector[] recordSections = new Vector[3];
  /**
   * True only while onResponse is notifying the listener; sendQuery waits while it is set, so a
   * result is not cleared mid-callback.
   */
  private boolean inResponse = false;
  private boolean logEnabled = false;
  private StringBuffer protocolLog = new StringBuffer();
  private DnsEventListener listener = null;
  private DnsConnection connection = null;
  private boolean useTcp = false;
  /**
   * 2 forces TCP in resolve. 0 starts on UDP and switches to TCP when a reply has the TC bit. 1,
   * the default, keeps useTcp false.
   */
  private int connectionMode = 1;
  /**
   * 0 uses the inherited socket methods, 3 uses DNS over HTTPS, and any other value uses a
   * UdpTransport; see setProtocolMode.
   */
  private int protocolMode = 0;
  private Transport transport = null;
  private String url = "";
  /**
   * When this is 2 and protocolMode is 3, onResponse parses the reply as JSON instead of wire
   * format.
   */
  private int dohMethod = 0;
  private boolean flag = false;
  /**
   * When set, names that are not IP addresses are encoded through DnsUtil.reverseLookupName before
   * being sent.
   */
  private boolean useSearchSuffix = false;

  /**
   * The owner receives results and events only if it implements DnsEventListener; otherwise
   * notifyResult, onError and notifyEvent do nothing.
   */
  public DnsResolver(Object owner, Object lock)
  {
    super(owner, lock);
    if ((owner instanceof DnsEventListener)) {
      this.listener = ((DnsEventListener)owner);
    }
    reset();
  }

  /**
   * Restores every setting to its default and replaces the log, buffers, transport and TCP
   * connection with new objects.
   */
  public void reset() {
    this.domain = "";
    this.queryType = 1;
    this.recursionDesired = true;
    this.state = 1;
    this.section = 0;
    this.rcode = 0;
    this.statusMessage = "";
    this.packetBuffer = new TextValue();
    this.recordSections = new Vector[3];
    this.inResponse = false;
    this.logEnabled = false;
    this.protocolLog = new StringBuffer();
    this.connection = null;
    this.useTcp = false;
    this.connectionMode = 1;
    setProtocolMode(0);
    setTimeout(60);
    this.url = "";
    this.dohMethod = 0;
    this.useSearchSuffix = false;
    this.connection = new DnsConnection(this.lock, this);
    // This must run before clearResponse, which calls clear() on every element of the new array.
    for (int i = 0; i < this.recordSections.length; i++) {
      this.recordSections[i] = new Vector();
    }
    setRecursionDesired(true);
    clearResponse();
    try {
      // A DnsException from enabling is swallowed, so reset itself never throws one.
      setEnabled(true);
    } catch (DnsException e) {
    }
  }

  /**
   * Resets the per-query result. The protocol log is emptied only while logging is on, so it then
   * holds just the latest exchange.
   */
  private void clearResponse() {
    this.rcode = 0;
    this.statusMessage = "";
    this.answered = false;
    this.state = 1;
    this.truncated = false;
    for (int i = 0; i < this.recordSections.length; i++) {
      this.recordSections[i].clear();
    }
    if (this.logEnabled)
      this.protocolLog.setLength(0);
  }

  @Override
  public void setServer(String server)
    throws DnsException
  {
    if (isActive()) {
      setActive(false);
    }
    if ((!DnsUtil.isBlank(server)) && (server.toLowerCase().startsWith("https://")))
    {
      this.url = server;
    }
    else
      super.setServer(server);
  }

  /**
   * Returns the same Vector object that clearResponse empties when the next query starts, not a
   * copy.
   */
  public Vector getRecords() {
    return this.recordSections[this.section];
  }

  public void setConnectionMode(int mode) {
    this.connectionMode = mode;
  }

  public void setQueryType(int type) {
    this.queryType = type;
  }

  public int getQueryType() {
    return this.queryType;
  }

  public String getDomain() {
    return this.domain;
  }

  public void setRecursionDesired(boolean desired) {
    this.recursionDesired = desired;
  }

  /**
   * Each call builds a new transport. In the default branch the timeout is copied at the time of
   * the call.
   */
  public void setProtocolMode(int mode) {
    this.protocolMode = mode;
    switch (this.protocolMode) {
    case 0:
      this.transport = null;
      break;
    case 3:
      this.transport = new DnsOverHttpsRequest(this.listener, this.lock, this);
      break;
    default:
      this.transport = new UdpTransport(this.listener, this.lock, this);
      ((UdpTransport)this.transport).setTimeout(getTimeout());
    }
  }

  public int getProtocolMode()
  {
    return this.protocolMode;
  }

  public String getUrl() {
    return this.url;
  }

  public int getDohMethod() {
    return this.dohMethod;
  }

  /**
   * Closes the transport or the inherited connection. The TCP connection is finished only when
   * useTcp is set and it is open.
   */
  @Override
  public void finish()
    throws DnsException
  {
    closeTransport();
    if (this.useTcp) {
      if (this.connection.isOpen())
        this.connection.finish();
    }
  }

  /**
   * The timeout is forwarded to the TCP connection as well as to the inherited component.
   */
  @Override
  void onTimeout(int timeout) throws DnsException {
    super.onTimeout(timeout);
    this.connection.onTimeout(timeout);
  }

  /**
   * This helper and the four after it route to the protocol-mode transport when one exists (every
   * mode except 0) and otherwise to the inherited component methods.
   */
  private boolean isConnected() {
    if (this.transport != null) {
      return this.transport.isActive();
    }

    return isActive();
  }

  private void setConnected(boolean state) {
    if (this.transport != null) {
      this.transport.setActive(state);
    }
    else
      setActive(state);
  }

  private void sendBytes(byte[] data)
  {
    if (this.transport != null) {
      this.transport.sendQuery(data);
    }
    else
      sendRaw(data);
  }

  /**
   * This is the blocking step in both of sendQuery's wait loops.
   */
  private void awaitResponse() {
    if (this.transport != null) {
      this.transport.flush();
    }
    else
      waitForResponse();
  }

  private void flushOutput() {
    if (this.transport != null) {
      this.transport.complete();
    }
    else
      finishRequest();
  }

  private void closeTransport() {
    if (this.transport != null) {
      this.transport.abort();
    }
    else
      closeConnection();
  }

  /**
   * With TCP, the connection is configured and opened only when it is not already open, so an open
   * connection is reused with its earlier address, port and timeout.
   */
  private void connectToServer()
  {
    logMessage("Connect to DNS Server: " + getServerAddress() + ":" + getPort(), "Info");

    // Clears any error the TCP connection recorded for the previous request.
    this.connection.reportError((Exception)null);
    if (this.useTcp) {
      logDetail("UseTCP is enabled", "Info");

      if (!this.connection.isOpen()) {
        this.connection.setTimeout(getTimeout());
        this.connection.setServerAddress(getServerAddress());
        this.connection.setPort(getPort());
        this.connection.connect(true, true); } else {
        logDetail("Already connected", "Info");
      }
    } else if (!isConnected()) {
      setConnected(true);
    }
    else {
      logDetail("Already connected", "Info");
    }
  }

  /**
   * Closes both the transport or inherited connection and the TCP connection, whichever mode is in
   * use.
   */
  private void disconnect()
  {
    setConnected(false);

    this.connection.connect(false, true);
  }

  /**
   * Runs entirely under lock. A call made while a callback is running waits first, so it never
   * clears a result the listener is still reading.
   */
  private void sendQuery(String domain) {
    synchronized (this.lock)
    {
      while (this.inResponse) {
        awaitResponse();
      }
      clearResponse();
      // A name that normalizes to empty closes the connections and returns without sending
      // anything or raising an error.
      this.domain = DnsUtil.normalize(domain);
      if (this.domain.length() == 0) {
    	  disconnect();
    	  return;
      }
      if (getServer().length() == 0) {
        throw new DnsException(224, "Could not determine DNS Server address. Please supply in DNSServer property.");
      }

      connectToServer();

      // Maps the requested type to the QTYPE on the wire; for 100 it also rewrites domain into its
      // arpa form.
      int type = this.queryType;
      int questionType;
      switch (type)
      {
      case 100:
        // reverse lookup: query the PTR record of the arpa name; a retry already has it
        if (!this.domain.endsWith(".arpa")) this.domain = toArpaName(this.domain);
        questionType = 12;
        break;
      default:
        questionType = type;
      }

      // DoH queries always carry ID 0; the counter below still advances from there.
      if (this.protocolMode == 3)
      {
        this.queryId = 0;
      }
      TextValue request = new TextValue();

      // The ID is written big-endian: 0x1234 becomes 0x12 then 0x34.
      byte idByte = (byte)((this.queryId & 0xFF00) >> 8);
      byte idByte2 = (byte)(this.queryId & 0xFF);

      // This is the high flags byte. Value 1 is the RD bit (0x0100 of the 16-bit field), and all
      // other bits, including the opcode, stay 0, which makes a standard query.
      byte opByte = (byte)(this.recursionDesired ? 1 : 0);
      byte opByte2 = 0;

      // QDCOUNT=1 and ANCOUNT, NSCOUNT, ARCOUNT=0, each as a big-endian 16-bit pair.
      byte numQuestions = 0;
      byte numQuestions2 = 1;
      byte numAnswers = 0;
      byte numAnswers2 = 0;
      byte numAuthority = 0;
      byte numAuthority2 = 0;

      byte numAdditional = 0;
      byte numAdditional2 = 0;

      request.appendByte(idByte);
      request.appendByte(idByte2);

      request.appendByte(opByte);
      request.appendByte(opByte2);

      request.appendByte(numQuestions);
      request.appendByte(numQuestions2);

      request.appendByte(numAnswers);
      request.appendByte(numAnswers2);

      request.appendByte(numAuthority);
      request.appendByte(numAuthority2);

      request.appendByte(numAdditional);
      request.appendByte(numAdditional2);

      logDetail("Request: id = " + this.queryId + ", recursive = " + this.recursionDesired + ", domain: " + domain, "Info");

      byte[] domainBytes = DnsUtil.toDnsBytes(this.domain);

      if ((this.useSearchSuffix) && (!DnsUtil.isIpAddress(this.domain))) {
        domainBytes = DnsUtil.toDnsBytes(DnsUtil.reverseLookupName(this.domain));
      }
      // write each dot-separated label prefixed with its length
      int labelEnd = 0;
      while (labelEnd < domainBytes.length)
      {
        int labelStart = labelEnd;
        while ((labelEnd < domainBytes.length) && (domainBytes[labelEnd] != 46)) {
          labelEnd++;
        }
        request.appendByte((byte)(labelEnd - labelStart));
        request.appendBytes(domainBytes, labelStart, labelEnd - labelStart);

        if (labelEnd < domainBytes.length) labelEnd++;

      }

      // This zero-length label ends the name.
      byte reserved = 0;
      request.appendByte(reserved);

      // QTYPE is written as 0 followed by the low byte of questionType, so only types 0 to 255 are
      // carried.
      byte dtypeByte1 = 0;
      request.appendByte(dtypeByte1);

      byte dtypeByte2 = (byte)questionType;
      request.appendByte(dtypeByte2);

      // QCLASS is 1, the Internet class.
      byte classByte1 = 0;
      request.appendByte(classByte1);

      byte classByte2 = 1;
      request.appendByte(classByte2);

      // The ID advances after the header is written, so the packet carries the old value. The mask
      // keeps 15 bits, so 32767 wraps to 0.
      this.queryId += 1;
      this.queryId &= 32767;

      // Both the active transport and the TCP connection complete any previous request before the
      // new packet goes out.
      flushOutput();

      this.connection.finishRequest();

      sendPacket(request.getBytes());
      // With a timeout of 0 the call returns right after sending, and results arrive only through
      // the listener. Otherwise it waits. A truncated UDP reply in mode 0 leaves answered false,
      // so the wait continues through the TCP retry.
      if (getTimeout() > 0) {
        while ((!this.answered) || (this.inResponse)) {
          awaitResponse();
        }
      }

    }

  }

  private void sendPacket(byte[] data)
  {
    if (this.useTcp)
      this.connection.sendQuery(data);
    else
      sendBytes(data);
  }

  /**
   * useTcp is recomputed on every call and is true only in mode 2. In mode 0, onResponse may
   * switch it on later.
   */
  public void resolve(String domain) throws DnsException
  {
    this.useTcp = false;
    if (this.connectionMode == 2) {
      this.useTcp = true;
    }
    sendQuery(domain);
  }

  private String toArpaName(String ip) throws DnsException {
    String nibble = null;
    StringTokenizer st = new StringTokenizer(ip, ".");

    String ipv4 = "";
    try {
      for (int i = 0; i < 4; i++) {
        nibble = st.nextToken();
        int octet = DnsUtil.parseOctet(nibble);
        ipv4 = octet + "." + ipv4;
      }
      ipv4 = ipv4 + "in-addr.arpa";
    }
    catch (Exception e) {
      ipv4 = "";
    }

    String ipv6 = "";
    if (ipv4.length() == 0) {
      String[] hextets = DnsUtil.split(ip, ":", true, true);

      int hextetCount = 0;
      try {
        int i;
        for (i = 0; i < hextets.length; i++) {
          if (hextets[i].length() > 0) hextetCount++;
        }

        // Each group is left-padded to four nibbles and its nibbles are prepended, reversing the
        // order: "db8" gives "8.b.d.0.".
        for (i = 0; i < hextets.length; i++)
        {
          nibble = hextets[i];

          if (nibble.length() != 0) {
            for (int n = 4 - nibble.length(); n > 0; n--) {
              ipv6 = "0." + ipv6;
            }
            for (int n = 0; n < nibble.length(); n++) {
              ipv6 = nibble.charAt(n) + "." + ipv6;
            }
          }
          else
          {
            // an inner empty group ("::") expands to the missing zero groups
            if (i == 0)
              continue;
            if (i >= hextets.length - 1)
              continue;
            // With 3 non-empty groups, one inner empty group adds 8-3=5 groups of "0.0.0.0.".
            for (int nh = 0; nh < 8 - hextetCount; nh++) {
              ipv6 = "0.0.0.0." + ipv6;
            }
          }
        }
        ipv6 = ipv6 + "ip6.arpa";
      }
      catch (Exception e) {
        ipv6 = "";
      }
    }

    String name = "";
    if (ipv6.length() > 0)
      name = ipv6;
    else
      name = ipv4;
    if (name.length() == 0) {
      throw new DnsException(225, "Could not parse address <" + ip + ">.");
    }
    return name;
  }

  /**
   * True only when the path exists and its text is exactly "true"; the value is read with
   * getString right after has succeeds.
   */
  private boolean readFlag(JsonResponse json, String path) {
    if (json.has(path)) return json.getString().equals("true");
    return false;
  }

  /**
   * A missing section yields an empty array, so its size counts as 0.
   */
  private JsonArray readSection(JsonResponse json, String path) {
    if (json.has(path)) return json.getArray();
    return new JsonArray();
  }

  /**
   * TTL and type are parsed from text. The label chooses the list, and only the three labels used
   * by onResponse store anything. Each record is logged when logging is on or logLevel is at least
   * 3.
   */
  private void addRecords(JsonArray records, String type) {
    if (records.size() <= 0) return;
    logLine("\t" + type + ":");
    for (int i = 0; i < records.size(); i++) {
      JsonArray record = records.get(i);
      int ttl = (int)DnsUtil.parseUnsigned(record.getField("TTL").asString());
      int rtype = (int)DnsUtil.parseUnsigned(record.getField("type").asString());
      DnsRecord r = new DnsRecord(DnsUtil.normalizeName(record.getField("name").asString(), new char[0]), rtype, ttl, record.getField("data").asString());
      if (type.equals("ANSWERS"))
        this.recordSections[0].add(r);
      else if (type.equals("AUTHORITY RECORDS"))
        this.recordSections[1].add(r);
      else if (type.equals("ADDITIONAL RECORDS")) {
        this.recordSections[2].add(r);
      }

      if ((this.logEnabled) || (this.logLevel >= 3))
        logRecord(r);
    }
  }

  /**
   * The JSON branch handles DoH replies when dohMethod is 2. Everything else is decoded as a
   * wire-format packet.
   */
  @Override
  public void onResponse(byte[] response, String server, int port)
  {
    if ((this.protocolMode == 3) && (this.dohMethod == 2)) {
      JsonResponse json = new JsonResponse(this, this.lock);
      json.setBody(DnsUtil.decodeUtf8(response));
      json.setFlag(true);
      json.setMode(1);
      json.parse();
      json.select("/json/Status");
      // Status must be numeric text, because Integer.parseInt throws on anything else.
      this.rcode = Integer.parseInt(json.getString());

      logLine("Go answer:");
      logLine("\tHEADER:");
      logLine("rcode = " + rcodeMessage(this.rcode));

      String flags = "\t\theader flags: response";
      if (readFlag(json, "/json/AD")) flags = flags + ", answer was verified with DNSSEC";
      if (readFlag(json, "/json/TC")) flags = flags + ", response truncated";
      if (readFlag(json, "/json/RD")) flags = flags + ", recursion desired";
      if (readFlag(json, "/json/RA")) flags = flags + ", recursion available";
      logLine(flags + ".");

      JsonArray questions = readSection(json, "/json/Question");
      // When this is 0, the question's name and type are read straight from the section; otherwise
      // each element is read in turn. The count line is printed once, together with the first
      // question, and then cleared.
      int isNonArrayResponse = json.getIntValue();
      JsonArray answers = readSection(json, "/json/Answer");
      JsonArray additional = readSection(json, "/json/Additional");
      JsonArray authority = readSection(json, "/json/Authority");

      String counts = "\t\tquestions = " + questions.size();
      counts = counts + ", answers = " + answers.size();
      counts = counts + ", authority records = " + authority.size();
      counts = counts + ", additional = " + additional.size();

      String domain = "";
      if (isNonArrayResponse == 0) {
        domain = DnsUtil.normalizeName(questions.getField("name").asString(), new char[0]);
        logLine(counts + "\t\t" + domain + ", type = " + questions.getField("type").asString());
        counts = "";
      }
      else {
        for (int i = 0; i < questions.size(); i++) {
          if (i == 0) {
            logLine(counts + "\tQUESTIONS:");
            counts = "";
          }
          JsonArray q = questions.get(i);
          domain = DnsUtil.normalizeName(q.getField("name").asString(), new char[0]);
          logLine(counts + "\t\t" + domain + ", type = " + q.getField("type").asString());
          counts = "";
        }
      }

      if (this.rcode != 0) this.statusMessage = rcodeMessage(this.rcode);
      // No answers and no additional records override the server code with the local 100. The wire
      // path below tests answers plus authority records instead.
      if (answers.size() + additional.size() == 0) {
        this.rcode = 100;
        this.statusMessage = "No records were found.";
      }
      addRecords(answers, "ANSWERS");
      addRecords(authority, "AUTHORITY RECORDS");
      addRecords(additional, "ADDITIONAL RECORDS");
      if (json.has("/json/Comment")) {
        logLine("\tComment: " + json.getString());
      }
      if (DnsUtil.isBlank(this.statusMessage)) this.statusMessage = "";
      // answered is set before the listener runs, and inResponse is cleared right after, which
      // releases sendQuery's wait loop.
      this.inResponse = true;
      this.answered = true;
      notifyResult(this.queryId, domain, this.rcode, this.statusMessage, false);
      this.inResponse = false;
      return;
    }

    try {
      TextValue answer = new TextValue();
      int pos = 0;

      // A packet shorter than the 12-byte header is ignored, but the finally block below still
      // runs.
      if (response.length < 12) return;
      logLine("Got answer:");
      logLine("\tHEADER:");

      int idByte1 = response[(pos++)] & 0xFF;
      int idByte2 = response[(pos++)] & 0xFF;
      int id = idByte1 * 256 + idByte2;

      int flagByte1 = response[(pos++)] & 0xFF;
      int flagByte2 = response[(pos++)] & 0xFF;
      int flags = flagByte1 * 256 + flagByte2;

      // AA is bit 0x0400, TC is 0x0200 and rcode is the low 4 bits. For example, 0x8180 gives a
      // response with RD and RA set, rcode 0 and no truncation.
      int aa = (flags & 0x400) >> 10;
      this.rcode = flags & 0xF;
      this.truncated = ((flags & 0x200) == 512);
      // In mode 0, the TC bit decides whether the next attempt uses TCP. An untruncated TCP reply
      // sets useTcp back to false, which ends the retry.
      if (this.connectionMode == 0) {
        if ((flags & 0x200) != 0)
          this.useTcp = true;
        else {
          this.useTcp = false;
        }
      }
      // The opcode occupies bits 11 to 14.
      int flags_opcode = (flags & 0x7800) >> 11;
      logLine("\t\topcode = " + opcodeName(flags_opcode) + "" + id + ", rcode = " + rcodeMessage(this.rcode));
      logLine("\t\theader flags: " + headerFlagsText(flags));

      int qcount = (response[(pos++)] & 0xFF) * 256 + (response[(pos++)] & 0xFF);
      int acount = (response[(pos++)] & 0xFF) * 256 + (response[(pos++)] & 0xFF);
      int ncount = (response[(pos++)] & 0xFF) * 256 + (response[(pos++)] & 0xFF);
      int adcount = (response[(pos++)] & 0xFF) * 256 + (response[(pos++)] & 0xFF);
      logLine("\t\tquestions = " + qcount + ", answers = " + acount + ", authority records = " + ncount + ", additional = " + adcount + "\r\n");

      int[] counts = { acount, ncount, adcount };

      this.packetBuffer.setBytes(response, response.length);

      // Each question is a name followed by 2 type bytes and 2 class bytes. answer keeps the last
      // question's name, which is reported as the domain.
      for (int i = 0; i < qcount; i++) {
        pos = readName(this.packetBuffer, pos, answer);

        int qt1 = response[(pos++)] & 0xFF;
        int qt2 = response[(pos++)] & 0xFF;
        int qtype = qt1 * 256 + qt2;

        int qc1 = response[(pos++)] & 0xFF;
        int qc2 = response[(pos++)] & 0xFF;
        int qclass = qc1 * 256 + qc2;

        if (i == 0) logLine("\tQUESTIONS:");
        logLine("\t\t" + answer.toString() + ", type = " + recordTypeName(qtype) + ", class = " + recordClassName(qclass));
      }

      if (this.rcode != 0) this.statusMessage = rcodeMessage(this.rcode);
      if (acount + ncount == 0) {
        this.rcode = 100;
        this.statusMessage = "No records were found.";
      }

      int recordIndex = 0;
      int acd = 0;
      TextValue ownerName; int b1; int b2; int type; long clazz; int ttl1; int ttl2; int ttl3; int ttl4; int ttl; int rdl1; int rdl2; int rdlength; DnsRecord r;
      // Processing stops after 256 records, whatever the counts claim. If the counts run past the
      // end of the packet, an array access throws, and the finally block still runs.
      for (int i = 0; (i < acount + ncount + adcount) && (i < 256); i++) {
        ownerName = new TextValue();
        acd = readName(this.packetBuffer, pos, ownerName);
        pos = acd;

        b1 = response[(pos++)] & 0xFF;
        b2 = response[(pos++)] & 0xFF;
        type = b1 * 256 + b2;

        b1 = response[(pos++)] & 0xFF;
        b2 = response[(pos++)] & 0xFF;
        clazz = b1 * 256 + b2;

        ttl1 = response[(pos++)] & 0xFF;
        ttl2 = response[(pos++)] & 0xFF;
        ttl3 = response[(pos++)] & 0xFF;
        ttl4 = response[(pos++)] & 0xFF;
        // The TTL is combined as a signed int, so values above 0x7FFFFFFF come out negative.
        ttl = ttl1 << 24 | ttl2 << 16 | ttl3 << 8 | ttl4;

        rdl1 = response[(pos++)] & 0xFF;
        rdl2 = response[(pos++)] & 0xFF;
        rdlength = rdl1 * 256 + rdl2;

        // Records are placed in order: the first acount go to answers, the next ncount to
        // authority, and the rest to additional.
        if (i < acount) recordIndex = 0;
        else if (i < acount + ncount) recordIndex = 1;
        else if (i < acount + ncount + adcount) recordIndex = 2;

        r = new DnsRecord(response, pos, rdlength, ownerName.toString(), ttl, type);

        this.recordSections[recordIndex].add(r);
        pos += rdlength;
      }

      // The logging condition is part of the loop test, so nothing is logged unless logEnabled is
      // set or logLevel is at least 3.
      for (int i = 0; (i < 3) && (
        (this.logEnabled) || (this.logLevel >= 3)); i++) {
        if (this.recordSections[i].size() > 0) {
          if (i == 0) logLine("\tANSWERS:");
          else if (i == 1) logLine("\tAUTHORITY RECORDS:");
          else if (i == 2) logLine("\tADDITIONAL RECORDS:");

          for (int n = 0; n < this.recordSections[i].size(); n++) {
            r = (DnsRecord)this.recordSections[i].get(n);
            logRecord(r);
          }
        }
      }
      if (DnsUtil.isBlank(this.statusMessage)) {
        this.statusMessage = "";
      }
      this.inResponse = true;
      // a truncated answer that is retried over TCP is not the answer yet
      this.answered = !((this.connectionMode == 0) && (this.useTcp));
      notifyResult(id, answer.toString(), this.rcode, this.statusMessage, aa != 0);
    }
    finally {
      // When retries is positive and there is an error or "no records" message, the connections
      // are closed, ignoring any failure.
      if ((this.retries > 0) && (this.statusMessage.length() > 0)) {
        try {
          disconnect();
        }
        catch (DnsException ignored) {
        }
      }
      this.inResponse = false;
      // a truncated UDP answer is retried over TCP
      if ((this.connectionMode == 0) && (this.useTcp)) {
        try {
          // The stored domain is reused, so a reverse lookup resends the arpa name. Failures are
          // forwarded to reportError instead of being thrown.
          sendQuery(this.domain);
        }
        catch (DnsException e) {
          reportError((Exception)e);
        }
      }
      // Wakes any thread waiting on lock in awaitResponse.
      Monitor.signal(this.lock);
    }
  }

  /**
   * Clears dest and returns the offset just past the name in the packet, which is where the type
   * field begins.
   */
  private int readName(TextValue src, int pos, TextValue dest)
  {
    dest.clear();

    return readNamePart(src, pos, dest);
  }

  /**
   * Joins labels with dots. After the first compression pointer, next holds the offset 2 bytes
   * past it; that is what is returned, because the rest of the name lies elsewhere. If a label
   * runs past the end, the partial name is kept and length or next is returned.
   */
  private int readNamePart(TextValue src, int pos, TextValue dest)
  {
    byte[] data = src.getBytes();
    int length = Math.min(src.length(), data.length);
    int next = -1;
    int limit = pos;

    while (pos < length)
    {
      if (data[pos] == 0)
        return (next >= 0) ? next : pos + 1;
      // compression pointer to a name earlier in the packet
      if ((data[pos] & 0xC0) != 0) {
        if (next < 0)
          next = pos + 2;
        if (pos + 1 >= length)
          return next;
        // For example, 0xC0 0x0C gives 256*0 + 12 = offset 12.
        int addr = 256 * (data[pos] & 0x3F) + (data[(pos + 1)] & 0xFF);
        // Each jump must land strictly before the previous jump target (at first, before the
        // name's start), so pointer chains always end.
        if (addr >= limit)
          return next;
        pos = addr;
        limit = addr;
        continue;
      }

      if (dest.length() > 0)
      {
        dest.appendByte((byte)46);
      }

      // npos is past the length byte plus the label: a length of 3 at pos 12 gives 16.
      int npos = pos + 1 + (data[pos] & 0xFF);
      if (npos > length)
        return (next >= 0) ? next : length;
      dest.appendBytes(data, pos + 1, npos - pos - 1);
      pos = npos;
    }
    return (next >= 0) ? next : length;
  }

  public void notifyResult(int id, String domain, int rcode, String statusMessage, boolean authoritative)
  {
    if (this.listener != null)
      this.listener.onResult(id, domain, rcode, statusMessage, authoritative);
  }

  @Override
  public void onError(int errorCode, String errorMessage) {
    if (this.listener != null) this.listener.onError(errorCode, errorMessage);
  }

  public void notifyEvent(int level, String message, String name) {
    if (this.listener != null) this.listener.onEvent(level, message, name);
  }

  /**
   * Each property either returns its current value for a get, or stores the request's value and
   * returns "". Names not matched here go to the superclass. ResponseTruncated is only matched for
   * gets.
   */
  @Override
  protected String getProperty(PropertyRequest pr)
    throws DnsException
  {
    if (pr.isNamed("DNSProtocolLog")) {
      if (pr.isGet()) {
        return this.protocolLog.toString();
      }
      // Turning the log on or off does not clear text already collected.
      this.logEnabled = pr.getBoolean();
    }
    else if (pr.isNamed("ConnectionMode")) {
      if (pr.isGet()) {
        return "" + this.connectionMode;
      }
      this.connectionMode = pr.getInt();
    }
    else if (pr.isNamed("DoHMethod")) {
      if (pr.isGet()) {
        return "" + this.dohMethod;
      }
      this.dohMethod = pr.getInt();
    }
    else if (pr.isNamed("ResponseTruncated") && pr.isGet()) {
      return "" + this.truncated;
    }
    else if (pr.isNamed(""))
    {
      if (pr.isGet()) {
        return "" + this.useSearchSuffix;
      }
      this.useSearchSuffix = pr.getBoolean();
    }
    else {
      return super.getProperty(pr);
    }
    return "";
  }

  /**
   * Appends the line with CRLF to the protocol log when logging is on, and always also emits it as
   * a level-3 Info event.
   */
  private void logLine(String message) {
    if (this.logEnabled) {
      this.protocolLog.append(message + "\r\n");
    }
    logDetail(message, "Info");
  }

  /**
   * Levels above logLevel are dropped. logMessage uses 1 and logDetail uses 3, so details need
   * logLevel 3 or more.
   */
  public void logAt(int level, String message, String category) {
    if (level > this.logLevel) return;
    notifyEvent(level, message, category);
  }

  public void logMessage(String message, String category) {
    logAt(1, message, category);
  }

  public void logDetail(String message, String category) {
    logAt(3, message, category);
  }

  /**
   * Prints name, type, TTL and then each key/value field that select(n) exposes. Returns this so
   * calls can be chained.
   */
  private DnsResolver logRecord(DnsRecord rec) {
    logLine("\t->\t" + rec.getName());
    logLine("\t\ttype\t= " + rec.getType());
    logLine("" + rec.getTtl());
    for (int n = 0; n < rec.getCount(); n++) {
      rec.select(n);
      logLine("\t\t" + rec.getKey() + "\t= " + rec.getValue());
    }
    return this;
  }

  /**
   * Only opcodes 0 to 2 have names; any other gives UNKNOWN.
   */
  private static String opcodeName(int n)
  {
    String opcodeName = "UNKNOWN";
    switch (n) {
    case 0:
      opcodeName = "QUERY";
      break;
    case 1:
      opcodeName = "IQUERY";
      break;
    case 2:
      opcodeName = "STATUS";
    }

    return opcodeName;
  }

  /**
   * Covers the standard codes 0 to 5. Any other value, including the local 100, gives "Unknown
   * Error".
   */
  private static String rcodeMessage(int n)
  {
    String message = "Unknown Error";
    switch (n) {
    case 0:
      message = "No error";
      break;
    case 1:
      message = "Format error";
      break;
    case 2:
      message = "Server failure";
      break;
    case 3:
      message = "Name error";
      break;
    case 4:
      message = "Not implemented";
      break;
    case 5:
      message = "Refused";
    }

    return message;
  }

  /**
   * Tests QR, AA, TC, RD and RA in turn. For example, 0x8180 gives "response, recursion desired,
   * recursion available.".
   */
  private static String headerFlagsText(int flags)
  {
    String text = "";
    text = text + (((flags & 0x8000) != 0) ? "response" : "query");
    if ((flags & 0x400) != 0) text = text + ", authoritative answer";
    if ((flags & 0x200) != 0) text = text + ", response truncated";
    if ((flags & 0x100) != 0) text = text + ", recursion desired";
    if ((flags & 0x80) != 0) text = text + ", recursion available";
    text = text + ".";
    return text;
  }

  /**
   * Listed codes map to fixed labels, some of them empty strings. Any unlisted code gives UNKNOWN.
   */
  private static String recordTypeName(int type)
  {
    String name = "";
    switch (type)
    {
    case 255:
      name = "*";
      break;
    case 252:
      name = "";
      break;
    case 254:
      name = "MAILA";
      break;
    case 253:
      name = "MAILB";
      break;
    case 19:
      name = "";
      break;
    case 18:
      name = "";
      break;
    case 17:
      name = "";
      break;
    case 21:
      name = "";
      break;
    case 20:
      name = "";
      break;
    case 13:
      name = "HINFO";
      break;
    case 12:
      name = "PTR";
      break;
    case 11:
      name = "";
      break;
    case 15:
      name = "";
      break;
    case 14:
      name = "MINFO";
      break;
    case 16:
      name = "TXT";
      break;
    case 10:
      name = "NULL";
      break;
    case 6:
      name = "";
      break;
    case 5:
      name = "CNAME";
      break;
    case 9:
      name = "";
      break;
    case 8:
      name = "";
      break;
    case 7:
      name = "";
      break;
    case 2:
      name = "";
      break;
    case 3:
      name = "";
      break;
    case 4:
      name = "";
      break;
    case 37:
      name = "CERT";
      break;
    case 28:
      name = "AAAA";
      break;
    case 33:
      name = "";
      break;
    case 39:
      name = "DNAME";
      break;
    case 38:
      name = "";
      break;
    case 35:
      name = "NAPTR";
      break;
    case 1:
      name = "";
      break;
    default:
      name = "UNKNOWN";
    }

    return name;
  }

  /**
   * Listed classes give fixed labels, with 255 shown as "*". Any other value gives UNKNOWN.
   */
  private static String recordClassName(int n)
  {
    String className = "UNKNOWN";
    switch (n) {
    case 1:
      className = "";
      break;
    case 2:
      className = "";
      break;
    case 3:
      className = "";
      break;
    case 4:
      className = "";
      break;
    case 255:
      className = "*";
    }

    return className;
  }
}
