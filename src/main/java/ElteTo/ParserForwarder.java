/*
 * Wraps a SqlTranslator whose strict mode, name checks and type checks are turned off. The
 * translator is built with this object as its listener, so the events it raises arrive here. Each
 * ReportListener method passes its arguments unchanged to an optional listener. translate runs
 * text through the translator and rethrows its DnsException as an unchecked
 * EngineRuntimeException.
 */
package ElteTo;

/**
 * Forwards all the events raised by the parser to a listener.
 */
public class ParserForwarder implements ReportListener {

    private SqlTranslator parser = null;
    private ReportListener listener = null;

    public ParserForwarder() {
        this(null);
    }

    public ParserForwarder(final ReportListener listener) {
        this(listener, null);
    }

    public ParserForwarder(final ReportListener listener, final Object builder) {
        this.listener = listener;

        try {
            // With no builder given, this object also serves as the builder.
            this.parser = new SqlTranslator(this, builder == null ? this : builder);
            // The initializing flag stays true while the settings are applied and is cleared after
            // the try block.
            this.parser.initializing = true;
            this.parser.setStrict(false);
            this.parser.setCheckNames(false);
            this.parser.setCheckTypes(false);
        } catch (final DnsException e) {
        }

        this.parser.initializing = false;
    }

    /**
     * Runs the input through the parser and returns the translated text.
     */
    public String translate(final String input) {
        try {
            return this.parser.translate(input);
        } catch (final DnsException e) {
            // Wrapping lets translate be called without a checked exception in its signature.
            throw new EngineRuntimeException(e);
        }
    }

    @Override
    public void logEntry(final String message, final String canonical, final int length, final String lineInfo) {
        // With no listener set, each event is dropped; the other callbacks follow the same rule.
        if (listener != null)
            listener.logEntry(message, canonical, length, lineInfo);
    }

    @Override
    public void logTriple(final String symbolName, final String objectType, final String details) {
        if (listener != null)
            listener.logTriple(symbolName, objectType, details);
    }

    @Override
    public void flush() {
        if (listener != null)
            listener.flush();
    }

    @Override
    public void logWarning(final String message, final String messageType, final int servId, final String phaseName) {
        // The warning's four arguments are passed on in the order they arrive.
        if (listener != null)
            listener.logWarning(message, messageType, servId, phaseName);
    }

    @Override
    public void logError(final int id, final String name) {
        if (listener != null)
            listener.logError(id, name);
    }

    @Override
    public void logMessage(final String enumName, final String enumItem) {
        if (listener != null)
            listener.logMessage(enumName, enumItem);
    }

    @Override
    public void logRecord(final String itemType, final String dir, final String name, final String progInvoc) {
        if (listener != null)
            listener.logRecord(itemType, dir, name, progInvoc);
    }

    @Override
    public void logDetail(final String key, final String keyData, final String eventType) {
        if (listener != null)
            listener.logDetail(key, keyData, eventType);
    }

    @Override
    public void logNotice(final String key, final String keyName, final String keyData) {
        if (listener != null)
            listener.logNotice(key, keyName, keyData);
    }

    @Override
    public void logText(final String value) {
        if (listener != null)
            listener.logText(value);
    }

    @Override
    public void logExtra(final String name, final String oid, final String aid, final String msg) {
        if (listener != null)
            listener.logExtra(name, oid, aid, msg);
    }

    @Override
    public void logFull(final int val, final String str, final int pos, final String val2, final String val3, final String val4, final String val5, final int val6) {
        // All eight values are relayed unchanged, in order.
        if (listener != null)
            listener.logFull(val, str, pos, val2, val3, val4, val5, val6);
    }

}
