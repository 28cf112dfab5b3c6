/*
 * Holds a string and an optional index read from a tagged DER sequence; the index stays -1 when
 * absent.
 */
package ElteTo;

class ValueHolder {
    public String value = "";
    public int index = -1;

    public void readFrom(DerReader reader, int tag) {
        reader.beginSequence(tag);
        this.value = reader.readString();
        // The index is read only when the sequence holds more, from a nested sequence tagged 160.
        if (reader.hasMore()) {
            reader.beginSequence(160);
            this.index = reader.readInt();
            reader.endSequence();
        }
        reader.endSequence();
    }
}
