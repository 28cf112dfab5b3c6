/*
 * Builds and reads a sequence item with tag 0x30 made of a header, a body and a trailer part.
 * encode gathers the three parts in a scratch writer and passes those bytes on to the sink.
 * decodeBody reads the parts in the same order and stops at the first part that reports it is not
 * done.
 */
package ElteTo;

class AsnSequence extends Asn1Object {

   Asn1Header headerField = new Asn1Header();
   Asn1Body bodyField = new Asn1Body();
   Asn1Trailer trailerField = new Asn1Trailer();

   public AsnSequence() {
      this.tag = 0x30;
   }

   @Override
   public void encode(DerWriter sink) throws DnsException {
      DerWriter buffer = new DerWriter();
      this.headerField.encode(buffer);
      this.bodyField.encode(buffer);
      this.trailerField.encode(buffer);

      // The tag goes into the scratch buffer only after all three parts have been written to it.
      buffer.writeTag(this.tag);
      sink.write(buffer.toByteArray());
   }

   @Override
   protected int decodeBody(byte[] bytes, int index) {
      int currentIndex = this.headerField.decode(bytes, index);
      if (!this.headerField.done) return currentIndex;

      currentIndex = this.bodyField.decode(bytes, currentIndex);
      if (!this.bodyField.done) return currentIndex;
      currentIndex = this.trailerField.decode(bytes, currentIndex);
      if (!this.trailerField.done) return currentIndex;

      // Content is decoded only after all three parts are done; until then the caller gets back
      // the index reached so far.
      return this.decodeContent(bytes, currentIndex);
   }

}
