package ElteTo;

class SignedDataEntry {

  /**
   * Defaults to empty bytes rather than null, so a never-decoded entry still has a usable array.
   */
  public byte[] sData = SharedConstants.EMPTY_BYTES;
  public String sTime = null;
  public AttributeSet sAttributes = null;

  /**
   * The time is read only when more data follows the octet string, and the attributes only when
   * more follows the time.
   */
  public void decode(DerReader aIn, int aTag) {
    aIn.beginSequence(aTag);
    sData = aIn.readOctetString();
    if (aIn.hasMore()) {
      sTime = aIn.readString();
      if (aIn.hasMore()) {
        sAttributes = new AttributeSet();
        sAttributes.decode(aIn);
      }
    }
    aIn.endSequence();
  }

}
