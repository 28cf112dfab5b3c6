/*
 * Declares a logging interface whose methods take a message with varying context: a routine name,
 * a description, a native or errno code, a severity, or a full record combining them. flush is the
 * only method that takes no data.
 */
package ElteTo;

public interface EventLogger {
    void logMessage(String s);
    void logWarning(String routine, String msg, String desc);
    void logError(String routine, String msg, String desc);
    void logFault(String routine, String msg, int nativeCode, String desc);
    void logPair(String name, String value);
    void logCode(int code, String desc);
    void logText(String routine, String msg, String message);
    void logEntry(String routine, String line, int errno, String oserr);
    void logDetail(String where, String what, String sev, String how);
    void logQuad(String which, String that, String what, String how);
    void logRecord(int id, String type, int level, String routine, String msg, String desc, String text, int nativeCode);
    void flush();
}
