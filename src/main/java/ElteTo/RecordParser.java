package ElteTo;

import java.util.Vector;

/**
 * Reads one record: version, optional header, a list of items, the body and an optional trailer.
 */
class RecordParser {

    public int version = 0;
    public TaggedHeader header = null;
    public Vector<RecordItem> items = new Vector<RecordItem>();
    public RecordBody body = new RecordBody();
    public TaggedTrailer trailer = null;

    public void readFrom(final BinaryReader src) {
        src.openRecord();
        this.version = src.readInt();
        // The tag read here is consumed even when it is not 160, so the header is optional only if
        // the following data tolerates this.
        int fieldNum = src.readTag();
        // Optional header, tag 160
        if (fieldNum == 160) {
            this.header = new TaggedHeader();
            this.header.read(src, fieldNum);
        }

        src.openList();
        while (src.hasMore()) {
            RecordItem item = new RecordItem();
            item.read(src);
            items.add(item);
        }
        src.closeList();

        body.read(src);

        // Optional trailer, tag 161
        fieldNum = src.hasMore() ? src.readTag() : 0;
        if (fieldNum == 161) {
            this.trailer = new TaggedTrailer();
            // The trailer's tag is set by hand since its read call does not take the tag.
            this.trailer.tag = fieldNum;
            this.trailer.read(src);
        }
        src.closeRecord();
    }
}
