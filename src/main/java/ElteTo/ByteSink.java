/*
 * Receives slices of a byte array, given as buffer, offset and count, plus a flush signal.
 */
package ElteTo;

public interface ByteSink {
	void writeBytes(byte[] buffer, int offset, int count);
	void flush();
}
