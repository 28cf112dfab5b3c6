/*
 * Declares writes of tagged blocks, string arrays, byte segments, sizes and flag arrays;
 * implementations decide the format.
 */
package ElteTo;

public interface ProtocolWriter {

	void writeTaggedBlock(String name, int id, int count, String version, boolean[] values);

	void writeStrings(String[] item, boolean[] values);

	void writeSegment(byte[] bytes, String name, long length, int count);

	void writeSize(int size);

	void writeFlagArray(int bits, boolean[] values);
}
