/*
 * ASN.1 sequence with tag 48. Decoded items are built as SafeBag objects, and encoding accepts
 * only SafeBag items.
 */
package ElteTo;

class SafeContents extends Asn1SequenceOf {
	@Override
	protected Asn1Object createItem() {
		return new SafeBag();
	}
	@Override
	public void encode(DerWriter t) throws DnsException {
		DerWriter temp = new DerWriter();
		int x;
		for (x = 0; x < this.items.size(); ++x) {
			if (this.items.get(x) instanceof SafeBag) {
				((SafeBag) (this.items.get(x))).encode(temp);
			}
			else {
				// A non-SafeBag item stops encoding. t receives nothing because the items are
				// staged in temp first.
				throw new DnsException(222, "Type validation error in SafeContents.");
			}
		}
		temp.writeTag(tag);
		t.write(temp.toByteArray());
	}
	public SafeContents() {
		tag = 48;
	}
}
