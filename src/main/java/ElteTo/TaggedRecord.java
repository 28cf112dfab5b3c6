/*
 * Decodes one DER sequence into public fields in a fixed order: version, header, items, an
 * optional [0] sub-record, trailer, payload bytes and an optional [1] extension. When an optional
 * part is absent, its fields keep their defaults of null or empty bytes.
 */
package ElteTo;

class TaggedRecord {
	public int version = 0;
	public FieldValue header = new FieldValue();
	public AlgorithmIdentifier items = new AlgorithmIdentifier();
	public TaggedItem subRecord = null;
	public AlgorithmIdentifier trailer = new AlgorithmIdentifier();
	public byte[] payload = GlobalConstants.EMPTY_BYTES;
	public TaggedItem extension = null;
	public byte[] extraPayload = GlobalConstants.EMPTY_BYTES;
	
	public void read(final DerReader buf) {
		buf.beginSequence();
		version = buf.readInt();
		header.read(buf);
		items.decode(buf);
		
		// optional sub-record, context-specific constructed tag [0]
		int tag = buf.peekTag();
		if(tag == 160)
		{
			// The mark is set before the sub-record, so extraPayload receives buf.markedBytes()
			// once the sub-record has been read.
			buf.mark();
			subRecord = new TaggedItem(tag);
			subRecord.read(buf);
			extraPayload = buf.markedBytes();
		}
		
		trailer.decode(buf);
		payload = buf.readBytes();
		
		// optional extension, context-specific constructed tag [1]
		if(buf.hasMore())
		{
			tag = buf.peekTag();
			if(tag == 161)
			{
				extension = new TaggedItem(tag);
				extension.read(buf);
			}
		}
		buf.endSequence();
	}
}
