/*
 * Declares output operations for entries, numeric codes, lengths and byte segments on top of the
 * base record writer's, leaving encoding to implementations.
 */
package ElteTo;

/**
 * Extends BaseRecordWriter with named, coded and segmented entry output.
 */
public interface ChunkWriter extends BaseRecordWriter {
	void writeEntry(String name, int offset, String value);

	void writeDetailedEntry(String name, String value, boolean refCount, long size, String pkName);

	void writeCode(int code);

	void writeCodeText(int code, String tag);

	void writeLabeledCode(int value, String name);

	void writeLength(int count);

	void writeSegment(int offset, long length, int tag, byte value[]);

	void writeNamedBytes(String name, byte value[]);
}
