package ElteTo;

/**
 * The PKCS#8 encoding of an EdDSA private key (RFC 8410): version 2 with the public key when
 * there is one, else version 1.
 */
class EdDsaKeyEncoding {

	public String algorithmId;
	public byte[] privateKey;
	public byte[] publicKey;

	public byte[] encode() {
		DerWriter w = new DerWriter();
		// The version INTEGER is 0 for v1 and 1 for v2, the latter only when a public key is
		// present.
		w.writePrimitive(new byte[] {(byte) (publicKey == null ? 0 : 1)}, 2);
		DerWriter algorithm = new DerWriter();
		algorithm.writeOid(algorithmId);
		algorithm.writeTag(0x30);
		w.write(algorithm.toByteArray());
		DerWriter key = new DerWriter();
		// The key is an OCTET STRING nested inside the privateKey OCTET STRING.
		key.writePrimitive(privateKey, 4);
		w.writePrimitive(key.toByteArray(), 4);
		if (publicKey != null) {
			byte[] bits = new byte[publicKey.length + 1];
			System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
			// 0x81 is the context tag [1] for the public key. Its first byte is the zero count of
			// unused bits.
			w.writePrimitive(bits, 0x81);
		}
		w.writeTag(0x30);
		return w.toByteArray();
	}
}
