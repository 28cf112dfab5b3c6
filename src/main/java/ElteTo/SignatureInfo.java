/*
 * Reads and writes a DER SEQUENCE holding an optional algorithm identifier, a byte value and
 * optional trailing parameters, with decode and encode using the same layout.
 */
package ElteTo;

class SignatureInfo
{
    public AlgorithmIdentifier algorithm      = new AlgorithmIdentifier();
    public byte[]                 value         = GlobalConstants.EMPTY_BYTES;
    public Asn1Parameters                parameters    = null;

    public void decode(DerReader decoder)
    {
        decoder.beginSequence();
        // Tag 48 (0x30) is a SEQUENCE, which signals an algorithm identifier; otherwise the next
        // element is the value itself.
        if (decoder.peekTag() == 48)
        {
            algorithm.decode(decoder);
        }
        else
        {
            // Default algorithm: SHA-256
            algorithm.oid = "2.16.840.1.101.3.4.2.1";
        }
        value = decoder.readBytes();
        // Anything left before the end of the sequence is read as parameters.
        if (decoder.hasMore())
        {
            parameters = new Asn1Parameters();
            parameters.decode(decoder);
        }
        decoder.endSequence();
    }

    /**
     * The algorithm is left out when it is the default SHA-256, as DER requires.
     */
    public void encode(DerWriter encoder)
    {
        encoder.beginSequence();
        if (!algorithm.oid.equals("2.16.840.1.101.3.4.2.1") || algorithm.parameters != null)
        {
            algorithm.encode(encoder);
        }
        // Tag 4 writes the value as an OCTET STRING.
        encoder.writePrimitive(value, 4);
        if (parameters != null)
        {
            parameters.encode(encoder);
        }
        encoder.endSequence();
    }

}
