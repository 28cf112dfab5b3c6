package ElteTo;

import java.util.List;

/**
 * A node of a trust chain over the object it protects: its source, the next node, child entries,
 * and the record of the mode it works in.
 */
abstract class TrustContextBase implements TrustNode {

	protected final String source;
	protected final TrustNode next;
	protected ObjectRef object;

	TrustContextBase(String source, TrustNode next) {
		this.source = source;
		this.next = next;
	}

	public void setObject(ObjectRef object) {
		this.object = object;
	}

	/** A new record for a mode: its index is the mode, its table the source, its column the object. */
	protected ItemRecord createRecord(int mode) {
		// The column is the object's path when it has one, otherwise its id; it stays null while
		// no object is set.
		String column = object == null ? null : object.hasPath() ? object.getPath() : object.getId();
		// The type name is null when there is no object or the object has no type; the same column
		// text fills three of the record's fields.
		return new ItemRecord(mode, source, column, null, column, object == null || object.getType() == null ? null
				: object.getType().getName(), column, 0, 0, 0, 0, 0, false, false, false, false, false, false, false, null, null,
				java.util.Collections.emptyList());
	}

	protected abstract ItemRecord getRecord(int mode, int number);

	/** The mode worked in, -1 before any. */
	public int getCurrentIndex() {
		return -1;
	}

	public abstract void replaceEntry(TrustEntry oldEntry, TrustEntry newEntry);

	public abstract List<TrustEntry> getEntries();

	public abstract void initialize(TrustSettings settings) throws Exception;

	protected abstract BlockResult encrypt(DataBlock block) throws Exception;

	public abstract BlockResult decrypt(DataBlock block) throws Exception;
}
