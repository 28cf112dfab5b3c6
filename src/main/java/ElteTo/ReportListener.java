/*
 * Callback interface for report events: entries, triples, warnings, errors, messages, records,
 * details, notices, text and extended records, plus a flush. ParserForwarder implements it and
 * relays each event to another implementation.
 */
package ElteTo;

public interface ReportListener {
    void logEntry(final String timestamp, final String message, final int requestId, final String result);

    void logTriple(final String message, final String requestMethod, final String uri);

    void flush();

    void logWarning(final String sourceFile, final String functionName, final int lineNumber, final String effectiveLevel);

    void logError(final int type, final String message);

    void logMessage(final String key, final String values);

    void logRecord(final String timeStamp, final String threadName, final String category, final String effectiveLevel);

    void logDetail(final String timeStamp, final String threadName, final String category);

    void logNotice(final String timeStamp, final String threadName, final String category);

    void logText(final String details);

    void logExtra(final String timeStamp, final String eventInfo, final String overflowInfo, final String encapsulatedInfo);

    void logFull(final int recordId, final String message, final int dataSize, final String title, final String timestamp, final String messageBody, final String tailInfo, final int type);
}
