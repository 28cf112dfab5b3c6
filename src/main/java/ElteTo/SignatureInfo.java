package ElteTo;

class SignatureInfo
{
    public AlgorithmIdentifier algorithm      = new AlgorithmIdentifier();
    public byte[]                 value         = CommonConstants.EMPTY_BYTE_ARRAY;
    public Asn1Parameters                parameters    = null;

    public void decode(DerDecoder decoder)
    {
        decoder.beginSequence();
        // Tag 48 (0x30) is a SEQUENCE, meaning an explicit algorithm identifier is present.
        // Without it, the SHA-256 OID is used.
        if (decoder.peekTag() == 48)
        {
            algorithm.decode(decoder);
        }
        else
        {
            // Default algorithm: SHA-256
            algorithm.oid = "2.16.840.1.101.3.4.2.1";
        }
        value = decoder.readOctetString();
        // The parameters are optional trailing data; they are decoded only if bytes remain in the
        // sequence.
        if (decoder.hasMore())
        {
            parameters = new Asn1Parameters();
            parameters.decode(decoder);
        }
        decoder.endSequence();
    }

    /**
     * The algorithm is always written, even when it came from the default during decode.
     */
    public void encode(DerEncoder encoder)
    {
        encoder.beginSequence();
        algorithm.encode(encoder);
        encoder.writeOctetString(value);
        if (parameters != null)
        {
            parameters.encode(encoder);
        }
        encoder.endSequence();
    }

}
