/*
 * Holds a DER public-key structure, an algorithm identifier plus key bytes, that readFrom and
 * writeTo handle as one sequence in the same field order.
 */
package ElteTo;

class SubjectPublicKeyInfo {
  public AlgorithmIdentifier state = new AlgorithmIdentifier();
  /**
   * Stays the shared empty array until readFrom replaces it.
   */
  public byte[] payload = GlobalConstants.EMPTY_BYTES;

  public void readFrom(DerReader buf) {
    buf.beginSequence();
    state.decode(buf);
    payload = buf.readBytes();
    buf.endSequence();
  }

  public void writeTo(DerWriter buf) {
    buf.beginSequence();
    state.encode(buf);
    // Key bytes go out through writePrimitive with tag argument 3, while readFrom reads them back
    // with readBytes.
    buf.writePrimitive(payload, 3);
    buf.endSequence();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof SubjectPublicKeyInfo)) {
      return false;
    }

    SubjectPublicKeyInfo ownerState = (SubjectPublicKeyInfo) obj;
    // Equality uses state.oid and the payload bytes only, and equals is overridden without a
    // matching hashCode.
    return ownerState.state.oid.equals(state.oid)
        && DnsUtil.bytesEqual(ownerState.payload, payload);
  }
}
