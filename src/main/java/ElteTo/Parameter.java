package ElteTo;

import java.nio.charset.StandardCharsets;

/**
 * AttributeTypeAndValue: the type (an OID, or a short name from text), the value as text, and
 * the value as encoded (null for a value parsed from text).
 */
class Parameter {

	public String name = "";
	public String value = "";
	public byte[] rawValue;

	public void read(DerReader reader) {
		reader.beginSequence();
		name = reader.readOid();
		rawValue = reader.readEncoded();
		// The text is decoded from the encoded bytes, which are kept for writing back.
		value = new DerReader(rawValue).readString();
		reader.endSequence();
	}

	/** A value from text is written as a UTF8String. */
	public void write(DerWriter writer) {
		writer.beginSequence();
		writer.writeOid(OidNames.oidOf(name));
		// An encoded value is written back byte for byte, so it keeps the string type it was read
		// with.
		if (rawValue != null) {
			writer.write(rawValue);
		} else {
			// Tag 12 is UTF8String.
			writer.writePrimitive(value.getBytes(StandardCharsets.UTF_8), 12);
		}
		writer.endSequence();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Parameter && OidNames.oidOf(name).equals(OidNames.oidOf(((Parameter) o).name))
				&& value.equals(((Parameter) o).value);
	}

	@Override
	public int hashCode() {
		return OidNames.oidOf(name).hashCode() ^ value.hashCode();
	}
}
