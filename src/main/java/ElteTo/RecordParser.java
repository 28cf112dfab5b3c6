package ElteTo;

import java.util.Vector;

/**
 * Reads one record: version, optional header, a list of items, the body and an optional trailer.
 */
class RecordParser {

    public int version = 0;
    public TaggedItem header = null;
    public Vector<RecordItem> items = new Vector<RecordItem>();
    public RecordBody body = new RecordBody();
    public TaggedItem trailer = null;

    public void readFrom(final DerReader src) {
        src.beginSequence();
        this.version = src.readInt();
        // The tag is only peeked, so an absent header leaves the list to be read next.
        int peekedTag = src.peekTag();
        // Optional header, tag 160
        if (peekedTag == 160) {
            this.header = new TaggedItem(peekedTag);
            this.header.read(src);
        }

        src.beginSequence(0x31);
        while (src.hasMore()) {
            RecordItem item = new RecordItem();
            item.read(src);
            items.add(item);
        }
        src.endSequence();

        body.read(src);

        // Optional trailer, tag 161
        peekedTag = src.hasMore() ? src.peekTag() : 0;
        if (peekedTag == 161) {
            this.trailer = new TaggedItem(peekedTag);
            this.trailer.read(src);
        }
        src.endSequence();
    }
}
