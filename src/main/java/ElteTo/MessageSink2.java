/*
 * Declares the callbacks a sink for log output and data implements: leveled messages, events,
 * warnings and errors, details carrying an SQL state, row and transaction counters, raw payload
 * buffers and titled blocks, and plain or formatted writes. flush is the only member taking no
 * arguments.
 */
package ElteTo;

/**
 * Receives log messages and data.
 */
public interface MessageSink2
{
	abstract void logMessage(int level,String message);
	
	abstract void logEvent(String title,int level,String message);

	abstract void logWarning(int logLevel,String message);

	abstract void logError(int nLevel,String message);

	abstract void logDetail(int logLevel, String message, String sqlState);
	
	abstract void logCounters(int rows, int nulls, int transactions, int countModified);

	abstract void logPayload(int len, String charSet, int fieldCount, byte[] buffer, boolean closed, boolean data);

	abstract void logPayloadAlt(int len, String charSet, int fieldCount, byte[] buffer, boolean forward, boolean forceClose);

	abstract void writeBlock(byte[] buffer, String title, String flags, String listId, boolean[] closed);

void flush();
	
	// Writes a message to the log
	abstract void writeLine(String message);
	
	abstract void writeRange(String format, int left, int right);
	
	abstract void writeCount(String message, int value);
}
