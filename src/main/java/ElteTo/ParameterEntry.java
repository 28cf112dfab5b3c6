/*
 * Reads and writes a relative distinguished name as a DER SET of Parameter pairs, kept in the
 * order they were read. Two entries are equal when they hold the same pairs in any order.
 */
package ElteTo;

import java.util.Vector;

/**
 * A RelativeDistinguishedName: a SET of attribute type and value pairs.
 */
class ParameterEntry {

	public Vector<Parameter> parameters = new Vector<Parameter>();

	public void read(DerReader reader) {
		reader.beginSequence(0x31);
		while (reader.hasMore()) {
			Parameter p = new Parameter();
			p.read(reader);
			parameters.add(p);
		}
		reader.endSequence();
	}

	public void write(DerWriter writer) {
		writer.beginSequence(0x31);
		for (Parameter p : parameters) {
			p.write(writer);
		}
		writer.endSequence();
	}

	/** The same pairs, in any order. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ParameterEntry && parameters.size() == ((ParameterEntry) o).parameters.size()
				&& parameters.containsAll(((ParameterEntry) o).parameters);
	}

	@Override
	public int hashCode() {
		// Uses the size alone, so entries that are equal as order-free sets always share a hash.
		return parameters.size();
	}
}
