/*
 * Holds a DER sequence of three parts in fixed order: a TbsCertificate header, an
 * AlgorithmIdentifier body and a byte payload. read and write must keep that same order, and write
 * emits the payload as a primitive with tag 3.
 */
package ElteTo;

class Packet {
    public TbsCertificate header;
    public AlgorithmIdentifier body;
    public byte[] payload;

    public Packet() {
        this.header = new TbsCertificate();
        this.body = new AlgorithmIdentifier();
        this.payload = GlobalConstants.EMPTY_BYTES;
    }

    public void read(DerReader r) {
        r.beginSequence();
        this.header.decode(r);
        this.body.decode(r);
        this.payload = r.readBytes();
        r.endSequence();
    }

    public void write(DerWriter w) {
        w.beginSequence();
        this.header.encode(w);
        this.body.encode(w);
        w.writePrimitive(this.payload, 3);
        w.endSequence();
    }
}
