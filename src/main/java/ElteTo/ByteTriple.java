/*
 * Holds three byte strings carried as one DER sequence: readFrom fills the public fields from a
 * DerReader, and writeTo writes them back as three primitives with tag 2.
 */
package ElteTo;

class ByteTriple {
	    //------------------------------------------------------------------------
		// Data members.

	public byte[] firstPart = null;
	public byte[] secondPart = null;
	public byte[] thirdPart = null;

		//------------------------------------------------------------------------

	public void readFrom(DerReader reader)
	{
		reader.beginSequence();
		firstPart = reader.readBytes();
		secondPart = reader.readBytes();
		thirdPart = reader.readBytes();

		// A fourth element, when present, is read and discarded, so writeTo never writes it back.
		if (reader.hasMore()) {
			reader.readBytes(); // skip the optional field
		}
		reader.endSequence();
	}

	public void writeTo(DerWriter writer)
	{
		writer.beginSequence();
		writer.writePrimitive(firstPart, 2);
		writer.writePrimitive(secondPart, 2);
		writer.writePrimitive(thirdPart, 2);
		writer.endSequence();
	}

	//------------------------------------------------------------------------

}
