/*
 * Reads and writes a record as one sequence holding a header followed by three byte arrays, in a
 * fixed order.
 */
package ElteTo;

class BinaryRecord {
    public RecordHeader metadata = new RecordHeader();
    public byte[] part1 = GlobalConstants.EMPTY_BYTES;
    public byte[] part2 = GlobalConstants.EMPTY_BYTES;
    public byte[] part3 = GlobalConstants.EMPTY_BYTES;

    public void readFrom(DerReader input) {
        input.beginSequence();
        this.metadata.read(input);
        this.part1 = input.readBytes();
        this.part2 = input.readBytes();
        this.part3 = input.readBytes();
        input.endSequence();
    }

    public void writeTo(DerWriter output) {
        // The header and the three arrays are written in the same order readFrom reads them, so a
        // change here must be made there too.
        output.beginSequence();
        this.metadata.write(output);
        output.writePrimitive(this.part1, 4);
        output.writePrimitive(this.part2, 4);
        output.writePrimitive(this.part3, 4);
        output.endSequence();
    }
}
