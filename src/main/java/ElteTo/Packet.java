package ElteTo;

class Packet {
    public TbsCertificate header;
    public PacketBody body;
    public byte[] payload;

    public Packet() {
        this.header = new TbsCertificate();
        this.body = new PacketBody();
        this.payload = Bytes.EMPTY;
    }

    public void read(DerReader r) {
        // Reads the header, body and payload in order inside one enclosing element, and the order
        // must match write.
        r.begin();
        this.header.decode(r);
        this.body.read(r);
        this.payload = r.readBytes();
        r.end();
    }

    public void write(DerWriter w) {
        // Writes the fields in the same order that read expects, so the two stay symmetric.
        w.begin();
        this.header.encode(w);
        this.body.write(w);
        w.writeBytes(this.payload);
        w.end();
    }
}
