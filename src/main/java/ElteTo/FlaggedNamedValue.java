/*
 * PGP packet carrying a flags integer plus a name string and a value string. The getters parse the
 * body on first use. writeBody and readBody share one layout.
 */
package ElteTo;

class FlaggedNamedValue extends PgpPacket {
	private int flags;
	private TextValue nameBuffer = new TextValue();
	private TextValue valueBuffer = new TextValue();
	public FlaggedNamedValue() {
		this.init(20, false);
		this.flags = 0;
	}
	public int getFlags() {
		this.ensureParsed();
		return this.flags;
	}
	public String getName() {
		this.ensureParsed();
		return nameBuffer.getString();
	}
	public String getValue() {
		this.ensureParsed();
		return valueBuffer.getString();
	}
	@Override
	protected void writeBody(TextValue output) throws DnsException {
		TextValue name = new TextValue();
		TextValue value = new TextValue();
		this.writeString(name, nameBuffer.getString());
		this.writeString(value, valueBuffer.getString());
		// Layout: 4-byte flags, 2-byte name length, 2-byte value length, then the name bytes and
		// the value bytes. The strings go to scratch buffers first so their lengths are known.
		writeInt(output, this.flags, 4);
		writeInt(output, name.length(), 2);
		writeInt(output, value.length(), 2);
		output.appendBytes(name.getBytes(), name.length());
		output.appendBytes(value.getBytes(), value.length());
	}
	@Override
	protected void readBody() throws DnsException {
		flags = readInt(4);
		int namelen = readInt(2);
		int valuelen = readInt(2);
		nameBuffer.clear();
		readBytes(nameBuffer, namelen);
		valueBuffer.clear();
		readBytes(valueBuffer, valuelen);
	}
	@Override
	public String toString() {
		// The base toString fills text first, and the fields are appended after it.
		super.toString();
		text.appendText("\r\n\t\t\tFlags: ");
		text.appendInt(getFlags());
		text.appendText("\r\n\t\t\tName: ");
		text.appendText(getName());
		text.appendText("\r\n\t\t\tValue: ");
		text.appendText(getValue());
		return text.getString();
	}
}
