/*
 * Decodes and encodes the to-be-signed body of an X.509 certificate as one DER sequence: optional
 * version, then serial number, signature algorithm, issuer, validity, subject and public key in
 * fixed order, then optional issuer and subject unique ids and extensions. decode and encode
 * mirror each other, so a field read at one position must be written at the same position.
 */
package ElteTo;

import java.util.Vector;

class TbsCertificate
{
    public int                               version            = 0;
    public byte[]                            serialNumber       = GlobalConstants.EMPTY_BYTES;
    public AlgorithmIdentifier                      signature          = new AlgorithmIdentifier();
    public ParameterList                        issuer             = new ParameterList();
    public StringPair                        validity           = new StringPair();
    public ParameterList                        subject            = new ParameterList();
    public SubjectPublicKeyInfo    subjectPublicKeyInfo = new SubjectPublicKeyInfo();
    public byte[]                            issuerUniqueId     = null;
    public byte[]                            subjectUniqueId    = null;
    public Vector<CertificateExtension> extensions         = null;

    public void decode(DerReader decoder)
    {
        decoder.beginSequence();
        // 0xa0 is the context tag [0] that wraps an explicit version; when it is absent the
        // version is 0.
        if (decoder.peekTag() == 0xa0)
        {
            decoder.beginSequence(0xa0);
            version = decoder.readInt();
            decoder.endSequence();
        }
        else
        {
            version = 0;
        }
        serialNumber = decoder.readBytes();
        signature.decode(decoder);
        issuer.readFrom(decoder);
        validity.read(decoder);
        subject.readFrom(decoder);
        subjectPublicKeyInfo.readFrom(decoder);
        // The optional trailing fields may come in any order here; any tag other than 0x81, 0x82
        // or 0xa3 stops decoding with an exception.
        while (decoder.hasMore())
        {
            int tag = decoder.peekTag();
            if (tag == 0x81)
            {
                issuerUniqueId = decoder.readBytes();
            }
            else if (tag == 0x82)
            {
                subjectUniqueId = decoder.readBytes();
            }
            else if (tag == 0xa3)
            {
                decoder.beginSequence(tag);
                // Extensions stay null unless a [3] block is present, and encode relies on that to
                // decide whether to write one.
                extensions = new Vector<CertificateExtension>();
                CertificateExtension.decodeAll(decoder, extensions);
                decoder.endSequence();
            }
            else
            {
                throw new DnsException(0x1be, "Unsupported TBSCertificate tag " + tag);
            }
        }
        decoder.endSequence();
    }

    public void encode(DerWriter encoder)
    {
        encoder.beginSequence();
        // Version 0 is left out, matching decode, which treats a missing [0] as 0.
        if (version != 0)
        {
            encoder.beginSequence(0xa0);
            encoder.writeInt(version);
            encoder.endSequence();
        }
        // Tag 2 writes the serial bytes as an INTEGER.
        encoder.writePrimitive(serialNumber, 2);
        signature.encode(encoder);
        issuer.writeTo(encoder);
        validity.write(encoder);
        subject.writeTo(encoder);
        subjectPublicKeyInfo.writeTo(encoder);
        if (issuerUniqueId != null)
        {
            // 0x80 | 0x1 is context tag [1], the same 0x81 that decode reads.
            encoder.writePrimitive(issuerUniqueId, (0x80 | 0x1));
        }
        if (subjectUniqueId != null)
        {
            encoder.writePrimitive(subjectUniqueId, (0x80 | 0x2));
        }
        if (extensions != null)
        {
            encoder.beginSequence(0xa3);
            CertificateExtension.encodeAll(extensions, encoder);
            encoder.endSequence();
        }
        encoder.endSequence();
    }

}
