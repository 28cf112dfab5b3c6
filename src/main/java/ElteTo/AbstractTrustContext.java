/*
 * Base for a trust node that holds one current ItemRecord, a lazily created entry list and the
 * settings passed to initialize. Call initialize before encrypt or decrypt. Both hand the current
 * record, which createState builds, to the subclass's encryptWith or decryptWith.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTrustContext extends TrustContextBase {
	private ItemRecord currentRecord;
	private List<TrustEntry> entries;
	private TrustSettings context;


	AbstractTrustContext(ObjectRef mode, String source, TrustNode next) {
		super(source, next);
		setObject(mode);
	}
	protected abstract ItemRecord createState(TrustSettings context) throws Exception;
	protected abstract BlockResult encryptWith(DataBlock block, ItemRecord mode) throws Exception;
	protected abstract BlockResult decryptWith(DataBlock block, ItemRecord mode) throws Exception;

	protected TrustSettings getContext() {
		return context;
	}
	@Override
	protected ItemRecord getRecord(int mode, int number) {
		if(currentRecord == null) {
			// On first use the record is built through createRecord. A later request with another
			// index rebuilds it with ItemRecord.withIndex from the current record.
			currentRecord = createRecord(mode);
		}
		else if(currentRecord.getIndex() != mode) {
			currentRecord = ItemRecord.withIndex(mode, currentRecord);
		}
		return currentRecord;
	}
	@Override
	public int getCurrentIndex() {
		// Before any record exists, the base class answers.
		return (currentRecord != null) ? currentRecord.getIndex() : super.getCurrentIndex();
	}
	@Override
	public void replaceEntry(TrustEntry oldEntry, TrustEntry newEntry) {
		List<TrustEntry> list = getEntries();
		// A null oldEntry appends newEntry. Otherwise only the first entry that is the same object
		// by reference is replaced, and nothing changes if none matches.
		if(oldEntry == null) {
			list.add(newEntry);
		}
		else for(int x = 0; x < list.size(); ++x) {
			if((TrustEntry) list.get(x) == oldEntry) {
				list.set(x, newEntry);
				break;
			}
		}
	}
	@Override
	public List<TrustEntry> getEntries() {
		if(this.entries == null) {
			entries = new ArrayList<TrustEntry>();
		}
		return entries;
	}
	@Override
	public boolean isReady() {
		// An empty list counts as ready.
		List<TrustEntry> list = getEntries();
		for(TrustNode entry : list) {
			if(!entry.isReady()) {
				return false;
			}
		}
		return true;
	}
	@Override
	public void initialize(TrustSettings context) throws Exception {
		this.context = context;
		this.currentRecord = this.createState(context);
	}
	@Override
	protected BlockResult encrypt(DataBlock block) throws Exception {
		return encryptWith(block, currentRecord);
	}
	@Override
	public BlockResult decrypt(DataBlock block) throws Exception {
		return decryptWith(block, currentRecord);
	}
}
