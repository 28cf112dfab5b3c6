/*
 * Reads one DER sequence holding a byte string and then a boolean; a BlockHeader follows only when
 * that boolean is true, and otherwise header keeps its prior value (null on a fresh object).
 */
package ElteTo;

class BinaryBlock
{
    public byte[] data = GlobalConstants.EMPTY_BYTES;
    public BlockHeader header = null;

    public void readFrom(DerReader derReader)
    {
        derReader.beginSequence();
        data = derReader.readBytes();

        if (derReader.readBoolean()) {

            header = new BlockHeader();
            header.readFrom(derReader);
        }

        derReader.endSequence();
    }
}
