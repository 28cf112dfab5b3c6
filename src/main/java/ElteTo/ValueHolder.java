package ElteTo;

class ValueHolder {
    public String value = "";
    public int index = -1;

    /**
     * Reads a tagged string, then an optional tag-160 index section; without it the index stays
     * -1.
     */
    public void readFrom(ProtocolReader reader, int tag) {
        reader.expect(tag);
        this.value = reader.readString();
        if (reader.hasNext()) {
            reader.expect(160);
            this.index = reader.readInt();
            reader.endSection();
        }
        reader.endSection();
    }
}
