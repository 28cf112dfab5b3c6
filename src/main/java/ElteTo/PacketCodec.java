package ElteTo;

/**
 * Encodes a header, an optional one-byte flag, and a trailer. Decoding may run over several calls
 * on partial buffers.
 */
class PacketCodec extends Asn1Object
{
    Asn1Header headerCodec = new Asn1Header();
    Asn1Object flagCodec = new Asn1Object();
    Asn1Trailer trailerCodec = new Asn1Trailer();
    private boolean flagRead = false;

    public PacketCodec()
    {
    	super();
    	// The tag is applied to the temporary buffer on each write.
    	tag = 48;
    	// The flag field is a BOOLEAN, tag 1.
    	flagCodec.tag = 1;
    }

    @Override
    public void encode(DerWriter derWriter) throws DnsException
    {
        // Write header, optional flag and trailer into a temp buffer first
        DerWriter tempBuf = new DerWriter();

        headerCodec.encode(tempBuf);
        if (flagCodec.isPresent())
        {
            flagCodec.encode(tempBuf);
        }
        trailerCodec.encode(tempBuf);

        tempBuf.writeTag(tag);
        derWriter.write(tempBuf.toByteArray());
    }

    @Override
    protected int decodeBody(byte[] buf, int indexSoFar)
    {
        // Returns early until the header is complete, so later calls pick up from the returned
        // index.
        indexSoFar = headerCodec.decode(buf, indexSoFar);
        if (!headerCodec.done) return indexSoFar;

        // The presence flag is read only once per codec, so later calls on partial buffers do not
        // read it again.
        if (!flagRead)
        {
            // the flag byte may be missing at the end of the buffer
            if (indexSoFar >= buf.length)
              return indexSoFar;
            readFlag(buf, indexSoFar);
        }

        if (flagCodec.isPresent())
        {
            indexSoFar = flagCodec.decode(buf, indexSoFar);
        }

        indexSoFar = trailerCodec.decode(buf, indexSoFar);
        if (!trailerCodec.done) return indexSoFar;
        return decodeContent(buf, indexSoFar);
    }

    private void readFlag(byte[] buf, int indexSoFar)
    {
        // Only the value 1 marks the flag field as present; any other byte means absent.
        if (readByte(buf, indexSoFar) == 1)
            flagCodec.setPresent(true);
        else
            flagCodec.setPresent(false);
        flagRead = true;
    }

}
