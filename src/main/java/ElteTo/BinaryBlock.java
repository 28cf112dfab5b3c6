package ElteTo;

class BinaryBlock
{
    public byte[] data = GlobalConstants.EMPTY_BYTES;
    public BlockHeader header = null;

    /**
     * The sequence is bytes, then a presence flag, then an optional header, all inside one
     * begin/end pair; header stays null when the flag is false.
     */
    public void readFrom(DerReader bto)
    {
        bto.beginSequence();
        data = bto.readBytes();

        if (bto.readBoolean()) {

            header = new BlockHeader();
            header.readFrom(bto);
        }

        bto.endSequence();
    }
}
