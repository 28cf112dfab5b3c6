package ElteTo;

/**
 * A field that wraps a nested field, encoding the inner content and then its length.
 */
class SizedField extends Field {

    Field next;

    public SizedField() {
        this.next = null;
        // Defaults to a length of 160 when none is given.
        this.length = 160;
    }

    public SizedField(int length) {
        this.next = null;
        this.length = length;
    }

    @Override // ElteTo.Field
    public void encode(DerBuilder derBuilder) throws DnsException {
        // Encodes the nested field into a separate builder first, so the length is written after
        // its content.
        DerBuilder inner = new DerBuilder();
        this.next.encode(inner);
        inner.writeLength(this.length);
        derBuilder.writeBytes(inner.toBytes());
    }

    @Override // ElteTo.Field
    public int decode(byte[] b, int i) throws DnsException {
        // Once decoding has finished, further calls consume nothing and return the same position.
        if (this.done) {
            return i;
        }
        int pos = super.decode(b, i);
        // With no nested field set, a plain Field is created to receive the content.
        if (this.next == null) {
            this.next = new Field();
        }
        int pos2 = this.next.decode(b, pos);
        // If the nested field still needs more bytes, the position is returned so a later call can
        // resume.
        if (!this.next.done) {
            return pos2;
        }
        return finish(b, pos2);
    }

    /**
     * Same as decode, but the caller supplies the nested field; it is used only when none is set
     * yet.
     */
    public int decodeChained(byte[] b, int i, Field field) throws DnsException {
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
        return finish(b, pos);
    }

    @Override // ElteTo.Field
    protected int decodeBody(byte[] b, int i) {
        return i;
    }
}
