package ElteTo;

/**
 * A field that wraps a nested field in an explicit tag.
 */
class SizedField extends Asn1Object {

    Asn1Object next;

    public SizedField() {
        this.next = null;
        // Defaults to the tag 160 ([0]) when none is given.
        this.tag = 160;
    }

    public SizedField(int length) {
        this.next = null;
        this.tag = length;
    }

    @Override // ElteTo.Asn1Object
    public void encode(DerWriter derBuilder) throws DnsException {
        // Encodes the nested field into a separate builder first, so the tag wraps its content.
        DerWriter inner = new DerWriter();
        this.next.encode(inner);
        inner.writeTag(this.tag);
        derBuilder.write(inner.toByteArray());
    }

    @Override // ElteTo.Asn1Object
    public int decode(byte[] b, int i) throws DnsException {
        // Once decoding has finished, further calls consume nothing and return the same position.
        if (this.done) {
            return i;
        }
        int pos = super.decode(b, i);
        // With no nested field set, a plain Asn1Object is created to receive the content.
        if (this.next == null) {
            this.next = new Asn1Object();
        }
        int pos2 = this.next.decode(b, pos);
        // If the nested field still needs more bytes, the position is returned so a later call can
        // resume.
        if (!this.next.done) {
            return pos2;
        }
        return decodeContent(b, pos2);
    }

    /**
     * Same as decode, but the caller supplies the nested field; it is used only when none is set
     * yet.
     */
    public int decodeChained(byte[] b, int i, Asn1Object field) throws DnsException {
        int pos = super.decode(b, i);
        if (this.next == null) {
            this.next = field;
        }
        if (!this.next.done) {
            pos = this.next.decode(b, pos);
            if (!this.next.done) {
                return pos;
            }
        }
        return decodeContent(b, pos);
    }

    @Override // ElteTo.Asn1Object
    protected int decodeBody(byte[] b, int i) {
        return i;
    }
}
