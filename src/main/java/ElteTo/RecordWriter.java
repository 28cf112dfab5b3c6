/*
 * Declares writes of flags, tagged text, name/value pairs, ranges, blobs, names, indexes and byte
 * chunks, leaving the encoding to implementations.
 */
package ElteTo;

public interface RecordWriter {

	void writeFlag(int value);

	void writeText(int tag, String value);

	void writeFlags(int tag, int index, boolean value[]);

	void writePair(String name, String value);

	void writeNamedText(int tag, String name, String value);

	void writeRange(int tag, long start, long end, int entryCount);

	void writeBlob(byte value[], String name, String format, String name2, boolean value2[]);

	void writeName(String name);

	void writeIndex(int count);

	void writeChunk(int start, long index, int tag, byte[] value);
}
