/*
 * Declares the logging calls the program writes through: overloads that take a source, a name, an
 * optional numeric code, a value and free text, plus detailed and extra forms and a flush.
 * Implementations decide where entries go and when they are written out.
 */
package ElteTo;

public interface AuditLogger {
    public void write(String source, String name, int code, String text);

    public void write(String source, String name, String text);

    public void flush();

    public void writeDetail(String source, String name, int code, String text);

    public void log(int code, String text);

    public void log(String name, String text);

    public void log(String source, String name, String value, String text);

    public void writeDetail(String source, String name, String text);

    public void logValue(String source, String name, String value);

    public void log(String text);

    public void writeExtra(String source, String name, String value, String text);

    public void log(int code, String source, int level, String name, String value, String detail, String text, int count);
}
