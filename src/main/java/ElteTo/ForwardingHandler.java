/*
 * Bridges an EventParser to a ReportListener. The parser is handed this handler at construction,
 * and each callback is passed unchanged to the listener given then. decode feeds text to the
 * parser, so events reach the listener through these methods while the parse runs. With no
 * listener, every event is dropped silently; the listener cannot be changed after construction.
 */
package ElteTo;

/** Forwards parser events to a listener. */
public class ForwardingHandler implements ReportListener {

  /** sub-parser. */
  private EventParser parser = null;

  /** listener. */
  private ReportListener listener = null;

  /** CONSTRUCTOR. */
  public ForwardingHandler() {
    // With no listener, every event is discarded.
    this(null);
  }

  /**
   * CONSTRUCTOR.
   *
   * @param listener listener
   */
  public ForwardingHandler(final ReportListener listener) {
    // The event source is left null, so the handler itself becomes the source.
    this(listener, null);
  }

  /**
   * CONSTRUCTOR.
   *
   * @param listener    listener.
   * @param eventSource event source, this handler when null.
   */
  public ForwardingHandler(final ReportListener listener, final Object eventSource) {
    this.listener = listener;
    try {
      // A null eventSource is replaced by this handler, so the parser always receives a non-null
      // source.
      parser = new EventParser(this, eventSource == null ? this : eventSource);
      // The initializing flag is raised only while the settings below are applied and is cleared
      // after the try block, even when a setting throws.
      parser.initializing = true;
      // Settings applied at construction are non-strict mode, level 0, and empty prefix and
      // suffix. A DnsException from any of them is swallowed, which leaves the settings after the
      // failing call unapplied.
      parser.setStrict(false);
      parser.setLevel(0);
      parser.setPrefix("");
      parser.setSuffix("");
    } catch (DnsException ex) {
      // ignored
    }
    parser.initializing = false;
  }

  /**
   * Runs the parser on the input and forwards its events.
   *
   * @param data encoded document fragment
   * @return parser result
   */
  public String decode(final String data) {
    // DnsException is rethrown unchecked as EngineRuntimeException, so callers of decode need not
    // declare it.
    try {
      // Returns whatever the parser returns; listener callbacks fire during this call.
      return parser.parse(data);
    } catch (DnsException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  @Override
  public void logEntry(final String name,
                             final String namespace,
                             final int type,
                             final String value) {
    // Every forwarding method checks the listener for null first, so a handler without one accepts
    // all events and does nothing.
    if (listener != null) {
      listener.logEntry(name, namespace, type, value);
    }
  }

  @Override
  public void logTriple(final String type,
                          final String attribute,
                          final String value) {
    if (listener != null) {
      listener.logTriple(type, attribute, value);
    }
  }

  @Override
  public void flush() {
    if (listener != null) {
      listener.flush();
    }
  }

  @Override
  public void logWarning(final String name,
                           final String namespace,
                           final int type,
                           final String value) {
    if (listener != null) {
      listener.logWarning(name, namespace, type, value);
    }
  }

  @Override
  public void logError(final int severity, final String message) {
    if (listener != null) {
      listener.logError(severity, message);
    }
  }

  @Override
  public void logMessage(final String captionType, final String value) {
    if (listener != null) {
      listener.logMessage(captionType, value);
    }
  }

  @Override
  public void logRecord(final String name,
                       final String methodName,
                       final String encoding,
                       final String value) {
    if (listener != null) {
      listener.logRecord(name, methodName, encoding, value);
    }
  }

  @Override
  public void logDetail(final String type,
                         final String attribute,
                         final String value) {
    if (listener != null) {
      listener.logDetail(type, attribute, value);
    }
  }

  @Override
  public void logNotice(final String type,
                       final String attribute,
                       final String value) {
    if (listener != null) {
      listener.logNotice(type, attribute, value);
    }
  }

  @Override
  public void logText(final String data) {
    if (listener != null) {
      listener.logText(data);
    }
  }

  @Override
  public void logExtra(final String data,
                                final String apiObjectElementName,
                                final String attriName,
                                final String attriValue) {
    if (listener != null) {
      listener.logExtra(data, apiObjectElementName, attriName, attriValue);
    }
  }

  @Override
  public void logFull(final int paramInt1,
                       final String paramString1,
                       final int paramInt2,
                       final String paramString2,
                       final String paramString3,
                       final String paramString4,
                       final String paramString5,
                       final int paramInt3) {
    if (listener != null) {
      // All eight arguments pass through unchanged and in the same order.
      listener.logFull(paramInt1, paramString1, paramInt2, paramString2, paramString3, paramString4, paramString5, paramInt3);
    }
  }
}
