/*
 * Reads one DER value that is either raw bytes, when the next tag is 128, or a nested Document
 * decoded in place; a read sets only one of the two fields and leaves the other as it was.
 */
package ElteTo;

class FieldValue {

    public Document document;
    public byte[] rawValue;

    public FieldValue() {
        this.document = null;
        this.rawValue = null;
    }

    public void read(DerReader r) {
        if (r.peekTag() == 128) {
            this.rawValue = r.readBytes();
            return;
        }
        this.document = new Document();
        this.document.read(r);
    }
}
