package ElteTo;

import java.util.Vector;

class TbsCertificate
{
    public int                               version            = 0;
    public byte[]                            serialNumber       = CommonConstants.EMPTY_BYTE_ARRAY;
    public AlgorithmIdentifier                      signature          = new AlgorithmIdentifier();
    public DistinguishedName                        issuer             = new DistinguishedName();
    public StringPair                        validity           = new StringPair();
    public DistinguishedName                        subject            = new DistinguishedName();
    public SessionState2    subjectPublicKeyInfo = new SessionState2();
    public byte[]                            issuerUniqueId     = null;
    public byte[]                            subjectUniqueId    = null;
    public Vector<CertificateExtension> extensions         = null;

    public void decode(DerDecoder decoder)
    {
        decoder.beginSequence();
        // The version is optional; 0xa0 is the context tag [0], and when it is absent the version
        // defaults to 0.
        if (decoder.peekTag() == 0xa0)
        {
            decoder.beginExplicit(0xa0);
            version = decoder.readInt();
            decoder.endExplicit();
        }
        else
        {
            version = 0;
        }
        serialNumber = decoder.readIntegerBytes();
        signature.decode(decoder);
        issuer.decode(decoder);
        validity.decode(decoder);
        subject.decode(decoder);
        subjectPublicKeyInfo.decode(decoder);
        // After the public key, only the optional fields tagged [1], [2] and [3] may follow. Any
        // other tag is rejected, so unknown trailing data fails the decode.
        while (decoder.hasMore())
        {
            int tag = decoder.peekTag();
            if (tag == 0x81)
            {
                issuerUniqueId = decoder.readTaggedBytes();
            }
            else if (tag == 0x82)
            {
                subjectUniqueId = decoder.readTaggedBytes();
            }
            else if (tag == 0xa3)
            {
                decoder.beginExplicit(tag);
                // A later [3] replaces any extensions decoded earlier.
                extensions = new Vector<CertificateExtension>();
                CertificateExtension.decodeAll(decoder, extensions);
                decoder.endExplicit();
            }
            else
            {
                throw new DnsException(0x1be, "Unsupported TBSCertificate tag " + tag);
            }
        }
        decoder.endSequence();
    }

    public void encode(DerEncoder encoder)
    {
        encoder.beginSequence();
        // Version 0 is omitted from the encoding, which mirrors decode, where an absent tag means
        // 0.
        if (version != 0)
        {
            encoder.beginExplicit(0xa0);
            encoder.writeInt(version);
            encoder.endExplicit();
        }
        encoder.writeIntegerBytes(serialNumber);
        signature.encode(encoder);
        issuer.encode(encoder);
        validity.encode(encoder);
        subject.encode(encoder);
        subjectPublicKeyInfo.encode(encoder);
        if (issuerUniqueId != null)
        {
            // 0x81 and 0x82 are the same tags that decode reads for the two unique ids.
            encoder.writeTagged((0x80 | 0x1), issuerUniqueId);
        }
        if (subjectUniqueId != null)
        {
            encoder.writeTagged((0x80 | 0x2), subjectUniqueId);
        }
        if (extensions != null)
        {
            encoder.beginExplicit(0xa3);
            CertificateExtension.encodeAll(extensions, encoder);
            encoder.endExplicit();
        }
        encoder.endSequence();
    }

}
