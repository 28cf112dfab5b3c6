package ElteTo;

class ByteTriple {
	    //------------------------------------------------------------------------
		// Data members.

	public byte[] firstPart = null;
	public byte[] secondPart = null;
	public byte[] thirdPart = null;

		//------------------------------------------------------------------------

	public void readFrom(ProtocolReader reader)
	{
		// Reads the three parts in order and skips one optional trailing field so the struct end
		// lines up.
		reader.readStructStart();
		firstPart = reader.readBytes();
		secondPart = reader.readBytes();
		thirdPart = reader.readBytes();

		if (reader.hasOptionalField()) {
			reader.readBytes(); // skip the optional field
		}
		reader.readStructEnd();
	}

	public void writeTo(ProtocolWriter writer)
	{
		writer.writeStructStart();
		// Each part is written with tag 2.
		writer.writeBytes(2, firstPart);
		writer.writeBytes(2, secondPart);
		writer.writeBytes(2, thirdPart);
		writer.writeStructEnd();
	}

	//------------------------------------------------------------------------

}
