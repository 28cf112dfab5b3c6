package ElteTo;

/** Forwards parser events to a listener. */
public class ForwardingHandler implements ParserHandler {

  /** sub-parser. */
  private EventParser parser = null;

  /** listener. */
  private ParserListener listener = null;

  /** CONSTRUCTOR. */
  public ForwardingHandler() {
    // With no listener, every event is dropped.
    this(null);
  }

  /**
   * CONSTRUCTOR.
   *
   * @param listener listener
   */
  public ForwardingHandler(final ParserListener listener) {
    this(listener, null);
  }

  /**
   * CONSTRUCTOR.
   *
   * @param listener    listener.
   * @param eventSource event source, this handler when null.
   */
  public ForwardingHandler(final ParserListener listener, final Object eventSource) {
    this.listener = listener;
    // A DnsException during setup is swallowed. Settings applied before the failure stay in
    // effect.
    try {
      // When no event source is given, this handler becomes the source, so events report it as
      // their origin.
      parser = new EventParser(this, eventSource == null ? this : eventSource);
      // The configuring flag is raised only while the settings below are applied and is cleared
      // after the try block, even when a setting throws.
      parser.configuring = true;
      // Settings: non-strict, level 0, and an empty prefix and suffix.
      parser.setStrict(false);
      parser.setLevel(0);
      parser.setPrefix("");
      parser.setSuffix("");
    } catch (DnsException ex) {
      // ignored
    }
    parser.configuring = false;
  }

  /**
   * Runs the parser on the input and forwards its events.
   *
   * @param data encoded document fragment
   * @return parser result
   */
  public String decode(final String data) {
    // DnsException is rethrown unchecked as ParserRuntimeException, so callers of decode need not
    // declare it.
    try {
      return parser.parse(data);
    } catch (DnsException ex) {
      throw new ParserRuntimeException(ex);
    }
  }

  @Override
  public void onStartElement(final String name,
                             final String namespace,
                             final int type,
                             final String value) {
    // Every callback below forwards its arguments unchanged and only when a listener exists.
    // Without one, events are ignored rather than failing.
    if (listener != null) {
      listener.onStartElement(name, namespace, type, value);
    }
  }

  @Override
  public void onAttribute(final String type,
                          final String attribute,
                          final String value) {
    if (listener != null) {
      listener.onAttribute(type, attribute, value);
    }
  }

  @Override
  public void onEndDocument() {
    if (listener != null) {
      listener.onEndDocument();
    }
  }

  @Override
  public void onEndElement(final String name,
                           final String namespace,
                           final int type,
                           final String value) {
    if (listener != null) {
      listener.onEndElement(name, namespace, type, value);
    }
  }

  @Override
  public void onMessage(final int severity, final String message) {
    if (listener != null) {
      listener.onMessage(severity, message);
    }
  }

  @Override
  public void onCaption(final String captionType, final String value) {
    if (listener != null) {
      listener.onCaption(captionType, value);
    }
  }

  @Override
  public void onMethod(final String name,
                       final String methodName,
                       final String encoding,
                       final String value) {
    if (listener != null) {
      listener.onMethod(name, methodName, encoding, value);
    }
  }

  @Override
  public void onProperty(final String type,
                         final String attribute,
                         final String value) {
    if (listener != null) {
      listener.onProperty(type, attribute, value);
    }
  }

  @Override
  public void onOption(final String type,
                       final String attribute,
                       final String value) {
    if (listener != null) {
      listener.onOption(type, attribute, value);
    }
  }

  @Override
  public void onText(final String data) {
    if (listener != null) {
      listener.onText(data);
    }
  }

  @Override
  public void onObjectAttribute(final String data,
                                final String apiObjectElementName,
                                final String attriName,
                                final String attriValue) {
    if (listener != null) {
      listener.onObjectAttribute(data, apiObjectElementName, attriName, attriValue);
    }
  }

  @Override
  public void onRecord(final int paramInt1,
                       final String paramString1,
                       final int paramInt2,
                       final String paramString2,
                       final String paramString3,
                       final String paramString4,
                       final String paramString5,
                       final int paramInt3) {
    if (listener != null) {
      listener.onRecord(paramInt1, paramString1, paramInt2, paramString2, paramString3, paramString4, paramString5, paramInt3);
    }
  }
}
