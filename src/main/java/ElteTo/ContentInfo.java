package ElteTo;

/**
 * Holds one parsed PKCS#7 ContentInfo. After parse, only the field that matches contentType is
 * set: content, signedData, envelopedData or encryptedData.
 */
class ContentInfo {

   public String contentType = "";
   public byte[] content = null;

   public SignedData signedData = null;
   public RecordParser envelopedData = null;
   public EncryptedData encryptedData = null;

   // ContentInfo ::= SEQUENCE { 
   //     contentType   OBJECT IDENTIFIER, 
   //     content   [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL 
   // }

   public void parse(DerReader reader) {
      // Content Info
      reader.beginSequence();
         this.contentType = reader.readOid();
         // The content is optional; when present it is wrapped in an explicit [0] tag,
         // context-specific and constructed, so 0xA0, closed below.
         if (!reader.hasMore()) {
            reader.endSequence();
            return;
         }
         reader.beginSequence(0xA0);
         if (this.contentType.equals("1.2.840.113549.1.7.1")) {
            // 1.2.840.113549.1.7.1: Data (PKCS#7)
            // Data ::= OCTET STRING
            if (reader.peekTag() == 0x24) {
               // Constructed Data
               TextValue bytes = new TextValue();
               // For the constructed form (0x24), the segment strings are joined in order until
               // the constructed node runs out.
               reader.beginSequence(0x24);
               while (reader.hasMore()) {
                  bytes.appendBytes(reader.readBytes());
               }
               // This closes the constructed string, not the outer ContentInfo sequence.
               reader.endSequence();
               this.content = bytes.getBytes();
            } else {
               // Primitive Data
               this.content = reader.readBytes();
            }
         } else if (this.contentType.equals("1.2.840.113549.1.7.2")) {
            // 1.2.840.113549.1.7.2: Signed Data
            this.signedData = new SignedData();
            this.signedData.parse(reader);
         } else if (this.contentType.equals("1.2.840.113549.1.7.3")) {
            // 1.2.840.113549.1.7.3: Enveloped Data
            this.envelopedData = new RecordParser();
            this.envelopedData.readFrom(reader);
         } else if (this.contentType.equals("1.2.840.113549.1.7.6")) {
            // 1.2.840.113549.1.7.6: Encrypted Data
            this.encryptedData = new EncryptedData();
            this.encryptedData.readFrom(reader);
         } else {
            // An unknown content type stops the parse; the [0] wrapper and the sequence are left
            // open.
            throw new DnsException(446, "Unsupported ContentInfo.contentType " + this.contentType);
         }
      // Closing happens in reverse order of opening: first the explicit [0] content, then the
      // sequence.
      reader.endSequence();
      reader.endSequence();
      
   }

}
