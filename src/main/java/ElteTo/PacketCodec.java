package ElteTo;

/**
 * Encodes a header, an optional one-byte flag, and a trailer. Decoding may run over several calls
 * on partial buffers.
 */
class PacketCodec extends FieldCodec
{
    PacketHeader headerCodec = new PacketHeader();
    FieldCodec flagCodec = new FieldCodec();
    PacketTrailer trailerCodec = new PacketTrailer();
    private boolean flagRead = false;

    public PacketCodec()
    {
    	super();
    	// The encoding is applied to the temporary buffer on each write.
    	encoding = 48;
    	// The flag field is always one byte long.
    	flagCodec.setLength(1);
    }

    @Override
    public void write(OutputBuffer bto) throws DnsException
    {
        // Write header, optional flag and trailer into a temp buffer first
        OutputBuffer tempBuf = new OutputBuffer();

        headerCodec.write(tempBuf);
        if (flagCodec.isPresent())
        {
            flagCodec.write(tempBuf);
        }
        trailerCodec.write(tempBuf);

        tempBuf.setEncoding(encoding);
        bto.write(tempBuf.toByteArray());
    }

    @Override
    protected int decode(byte[] buf, int indexSoFar)
    {
        // Returns early until the header is complete, so later calls pick up from the returned
        // index.
        indexSoFar = headerCodec.read(buf, indexSoFar);
        if (!headerCodec.complete) return indexSoFar;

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
            indexSoFar = flagCodec.read(buf, indexSoFar);
        }

        indexSoFar = trailerCodec.read(buf, indexSoFar);
        if (!trailerCodec.complete) return indexSoFar;
        return finish(buf, indexSoFar);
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
