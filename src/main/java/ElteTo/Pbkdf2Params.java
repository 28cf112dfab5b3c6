package ElteTo;

/* PKCS5 PBKDF2 Parameters */
 class Pbkdf2Params
{
  /* map to:
    params ::= SEQUENCE {
        salt            OCTET STRING or AlgorithmIdentifier,
        iterationCount  INTEGER,
        keyLength       INTEGER OPTIONAL,
        prf             AlgorithmIdentifier DEFAULT (id-hmacWithSHA1) } */
  public byte[] salt=null;
  public  AlgorithmIdentifier prf = new AlgorithmIdentifier();
  public int iterations = 0;	   // key derivation count
  public int keyLength = -1;	   // derived key length or -1 if absent
  public  AlgorithmIdentifier prfAlgorithm= new AlgorithmIdentifier();  // prf algorithm
  
  // parse PBKDF2 Parameters
  public void decode ( DerReader decoder )
  {
          decoder.beginSequence();	// begin sequence
      int tag = decoder.peekTag();	// either salt octet string or algorithm identifier
      // Tag 4 is an ASN.1 OCTET STRING and tag 48 a constructed SEQUENCE, so the salt is either
      // raw bytes or an algorithm identifier.
      if (tag == 4) {	// octet string salt
          salt = decoder. readBytes();
      }
      else if (tag == 48 ) {	// Algorithm Identifier
          prf.decode ( decoder );
      }
      else 
          throw new DnsException( 446,"CAsnPBKDF2Params: parse failed");
   		iterations = decoder.readInt();
      // Tag 2 is an ASN.1 INTEGER; when absent, keyLength stays -1.
      if (decoder.peekTag()== 2) // key derivation length
          keyLength = decoder.readInt();
		 if (decoder.peekTag() == 48 ) {
          prfAlgorithm.decode( decoder);
      }
      else {
          // if absent here, implies default "hmacWithSHA1 AlgorithmIdentifier
           prfAlgorithm.oid = HMAC_SHA1_OID;
          prfAlgorithm.parameters = null;
      }
      decoder.endSequence();
  }
  
  public void encode(DerWriter encoder) {
      encoder.beginSequence(); // outer sequence
      // A non-null salt wins over the prf identifier; with neither present, encoding fails.
      if (salt != null) {
          encoder.writePrimitive(salt, 4); // salt as octet string or algorithm identifier
      }
      else if( prf.oid.length() > 0) {
          prf. encode ( encoder );
      }
      else
          throw new DnsException(446,"CAsnPBKDF2Params: build failed");
          encoder.writeInt( iterations);
      // A negative keyLength means absent and is not written.
      if( keyLength >= 0)
          encoder. writeInt( keyLength);
      // The default identifier is never written, so decoding and encoding again keeps it absent.
      if( prfAlgorithm.oid.length() != 0 && prfAlgorithm.oid.equals(HMAC_SHA1_OID)==false)
          prfAlgorithm. encode( encoder );
      encoder.endSequence(); // End outer sequence
  }
  
  private static final String HMAC_SHA1_OID = "1.2.840.113549.2.7";
}
