package ElteTo;

class SignedDataEntry {

  /**
   * Defaults to empty bytes rather than null, so a never-decoded entry still has a usable array.
   */
  public byte[] sData = GlobalConstants.EMPTY_BYTES;
  public String sTime = null;
  public TaggedItem sAttributes = null;

  /**
   * The time (a GeneralizedTime) and the attributes are each read only when they come next.
   */
  public void decode(DerReader aIn, int aTag) {
    aIn.beginSequence(aTag);
    sData = aIn.readBytes();
    if (aIn.peekTag() == 0x18) {
      sTime = aIn.readString();
    }
    if (aIn.hasMore()) {
      sAttributes = new TaggedItem(aIn.peekTag());
      sAttributes.read(aIn);
    }
    aIn.endSequence();
  }

}
