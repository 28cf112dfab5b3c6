/*
 * Reads one SignedData value from a DerReader into the public fields by walking nested begin/end
 * pairs in encoding order. Optional parts are found by peeking at the next tag or by checking for
 * bytes left in the current sequence. parse appends to the lists, so a second call on the same
 * object adds to them.
 */
package ElteTo;

import java.util.Vector;

/**
 * SignedData ::= SEQUENCE { version, digestAlgorithms SET, encapContentInfo, certificates [0]
 * OPTIONAL, crls [1] OPTIONAL, signerInfos SET }; certificates and CRLs are kept encoded.
 */
class SignedData {

	public int version;
	public Vector<AlgorithmIdentifier> digestAlgorithms = new Vector<AlgorithmIdentifier>();
	public String contentType = "";
	public byte[] content;
	public Vector<byte[]> certificates = new Vector<byte[]>();
	public TaggedItem crls;
	public Vector<TaggedRecord> signerInfos = new Vector<TaggedRecord>();

	public void parse(DerReader reader) {
		reader.beginSequence();
		version = reader.readInt();
		reader.beginSequence(0x31);
		while (reader.hasMore()) {
			AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
			digestAlgorithm.decode(reader);
			digestAlgorithms.add(digestAlgorithm);
		}
		reader.endSequence();
		reader.beginSequence();
		contentType = reader.readOid();
		// content stays null when the inner sequence ends right after the type OID.
		if (reader.hasMore()) {
			reader.beginSequence(0xA0);
			content = reader.readBytes();
			reader.endSequence();
		}
		reader.endSequence();
		// The optional parts are recognized only by their tags, 0xA0 and 0xA1; when neither is
		// present, reading goes straight on to the signer set.
		if (reader.peekTag() == 0xA0) {
			reader.beginSequence(0xA0);
			while (reader.hasMore()) {
				certificates.add(reader.readEncoded());
			}
			reader.endSequence();
		}
		if (reader.peekTag() == 0xA1) {
			crls = new TaggedItem(0xA1);
			crls.read(reader);
		}
		reader.beginSequence(0x31);
		while (reader.hasMore()) {
			TaggedRecord signer = new TaggedRecord();
			signer.read(reader);
			signerInfos.add(signer);
		}
		reader.endSequence();
		reader.endSequence();
	}
}
