package ElteTo;

/**
 * Holds one record and a byte payload, read and written as a single struct in a fixed order.
 */
class SessionState2 {
  public StateRecord state = new StateRecord();
  public byte[] payload = GlobalConstants.DEFAULT_BYTES;

  /**
   * Fields are read in the same order writeTo writes them; changing either method requires
   * changing the other.
   */
  public void readFrom(SequenceReader buf) {
    buf.beginStruct();
    state.read(buf);
    payload = buf.readBytes();
    buf.endStruct();
  }

  public void writeTo(SequenceWriter buf) {
    buf.beginStruct();
    state.write(buf);
    buf.writeBytes(payload);
    buf.endStruct();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof SessionState2)) {
      return false;
    }

    SessionState2 ownerState = (SessionState2) obj;
    // Equality uses state.value and the payload bytes only, and equals is overridden without a
    // matching hashCode.
    return ownerState.state.value.equals(state.value)
        && DnsUtil.bytesEqual(ownerState.payload, payload);
  }
}
