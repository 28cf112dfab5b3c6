package ElteTo;

/**
 * Field order here is the wire order: metadata, then the three binary parts; read and write must
 * stay in step.
 */
class BinaryRecord {
    public RecordHeader metadata = new RecordHeader();
    public byte[] part1 = SharedConstants.EMPTY_BYTES;
    public byte[] part2 = SharedConstants.EMPTY_BYTES;
    public byte[] part3 = SharedConstants.EMPTY_BYTES;

    public void readFrom(RecordReader input) {
        input.beginStruct();
        this.metadata.read(input);
        this.part1 = input.readBinary();
        this.part2 = input.readBinary();
        this.part3 = input.readBinary();
        input.endStruct();
    }

    public void writeTo(RecordWriter output) {
        output.beginStruct();
        this.metadata.write(output);
        output.writeBinary(this.part1);
        output.writeBinary(this.part2);
        // The last part is written as trailing binary, unlike the first two.
        output.writeTrailingBinary(this.part3);
        output.endStruct();
    }
}
