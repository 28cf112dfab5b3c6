/*
 * Contract for turning a format pattern and argument list into a string.
 */
package ElteTo;

public interface Formatter {
  public String format(String fmt, Object... args);
}
