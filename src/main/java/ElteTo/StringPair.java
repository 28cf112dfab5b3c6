/*
 * Holds two strings, empty by default, read from and written to one DER sequence in
 * first-then-second order.
 */
package ElteTo;

class StringPair {
   public String first = "";
   public String second = "";

   public void read(DerReader input) {
      input.beginSequence();
      this.first = input.readString();
      this.second = input.readString();
      input.endSequence();
   }

   public void write(DerWriter output) {
      output.beginSequence();
      output.writeString(this.first);
      output.writeString(this.second);
      output.endSequence();
   }
}
