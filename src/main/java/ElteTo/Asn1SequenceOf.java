/*
 * Reads the content as items, one after another, each made by createItem. A partly read item waits
 * in current until a later decode call brings more bytes.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A SEQUENCE OF nodes that createItem makes, decoded incrementally.
 */
abstract class Asn1SequenceOf extends Asn1Object {

	public List<Asn1Object> items = new ArrayList<>();
	private Asn1Object current;

	protected abstract Asn1Object createItem();

	@Override
	protected int decodeBody(byte[] b, int i) throws DnsException {
		while (remaining > 0 && i < b.length) {
			if (current == null) {
				current = createItem();
			}
			int next = current.decode(b, i);
			// Takes the bytes the item used, its header included, off the content length still to
			// come.
			remaining -= next - i;
			i = next;
			if (current.done) {
				items.add(current);
				current = null;
			}
		}
		return remaining > 0 ? i : decodeContent(b, i);
	}

	@Override
	public void encode(DerWriter writer) throws DnsException {
		DerWriter temp = new DerWriter();
		for (Asn1Object item : items) {
			item.encode(temp);
		}
		temp.writeTag(tag);
		writer.write(temp.toByteArray());
	}
}
