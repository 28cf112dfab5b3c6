package ElteTo;

/**
 * The text a component has written.
 */
class XmlOutput {

	private final StringBuilder buffer = new StringBuilder();

	/**
	 * The live buffer, not a copy, so an XmlParser built on it sees later writes.
	 */
	public StringBuilder getBuffer() {
		return buffer;
	}
}
