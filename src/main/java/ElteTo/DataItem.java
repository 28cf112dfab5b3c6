package ElteTo;

import java.util.Vector;

/**
 * One element of a SEQUENCE OF, kept encoded.
 */
class DataItem {

	public byte[] encoded = GlobalConstants.EMPTY_BYTES;

	/** Reads a SEQUENCE OF into the vector. */
	public static void decodeList(DerReader reader, Vector<DataItem> items) {
		reader.beginSequence();
		// Each element is kept in its encoded form; an empty SEQUENCE OF adds nothing.
		while (reader.hasMore()) {
			DataItem item = new DataItem();
			item.encoded = reader.readEncoded();
			items.add(item);
		}
		reader.endSequence();
	}
}
